/*
 * Parses an HTML string into styled text, choosing the Html.fromHtml overload by platform level.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    public static Spanned toSpanned(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Flag 0 is the legacy parsing mode, the same behaviour as the one-argument call,
            // which is deprecated from API 24.
            return Html.fromHtml(value, 0);
        } else {
            return Html.fromHtml(value);
        }
    }

}
