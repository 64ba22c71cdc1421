/*
 * Records one transaction as parsed by Gson: its id, a type string, a success flag, and the nested
 * request and response objects. The request and response are separate types with their own keys,
 * and either may be null if the JSON leaves it out. Nothing in this class ties success to the
 * response status; both are stored as received.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.q;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionRecord {

    /**
     * Uses the snake_case key transaction_id, while every other key in this class is camelCase.
     */
    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    @Expose
    @SerializedName("transactionRequest")
    private TransactionRequest transactionRequest;

    @Expose
    @SerializedName("transactionResponse")
    private TransactionResponse transactionResponse;

    @Expose
    @SerializedName("transactionType")
    private String transactionType;

    @Expose
    @SerializedName("success")
    private Boolean success;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionRequest getTransactionRequest() {
        return transactionRequest;
    }

    public TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.transactionRequest = transactionRequest;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionResponse(TransactionResponse transactionResponse) {
        this.transactionResponse = transactionResponse;
    }

    /**
     * Boxed, so null when the success key is absent; check for null before unboxing.
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
