/*
 * Adds a header view to the root at construction and provides a focus search listener, meant for a
 * BrowseFrameLayout, that sends upward focus moves into the header. The listener reads the shared
 * enabled, locked and provider fields. Until setHeaderProvider is called it returns null and
 * leaves the default focus search in charge. The enabled flag survives recreation through
 * saveInstanceState and the bundle given to the constructor.
 */
package com.welvelia.androidtv.common.widget;

import android.os.Bundle;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds a header (a row of entries) above the content of a browse screen: the header takes the
 * focus when it leaves the content upwards, and can be shown or hidden.
 */
public class HeaderFragmentHelper {

    /**
     * Bundle key for the enabled flag; the constructor reads it back with true as the default.
     */
    private static final String STATE_HEADER_ENABLED = "header_fragment_helper_enabled";

    /**
     * Gives the header view that receives the focus.
     */
    public interface HeaderProvider {
        View getFocusView();
    }

    private final ViewGroup root;
    private final View header;
    private HeaderProvider headerProvider;
    private boolean headerEnabled = true;
    /**
     * When true, an upward move from inside the header keeps the focus where it is.
     */
    private boolean headerFocusLocked;

    private final BrowseFrameLayout.OnFocusSearchListener focusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(View focused, int direction) {
            // Returning null leaves the choice to the default focus search.
            if (!headerEnabled || headerProvider == null) {
                return null;
            }
            final boolean inHeader = isInHeader(focused);
            if (inHeader) {
                // A locked header keeps the focus when it is moved up.
                return (headerFocusLocked && direction == View.FOCUS_UP) ? focused : null;
            }
            // Example: the focus is on the top content row and up is pressed. FocusFinder finds
            // nothing above, or finds a view inside the header, and the provider's view is
            // returned, so the header gets its chosen entry instead of whatever FocusFinder
            // picked.
            if (direction == View.FOCUS_UP) {
                final View next = FocusFinder.getInstance().findNextFocus(root, focused, direction);
                if (next == null || isInHeader(next)) {
                    return headerProvider.getFocusView();
                }
            }
            return null;
        }
    };

    public HeaderFragmentHelper(ViewGroup root, View header, Bundle savedInstanceState) {
        this.root = root;
        this.header = header;
        if (savedInstanceState != null) {
            headerEnabled = savedInstanceState.getBoolean(STATE_HEADER_ENABLED, true);
        }
        root.addView(header);
        // The restored flag sets the first visibility, so a header hidden before recreation stays
        // gone.
        header.setVisibility(headerEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks up the parent chain until it reaches the header or the top of the tree; the header
     * itself counts as inside.
     */
    private boolean isInHeader(View view) {
        while (view != null) {
            if (view == header) {
                return true;
            }
            // The walk stops at a parent that is not a View, such as the view root.
            view = (view.getParent() instanceof View) ? (View) view.getParent() : null;
        }
        return false;
    }

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public BrowseFrameLayout.OnFocusSearchListener getFocusSearchListener() {
        return focusSearchListener;
    }

    public void setHeaderFocusLocked(boolean locked) {
        headerFocusLocked = locked;
    }

    public void setHeaderEnabled(boolean enabled) {
        // Disabling both hides the header and makes the focus listener stand aside.
        headerEnabled = enabled;
        header.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void saveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_HEADER_ENABLED, headerEnabled);
    }
}
