/*
 * Holds a settings response: three lists of SettingsItem for license, confidentiality and body
 * text, plus a footer.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportSettings {

    /**
     * The footer is read as an untyped Object and has a setter but no getter.
     */
    @Expose
    @SerializedName("footer")
    private Object footer;
    /**
     * Each list is null, not empty, when its key is absent from the JSON.
     */
    @Expose
    @SerializedName("license")
    private List<SettingsItem> license = null;
    @Expose
    @SerializedName("confidentiality")
    private List<SettingsItem> confidentiality = null;
    @Expose
    @SerializedName("body")
    private List<SettingsItem> body = null;

    public List<SettingsItem> getBody() {
        return body;
    }

    public List<SettingsItem> getConfidentiality() {
        return confidentiality;
    }

    public List<SettingsItem> getLicense() {
        return license;
    }

    public void setFooter(Object footer) {
        this.footer = footer;
    }
}
