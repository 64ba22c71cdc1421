/*
 * Gson model used as the request body when adding a VOD favorite, pairing a group id with an adult
 * flag.
 */
package com.dalrera.android.tv.gaia.v2.ws.favorite;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Favorite item object.
 */
public class FavoriteItem {

    private static final Logger LOG = LoggerFactory.getLogger(FavoriteItem.class);

    @SerializedName("adult")
    private boolean adult;
    @SerializedName("groupId")
    private String groupId;

    public FavoriteItem() {
    }

    public boolean isAdult() {
        return adult;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets groupId and adult; the no-arg constructor instead leaves groupId null and adult false.
     */
    public FavoriteItem(String groupId, boolean isAdult) {
        this.groupId = groupId;
        this.adult = isAdult;
    }

    @Override
    public String toString() {
        return "";
    }
}
