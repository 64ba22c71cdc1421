/*
 * Describes a device voucher campaign: the offer under data, the voucher and device campaign ids,
 * and the catalog, service and product ids that point at a product. VoucherSelection stores one of
 * these as its deviceVoucherCampaign.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherInfo {

    /**
     * A ProductOffer with validity, matching vehicle, priority and links; null when the data key
     * is absent.
     */
    @Expose
    @SerializedName("data")
    private ProductOffer data;

    @Expose
    @SerializedName("voucherCampaignId")
    private String voucherCampaignId;

    @Expose
    @SerializedName("catalogId")
    private String catalogId;

    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    @Expose
    @SerializedName("productId")
    private String productId;

    /**
     * Kept apart from voucherCampaignId; the two ids come from different keys and nothing here
     * links them.
     */
    @Expose
    @SerializedName("deviceVoucherCampaignId")
    private String deviceVoucherCampaignId;

    public String getCatalogId() {
        return catalogId;
    }

    public void setDeviceVoucherCampaignId(String deviceVoucherCampaignId) {
        this.deviceVoucherCampaignId = deviceVoucherCampaignId;
    }

    public String getDeviceVoucherCampaignId() {
        return deviceVoucherCampaignId;
    }

    public String getProductId() {
        return productId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getVoucherCampaignId() {
        return voucherCampaignId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public ProductOffer getData() {
        return data;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setVoucherCampaignId(String voucherCampaignId) {
        this.voucherCampaignId = voucherCampaignId;
    }

    public void setData(ProductOffer data) {
        this.data = data;
    }
}
