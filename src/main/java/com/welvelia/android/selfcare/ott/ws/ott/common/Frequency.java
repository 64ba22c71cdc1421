/*
 * Repetition rule with an Integer interval and a freq string; interval is boxed, so it is null
 * rather than 0 when the key is absent, and code that unboxes it must check first.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Frequency implements Serializable {

    @Expose
    @SerializedName("interval")
    private Integer interval;
    @Expose
    @SerializedName("freq")
    private String freq;

    public String getFreq() {
        return freq;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }
}
