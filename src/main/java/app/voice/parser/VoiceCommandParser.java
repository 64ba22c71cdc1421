/*
 * Splits a spoken phrase on single spaces and matches words against the VoiceKeywords lists.
 * stripCommandWord keeps only the text after the first watch keyword. getCommandType classifies a
 * phrase by its first word alone.
 */
package app.voice.parser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

public class VoiceCommandParser {
    private static final Logger logger = LoggerFactory.getLogger(VoiceCommandParser.class);

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PLAY = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_CHANNEL = 3;
    public static final int TYPE_SEEK = 4;

    public static final String CHANNEL_SERVICE_ID_KEY = "CHANNEL_SERVICE_ID_BUNDLE_KEY";

    public static String stripCommandWord(String text) {
        String[] split = text.split(" ");
        String action = "";
        int commandPosition = -1;

        for (int i = 0; i < split.length; i++) {
            // Only the first matching word counts, because commandPosition is set once. Matching
            // ignores case, using the default locale.
            if (commandPosition == -1 && VoiceKeywords.watchKeywords.contains(split[i].toLowerCase(Locale.getDefault()))) {
                action = split[i];
                commandPosition = i;
            }
        }

        // With no watch keyword, -1 becomes 0 and the whole text is kept. Example: "Lancer le
        // film" matches at index 0, so copying starts at index 1 and gives "le film".
        commandPosition++; // Pass command word

        String remaining = "";
        for (int i = commandPosition; i < split.length; i++) {
            if (remaining.isEmpty()) {
                remaining = split[i];
            }
            else {
                remaining = remaining + " " + split[i];
            }
        }

        remaining = remaining.toLowerCase();

        return remaining;
    }

    public static int getCommandType(String text) {
        // Empty text or a leading space gives an empty first word, which matches no list and
        // returns TYPE_UNKNOWN.
        String stripped = text.split(" ")[0]; //First word only
        stripped = stripped.toLowerCase(Locale.getDefault());
        // Lists are checked in this order, so a word in several lists takes the earliest type. The
        // channel and seek lists are empty, so TYPE_CHANNEL and TYPE_SEEK cannot be returned for
        // now.
        if (VoiceKeywords.playKeywords.contains(stripped)) {
            return TYPE_PLAY;
        }
        else if (VoiceKeywords.pauseKeywords.contains(stripped)) {
            return TYPE_PAUSE;
        }
        else if (VoiceKeywords.channelKeywords.contains(stripped)) {
            return TYPE_CHANNEL;
        }
        else if (VoiceKeywords.seekKeywords.contains(stripped)) {
            return TYPE_SEEK;
        }
        else if (VoiceKeywords.watchKeywords.contains(stripped)) {
            // Watch keywords have no type of their own
        }

        return TYPE_UNKNOWN;
    }
}
