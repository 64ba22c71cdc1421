package com.welvelia.androidtv.common.util;

/**
 * Formats the titles shown on the launcher's cards.
 */
public class TitleFormatter {

    /**
     * The title trimmed, with its runs of white space made single spaces; "" for null.
     */
    public static String format(String title) {
        // Example: blanks at both ends are trimmed, and three spaces, a tab or a line break
        // between two words each become one space.
        return title == null ? "" : title.trim().replaceAll("\\s+", " ");
    }
}
