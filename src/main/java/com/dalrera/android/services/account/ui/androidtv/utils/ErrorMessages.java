/*
 * Turns numeric account error codes into localized strings from the account TV resources. One
 * mapping serves login and confirm flows and a smaller one serves forgot-password. Unlisted codes
 * fall back to the unavailable-service message, so both methods always return a string.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalrera.android.common.account.ui.tv.R;

/**
 * Maps account error codes to user-facing messages.
 */
public class ErrorMessages {

    @NonNull
    public static String getErrorMessage(Context context, int errorCode, boolean isConfirm) {

        switch (errorCode) {
            case 0:
                return context.getString(R.string.dalrera_account_error_account_locked);
            case 1:
                if (isConfirm) {
                    return context.getString(R.string.dalrera_account_error_invalid_confirm);
                } else {
                    return context.getString(R.string.dalrera_account_error_invalid_login_or_password);
                }
            case 2:
                return context.getString(R.string.dalrera_account_error_invalid_feature);
            case 3:
                return context.getString(R.string.dalrera_common_ui_error_network);
            case 7:
                return context.getString(R.string.dalrera_account_error_bad_country);

            default:
                // unknown error
                return context.getString(R.string.dalrera_account_error_unavailable_service);
        }

    }

    @NonNull
    public static String getForgotPasswordErrorMessage(Context context, int errorCode, @NonNull String login) {

        switch (errorCode) {
            case 1:
                return context.getString(R.string.dalrera_account_error_forgot_password_bad_login, login);
            case 3:
                return context.getString(R.string.dalrera_common_ui_error_network);
            case 7:
                return context.getString(R.string.dalrera_account_error_bad_country);

            default:
                return context.getString(R.string.dalrera_account_error_unavailable_service);
        }
    }

}
