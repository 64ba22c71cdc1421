/*
 * Inflates the offline layout into this linear layout and turns clicks on its retry text into a
 * call on a registered retry listener. The listener is held only through a soft reference, so this
 * view does not keep it alive, and whoever registers it must hold its own strong reference.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;

import java.lang.ref.SoftReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View to display when media is offline
 */

public class OfflineView extends LinearLayout {

    private static final Logger LOGGER = LoggerFactory.getLogger(OfflineView.class);

    /**
     * Listeners
     */
    ///////////////

    /**
     * Offline retry click
     */
    public interface OnOfflineRetryClickListener {

        void onRetryClick();
    }

    /**
     * Stays null until a non-null listener is registered; the soft reference may be cleared by the
     * garbage collector once nothing else references the listener.
     */
    @Nullable
    private SoftReference<OnOfflineRetryClickListener> retryListenerRef;

    //-- CONSTRUCTOR
    ///////////////////

    public OfflineView(Context context) {
        this(context, null);
    }

    public OfflineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfflineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Initialize main view
     */
    private void initViews() {
        inflate(getContext(), R.layout.offline_view, this);
        // Retry button
        final TextView retryTextView = (TextView) findViewById(R.id.offline_mode_retry);
        retryTextView.setOnClickListener(view -> {
            // Both checks are needed: the reference may never have been set, or its listener may
            // have been collected, and in either case the click does nothing.
            if (retryListenerRef != null && retryListenerRef.get() != null) {
                retryListenerRef.get().onRetryClick();
            }
        });
    }

    //-- PUBLIC INTERFACE
    /////////////////////

    /**
     * Sets offline retry click listener
     * @param listener listener to add
     */
    public void setOnOfflineRetryClickListener(@Nullable OnOfflineRetryClickListener listener) {
        // A null argument is ignored, so this cannot unregister an earlier listener.
        if (listener != null) {
            retryListenerRef = new SoftReference<>(listener);
        }
    }
}
