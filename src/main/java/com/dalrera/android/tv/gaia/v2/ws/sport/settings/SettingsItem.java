/*
 * Holds one settings entry read by Gson: a title, a text, a bold flag and optional mail and url
 * strings, each with plain accessors.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsItem {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("text")
    private String text;
    /**
     * Typed Object, so Gson picks the runtime type from the JSON value, for example Boolean for
     * true or false, Double for a number and String for a string; callers must check the type
     * before using it.
     */
    @Expose
    @SerializedName("isTextBold")
    private Object textBold;
    @Expose
    @SerializedName("mail")
    private String mail;
    @Expose
    @SerializedName("url")
    private String url;

    public Object getTextBold() {
        return textBold;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTextBold(Object textBold) {
        this.textBold = textBold;
    }

    public String getMail() {
        return mail;
    }

    public String getText() {
        return text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
