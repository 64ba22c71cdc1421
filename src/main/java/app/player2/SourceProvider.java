/*
 * Maps a variant index to a name and appends it to the environment's base URL.
 */
package app.player2;

import com.welvelia.androidtv.sfrplay.EnvironmentConfig;

/**
 * Default DRM licence addresses, one per licence variant. The variant index is built by the
 * player configuration (0 to 3); the addresses are taken from the program's own environment
 * setting, below its back-end base URL.
 */
public final class SourceProvider {

    private static final String[] VARIANTS = {"default", "looping", "muted", "muted_looping"};

    private SourceProvider() {
    }

    /**
     * Licence server address of the given variant; an unknown index gives the default one.
     */
    public static String getMimeType(int variant) {
        // Any index outside 0 to 3 falls back to "default"; index 2 gives the base URL followed by
        // "drm/licence/muted".
        String name = variant >= 0 && variant < VARIANTS.length ? VARIANTS[variant] : VARIANTS[0];
        return EnvironmentConfig.getBaseUrl() + "drm/licence/" + name;
    }
}
