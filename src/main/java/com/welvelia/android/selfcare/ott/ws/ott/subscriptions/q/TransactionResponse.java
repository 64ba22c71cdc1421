/*
 * Holds the response side of a transaction, with every value, including the amount and the dates,
 * kept as a string exactly as the server sent it. Each field maps to one camelCase JSON key and is
 * null when that key is missing.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.q;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionResponse {

    /**
     * A String, unlike the Double in TransactionRequest; a conversion such as Double.parseDouble
     * throws on null or non-numeric text.
     */
    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("dateCreated")
    private String dateCreated;

    @Expose
    @SerializedName("executionDate")
    private String executionDate;

    /**
     * Status stays an uninterpreted string; no constants or checks restrict its values.
     */
    @Expose
    @SerializedName("executionStatus")
    private String executionStatus;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("operation")
    private String operation;

    @Expose
    @SerializedName("reference")
    private String reference;

    public String getAmount() {
        return amount;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    public String getExecutionStatus() {
        return executionStatus;
    }

    /**
     * The id key is read as a string, separate from the transaction_id that TransactionRecord
     * holds.
     */
    public String getId() {
        return id;
    }

    public String getOperation() {
        return operation;
    }

    public String getReference() {
        return reference;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setExecutionDate(String executionDate) {
        this.executionDate = executionDate;
    }

    public void setExecutionStatus(String executionStatus) {
        this.executionStatus = executionStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
