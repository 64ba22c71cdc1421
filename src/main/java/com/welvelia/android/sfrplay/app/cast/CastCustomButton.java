/*
 * UIController of the cast framework that wraps one image button. It forwards clicks along with
 * the button type and keeps the view's enabled state in line with the session.
 */
package com.welvelia.android.sfrplay.app.cast;

import android.content.Context;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.uicontroller.UIController;

/**
 * A button of the cast expanded controller (captions, channel previous/next, seek): a click is
 * handed to the listener with the button type.
 */
public class CastCustomButton extends UIController {

    public interface Listener {
        void onCastCustomUIButtonClicked(int buttonType);
    }

    private final ImageView view;
    private final int buttonType;
    private final boolean enabled;

    public CastCustomButton(Context context, final Listener listener, ImageView view, final int buttonType, boolean enabled) {
        this.view = view;
        this.buttonType = buttonType;
        this.enabled = enabled;
        // The initial state is applied at once, before any media status arrives.
        view.setEnabled(enabled);
        view.setOnClickListener(v -> {
            // With a null listener, clicks do nothing.
            if (listener != null) {
                listener.onCastCustomUIButtonClicked(buttonType);
            }
        });
    }

    public int getButtonType() {
        return buttonType;
    }

    @Override
    public void onMediaStatusUpdated() {
        // Each status update restores the fixed flag from the constructor, which enables the view
        // again after onSessionEnded once updates resume.
        view.setEnabled(enabled);
    }

    @Override
    public void onSessionEnded() {
        view.setEnabled(false);
    }
}
