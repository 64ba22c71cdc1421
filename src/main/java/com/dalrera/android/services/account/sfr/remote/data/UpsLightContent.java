/*
 * User profile that fetchUserProfile returns under ficheAccountManagerAndroid: identity strings,
 * login names, and fixed and mobile lines as lists of line objects. Gson fills the fields by
 * reflection from the JSON keys in the annotations, so renaming a field keeps the mapping but
 * changing an annotation value breaks it.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpsLightContent {

    @Expose
    @SerializedName("civilite")
    private String civility;

    @Expose
    @SerializedName("prenom")
    private String firstName;

    /**
     * The element type UpsLightLineFix is concrete, which Gson needs because it cannot create the
     * abstract UpsLightLine; a profile without lignesFixes leaves this list null rather than
     * empty, so callers null-check before iterating.
     */
    @Expose
    @SerializedName("lignesFixes")
    private List<UpsLightLineFix> fixLineList = null;

    @Expose
    @SerializedName("idAsc")
    private String idAsc;

    @Expose
    @SerializedName("idOTT")
    private String idOTT;

    @Expose
    @SerializedName("nom")
    private String lastName;

    /**
     * Each entry is a bare string from the logins array, and the list keeps the order and any
     * duplicates in which the JSON gives them.
     */
    @Expose
    @SerializedName("logins")
    private List<String> loginList = null;

    @Expose
    @SerializedName("lignesMobiles")
    private List<UpsLightLineMobile> mobileLineList = null;

    public String getCivility() {
        return civility;
    }

    public String getFirstName() {
        return firstName;
    }

    public List<UpsLightLineFix> getFixLineList() {
        return fixLineList;
    }

    public String getIdAsc() {
        return idAsc;
    }

    public String getIdOTT() {
        return idOTT;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getLoginList() {
        return loginList;
    }

    public List<UpsLightLineMobile> getMobileLineList() {
        return mobileLineList;
    }

    public void setCivility(String civility) {
        this.civility = civility;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFixLineList(List<UpsLightLineFix> fixLineList) {
        this.fixLineList = fixLineList;
    }

    public void setIdAsc(String idAsc) {
        this.idAsc = idAsc;
    }

    public void setIdOTT(String idOTT) {
        this.idOTT = idOTT;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLoginList(List<String> loginList) {
        this.loginList = loginList;
    }

    public void setMobileLineList(List<UpsLightLineMobile> mobileLineList) {
        this.mobileLineList = mobileLineList;
    }

    @Override
    public String toString() {
        return "";
    }
}
