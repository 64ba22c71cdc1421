/*
 * Request body for the rating call, holding one int that Gson writes under the key "rating".
 */
package com.dalrera.android.tv.gaia.v2.ws.reco;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoRating {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecoRating.class);

    @SerializedName("rating")
    private int rating;

    /**
     * No-arg form that Gson can use when it builds the object; rating then stays 0.
     */
    public RecoRating() {}

    public int getRating() {
        return rating;
    }

    public RecoRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "";
    }
}
