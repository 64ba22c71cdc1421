/*
 * Collects the options of a subscription as read from JSON: a recurrence rule parsed into
 * Frequency, five Boolean switches, a list of Promotion entries and a Discount. Every Boolean is
 * boxed, so each has three states: true, false, and null when its key is absent. Code that unboxes
 * one must check it for null first. The class only stores values; no getter combines fields or
 * applies the discount or the promotions.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvelia.android.selfcare.ott.ws.ott.common.Discount;
import com.welvelia.android.selfcare.ott.ws.ott.common.Frequency;
import java.io.Serializable;
import java.util.List;

public class SubscriptionOptions2 implements Serializable {

    /**
     * Parsed from the rrule key into a Frequency object rather than kept as a string.
     */
    @Expose
    @SerializedName("rrule")
    private Frequency rrule;

    @Expose
    @SerializedName("forceCreditCard")
    private Boolean forceCreditCard;

    @Expose
    @SerializedName("invoiceNotification")
    private Boolean invoiceNotification;

    @Expose
    @SerializedName("validBillingStatus")
    private Boolean validBillingStatus;

    @Expose
    @SerializedName("sendWelcomeEmail")
    private Boolean sendWelcomeEmail;

    /**
     * Stays null, not empty, when the promotions key is missing, so iterate over it only after a
     * null check.
     */
    @Expose
    @SerializedName("promotions")
    private List<Promotion> promotions = null;

    @Expose
    @SerializedName("autoSubscribeOnUserCreation")
    private Boolean autoSubscribeOnUserCreation;

    @Expose
    @SerializedName("discount")
    private Discount discount;

    public void setRrule(Frequency rrule) {
        this.rrule = rrule;
    }

    public void setForceCreditCard(Boolean forceCreditCard) {
        this.forceCreditCard = forceCreditCard;
    }

    /**
     * May return null, and an expression such as if (getForceCreditCard()) then throws
     * NullPointerException.
     */
    public Boolean getForceCreditCard() {
        return forceCreditCard;
    }

    public Boolean getInvoiceNotification() {
        return invoiceNotification;
    }

    public void setValidBillingStatus(Boolean validBillingStatus) {
        this.validBillingStatus = validBillingStatus;
    }

    public Frequency getRrule() {
        return rrule;
    }

    public Boolean getSendWelcomeEmail() {
        return sendWelcomeEmail;
    }

    public Boolean getValidBillingStatus() {
        return validBillingStatus;
    }

    /**
     * Null when the autoSubscribeOnUserCreation key is absent; treat that case explicitly instead
     * of unboxing it.
     */
    public Boolean getAutoSubscribeOnUserCreation() {
        return autoSubscribeOnUserCreation;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setInvoiceNotification(Boolean invoiceNotification) {
        this.invoiceNotification = invoiceNotification;
    }

    public void setSendWelcomeEmail(Boolean sendWelcomeEmail) {
        this.sendWelcomeEmail = sendWelcomeEmail;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public void setAutoSubscribeOnUserCreation(Boolean autoSubscribeOnUserCreation) {
        this.autoSubscribeOnUserCreation = autoSubscribeOnUserCreation;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }
}
