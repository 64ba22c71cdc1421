/*
 * Static checks used by the account creation and identity forms for names, usernames, emails,
 * mobile numbers and passwords, several of them handing off to OttHelper. Each check turns away
 * null, empty or blank input in its own way.
 */
package com.welvelia.android.selfcare.ott.ui.androidtv.utils;

import android.text.TextUtils;

import app.ott.sdk.util.OttHelper;

import java.util.regex.Pattern;

/**
 * Checks of the fields typed in the account creation and identity steps.
 */
public class InputValidator {

    /** Letters (accented too), spaces, apostrophes and hyphens. */
    private static final Pattern NAME_PATTERN = Pattern.compile("[\\p{L}][\\p{L} '\\-]*");

    private static final int PASSWORD_MIN_LENGTH = 8;

    public static boolean isNotEmpty(String value) {
        // Both tests are needed: the first catches null and "" and also keeps trim from running on
        // null, and the second catches blank strings such as "   ", which trim to empty.
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim());
    }

    public static boolean isValidName(String value) {
        // The value is trimmed before matching, so " Anne-Marie " and "O'Neil" pass, while "-Anne"
        // fails because the first character must be a letter.
        return isNotEmpty(value) && NAME_PATTERN.matcher(value.trim()).matches();
    }

    public static boolean isValidUsername(String value) {
        return isValidName(value);
    }

    public static boolean isValidEmail(String value) {
        return OttHelper.isValidEmail(value);
    }

    /**
     * An OTT account cannot be made with an address of the operator's own mail domains.
     */
    public static boolean isAllowedEmailDomain(String value) {
        // The "@" test runs before OttHelper is called, so a blank value or one without "@" is
        // refused without reaching it; the address is trimmed first.
        return isNotEmpty(value) && value.contains("@") && OttHelper.isExternalEmail(value.trim());
    }

    public static boolean isValidMobileNumber(String value) {
        return OttHelper.isValidFrenchMobile(value);
    }

    /**
     * At least eight characters, with a letter and a digit.
     */
    public static boolean isValidPassword(String value) {
        // Length counts the raw characters, untrimmed. For example, "abcdefg1" passes, "abcdefgh"
        // fails for lack of a digit, and "1234567é" passes because any Unicode letter counts.
        return value != null && value.length() >= PASSWORD_MIN_LENGTH
                && value.matches(".*\\p{L}.*") && value.matches(".*[0-9].*");
    }

    /**
     * A national mobile number in its international form (+33...), null when it is not valid.
     */
    public static String toInternationalNumber(String value) {
        // A null value is passed on as null rather than trimmed.
        return OttHelper.toFrenchPhone(value != null ? value.trim() : null);
    }
}
