/*
 * Two shortcuts for the selfcare entry points: the offers screen, optionally in a new task, and
 * the sign-in screen with every option turned on. A null activity starts nothing.
 */
package com.welvelia.androidtv.sfrplay.app.offers;

import android.app.Activity;
import android.content.Intent;

import com.welvelia.androidtv.sfrplay.app.authentication.AuthenticationHelper;

/**
 * Opens the selfcare screens: the offers screen of a signed-in user (the purchase flow of
 * {@link OffersActivity}), or the sign-in screen that also offers to create an account.
 */
public class SelfcareIntents {

    private SelfcareIntents() {
    }

    /**
     * Opens the offers screen.
     *
     * @param newTask true to start it in a new task
     */
    public static void startSelfcare(Activity activity, boolean newTask) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OffersActivity.class);
        if (newTask) {
            // With this flag the offers screen starts in a new task rather than on top of the
            // caller's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the sign-in screen, with account type selection, account creation and forgotten
     * password allowed.
     */
    public static void startSelfcareLoginOrCreate(Activity activity) {
        AuthenticationHelper.startAuthentication(activity, true, true, true);
    }

    public static void open(Activity activity) {
        // Same as startSelfcare without a new task.
        startSelfcare(activity, false);
    }
}
