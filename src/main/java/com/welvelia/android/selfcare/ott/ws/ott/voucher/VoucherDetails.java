/*
 * Holds one voucher's details as Gson decodes them: codes, catalog, service and product ids,
 * flags, amounts, and nested status, metadata, product and campaign objects. Every field can be
 * written two ways. One is a void setter; the other is a with method that sets the same field and
 * returns this, so calls chain on one instance. Both paths assign directly, so the last write
 * wins, and no value is checked or copied.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Détail d'un voucher
 */
public class VoucherDetails {
    /**
     * Code du voucher
     */
    @SerializedName("voucherCodeId")
    @Expose
    private String voucherCodeId;

    /**
     * Code promo
     */
    @SerializedName("voucherCode")
    @Expose
    private String voucherCode;

    /**
     * Code promo
     */
    @SerializedName("promoCode")
    @Expose
    private String promoCode;

    /**
     * Référence s/ le catalogue des services
     */
    @SerializedName("catalogId")
    @Expose
    private String catalogId;

    /**
     * Identifiant du service
     */
    @SerializedName("serviceId")
    @Expose
    private String serviceId;

    /**
     * Identifiant du produit
     */
    @SerializedName("productId")
    @Expose
    private String productId;

    /**
     * Statut du voucher
     */
    @SerializedName("voucher")
    @Expose
    private VoucherStatus voucher;

    /**
     * Lié ou non
     */
    @SerializedName("linked")
    @Expose
    private Boolean linked;

    /**
     * Utilisé ou non
     */
    @SerializedName("used")
    @Expose
    private Boolean used;

    /**
     * Description
     */
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Période
     */
    @SerializedName("period")
    @Expose
    private String period;

    /**
     * Montant associé au voucher
     */
    @Expose
    @SerializedName("relativeAmount")
    private Double relativeAmount;


    /**
     * Période d'expiration du voucher
     */
    @SerializedName("expiryPeriod")
    @Expose
    private String expiryPeriod;

    /**
     * Métadonnées complémentaires associées au voucher
     */
    @SerializedName("subscriptionMetaData")
    @Expose
    private SubscriptionMetaData2 subscriptionMetaData;

    /**
     * Information produit associé au voucher
     */
    @SerializedName("product")
    @Expose
    private ProductDetails product;

    /**
     * Campagne associée au voucher
     */
    @SerializedName("voucherCampaign")
    @Expose
    private VoucherCampaign voucherCampaign;

    /**
     * Référence s/ le catalogue des services
     */
    public String getCatalogId() {
        // Returns the catalogId held by this object, not the one inside voucherCampaign.
        return catalogId;
    }

    /**
     * The JSON key "voucher" maps here to a VoucherStatus object, whereas in VoucherCampaign the
     * same key is a Boolean. The status carries its own linked and used values, and this method
     * does not copy them into the fields of this object.
     */
    public VoucherDetails withVoucher(VoucherStatus voucher){
        this.voucher = voucher;
        return this;
    }

    /**
     * Sets only the top-level linked flag. The linked value inside voucher is a separate field and
     * stays as it was, so the two can disagree.
     */
    public VoucherDetails withLinked(Boolean linked){
        this.linked = linked;
        return this;
    }
    public Boolean getLinked() {
        return linked;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * promoCode and voucherCode are separate fields with separate JSON keys. Setting one leaves
     * the other unchanged.
     */
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setVoucherCodeId(String voucherCodeId) {
        this.voucherCodeId = voucherCodeId;
    }

    /**
     * Example chain: new VoucherDetails().withCatalogId("c").withProductId("p").withUsed(false)
     * returns that same instance with three fields set and the others still null.
     */
    public VoucherDetails withCatalogId(String catalogId){
        this.catalogId = catalogId;
        return this;
    }
    public VoucherDetails withDescription(String description){
        this.description = description;
        return this;
    }
    public Boolean getUsed() {
        return used;
    }

    public VoucherStatus getVoucher() {
        return voucher;
    }

    public VoucherDetails withProductId(String productId){
        this.productId = productId;
        return this;
    }

    /**
     * Code du voucher
     */
    public String getVoucherCode() {
        // Returns the value from the JSON key voucherCode. The voucherCodeId value is held in a
        // separate field, even though both getters carry the same doc comment.
        return voucherCode;
    }

    /**
     * Code du voucher
     */
    public String getVoucherCodeId() {
        return voucherCodeId;
    }

    /**
     * Code du voucher
     */
    public VoucherDetails withVoucherCode(String voucherCode){
        this.voucherCode = voucherCode;
        return this;
    }

    /**
     * Code du voucher
     */
    public VoucherDetails withVoucherCodeId(String voucherCodeId){
        this.voucherCodeId = voucherCodeId;
        return this;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Same effect as withUsed, without the return value. Like withLinked, it does not change the
     * used value held inside voucher.
     */
    public void setUsed(Boolean used) {
        this.used = used;
    }

    public String getExpiryPeriod() {
        return expiryPeriod;
    }

    public VoucherDetails withUsed(Boolean used){
        this.used = used;
        return this;
    }

    public String getPeriod() {
        return period;
    }

    public ProductDetails getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    /**
     * Null when the JSON omitted relativeAmount, since the field is a boxed Double.
     */
    public Double getRelativeAmount() {
        return relativeAmount;
    }

    public String getServiceId() {
        return serviceId;
    }

    public SubscriptionMetaData2 getSubscriptionMetaData() {
        return subscriptionMetaData;
    }

    public VoucherDetails withExpiryPeriod(String expiryPeriod){
        this.expiryPeriod = expiryPeriod;
        return this;
    }

    public VoucherDetails withPeriod(String period){
        this.period = period;
        return this;
    }

    /**
     * The campaign has its own catalogId, productId and serviceId fields. Nothing keeps those in
     * step with the fields of the same names here.
     */
    public VoucherCampaign getVoucherCampaign() {
        return voucherCampaign;
    }

    public VoucherDetails withPromoCode(String promoCode){
        this.promoCode = promoCode;
        return this;
    }

    public VoucherDetails withServiceId(String serviceId){
        this.serviceId = serviceId;
        return this;
    }

    public void setVoucher(VoucherStatus voucher) {
        this.voucher = voucher;
    }

    public String getDescription() {
        return description;
    }

    public void setExpiryPeriod(String expiryPeriod) {
        this.expiryPeriod = expiryPeriod;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setLinked(Boolean linked) {
        this.linked = linked;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRelativeAmount(Double relativeAmount) {
        this.relativeAmount = relativeAmount;
    }

    public VoucherDetails withRelativeAmount(Double relativeAmount){
        this.relativeAmount = relativeAmount;
        return this;
    }

    public void setSubscriptionMetaData(SubscriptionMetaData2 subscriptionMetaData) {
        this.subscriptionMetaData = subscriptionMetaData;
    }

    /**
     * Stores a SubscriptionMetaData2, the same type VoucherData holds, and returns this for
     * chaining.
     */
    public VoucherDetails withSubscriptionMetaData(SubscriptionMetaData2 subscriptionMetaData){
        this.subscriptionMetaData = subscriptionMetaData;
        return this;
    }

    public void setProduct(ProductDetails product) {
        this.product = product;
    }


    public VoucherDetails withProduct(ProductDetails product){
        this.product = product;
        return this;
    }

    public void setVoucherCampaign(VoucherCampaign voucherCampaign) {
        this.voucherCampaign = voucherCampaign;
    }

    /**
     * Returns this object, so a chain can end with the campaign and still hold the same instance.
     */
    public VoucherDetails withVoucherCampaign(VoucherCampaign voucherCampaign){
        this.voucherCampaign = voucherCampaign;
        return this;
    }
}
