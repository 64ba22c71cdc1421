/*
 * Groups three nested objects that Gson decodes: a device campaign typed as VoucherInfo, a
 * campaign typed as VoucherCampaign, and the product details. Each part stays null when its JSON
 * key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.SerializedName;

public class DeviceVoucherInfo {
    /**
     * Details complémentaires
     */
    @SerializedName("deviceVoucherCampaign")
    private VoucherInfo deviceVoucherCampaign;

    /**
     * Details complémentaires
     */
    @SerializedName("voucherCampaign")
    private VoucherCampaign voucherCampaign;

    /**
     * Details complémentaires
     */
    @SerializedName("product")
    private ProductDetails product;

    public void setProduct(ProductDetails product) {
        this.product = product;
    }

    public ProductDetails getProduct() {
        return product;
    }

    public VoucherCampaign getVoucherCampaign() {
        return voucherCampaign;
    }

    /**
     * deviceVoucherCampaign and voucherCampaign are separate fields of different types. Setting
     * one leaves the other unchanged.
     */
    public VoucherInfo getDeviceVoucherCampaign() {
        return deviceVoucherCampaign;
    }

    public void setDeviceVoucherCampaign(VoucherInfo deviceVoucherCampaign) {
        this.deviceVoucherCampaign = deviceVoucherCampaign;
    }

    public void setVoucherCampaign(VoucherCampaign voucherCampaign){
        this.voucherCampaign = voucherCampaign;
    }
}
