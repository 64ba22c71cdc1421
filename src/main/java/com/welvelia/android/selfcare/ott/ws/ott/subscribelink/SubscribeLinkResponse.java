/*
 * Reads the subscribe_link key of a response as a String; with no setter, only Gson fills it.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscribelink;

import com.google.gson.annotations.SerializedName;

public class SubscribeLinkResponse {

    @SerializedName("subscribe_link")
    private String subscribeLink;

    public String getSubscribeLink() {
        return subscribeLink;
    }
}
