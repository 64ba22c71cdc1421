package com.dalrera.android.services.account.ui.view;

import android.support.annotation.NonNull;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

/**
 * Login account provider listener interface
 */
public interface LoginAccountProviderListener {

    /**
     * Account provider is clicked
     *
     * @param accountProvider account provider model instance
     */
    void onProviderClick(@NonNull LoginAccountProvider accountProvider);

    /**
     * A link of this provider is clicked
     *
     * @param accountProvider account provider model instance
     * @param link link to handle
     */
    void onProviderLinkClick(@NonNull LoginAccountProvider accountProvider, @NonNull String link);

    /**
     * A dialog action from an account provider denoted by {@link LoginAccountProvider#INTERACTION_HELP}
     *
     * @param accountProvider account provider model instance
     * @param title dialog title
     * @param message dialog message
     */
    void onProviderDialogClick(@NonNull LoginAccountProvider accountProvider, @NonNull String title, @NonNull String message);

    /**
     * A url from this provider is clicked
     *
     * @param accountProvider account provider model instance
     * @param url url to handle
     */
    void onProviderUrlClick(@NonNull LoginAccountProvider accountProvider, @NonNull String url);

    /**
     * A help action link from this provider is clicked
     *
     * @param accountProvider account provider model instance
     */
    void onProviderHelpClick(@NonNull LoginAccountProvider accountProvider);
}
