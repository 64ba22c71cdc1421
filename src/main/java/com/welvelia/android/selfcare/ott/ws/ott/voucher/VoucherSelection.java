/*
 * Collects the product, voucher status, voucher campaign and device voucher campaign that are
 * chosen together. Each member has a plain setter and a with method that writes the same field and
 * returns this, so a selection can be built in one chained expression such as new
 * VoucherSelection().withProduct(p).withVoucher(v); both styles change the same instance, never a
 * copy.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.SerializedName;

public class VoucherSelection {

    @SerializedName("product")
    private ProductDetails product;

    @SerializedName("voucher")
    private VoucherStatus voucher;

    @SerializedName("voucherCampaign")
    private VoucherCampaign voucherCampaign;

    @SerializedName("deviceVoucherCampaign")
    private VoucherInfo deviceVoucherCampaign;

    public void setProduct(ProductDetails product) {
        this.product = product;
    }

    public ProductDetails getProduct() {
        return product;
    }

    public VoucherStatus getVoucher() {
        return voucher;
    }

    public VoucherCampaign getVoucherCampaign() {
        return voucherCampaign;
    }

    public VoucherInfo getDeviceVoucherCampaign() {
        return deviceVoucherCampaign;
    }

    /**
     * Returns the same object, not a copy, so any other holder of this instance sees the new
     * product too.
     */
    public VoucherSelection withProduct(ProductDetails productDetails) {
        this.product = productDetails;
        return this;
    }

    public void setDeviceVoucherCampaign(VoucherInfo deviceVoucherCampaign) {
        this.deviceVoucherCampaign = deviceVoucherCampaign;
    }

    public VoucherSelection withDeviceVoucherCampaign(VoucherInfo deviceVoucherCampaign) {
        this.deviceVoucherCampaign = deviceVoucherCampaign;
        return this;
    }

    public void setVoucherCampaign(VoucherCampaign voucherCampaign) {
        this.voucherCampaign = voucherCampaign;
    }

    public VoucherSelection withVoucherCampaign(VoucherCampaign voucherCampaign) {
        this.voucherCampaign = voucherCampaign;
        return this;
    }

    public void setVoucher(VoucherStatus voucherStatus) {
        this.voucher = voucherStatus;
    }

    public VoucherSelection withVoucher(VoucherStatus voucher) {
        this.voucher = voucher;
        return this;
    }
}
