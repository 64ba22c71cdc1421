package core.sfr;

import android.support.annotation.NonNull;

import core.sfr.api.PictureApi;

/**
 * Service locator to get the PictureApi facade
 */

public class PictureProvider {

    /**
     * Obtenir l'API Splash résolution
     * @return api
     */
    @android.support.annotation.AnyThread
    @NonNull
    public static PictureApi getApi() {
        // Throws IllegalStateException if CoreServices has not been built yet.
        return CoreServices.getInstance().getPictureApi();
    }

}
