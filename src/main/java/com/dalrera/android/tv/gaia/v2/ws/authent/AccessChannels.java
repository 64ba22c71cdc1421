/*
 * Gson model of four optional boolean flags, landLine, mobile, ott and web, read from JSON keys of
 * the same names; UserProfileV1 exposes it as customerTypes.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessChannels {

    private static final Logger logger = LoggerFactory.getLogger(AccessChannels.class);

    @SerializedName("landLine")
    private Boolean landLine;

    @SerializedName("mobile")
    private Boolean mobile;

    @SerializedName("ott")
    private Boolean ott;

    @SerializedName("web")
    private Boolean web;

    /**
     * Each is* getter treats a key missing from the JSON, which leaves the Boolean null, as false,
     * so callers never unbox a null.
     */
    public boolean isLandLine() {
        return landLine != null && landLine;
    }

    public boolean isMobile() {
        return mobile != null && mobile;
    }

    public boolean isOtt() {
        return ott != null && ott;
    }

    public boolean isWeb() {
        return web != null && web;
    }


    @Override
    public String toString() {
        return "";
    }
}
