/*
 * Turns language codes into Language values with a display name. The name comes from the default
 * locale's name for the code and falls back to the code itself, while an empty code gets the
 * resource text for no language. Equality and hashing use only the code, so two values with the
 * same code but different names are equal.
 */
package com.dalrera.android.tv.v2.core;

import android.content.Context;
import android.text.TextUtils;

import com.welvelia.android.sfrplay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Names of the audio and subtitle tracks of the player, from their language codes.
 */
public class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * A track language: its code (as the player names the track) and its name to show.
     */
    public static class Language {
        private final String code;
        private final String name;

        public Language(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            // TextUtils.equals treats two null codes as equal, which matches hashCode returning 0
            // for null.
            return o instanceof Language && TextUtils.equals(code, ((Language) o).code);
        }

        @Override
        public int hashCode() {
            return code == null ? 0 : code.hashCode();
        }

        @Override
        public String toString() {
            // Returns the display name, not the code.
            return name;
        }
    }

    public static Language getLanguage(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return new Language(code, context.getString(R.string.player_language_none));
        }
        // The name is given in the device's default locale. An unknown code yields either an empty
        // name or the code itself, and both fall back to the code.
        final String displayName = new Locale(code).getDisplayLanguage();
        final String name = TextUtils.isEmpty(displayName) || displayName.equalsIgnoreCase(code)
                ? code
                : displayName.substring(0, 1).toUpperCase(Locale.getDefault()) + displayName.substring(1);
        return new Language(code, name);
    }

    public static List<Language> getLanguages(Context context, String[] codes) {
        final List<Language> languages = new ArrayList<>();
        // A null array gives an empty list. Order and duplicates are kept.
        if (codes != null) {
            for (String code : codes) {
                languages.add(getLanguage(context, code));
            }
        }
        return languages;
    }
}
