/*
 * Gson-mapped offer with an id, a downloadable flag and the streams it provides; ProgramDetail
 * holds a list of these.
 */
package api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class Offer {

    private static final Logger LOGGER = LoggerFactory.getLogger(Offer.class);

    @SerializedName("id")
    private String id;

    @SerializedName("isDownloadable")
    private boolean isDownloadable;

    /**
     * Null, not empty, when the JSON has no streams key, so callers should check before iterating.
     */
    @SerializedName("streams")
    private List<Stream> streams;

    public String getId() {
        return id;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public boolean isDownloadable() {
        return isDownloadable;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
