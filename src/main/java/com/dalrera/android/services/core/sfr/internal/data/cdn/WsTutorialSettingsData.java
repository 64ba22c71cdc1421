/*
 * Groups the tutorial sets from the WS-CDN feed by device, one set for "mobile" and one for
 * "tablet". Either set stays null when its key is missing from the JSON.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsTutorialSettingsData {

    @Expose
    @SerializedName("mobile")
    private WsTutorialSetData mobile = null;

    @Expose
    @SerializedName("tablet")
    private WsTutorialSetData tablet = null;

    public WsTutorialSetData getMobile() {
        return mobile;
    }

    public WsTutorialSetData getTablet() {
        return tablet;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
