package app.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.AnyThread;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewUtils {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ViewUtils.class);

    private static final String HEX_COLOR_FORMAT = "#%06X";

    /**
     * Retrieve webHexFormat of a color (Alpha is discarded)
     * @param color colorValue
     * @return String in webHexFormat (#AABBCC)
     */
    @AnyThread
    public static String toHexColor(int color) {
        // Masks off alpha; for example 0x80FF0000 becomes FF0000, formatted as #FF0000.
        int intColor = color & 0x00FFFFFF;
        return String.format(HEX_COLOR_FORMAT, intColor);
    }

    /**
     * Returns true when app is launched on Android TV
     * @param context App context
     * @return true for TV
     */
    @AnyThread
    public static boolean isTvDevice(@NonNull Context context) {
        return context.getResources().getBoolean(R.bool.dalrera_core_ui_is_android_tv);
    }

    /**
     * Returns true when app is launched on tablet device
     * @param context App context
     * @return boolean tablet or not
     */
    @AnyThread
    public static boolean isTablet(@NonNull Context context) {
        return context.getResources().getBoolean(R.bool.dalrera_core_ui_is_tablet);
    }

    @UiThread
    public static ColorStateList getColorStateList(@NonNull Context context,
                                                   int attributeColorStateListId) {
        // Resolves the attribute against the context theme; the array is recycled even when the
        // lookup throws.
        TypedArray a = context.obtainStyledAttributes(null, new int[]{attributeColorStateListId});
        try {
            // May return null when the attribute is not set in the theme.
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Add dynamic bottom padding(depending on the navigation bar height) for devices that reserve bottom area for the navigation bar
     * @param viewGroup ViewGroup that will be adapted (usually the list/rv view, or its first parent)
     */
    @UiThread
    public static void applyBottomPadding(@Nullable ViewGroup viewGroup) {
        if (viewGroup != null) {
            int navigationBarHeight = getNavigationBarHeight(viewGroup.getContext());
            // The bottom padding is replaced, not added to; clipToPadding false lets content
            // scroll behind the bar.
            if (navigationBarHeight > 0) {
                viewGroup.setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), navigationBarHeight);
                viewGroup.setClipToPadding(false);
            }
        }
    }

    /**
     * Retrieve height of the navigation bar depending on the display metrics
     * @param context Context
     * @return (int) the navigation bar height in pixels
     */
    public static int getNavigationBarHeight(@NonNull Context context) {
        // Below KitKat this always returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = DisplayMetricsUtils.getMetrics(display, new DisplayMetrics());
                DisplayMetrics realBestDisplayMetrics = DisplayMetricsUtils.getBestMetrics(display);
                // Real height minus app height; for example 1920 minus 1794 gives 126 px. A bar
                // placed on the side, or other decor, also changes the result.
                return realBestDisplayMetrics.heightPixels - displayMetrics.heightPixels;
            }
        }
        return 0;
    }
}
