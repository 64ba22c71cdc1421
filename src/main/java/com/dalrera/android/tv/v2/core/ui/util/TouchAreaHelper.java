/*
 * Two static view helpers. One enlarges a view's touch area through its parent's TouchDelegate,
 * and the other reads the size of the whole display.
 */
package com.dalrera.android.tv.v2.core.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;

/**
 * Touch area and screen size helpers for the views.
 */
public class TouchAreaHelper {

    private TouchAreaHelper() {
    }

    /**
     * Widens the touch area of the view by the given sizes (in dp) on each side, through a
     * touch delegate on its parent.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        // Does nothing for a null view or for a view whose parent is not a View, such as an
        // unattached view or a root view.
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posted to the parent's queue, so the hit rectangle is read later, after layout has given
        // the view its bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final float density = view.getResources().getDisplayMetrics().density;
                final Rect area = new Rect();
                view.getHitRect(area);
                // dp values are converted to pixels and truncated. For example, 8 dp at density
                // 2.75 gives 22 px.
                area.left -= (int) (left * density);
                area.top -= (int) (top * density);
                area.right += (int) (right * density);
                area.bottom += (int) (bottom * density);
                // A parent holds one touch delegate, so calling this for a second child of the
                // same parent replaces the first child's area.
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }

    /**
     * @return the metrics of the whole display
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // Real metrics include the system bars. The resources' metrics, used when there is no
            // window manager, may not.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }
}
