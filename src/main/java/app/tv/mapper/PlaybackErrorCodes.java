/*
 * Classifies server error info: access denied needs both the internal and external codes to match,
 * while token expiry needs only the internal code. A null error gives false.
 */
package app.tv.mapper;

import android.text.TextUtils;

import api.model.ErrorInfo;

public class PlaybackErrorCodes {
    public static boolean isAccessDenied(ErrorInfo error) {
        return (error != null) && TextUtils.equals(error.getInternalCode(), "GA003") && TextUtils.equals(error.getExternalCode(), "WC0201");
    }

    public static boolean isTokenExpired(ErrorInfo error) {
        return (error != null) && TextUtils.equals(error.getInternalCode(), "TOKEN_EXPIRED");
    }

}
