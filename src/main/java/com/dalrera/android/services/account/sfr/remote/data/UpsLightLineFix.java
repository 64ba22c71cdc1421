/*
 * Entry of the profile's lignesFixes list, adding its own identifiers and typeCSU to the fields
 * inherited from UpsLightLine. getNumber and getCsuStatus meet the abstract contract by returning
 * ndi and csuStatus, so code holding a plain UpsLightLine reads these values without knowing the
 * subclass.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpsLightLineFix extends UpsLightLine {

    @Expose
    @SerializedName("crmid")
    private String crmId;

    @Expose
    @SerializedName("typeCSU")
    private String csuStatus;

    @Expose
    @SerializedName("gamme")
    private String gamme;

    @Expose
    @SerializedName("idNC")
    private String idNc;

    @Expose
    @SerializedName("ndi")
    private String ndi;

    /**
     * Boxed, so an absent isNumericable key stays null, and unboxing getNumericable() into a
     * boolean then throws NullPointerException.
     */
    @Expose
    @SerializedName("isNumericable")
    private Boolean isNumericable;

    public String getCrmId() {
        return crmId;
    }

    @Override
    public String getCsuStatus() {
        return csuStatus;
    }

    public String getGamme() {
        return gamme;
    }

    public String getIdNc() {
        return idNc;
    }

    public String getNdi() {
        return ndi;
    }

    /**
     * Returns the same field as getNdi, so setNdi changes both results.
     */
    @Override
    public String getNumber() {
        return ndi;
    }

    public Boolean getNumericable() {
        return isNumericable;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public void setCsuStatus(String csuStatus) {
        this.csuStatus = csuStatus;
    }

    public void setGamme(String gamme) {
        this.gamme = gamme;
    }

    public void setIdNc(String idNc) {
        this.idNc = idNc;
    }

    public void setNdi(String ndi) {
        this.ndi = ndi;
    }

    public void setNumericable(Boolean numericable) {
        isNumericable = numericable;
    }

    @Override
    public String toString() {
        return "";
    }
}
