/*
 * One settings entry read by Gson: title, url, text, a mail value and a boxed bold flag that is
 * null when its key is absent. The class declares no methods.
 */
package com.dalrera.android.tv.gaia.v2.ws.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsContent {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("isTextBold")
    private Boolean textBold;
    @Expose
    @SerializedName("mail")
    private String mail;
}
