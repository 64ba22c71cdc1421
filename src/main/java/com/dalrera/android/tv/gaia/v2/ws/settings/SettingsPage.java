/*
 * A settings page as read by Gson: a list of entries under "body" and a single entry under
 * "footer".
 */
package com.dalrera.android.tv.gaia.v2.ws.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettingsPage {

    @Expose
    @SerializedName("body")
    private List<SettingsContent> body;
    @Expose
    @SerializedName("footer")
    private SettingsContent footer;
}
