/*
 * Describes one cart line: its ItemInfo and ItemSummary, a list of links and the service products
 * it conflicts with. Two getters derive URLs by searching the links list through Link.findHref
 * instead of storing them.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.common.Link;
import com.welvelia.android.selfcare.ott.ws.ott.common.ServiceProduct;

import java.io.Serializable;
import java.util.List;

/**
 * Cart item
 *
 */
public class CartItem implements Serializable {

    @SerializedName("info")
    @Expose
    private ItemInfo info;
    @SerializedName("summary")
    @Expose
    private ItemSummary summary;
    @SerializedName("links")
    @Expose
    private List<Link> links = null;
    @SerializedName("conflicts")
    @Expose
    private List<ServiceProduct> conflicts = null;

    /**
     * Returns the href of the first link whose rel is exactly "cgu_link", or null when links is
     * null or nothing matches; with two matching links the earlier one wins.
     */
    public String getCguLink() {
        return Link.findHref(Link.LinkType.cgu_link, links);
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * Same lookup keyed on "highlightImage", so it also reflects any list passed to setLinks.
     */
    public String getHighlightImage() {
        return Link.findHref(Link.LinkType.highlightImage, links);
    }

    public ItemInfo getInfo() {
        return info;
    }

    public List<Link> getLinks() {
        return links;
    }

    public ItemSummary getSummary() {
        return summary;
    }

    public void setSummary(ItemSummary summary) {
        this.summary = summary;
    }
    public List<ServiceProduct> getConflicts() {
        return conflicts;
    }

    public void setInfo(ItemInfo info) {
        this.info = info;
    }

    public void setConflicts(List<ServiceProduct> conflicts) {
        this.conflicts = conflicts;
    }
}
