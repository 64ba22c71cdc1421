/*
 * Static helpers that turn a content or a duration into short strings: an episode prefix from the
 * season and episode numbers of a Vod or Program, and the hour and minute parts of a duration from
 * string resources.
 */
package com.welvelia.android.sfrplay.utils;

import android.content.Context;

import com.welvelia.android.sfrplay.R;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Text forms of a content shown next to its title.
 */
public final class ContentFormatter {

    private ContentFormatter() {
    }

    /**
     * Season and episode prefix of an episode, e.g. "S2 E5"; "E5" without a season; "" when the
     * content is not an episode.
     */
    public static String formatPrefix(Context context, Content content) {
        // Any content that is neither a Vod nor a Program keeps both values at 0 and so yields the
        // empty string.
        long season = 0;
        long episode = 0;
        if (content instanceof Vod) {
            season = ((Vod) content).getSeasonNumber();
            episode = ((Vod) content).getEpisodeNumber();
        } else if (content instanceof Program) {
            season = ((Program) content).getSeasonNumber();
            episode = ((Program) content).getEpisodeNumber();
        }
        // A missing episode wins over any season: season 3 with episode 0 still gives the empty
        // string.
        if (episode <= 0) {
            return "";
        }
        if (season <= 0) {
            return String.format(Locale.getDefault(), "E%d", episode);
        }
        return String.format(Locale.getDefault(), "S%d E%d", season, episode);
    }

    /** Whole hours of a duration in ms, e.g. "1h"; "" under one hour. */
    public static String formatHours(Context context, long durationMs) {
        // toHours truncates: 5,400,000 ms (90 minutes) gives 1, while 3,599,999 ms gives 0 and so
        // the empty string.
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
        return hours > 0 ? context.getString(R.string.tv_program_detail_duration_in_h, (int) hours) : "";
    }

    /** Minutes past the whole hours of a duration in ms, e.g. "30 min". */
    public static String formatMinutes(Context context, long durationMs) {
        // Takes the minutes left after whole hours: 5,400,000 ms is 90 minutes and 90 % 60 gives
        // 30; exactly 2 hours gives 0, which is still formatted.
        return context.getString(R.string.tv_program_detail_duration_in_mn, (int) (TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60));
    }
}
