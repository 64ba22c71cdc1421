package core.sfr.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Locale;

/**
 * Utilitaires de calculs de résolutions.
 */
public class ResolutionMatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResolutionMatcher.class);

    private static final String DEFAULT_RESOLUTION = "default";

    /**
     * Get the name of the best matching resolution for the current device.
     *
     * @param context     application context
     * @param resolutions list of available resolutions
     * @return {@link String} the name of the best matching resolution for the current device or an empty string if not found
     */
    public static String selectClosestResolution(@NonNull Context context, @Nullable List<String> resolutions) {
        // Screen sizes are normalized so width is the shorter side; a 1920x1080 landscape screen
        // becomes 1080 wide and 1920 high.
        DisplayMetrics display = DisplayUtils.getRealDisplayMetrics(context);
        int displayWidth;
        int displayHeight;

        if (display.widthPixels < display.heightPixels) {
            // on affiche dans ce sens, portrait
            displayWidth = display.widthPixels;
            displayHeight = display.heightPixels;
        } else {
            // on est en landscape, les dimensions sont inversees
            displayWidth = display.heightPixels;
            displayHeight = display.widthPixels;
        }


        // Stays empty if the list is null or no entry parses as WIDTHxHEIGHT.
        String closestResolution = "";
        double currentDistance = Double.MAX_VALUE;

        if (null != resolutions) {
            for (String resolution : resolutions) {
                try {
                    // Entries without exactly one x separator are skipped; values that are not
                    // integers are dropped by the catch.
                    String[] resolutionInfos = resolution.split("x");
                    if (resolutionInfos.length == 2) {
                        // contient la largeur et la hauteur
                        int resolutionWidth = Integer.parseInt(resolutionInfos[0]);
                        int resolutionHeight = Integer.parseInt(resolutionInfos[1]);

                        // une résolution en paysage est comparée à l'écran tourné
                        int width;
                        int height;
                        // Each entry is compared with its sides in the same order as the screen.
                        // On a 1080x1920 screen, 720x1280 gives -360 and -640, a squared distance
                        // of 539200.
                        if (resolutionWidth < resolutionHeight) {
                            width = resolutionWidth - displayWidth;
                            height = resolutionHeight - displayHeight;
                        } else {
                            width = resolutionWidth - displayHeight;
                            height = resolutionHeight - displayWidth;
                        }
                        // distance au carré
                        double delta = width * width + height * height;

                        // à distance égale, la dernière résolution trouvée l'emporte
                        if (delta <= currentDistance) {
                            currentDistance = delta;
                            closestResolution = resolution;
                        }
                    }
                } catch (NumberFormatException ignored) {
                    // erreur, format inconnu
                }
            }
        }
        return closestResolution;
    }

    /**
     * Choisir l'entrée correspondant à la langue du périphérique, avec "default" comme repli.
     *
     * @param resolutions list of available resolutions
     * @return resolution
     */
    @Nullable
    public static String selectResolution(@NonNull List<String> resolutions) {
        return selectResolution(resolutions, DEFAULT_RESOLUTION);
    }

    /**
     * Choisir l'entrée correspondant à la langue du périphérique, avec une valeur par défaut comme repli.
     *
     * @param availableResolutions the resolutions to use in order to resolve resolution
     * @param defaultResolution    the default resolution we should use if no other resolution is available.
     * @return the resolution to use.
     */
    @Nullable
    public static String selectResolution(@Nullable List<String> availableResolutions, @Nullable String defaultResolution) {
        return selectAvailableResolution(availableResolutions, defaultResolution, getDeviceLocale());
    }

    /**
     * Résoudre une résolution utilisable depuis une liste de réolution. La résolution se base sur la locale
     * du périhpérique et la résolution par défaut.
     *
     * @param availableResolutions the resolutions to use in order to resolve resolution
     * @param defaultResolution    the default resolution we should use if no other resolution is available.
     * @param deviceLocale         the device locale
     * @return the detected resolution, can be null.
     */
    @Nullable
    public static String selectAvailableResolution(@Nullable List<String> availableResolutions, @Nullable String defaultResolution, @NonNull String deviceLocale) {
        String selectedResolution = null;
        if (availableResolutions != null) {
            // The device language wins over the default; if neither is in the list, the result is
            // null.
            if (availableResolutions.contains(deviceLocale)) {
                selectedResolution = deviceLocale;
            } else if (availableResolutions.contains(defaultResolution)) {
                selectedResolution = defaultResolution;
            }
        }
        return selectedResolution;
    }


    @NonNull
    public static String getDeviceLocale() {
        Locale locale = Locale.getDefault();
        // Only the language code, lowercased, so a French device gives fr and regional variants
        // are not told apart.
        return locale.getLanguage().toLowerCase(locale);
    }
}
