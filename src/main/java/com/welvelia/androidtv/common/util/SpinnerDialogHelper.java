/*
 * Finds the spinner through a fixed tag in the given fragment manager. Showing does nothing when a
 * spinner is already tagged, and hiding dismisses the one it finds. The back-going variants pass a
 * null cancel callback and the default variant passes an empty one, so the spinner's behaviour on
 * cancel depends on whether a callback is set.
 */
package com.welvelia.androidtv.common.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.welvelia.androidtv.common.SpinnerDialogFragment;

/**
 * Shows and hides the full screen spinner ({@link SpinnerDialogFragment}) over an activity or a
 * framework fragment. One spinner at most is shown per fragment manager.
 */
public class SpinnerDialogHelper {

    /**
     * Shared by show and hide: the duplicate check and the lookup on hide both rely on it.
     */
    private static final String TAG = "spinner";

    private SpinnerDialogHelper() {
    }

    /**
     * Cancelling the spinner goes back.
     */
    public static void showSpinner(Activity activity) {
        show(activity.getFragmentManager(), null);
    }

    public static void hideSpinner(Activity activity) {
        hide(activity.getFragmentManager());
    }

    /**
     * Cancelling the spinner goes back.
     */
    public static void showSpinner(Fragment fragment) {
        show(fragment.getFragmentManager(), null);
    }

    /**
     * Cancelling the spinner only hides it.
     */
    public static void showSpinnerDefault(Fragment fragment) {
        show(fragment.getFragmentManager(), new SpinnerDialogFragment.CancelCallback() {
            @Override
            public void onCancelled() {
            }
        });
    }

    public static void hideSpinner(Fragment fragment) {
        hide(fragment.getFragmentManager());
    }

    private static void show(FragmentManager fm, SpinnerDialogFragment.CancelCallback callback) {
        // Skips a null or destroyed manager, where no transaction can run. It also skips a second
        // show while a spinner is tagged, which keeps one spinner per manager.
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(TAG) != null) {
            return;
        }
        SpinnerDialogFragment spinner = new SpinnerDialogFragment();
        spinner.setCancelCallback(callback);
        spinner.show(fm, TAG);
    }

    private static void hide(FragmentManager fm) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        SpinnerDialogFragment spinner = (SpinnerDialogFragment) fm.findFragmentByTag(TAG);
        if (spinner != null) {
            // The callback is cleared before the dismissal. dismissAllowingStateLoss lets the hide
            // still happen after the host has saved its state, where a plain dismiss would throw.
            spinner.setCancelCallback(null);
            spinner.dismissAllowingStateLoss();
        }
    }
}
