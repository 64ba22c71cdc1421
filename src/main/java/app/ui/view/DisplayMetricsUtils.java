package app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.hardware.display.DisplayManagerCompat;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public abstract class DisplayMetricsUtils {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(DisplayMetricsUtils.class);

    /**
     * Returns DisplayMetrics of the default display
     *
     * @param context Context
     * @return DisplayMetrics
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {

        DisplayMetrics metrics = new DisplayMetrics();

        // When no default display is found, the metrics stay at the values of a new
        // DisplayMetrics.
        Display display = DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY);

        if(display != null) {
            display.getMetrics(metrics);
        }

        return metrics;
    }

    /**
     * Returns DisplayMetrics of the Android device.
     * Use getRealMetrics available on Android API, if it's not available we use raw metrics using Reflection,
     * and default API metrics if reflection fails.
     * This method allows to get the MAXIMUM size for the device.
     *
     * @param context Context
     * @return DisplayMetrics
     */
    @NonNull
    public static DisplayMetrics getMainDisplayMetrics(@NonNull Context context) {
        // Real size includes system decorations such as the navigation bar, so it can exceed the
        // app window size.
        return getBestMetrics(DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY));
    }

    /**
     * Fills the given metrics with the display's metrics and returns them.
     *
     * @param display may not be null
     */
    @NonNull
    protected static DisplayMetrics getMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
        display.getMetrics(metrics);

        return metrics;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @NonNull
    protected static DisplayMetrics getRealMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
        display.getRealMetrics(metrics);

        return metrics;
    }

    @NonNull
    protected static DisplayMetrics getBestMetrics(@Nullable Display display) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = new DisplayMetrics();

        if(display != null) {
            // API 17 is JELLY_BEAN_MR1, the first level with getRealMetrics.
            if (currentApiVersion >= 17) {
                // JellyBean MR1 and above (use of official API)
                return getRealMetrics(display, metrics);
            } else {
                // Else use Reflection (and default method if reflection fails)
                return getRawMetrics(display, metrics);
            }
        }

        // A null display yields empty metrics rather than an exception.
        return metrics;
    }

    @NonNull
    protected static DisplayMetrics getRawMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
        try {
            // Hidden methods on older releases; any failure, including a missing method or a null
            // return, falls back to the window metrics.
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");

            int realWidth = (Integer) mGetRawW.invoke(display);
            int realHeight = (Integer) mGetRawH.invoke(display);

            // Only width and height are overwritten; density fields stay at their defaults on this
            // path.
            metrics.widthPixels = realWidth;
            metrics.heightPixels = realHeight;

            return metrics;
        }catch(Exception reflexionException){
            return getMetrics(display, metrics);
        }
    }

}
