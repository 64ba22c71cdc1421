package app.gaia.client;

import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.provider.ProviderTag;
import com.dalrera.android.tv.v2.provider.ServiceConfig;

import java.util.List;

public class ServerConfig implements ServiceConfig, ProviderTag {

    /**
     * Query suffix that asks for a 640x360 image; append it to an image URL that has no query
     * string yet.
     */
    public static final String IMAGE_SIZE_QUERY = "?h=360&w=640";

    public String mainApiUrl;
    public String secondaryUrl;
    public String tertiaryUrl;
    public String vodApiUrl;
    public String epgApiUrl;
    public String sportApiUrl;
    public String sekaiApiUrl;
    public String liveUrl;
    public String npvrUrl;

    public boolean liveEnabled = false;

    /**
     * Set by the application's configuration; off, the EPG, the stores and the settings come from
     * the main API rather than the CDN, and devices use the first device API.
     */
    public boolean cdnEnabled = false;
    public boolean cdnSettingsEnabled = false;
    public boolean deviceApiV2Enabled = false;

    public boolean isCdnEnabled() {
        return cdnEnabled;
    }

    public boolean isCdn() {
        return cdnEnabled;
    }

    public boolean isCdnSettingsEnabled() {
        return cdnSettingsEnabled;
    }

    /**
     * Stores picked out of the catalogs (the kids stores of the application's configuration).
     */
    @WorkerThread
    public List<String> getFavoriteIds() {
        return getStringList();
    }

    /**
     * Each flag below is fixed at false, so the client always routes these services through the
     * default Retrofit.
     */
    @WorkerThread
    public List<String> getStringList() {
        return null;
    }

    @WorkerThread
    public boolean useEpgApiForSportDiscover() {
        return false;
    }

    @WorkerThread
    public boolean useEpgApiForEpg() {
        return false;
    }

    @WorkerThread
    public boolean useEpgApiForSportSettings() {
        return false;
    }
}
