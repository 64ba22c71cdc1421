package app.tv.episode;

import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentNumbers {

    private static final Logger log = LoggerFactory.getLogger(ContentNumbers.class);

    /**
     * @return the episode number from the content extras, or -1 when missing or not a number
     */
    public static int getEpisodeNumber(Identifiable identifiable) {

        // Only Content carries extras; any other Identifiable, or null, falls through to -1. The
        // instanceof test alone already rejects null.
        if (identifiable != null && identifiable instanceof Content) {
            String episodeAsString = ((Content) identifiable).getExtra("extra_episode_number");
            try {
                // Empty and null extras are skipped here, and non-numeric text such as "S01" is
                // caught below, so the caller only ever sees a number or -1.
                if (!TextUtils.isEmpty(episodeAsString)) {
                    return Integer.parseInt(episodeAsString);
                }
            } catch (NumberFormatException numberFormatException) {
            }
        }

        return -1;
    }

    /**
     * @return the season number from the content extras, or -1 when missing or not a number
     */
    public static int getSeasonNumber(Identifiable identifiable) {

        // Same rules as the episode number, with -1 as the value for missing or unparsable input.
        if (identifiable != null && identifiable instanceof Content) {
            String seasonAsString = ((Content) identifiable).getExtra("extra_season_number");
            try {
                if (!TextUtils.isEmpty(seasonAsString)) {
                    return Integer.parseInt(seasonAsString);
                }
            } catch (NumberFormatException numberFormatException) {
            }
        }

        return -1;
    }

}
