package com.dalrera.android.tv.gaia.v2.ws.npvr;

import app.serialization.annotations.c_2;

/**
 * One playable stream of a recording.
 */
public class RecordingStream {

    private static final h.b.c_2 LOGGER = h.b.d_2.a(RecordingStream.class);

    @c_2("url")
    private String url;

    /**
     * The timestamps are primitives, so a missing field reads as 0.
     */
    @c_2("beginTimestamp")
    private long beginTimestamp;

    @c_2("endTimestamp")
    private long endTimestamp;

    /**
     * A missing "playable" reads as false, and so does a missing "drm".
     */
    @c_2("playable")
    private boolean playable;

    @c_2("drm")
    private boolean drm;

    @c_2("profile")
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
