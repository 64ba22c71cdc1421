/*
 * Gson data holder. Each field maps to the JSON key named in @SerializedName, and @Expose matters
 * only when the Gson instance is built to require it. The getters and setters store and return
 * values with no checking or conversion.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.discover;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * sport discover
 */
public class GaiaV2DiscoverBanner {

    /**
     * Banner block of a discover entry; all four values are kept as raw strings.
     */
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("logo")
    private String logo;
    @Expose
    @SerializedName("textBold")
    private String textBold;

    public String getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }

    public String getText() {
        return text;
    }

    public String getTextBold() {
        return textBold;
    }

    @Override
    public String toString() {
        // Concatenation prints an absent value as null inside the quotes, so a missing key shows
        // as 'null'.
        return "GaiaV2DiscoverBanner{" +
                "text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", logo='" + logo + '\'' +
                ", textBold='" + textBold + '\'' +
                '}';
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextBold(String textBold) {
        this.textBold = textBold;
    }
}
