package core.sfr;

import android.support.annotation.NonNull;

import core.sfr.api.TutorialApi;

/**
 * Service locator to get the TutorialApi facade
 */
public class TutorialProvider {

    /**
     * Obtenir l'API Tutorial
     * @return api
     */
    @android.support.annotation.AnyThread
    @NonNull
    public static TutorialApi getApi() {
        // Throws IllegalStateException if CoreServices has not been built yet.
        return CoreServices.getInstance().getTutorialApi();
    }
}
