/*
 * Gson-mapped image reference: a type label and the URL to load it from, both null when absent.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "";
    }
}
