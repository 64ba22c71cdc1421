/*
 * Gson model of one rule: an action string plus its ActionParameters. Both stay null when absent
 * from the JSON.
 */
package com.dalrera.android.services.core.internal.data.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rule {

    /**
     * No default is given, so code reading getAction must allow for null.
     */
    @Expose
    @SerializedName(value = "action")
    private String action;

    @Expose
    @SerializedName(value = "parameters")
    private ActionParameters parameters;

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public ActionParameters getParameters() {
        return parameters;
    }

    public void setParameters(ActionParameters value) {
        this.parameters = value;
    }

    @Override
    public String toString() {
        return "";
    }

}
