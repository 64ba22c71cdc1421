/*
 * Holds an on/off flag and an integer, read from or written to JSON under the keys active and
 * value; Gson fills the fields by reflection through the annotations.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ActivationStatus implements Serializable {


    /**
     * Boxed, so a missing active key leaves null rather than false.
     */
    @Expose
    @SerializedName("active")
    private Boolean active;

    @Expose
    @SerializedName("value")
    private Integer value;


    public Boolean getActive() {
        return active;
    }

    public Integer getValue() {
        return value;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
