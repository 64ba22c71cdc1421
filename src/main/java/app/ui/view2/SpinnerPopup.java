/*
 * Shows a loading spinner in a popup window centred on the screen, after a short delay so that
 * quick operations never show it. The view inflates the spinner layout into itself and becomes the
 * popup's content. show schedules the display 100 ms later on a Handler, and dismiss cancels that
 * pending display and closes the window if it is open. Calls belong on the thread that created the
 * view, whose Looper the Handler uses.
 */
package app.ui.view2;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SpinnerPopup extends FrameLayout {

    private static final Logger LOG = LoggerFactory.getLogger(SpinnerPopup.class);

    View spinnerView;
    PopupWindow popupWindow;
    private View anchorView;
    private int yOffset;
    /**
     * Bound to the Looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // The check lets show be called repeatedly without reopening a window that is already
            // open.
            if (!popupWindow.isShowing()) {
                // The anchor only supplies the window token; the popup is centred and shifted
                // vertically by yOffset pixels.
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, yOffset);
            }
        }
    };

    /**
     * Leaves anchorView null and yOffset 0; only the other two constructors set the anchor that
     * showRunnable passes to showAtLocation.
     */
    public SpinnerPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpinnerPopup(@NonNull Context context, View anchorView, int yOffset) {
        super(context);
        this.anchorView = anchorView;
        this.yOffset = yOffset;
        initView();
    }

    public SpinnerPopup(@NonNull Context context, int themeId, View anchorView, int yOffset) {
        super(context);
        this.anchorView = anchorView;
        this.yOffset = yOffset;
        initViewWithTheme(themeId);
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the popup's content is this SpinnerPopup.
        View view = FrameLayout.inflate(getContext(), R.layout.libtv_v2_core_ui_popup_spinner_view, this);
        spinnerView = view.findViewById(R.id.spinner);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViewWithTheme(int themeId) {
        // Same as initView, but inflates through a themed context so the spinner takes its styling
        // from themeId.
        View view = FrameLayout.inflate(new ContextThemeWrapper(getContext(), themeId), R.layout.libtv_v2_core_ui_popup_spinner_view, this);
        spinnerView = view.findViewById(R.id.spinner);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        // A dismiss within the next 100 ms cancels the display, so quick operations show nothing.
        handler.postDelayed(showRunnable, 100);
    }

    public void dismiss() {
        // Removing the pending runnable first keeps an already scheduled show from opening the
        // window after dismiss returns.
        handler.removeCallbacks(showRunnable);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
