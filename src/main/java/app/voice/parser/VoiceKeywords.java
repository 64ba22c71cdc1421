/*
 * Holds the public word lists that VoiceCommandParser matches lowercased words against.
 */
package app.voice.parser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.List;

public class VoiceKeywords {

    private static final Logger logger = LoggerFactory.getLogger(VoiceKeywords.class);

    /**
     * Entries must be lowercase to match. Arrays.asList lists are fixed-size, so add and remove
     * throw.
     */
    public static List<String> watchKeywords = Arrays.asList("regarder", "démarrer", "lancer");
    public static List<String> playKeywords = Arrays.asList("play", "jouer");
    public static List<String> pauseKeywords = Arrays.asList("pause", "stop");
    public static List<String> channelKeywords = Arrays.asList();
    public static List<String> seekKeywords = Arrays.asList();
}
