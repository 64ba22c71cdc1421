/*
 * Holds one option read by Gson, which fills code, imageUrl and backgroundUrl from the JSON keys
 * code, url_img and url_bg; the setters let code build or change an option by hand.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Option with a code, an image url and a background url
 *
 */

public class Banner implements Serializable {
    @Expose
    @SerializedName("code")
    private String code;

    /**
     * The field name differs from the JSON key, so only SerializedName ties it to url_img.
     */
    @Expose
    @SerializedName("url_img")
    private String imageUrl;

    @Expose
    @SerializedName("url_bg")
    private String backgroundUrl;

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }
}
