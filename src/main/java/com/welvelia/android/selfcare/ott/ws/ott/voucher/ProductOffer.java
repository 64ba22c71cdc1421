/*
 * Describes an offer's validity, the vehicle it matches, its priority and its links, each read
 * from JSON and left null when absent. Priority is a boxed Integer, so comparing or unboxing it
 * needs a null check first.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.ws.ott.common.Link;
import com.welvelia.android.selfcare.ott.ws.ott.common.Validity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductOffer {

    @Expose
    @SerializedName("validity")
    private Validity validity;

    /**
     * Named matching on the wire but typed as Vehicle, holding year, model and constructor.
     */
    @Expose
    @SerializedName("matching")
    private Vehicle matching;

    @Expose
    @SerializedName("priority")
    private Integer priority;

    @Expose
    @SerializedName("links")
    private List<Link> links = null;

    public List<Link> getLinks() {
        return links;
    }

    public Vehicle getMatching() {
        return matching;
    }

    public Integer getPriority() {
        return priority;
    }

    public Validity getValidity() {
        return validity;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setMatching(Vehicle matching) {
        this.matching = matching;
    }

    public void setValidity(Validity validity) {
        this.validity = validity;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
