/*
 * Reads a voucher eligibility response that may carry a single entry under voucherEligibility, a
 * list under voucherEligibilities, both, or neither. The two fields are independent: nothing here
 * fills one from the other, so callers must check each for null.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherEligibilityResponse {

    @SerializedName("voucherEligibility")
    private DeviceVoucherInfo voucherEligibility;

    @SerializedName("voucherEligibilities")
    private List<DeviceVoucherInfo> voucherEligibilities = null;

    public void setVoucherEligibility(DeviceVoucherInfo voucherEligibility) {
        this.voucherEligibility = voucherEligibility;
    }

    public DeviceVoucherInfo getVoucherEligibility() {
        return voucherEligibility;
    }

    public List<DeviceVoucherInfo> getVoucherEligibilities() {
        return voucherEligibilities;
    }

    public void setVoucherEligibilities(List<DeviceVoucherInfo> voucherEligibilities) {
        this.voucherEligibilities = voucherEligibilities;
    }
}
