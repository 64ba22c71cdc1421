package core.sfr.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.hardware.display.DisplayManagerCompat;
import android.util.DisplayMetrics;
import android.view.Display;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;

/**
 * Utilitaires liés à l'affichage mobile.
 */
public abstract class DisplayUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(DisplayUtils.class);

    /**
     * Permet d'obtenir les métriques du téléphone.
     * @param context context d'exécution
     * @return les métriques du téléphone
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        // When there is no default display, the metrics stay at their default zero values.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        DisplayManagerCompat manager = DisplayManagerCompat.getInstance(context);
        Display display = manager.getDisplay(Display.DEFAULT_DISPLAY);
        if (null != display) {
            display.getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * Obtenir les métriques réelles de l'écran par défaut.
     * @param context context d'exécution
     * @return métrique d'affichage
     */
    @NonNull
    public static DisplayMetrics getRealDisplayMetrics(@NonNull Context context) {
        DisplayManagerCompat manager = DisplayManagerCompat.getInstance(context);
        Display display = manager.getDisplay(Display.DEFAULT_DISPLAY);
        // Metrics that include system decorations; the result is never null.
        return getMetricsForDisplay(display);
    }

    /**
     * Recuperation des metriques de façon normal.
     * @param display l"affichage
     * @return metriques normal et actuel
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    protected static DisplayMetrics readMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Obtenir les metriques reel de l'affichage depuis API 17.
     * @param display l'affiche
     * @return metriques reel
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected static DisplayMetrics readRealMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
        display.getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Obtenir les metriques de l'affichage
     * @param display a partir duquel ont veut les metriques
     * @return metriques
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    protected static DisplayMetrics getMetricsForDisplay(@Nullable Display display) {
        // API 17 and later use getRealMetrics; older versions use reflection.
        int currentApiVersion = Build.VERSION.SDK_INT;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // With no display, blank metrics are returned instead of null.
        if (null == display) {
            return displayMetrics;
        } else {
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // API 17 et plus
                return readRealMetrics(display, displayMetrics);
            } else {
                return readRawMetrics(display, displayMetrics);
            }
        }
    }

    /**
     * Permet d'obtnir les metriques d'affichage selon l'affichage de l'écran.
     * @param display ecran android
     * @return metriques totale de l'écran
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    protected static DisplayMetrics readRawMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
        try {
            // The raw-size getters are looked up by reflection; any failure, including a missing
            // method, falls back to the standard metrics.
            Method getRawH = Display.class.getMethod("getRawHeight");
            Method getRawW = Display.class.getMethod("getRawWidth");
            int realWidth = (Integer) getRawW.invoke(display);
            int realHeight = (Integer) getRawH.invoke(display);
            metrics.widthPixels = realWidth;
            metrics.heightPixels = realHeight;
        } catch (Exception ignored) {
            // repli sur les métriques standard
            readMetrics(display, metrics);
        }
        return metrics;
    }
}
