/*
 * Returns the two sign-in values that MagicNumberManager.createMagicNumber passes to Firebase
 * Auth. It picks one of two stored encrypted strings by variant and decrypts it with the inherited
 * decryptValue. Any failure, including an unknown variant, ends in an empty string rather than an
 * exception.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import app.storage.prefs.SecurityUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AccountConfig extends SecurityUtil {

    public static final int primaryVariant = 0;
    public static final int secondaryVariant = 1;

    private static final Logger logger4 = LoggerFactory.getLogger(AccountConfig.class);

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void initialize() {}

    @SuppressLint("SwitchIntDef")
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String getKey(@AccountConfig.LibraryScope int scope) {
        try {
            switch (scope) {
                case primaryVariant: {
                    return decryptValue("AC02A94AD86A8D147B0EC9A9A9A93A627E818E08DCE44BA9BFB5CB0437CE2A87324CC2EF");
                }
                case secondaryVariant: {
                    return decryptValue("6897C7F6B0425ABFB3B68F843C5643CA9F626E8D58309FC07A");
                }
                default:
                    throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            // ignore.
        }
        return "";
    }

    /**
     * Source-only retention, so the annotation leaves nothing in the compiled class and checks
     * nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LibraryScope {}
}
