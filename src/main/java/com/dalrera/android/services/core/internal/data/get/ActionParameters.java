/*
 * Gson model for the parameters of a rule action, carrying a single shortcutParameter string.
 */
package com.dalrera.android.services.core.internal.data.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionParameters {

    @Expose
    @SerializedName(value = "shortcutParameter")
    private String shortcutParameter = "";


    public String getShortcutParameter() {
        return shortcutParameter;
    }

    public void setShortcutParameter(String value) {
        this.shortcutParameter = value;
    }

    @Override
    public String toString() {
        return "";
    }

}
