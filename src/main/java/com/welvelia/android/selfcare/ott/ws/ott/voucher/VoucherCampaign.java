package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Information complémentaire de campagne associée à un voucher
 */
public class VoucherCampaign {
    /**
     * Identifiant de la campagne
     */
    @SerializedName("voucherCampaignId")
    @Expose
    private String voucherCampaignId;

    /**
     * Voucher
     */
    @SerializedName("voucher")
    @Expose
    private Boolean voucher = true;

    /**
     * Référence du catalogue
     */
    @SerializedName("catalogId")
    @Expose
    private String catalogId;

    /**
     * Identifiant du produit associé à la campagne de voucher
     */
    @SerializedName("productId")
    @Expose
    private String productId;

    /**
     * Identifiant du service
     */
    @SerializedName("serviceId")
    @Expose
    private String serviceId;

    /**
     * Longuer du code généré
     */
    @SerializedName("voucherCodeLength")
    @Expose
    private Integer voucherCodeLength;

    /**
     * Préfixe utilisé s/ la génération du code
     */
    @SerializedName("voucherCodePrefix")
    @Expose
    private String voucherCodePrefix;

    /**
     * Données complémentaires associées au voucher
     */
    @SerializedName("voucherData")
    @Expose
    private VoucherData voucherData;

    /**
     * Numéro de génération
     */
    @SerializedName("voucherGeneration")
    @Expose
    private Integer voucherGeneration;

    /**
     * Nb de vouchers générés
     */
    @SerializedName("vouchersGenerated")
    @Expose
    private Integer vouchersGenerated;

    /**
     * Nb max de vouchers génegérés
     */
    @SerializedName("vouchersGeneratedMax")
    @Expose
    private Integer vouchersGeneratedMax;

    /**
     * Référence du catalogue
     */
    public String getCatalogId() {
        return catalogId;
    }

    /**
     * Identifiant du produit associé à la campagne de voucher
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Identifiant du service
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Identifiant de la campagne
     */
    public String getVoucherCampaignId() {
        return voucherCampaignId;
    }

    /**
     * Longuer du code généré
     */
    public Integer getVoucherCodeLength() {
        // Boxed Integer: null when "voucherCodeLength" is absent, so check before unboxing.
        return voucherCodeLength;
    }

    /**
     * Préfixe utilisé s/ la génération du code
     */
    public String getVoucherCodePrefix() {
        return voucherCodePrefix;
    }

    /**
     * Données complémentaires associées au voucher
     */
    public VoucherData getVoucherData() {
        return voucherData;
    }

    /**
     * Numéro de génération
     */
    public Integer getVoucherGeneration() {
        return voucherGeneration;
    }

    /**
     * Nb de vouchers générés
     */
    public Integer getVouchersGenerated() {
        // Count as reported in the payload; this class keeps no relation to vouchersGeneratedMax.
        return vouchersGenerated;
    }

    /**
     * Nb max de vouchers génegérés
     */
    public Integer getVouchersGeneratedMax() {
        // Boxed Integer: null when absent; compare it with vouchersGenerated only after null
        // checks.
        return vouchersGeneratedMax;
    }

    /**
     * Voucher
     */
    public Boolean getVoucher() {
        // Defaults to true when built in code or when the payload omits "voucher"; an explicit
        // JSON null would clear it.
        return voucher;
    }

    /**
     * Nested voucherData is rendered through its own toString; null fields print as "null".
     */
    @Override
    public String toString() {
        return "VoucherCampaign{" +
                "voucherCampaignId='" + voucherCampaignId + '\'' +
                ", voucher='" + voucher + '\'' +
                ", catalogId='" + catalogId + '\'' +
                ", productId='" + productId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", voucherCodeLength=" + voucherCodeLength +
                ", voucherCodePrefix='" + voucherCodePrefix + '\'' +
                ", voucherData=" + voucherData +
                ", voucherGeneration=" + voucherGeneration +
                ", vouchersGenerated=" + vouchersGenerated +
                ", vouchersGeneratedMax=" + vouchersGeneratedMax +
                '}';
    }

    /**
     * Référence du catalogue
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Identifiant du produit associé à la campagne de voucher
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Identifiant du service
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Identifiant de la campagne
     */
    public void setVoucherCampaignId(String voucherCampaignId) {
        this.voucherCampaignId = voucherCampaignId;
    }

    /**
     * Préfixe utilisé s/ la génération du code
     */
    public void setVoucherCodePrefix(String voucherCodePrefix) {
        this.voucherCodePrefix = voucherCodePrefix;
    }

    /**
     * Longuer du code généré
     */
    public void setVoucherCodeLength(Integer voucherCodeLength) {
        this.voucherCodeLength = voucherCodeLength;
    }

    /**
     * Numéro de génération
     */
    public void setVoucherGeneration(Integer voucherGeneration) {
        this.voucherGeneration = voucherGeneration;
    }

    /**
     * Nb de vouchers générés
     */
    public void setVouchersGenerated(Integer vouchersGenerated) {
        this.vouchersGenerated = vouchersGenerated;
    }

    /**
     * Nb max de vouchers génegérés
     */
    public void setVouchersGeneratedMax(Integer vouchersGeneratedMax) {
        this.vouchersGeneratedMax = vouchersGeneratedMax;
    }

    /**
     * Données complémentaires associées au voucher
     */
    public void setVoucherData(VoucherData voucherData) {
        this.voucherData = voucherData;
    }

    /**
     * Voucher
     */
    public void setVoucher(Boolean voucher) {
        // Accepts null, which replaces the true default.
        this.voucher = voucher;
    }
}
