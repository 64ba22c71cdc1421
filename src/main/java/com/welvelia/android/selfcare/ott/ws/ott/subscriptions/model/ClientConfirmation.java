/*
 * Gson-mapped holder for the clientConfirmation part of a subscription reply: a list of Item
 * entries plus a URL string, each read and replaced through plain accessors with no checks.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClientConfirmation {

    /**
     * Stays null when the reply has no items key, so callers must null-check before iterating.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = null;
    @SerializedName("userApprovalsUrl")
    @Expose
    private String userApprovalsUrl;

    public List<Item> getItems() {
        return items;
    }

    public String getUserApprovalsUrl() {
        return userApprovalsUrl;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setUserApprovalsUrl(String userApprovalsUrl) {
        this.userApprovalsUrl = userApprovalsUrl;
    }

}
