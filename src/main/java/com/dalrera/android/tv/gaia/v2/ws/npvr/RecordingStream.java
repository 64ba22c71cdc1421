/*
 * Holds one stream of a recording, as returned by startStream or embedded in Recording under
 * streamUrlDTO. Gson fills the URL, time span, profile and the playable and drm flags, and the
 * getters only read them back.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import com.google.gson.annotations.SerializedName;

public class RecordingStream {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(RecordingStream.class);

    @SerializedName("url")
    private String url;

    @SerializedName("beginTimestamp")
    private long beginTimestamp;

    @SerializedName("endTimestamp")
    private long endTimestamp;

    /**
     * A missing boolean reads as false, so a stream whose JSON lacks playable reports not
     * playable, and one lacking drm reports no DRM.
     */
    @SerializedName("playable")
    private boolean playable;

    @SerializedName("drm")
    private boolean drm;

    @SerializedName("profile")
    private String profile;


    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getProfile() {
        return profile;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDrm() {
        return drm;
    }

    public boolean isPlayable() {
        return playable;
    }

    @Override
    public String toString() {
        return "";
    }
}
