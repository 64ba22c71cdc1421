/*
 * Shows and hides a single SpinnerDialogFragment per FragmentManager, found by the tag "spinner".
 * show() commits asynchronously, so the tag lookup misses until the add runs. The static lastShown
 * fills that gap in findSpinner, which lets isSpinnerShowing report the pending spinner and keeps
 * a second one from being added. Every public show and hide method goes through setSpinnerVisible,
 * which does nothing when the wanted state already holds.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to display or hide a spinner
 *
 * @see SpinnerDialogFragment
 */
public class SpinnerUtils {

    private static final String tag = "spinner";

    private static final Logger logger = LoggerFactory.getLogger(SpinnerUtils.class);

    /** The spinner last shown, found through here while its add is pending. */
    private static SpinnerDialogFragment lastShown;

    /**
     * Displays a spinner with a listener to detect user cancellation press
     *
     * @param fragment fragment
     * @param cancelListener cancel listener
     */
    public static void showSpinner(Fragment fragment, SpinnerDialogFragment.CancelListener cancelListener) {
        // Uses the manager the fragment is attached to, so a spinner shown here must be hidden
        // through a fragment or activity using that same manager.
        setSpinnerVisible(fragment.getFragmentManager(), true, cancelListener);
    }

    /**
     * Displays a spinner
     *
     * @param fragment fragment
     */
    public static void showSpinner(Fragment fragment) {
        showSpinner(fragment, null);
    }

    /**
     * Hide the spinner if it's visible
     *
     * @param fragment fragment
     */
    public static void hideSpinner(Fragment fragment) {
        setSpinnerVisible(fragment.getFragmentManager(), false, null);
    }

    /**
     * Display the spinner if it's invisible
     *
     * @param activity activity
     */
    public static void showSpinner(FragmentActivity activity) {
        showSpinner(activity, null);
    }

    public static void showSpinner(FragmentActivity activity, SpinnerDialogFragment.CancelListener cancelListener) {
        setSpinnerVisible(activity.getSupportFragmentManager(), true, cancelListener);
    }

    public static boolean isSpinnerShowing(FragmentManager fm) {
        // Showing means a spinner exists and is either still pending or still has its dialog; an
        // added spinner whose dialog is gone counts as hidden.
        SpinnerDialogFragment spinnerFragment = findSpinner(fm);
        // A spinner not yet added counts as showing.
        return (spinnerFragment != null && (!spinnerFragment.isAdded() || spinnerFragment.getDialog() != null));
    }


    /**
     * Hide the spinner if it's visible
     *
     * @param activity activity
     */
    public static void hideSpinner(FragmentActivity activity) {
        setSpinnerVisible(activity.getSupportFragmentManager(), false, null);
    }

    /**
     * Internal method to create or destroy the spinner (<code>SpinnerDialogFragment</code>).
     *
     * @param fm fragment manager
     * @param visible visible flag
     * @param cancelListener cancel listener
     *
     * @see SpinnerDialogFragment
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void setSpinnerVisible(FragmentManager fm, boolean visible, SpinnerDialogFragment.CancelListener cancelListener) {

        // A null or destroyed manager makes both show and hide do nothing.
        if (fm != null && !fm.isDestroyed()) {

            // A second show or a hide with nothing showing returns here. For example, showSpinner
            // called while a first spinner is pending keeps the first spinner and its listener.
            if (visible == isSpinnerShowing(fm)) return;

            if (visible) {
                SpinnerDialogFragment newFragment = new SpinnerDialogFragment();
                newFragment.setCancelListener(cancelListener);
                newFragment.show(fm, tag);
                lastShown = newFragment;
            } else {
                // Non-null here, because reaching this branch means isSpinnerShowing just found a
                // spinner.
                SpinnerDialogFragment spinnerFragment = findSpinner(fm);
                // Clears the listener before dismissing, so the fragment no longer holds the
                // caller's callback.
                spinnerFragment.setCancelListener(null);
                spinnerFragment.dismissAllowingStateLoss();
                // Cleared so a later findSpinner does not return this dismissed fragment.
                lastShown = null;
            }
        }
    }

    private static SpinnerDialogFragment findSpinner(FragmentManager fm) {
        // A tag match wins. Otherwise lastShown is used only when it was shown on this same
        // manager, so a pending spinner from another manager is never returned.
        SpinnerDialogFragment spinnerFragment = (SpinnerDialogFragment) fm.findFragmentByTag(tag);
        // Until its add has run, the spinner last shown is not found by its tag.
        return spinnerFragment != null || lastShown == null || lastShown.getFragmentManager() != fm ? spinnerFragment : lastShown;
    }

}
