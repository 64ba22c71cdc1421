/*
 * Describes a service error read from JSON: a message id, its text and variables, plus optional
 * context such as the subscription, client confirmation and payment tied to the failure. It is a
 * plain data class, not a Throwable, and has getters but no setters, so Gson fills the fields
 * directly by reflection.
 */
package com.welvelia.android.selfcare.ott.ws.ott.errors;

import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.Subscription;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.ClientConfirmation;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.Invoice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceException {

    @SerializedName("messageId")
    private String messageId;
    @SerializedName("text")
    private String text;
    /**
     * Stays null, not empty, when the body has no variables key.
     */
    @SerializedName("variables")
    private List<String> variables = null;
    @SerializedName("subscriptionId")
    private String subscriptionId;
    @SerializedName("subscription")
    private Subscription subscription;
    @SerializedName("clientConfirmation")
    private ClientConfirmation clientConfirmation;
    @SerializedName("payment")
    private Invoice payment;

    public String getMessageId() {
        return messageId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getText() {
        return text;
    }

    public List<String> getVariables() {
        return variables;
    }

    public ClientConfirmation getClientConfirmation() {
        return clientConfirmation;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public Invoice getPayment() {
        return payment;
    }
}
