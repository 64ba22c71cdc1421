package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.SerializedName;

/**
 * Statut d'un voucher
 */
public class VoucherStatus {
    /**
     * Code du voucher
     */
    @SerializedName("code")
    private String code;

    /**
     * Lié ou non
     */
    @SerializedName("linked")
    private Boolean linked;

    /**
     * Utilisé ou non
     */
    @SerializedName("used")
    private Boolean used;

    /**
     * Voucher ou non
     */
    @SerializedName("voucher")
    private Boolean voucher;

    /**
     * Code du voucher
     */
    public String getCode() {
        // No @Expose on these fields, so an expose-only serializer would leave them unset.
        return code;
    }

    /**
     * The "linked" flag of the status object, separate from VoucherDetails.getLinked().
     */
    public Boolean getLinked() {
        return linked;
    }

    public Boolean getUsed() {
        return used;
    }

    public Boolean getVoucher() {
        return voucher;
    }
}
