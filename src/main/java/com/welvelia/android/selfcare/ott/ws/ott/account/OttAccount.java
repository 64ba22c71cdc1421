/*
 * Top-level account record read from JSON: it nests a Person, a Satellite with card and decoder,
 * and a CardHolder for billing, beside the account's own id and timestamps. Every field is an
 * object or boxed type, so a key missing from the payload leaves that member null, and callers
 * must check before descending, as in getBilling().getCard() when billing is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OttAccount {

    @Expose
    @SerializedName("person")
    private Person person;

    /**
     * Creation and update times stay raw strings; nothing in this class parses them.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("idOTT")
    private String idOtt;


    /**
     * The boxed Boolean keeps three states: true, false, or null when the key is absent.
     */
    @Expose
    @SerializedName("firstAutoSubscriptionDone")
    private Boolean firstAutoSubscriptionDone;

    @Expose
    @SerializedName("satellite")
    private Satellite satellite;

    @Expose
    @SerializedName("billing")
    private CardHolder billing;

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getIdOtt() {
        return idOtt;
    }

    public Person getPerson() {
        return person;
    }

    public Satellite getSatellite() {
        return satellite;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setIdOtt(String idOtt) {
        this.idOtt = idOtt;
    }

    public Boolean getFirstAutoSubscriptionDone() {
        return firstAutoSubscriptionDone;
    }

    public void setFirstAutoSubscriptionDone(Boolean firstAutoSubscriptionDone) {
        this.firstAutoSubscriptionDone = firstAutoSubscriptionDone;
    }

    public void setSatellite(Satellite satellite) {
        this.satellite = satellite;
    }

    public CardHolder getBilling() {
        return billing;
    }

    public void setBilling(CardHolder billing) {
        this.billing = billing;
    }
}
