/*
 * Holds the parsed moreInfo node from the WS-CDN feed as two lists of WsMoreInfoData, one under
 * the "mobile" key and one under "tv". Each list stays null when its key is absent from the JSON.
 * The getters return the stored list itself, not a copy.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data related to moreInfo from WS-CDN
 * <pre>
 *     "mobile": [
 *          {
 *             "type": "mobile",
 *             "files" : []
 *          },
 *     ],
 *     "tv": []
 * </pre>
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WsMoreInfoSettingsData {

    @Expose
    @SerializedName("mobile")
    private List<WsMoreInfoData> mobile = null;

    @Expose
    @SerializedName("tv")
    private List<WsMoreInfoData> tv = null;

    public List<WsMoreInfoData> getMobile() {
        return mobile;
    }

    public List<WsMoreInfoData> getTv() {
        return tv;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
