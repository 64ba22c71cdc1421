/*
 * Describes one store as Gson reads it: identity, an access flag, images, legal terms, a channel
 * id, a per-provider reference block and restriction data. It exposes these through getters only.
 */
package com.dalrera.android.tv.gaia.v2.ws.stores;

import api.model.CastCapabilities;
import api.model.Image;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Store {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * Primitive boolean, so a missing access key reads as false rather than null.
     */
    @SerializedName("access")
    private boolean access;

    @SerializedName("images")
    private List<Image> images = null;

    @SerializedName("remote")
    private StoreProviders remote;
    @SerializedName("legalTerms")
    private String legalTerms;
    @SerializedName("channelId")
    private String channelId;
    @SerializedName("restrictions")
    private CastCapabilities restrictions;

    public String getChannelId() {
        return channelId;
    }

    public String getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getLegalTerms() {
        return legalTerms;
    }

    public String getName() {
        return name;
    }

    public StoreProviders getRemote() {
        return remote;
    }

    public CastCapabilities getRestrictions() {
        return restrictions;
    }

    public boolean isAccess() {
        return access;
    }

    /**
     * Returns an empty string, so logging or concatenating a store shows none of its fields.
     */
    @Override
    public String toString() {
        return "";
    }
}
