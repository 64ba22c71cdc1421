/*
 * Gson-mapped payment summary of a subscription reply, nested under its payment key. It groups a
 * period as two raw strings, the price before and after reductions as two Price objects, Discount
 * and Promotion flags, a whole-number TVA, a TransactionRecord of payment details, a success flag
 * and an invoice date. Every field is boxed or an object, so any of them is null when its key is
 * missing. Accessors only store and return values; no price is computed or checked against another
 * here.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.q.TransactionRecord;

@SuppressWarnings("unused")
public class Invoice {

    /**
     * Period bounds are kept as the strings the server sends; nothing here parses or orders them.
     */
    @SerializedName("from")
    @Expose
    private String from;

    @SerializedName("to")
    @Expose
    private String to;

    @SerializedName("initialPrice")
    @Expose
    private Price initialPrice;

    @SerializedName("discount")
    @Expose
    private Discount discount;

    @SerializedName("promotion")
    @Expose
    private Promotion promotion;

    @SerializedName("finalPrice")
    @Expose
    private Price finalPrice;

    /**
     * The JSON key is upper-case TVA and the field is an Integer, so a fractional value such as
     * 20.5 in the reply makes Gson's parsing fail instead of rounding.
     */
    @SerializedName("TVA")
    @Expose
    private Integer tva;

    /**
     * Parsed with the field mapping of TransactionRecord, a type from another package.
     */
    @SerializedName("paymentDetails")
    @Expose
    private TransactionRecord paymentDetails;

    /**
     * Boxed so that a missing key (null) can be told apart from an explicit false.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("invoiceDate")
    @Expose
    private String invoiceDate;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getFrom() {
        return from;
    }

    public Price getInitialPrice() {
        return initialPrice;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public TransactionRecord getPaymentDetails() {
        return paymentDetails;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Integer getTva() {
        return tva;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setInitialPrice(Price initialPrice) {
        this.initialPrice = initialPrice;
    }

    public Discount getDiscount() {
        return discount;
    }

    public Price getFinalPrice() {
        return finalPrice;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public void setFinalPrice(Price finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setTva(Integer tva) {
        this.tva = tva;
    }

    public void setPaymentDetails(TransactionRecord paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
