package com.welvelia.androidtv.sfrplay.app.settings.dialog;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * A {@link DialogFragment} that defers a dismiss requested while it is not attached
 * until {@link #onAttach(Activity)} has been executed.
 */
public class DismissDeferringDialogFragment extends DialogFragment {

    private boolean attached = false;
    private boolean dismissPending = false;

    /**
     * A dismiss requested while detached is only recorded; the fragment manager cannot dismiss it
     * in that state.
     */
    @Override
    public void dismiss() {
        if (!attached) {
            dismissPending = true;
        } else {
            // I'm now attached, dismiss me.
            super.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before the pending check so the dismiss call below takes the real dismiss branch and
        // does not just defer again.
        attached = true;
        if (dismissPending) {
            // dismiss was requested before attach
            dismissPending = false;
            dismiss();
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so any dismiss requested from now on is deferred until the
        // next attach.
        attached = false;
        super.onDetach();
    }
}
