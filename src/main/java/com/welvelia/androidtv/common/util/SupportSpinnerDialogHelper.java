/*
 * Same scheme as the framework helper, but for support fragment managers: a fixed tag marks the
 * one spinner, a duplicate show is ignored, and hide dismisses whatever carries the tag. A null
 * callback gives the back-going cancel, and the empty callback of showSpinnerDefault gives the
 * cancel that only hides.
 */
package com.welvelia.androidtv.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvelia.androidtv.common.SpinnerDialogFragmentCompat;

/**
 * Shows and hides the full screen spinner ({@link SpinnerDialogFragmentCompat}) over a support
 * activity or fragment. One spinner at most is shown per fragment manager.
 */
public class SupportSpinnerDialogHelper {

    private static final String TAG = "spinner";

    private SupportSpinnerDialogHelper() {
    }

    /**
     * Cancelling the spinner goes back.
     */
    public static void showSpinner(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), null);
    }

    public static void hideSpinner(FragmentActivity activity) {
        hide(activity.getSupportFragmentManager());
    }

    /**
     * Cancelling the spinner goes back.
     */
    public static void showSpinner(Fragment fragment) {
        // getFragmentManager here is the manager that holds the fragment, so the spinner covers
        // the fragment's host and not a child area.
        show(fragment.getFragmentManager(), null);
    }

    /**
     * Cancelling the spinner only hides it.
     */
    public static void showSpinnerDefault(Fragment fragment) {
        show(fragment.getFragmentManager(), new SpinnerDialogFragmentCompat.CancelCallback() {
            @Override
            public void onCancelled() {
            }
        });
    }

    public static void hideSpinner(Fragment fragment) {
        hide(fragment.getFragmentManager());
    }

    private static void show(FragmentManager fm, SpinnerDialogFragmentCompat.CancelCallback callback) {
        // Returns early for a null or destroyed manager and when a spinner with the tag already
        // exists, so repeated calls add no second spinner.
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(TAG) != null) {
            return;
        }
        SpinnerDialogFragmentCompat spinner = new SpinnerDialogFragmentCompat();
        spinner.setCancelCallback(callback);
        spinner.show(fm, TAG);
    }

    private static void hide(FragmentManager fm) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        SpinnerDialogFragmentCompat spinner = (SpinnerDialogFragmentCompat) fm.findFragmentByTag(TAG);
        if (spinner != null) {
            // The callback is dropped before the dismissal. The state-loss variant keeps hide
            // working after onSaveInstanceState, where a plain dismiss would throw.
            spinner.setCancelCallback(null);
            spinner.dismissAllowingStateLoss();
        }
    }
}
