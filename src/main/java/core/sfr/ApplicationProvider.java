package core.sfr;

import android.support.annotation.NonNull;

import core.sfr.api.ApplicationApi;

/**
 * Service locator to get the ApplicationApi facade
 */

public class ApplicationProvider {

    /**
     * Obtenir l'API Application
     * @return api
     */
    @android.support.annotation.AnyThread
    @NonNull
    public static ApplicationApi getApi() {
        // Throws IllegalStateException if CoreServices has not been built yet.
        return CoreServices.getInstance().getApplicationApi();
    }
}
