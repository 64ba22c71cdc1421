package api.model;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Playable stream address with its drm and format strings.
 */
public class Stream {

    private static final Logger LOGGER = LoggerFactory.getLogger(Stream.class);

    /**
     * Null when the payload omits it.
     */
    @SerializedName("url")
    private String url;

    @SerializedName("drm")
    private String drm;

    @SerializedName("format")
    private String format;

    public String getDrm() {
        return drm;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Returns an empty string, so the url never appears in logs.
        return "";
    }
}
