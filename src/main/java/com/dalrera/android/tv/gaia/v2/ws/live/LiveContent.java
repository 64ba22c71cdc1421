package com.dalrera.android.tv.gaia.v2.ws.live;

import api.model.CastCapabilities;
import api.model.Image;
import api.model.Stream;

import app.serialization.annotations.c_2;

import java.util.List;

/**
 * One channel entry from the service list; fields not present in the payload keep their Java
 * defaults.
 */
public class LiveContent {

    private static final h.b.c_2 LOGGER = h.b.d_2.a(LiveContent.class);

    @c_2("epgId")
    private String epgId;

    @c_2("uniqueTvServiceId")
    private String uniqueTvServiceId;

    @c_2("serviceId")
    private String serviceId;

    @c_2("name")
    private String name;

    @c_2("description")
    private String description;

    @c_2("images")
    private List<Image> images;

    @c_2("categories")
    private List<String> categories;

    @c_2("replayCatalogId")
    private String replayCatalogId;

    /**
     * Starts at -1 so a channel without a zappingId can be told apart from a real number 0.
     */
    @c_2("zappingId")
    private int zappingId = -1;

    @c_2("streams")
    private List<Stream> streams;

    /**
     * A missing "access" field reads as false, the primitive default.
     */
    @c_2("access")
    private boolean access;

    /**
     * Typed as CastCapabilities although the JSON key is "restrictions"; callers read it through
     * getRestrictions.
     */
    @c_2("restrictions")
    private CastCapabilities restrictions;

    @c_2("activationUrl")
    private String activationUrl;

    /**
     * The JSON key is "isLimited", while the field and its getter drop the "is" prefix.
     */
    @c_2("isLimited")
    private boolean limited;

    @c_2("startOver")
    private boolean startOver;

    @c_2("streamAvailable")
    private boolean streamAvailable;

    @c_2("npvr")
    private boolean npvr;

    @c_2("npvrId")
    private String npvrId;

    public String getActivationUrl() {
        return activationUrl;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public String getEpgId() {
        return epgId;
    }

    /**
     * May be null when the payload has no images.
     */
    public List<Image> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getNpvrId() {
        return npvrId;
    }

    public String getReplayCatalogId() {
        return replayCatalogId;
    }

    public CastCapabilities getRestrictions() {
        return restrictions;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * May be null when the payload has no streams.
     */
    public List<Stream> getStreams() {
        return streams;
    }

    public String getUniqueTvServiceId() {
        return uniqueTvServiceId;
    }

    /**
     * Returns -1 when the payload had no zappingId.
     */
    public int getZappingId() {
        return zappingId;
    }

    /**
     * False both when access is denied and when the field is absent.
     */
    public boolean isAccess() {
        return access;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isNpvr() {
        return npvr;
    }

    public boolean isStartOver() {
        return startOver;
    }

    public boolean isStreamAvailable() {
        return streamAvailable;
    }

    @Override
    public String toString() {
        return "";
    }
}
