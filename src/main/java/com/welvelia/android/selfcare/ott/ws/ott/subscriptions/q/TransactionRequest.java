/*
 * Describes the request side of a transaction: an amount, a reference, an execution date string, a
 * CardAlias and the abel field. Values are stored as given, with no formatting or checks.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.q;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionRequest {

    /**
     * A Double here, while TransactionResponse keeps amount as a String, so comparing the two
     * needs a conversion first.
     */
    @Expose
    @SerializedName("amount")
    private Double amount;

    @Expose
    @SerializedName("reference")
    private String reference;

    @Expose
    @SerializedName("abel")
    private String abel;

    @Expose
    @SerializedName("cardAlias")
    private CardAlias cardAlias;

    /**
     * Kept as the raw string; no date parsing happens in this class.
     */
    @Expose
    @SerializedName("executionDate")
    private String executionDate;

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    public String getReference() {
        return reference;
    }

    public String getAbel() {
        return abel;
    }

    public void setExecutionDate(String executionDate) {
        this.executionDate = executionDate;
    }

    public CardAlias getCardAlias() {
        return cardAlias;
    }

    public void setAbel(String abel) {
        this.abel = abel;
    }

    public void setCardAlias(CardAlias cardAlias) {
        this.cardAlias = cardAlias;
    }
}
