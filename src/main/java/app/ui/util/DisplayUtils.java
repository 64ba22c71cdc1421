/*
 * Helpers for screen metrics, dp/pixel conversion and enlarging a view's touch area. The metrics
 * methods fill a fresh DisplayMetrics from the window manager's default display, either the
 * app-usable area or the full real size. The dp conversions use two different scales: dpToPxBoxed
 * multiplies by the density factor and truncates, while dpToPx and pxToDp scale by horizontal dpi
 * over 160 and round.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayUtils {

    private static final Logger LOG = LoggerFactory.getLogger(DisplayUtils.class);

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return getMetrics2((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    public static android.util.DisplayMetrics getRealDisplayMetrics(Context context) {
        return getRealMetrics2((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    public static android.util.DisplayMetrics getMetrics2(WindowManager wm) {
        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // getMetrics reports the area available to the app, which can leave out system decorations
        // such as a navigation bar.
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static android.util.DisplayMetrics getRealMetrics2(WindowManager wm) {
        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // getRealMetrics reports the full display size, including those decorations.
        display.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public static Integer dpToPxBoxed(Context context, Float dpValue) {
        if (dpValue == null) {
            return null;
        }

        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates toward zero: 10.7 dp at density 2.0 gives 21 px.
        return (int) (dpValue * scale);
    }

    public static int pxToDp(Context context, int px) {
        // Inverse of dpToPx: with xdpi 320, 45 px gives 22.5, which rounds to 23 dp.
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    public static Integer dpToPxInteger(Context context, Integer dpValue) {
        // Unboxes dpValue, so a null argument throws NullPointerException here rather than
        // returning null as dpToPxBoxed does.
        return dpToPxBoxed(context, dpValue.floatValue());
    }

    public static int dpToPx(Context context, int dpValue) {
        // With xdpi 320 the factor is 2, so 10 dp gives 20 px; the result can differ from the
        // density-based dpToPxBoxed.
        return Math.round(dpValue * (context.getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    public static void expandTouchArea(final View view, final int above, final int below, final int leftRight, final int rightLeft) {
        Rect bounds = new Rect();
        // The hit rect is in the parent's coordinates, as TouchDelegate expects; before layout it
        // is an empty rectangle at the origin.
        view.getHitRect(bounds);

        //Add top and bottom correction
        bounds.top -= above;
        bounds.bottom += below;
        //Add left and right correction
        bounds.left -= leftRight;
        bounds.right += rightLeft;

        // A parent holds one TouchDelegate, so a later call for another child of the same parent
        // replaces this one; nothing is installed when the parent is not a View.
        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
        if (View.class.isInstance(view.getParent())) {
            ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
    }

}
