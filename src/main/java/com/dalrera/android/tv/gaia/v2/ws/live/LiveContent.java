/*
 * Models one channel entry of the list returned by GaiaV2LiveApiWebService. Gson fills the fields
 * from the JSON keys named in the annotations, and the getters only read them back. With no
 * setters, an instance does not change after parsing. Booleans absent from the JSON read as false,
 * and objects and strings read as null.
 */
package com.dalrera.android.tv.gaia.v2.ws.live;

import api.model.CastCapabilities;
import api.model.Image;
import api.model.Stream;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveContent {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(LiveContent.class);

    @SerializedName("epgId")
    private String epgId;

    @SerializedName("uniqueTvServiceId")
    private String uniqueTvServiceId;

    @SerializedName("serviceId")
    private String serviceId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("images")
    private List<Image> images;

    @SerializedName("categories")
    private List<String> categories;

    @SerializedName("replayCatalogId")
    private String replayCatalogId;

    /**
     * Defaults to -1, and that value remains when the JSON has no zappingId because Gson creates
     * this class through its implicit no-argument constructor, which runs the initializer. So -1
     * comes back both when the key is missing and when the server sends -1.
     */
    @SerializedName("zappingId")
    private int zappingId = -1;

    @SerializedName("streams")
    private List<Stream> streams;

    @SerializedName("access")
    private boolean access;

    /**
     * Read from the restrictions key but typed as CastCapabilities; null when the key is absent.
     */
    @SerializedName("restrictions")
    private CastCapabilities restrictions;

    @SerializedName("activationUrl")
    private String activationUrl;

    /**
     * The JSON key isLimited maps to the field limited, which is read through isLimited().
     */
    @SerializedName("isLimited")
    private boolean limited;

    @SerializedName("startOver")
    private boolean startOver;

    @SerializedName("streamAvailable")
    private boolean streamAvailable;

    @SerializedName("npvr")
    private boolean npvr;

    @SerializedName("npvrId")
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

    public List<Stream> getStreams() {
        return streams;
    }

    public String getUniqueTvServiceId() {
        return uniqueTvServiceId;
    }

    public int getZappingId() {
        return zappingId;
    }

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
