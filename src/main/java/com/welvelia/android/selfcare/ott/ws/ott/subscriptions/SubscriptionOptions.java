package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.Subscription2;

import java.util.List;

/**
 * Options de souscription
 */
public class SubscriptionOptions {
    /**
     * Souscription en cour de préparation
     */
    @SerializedName("pendingPreparedSubscription")
    private Subscription2 pendingPreparedSubscription;

    /**
     * Liste des produits et / ou services possibles pour l'utilisateur
     */
    @SerializedName("possibleSubscriptions")
    private List<Subscription> possibleSubscriptions = null;

    /**
     * Liste des produits possibles
     */
    @SerializedName("possibleUpSells")
    private List<SubscriptionItem> possibleUpSells = null;

    /**
     * Souscription en cour de préparation
     */
    public Subscription2 getPendingPreparedSubscription() {
        // Typed Subscription2 from the model package, unlike possibleSubscriptions, which holds
        // Subscription.
        return pendingPreparedSubscription;
    }

    /**
     * Liste des produits et / ou services possibles pour l'utilisateur
     */
    public List<Subscription> getPossibleSubscriptions() {
        // Null, not empty, when the key is absent; there is no setter, so it is filled only by
        // deserialization.
        return possibleSubscriptions;
    }

    /**
     * Liste des produits possibles
     */
    public List<SubscriptionItem> getPossibleUpSells() {
        // Null when "possibleUpSells" is absent; callers must check before iterating.
        return possibleUpSells;
    }
}
