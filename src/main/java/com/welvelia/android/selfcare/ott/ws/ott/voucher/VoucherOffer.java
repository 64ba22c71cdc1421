/*
 * Describes a voucher offer read from JSON: description, expiry period, period, a relative amount,
 * links, and the device campaign, service and product ids it refers to. No field carries @Expose,
 * so a Gson set to keep only exposed fields would drop every member; default Gson settings read
 * them all.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.ws.ott.common.Link;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherOffer {

    @SerializedName("description")
    private String description;

    /**
     * Period values stay raw strings; nothing here parses or validates them.
     */
    @SerializedName("expiryPeriod")
    private String expiryPeriod;

    @SerializedName("deviceVoucherCampaignId")
    private String deviceVoucherCampaignId;

    @SerializedName("productId")
    private String productId;

    @SerializedName("serviceId")
    private String serviceId;

    /**
     * A boxed Double, so it is null when the key is absent and must be checked before it is
     * unboxed for arithmetic.
     */
    @SerializedName("relativeAmount")
    private Double relativeAmount;

    @SerializedName("period")
    private String period;

    /**
     * Starts null and stays null when the key is absent, unlike the empty list Gson gives for a
     * present but empty array.
     */
    @SerializedName("links")
    private List<Link> links = null;

    public String getDescription() {
        return description;
    }

    public String getDeviceVoucherCampaignId() {
        return deviceVoucherCampaignId;
    }

    public String getExpiryPeriod() {
        return expiryPeriod;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Double getRelativeAmount() {
        return relativeAmount;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceVoucherCampaignId(String deviceVoucherCampaignId) {
        this.deviceVoucherCampaignId = deviceVoucherCampaignId;
    }

    public void setExpiryPeriod(String expiryPeriod) {
        this.expiryPeriod = expiryPeriod;
    }

    public List<Link> getLinks() {
        return links;
    }

    public String getPeriod() {
        return period;
    }

    public String getProductId() {
        return productId;
    }

    public void setRelativeAmount(Double relativeAmount) {
        this.relativeAmount = relativeAmount;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }
}
