package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;

import java.io.Serializable;
import java.util.List;

public interface IContinueWatchingProvider extends Provider, Connectable {

    /**
     * Serializable, so every field, including the Identifiable content, must be serializable for
     * an item to be serialized.
     */
    class ContinueWatchingItem implements Serializable {

        public Identifiable content;

        public String serieId;

        public String seasonId;

        public int episodeNumber;

        public int seasonNumber;

        public long positionMs;

        public long durationMs;

        public long lastUpdateMs;
        public long startTime;
        public long endTime;

        /**
         * Integer percentage of durationMs reached, truncated toward zero; positions of zero or
         * below give 0.
         */
        public static int computePercent(long positionMs, long durationMs) {
            int percent = 0;
            if (positionMs > 0) {
                // Any positive position with durationMs 0 throws ArithmeticException, so callers
                // must pass a positive duration. Example: 1800000 of 3600000 gives 50.
                percent = (int) (positionMs * 100 / durationMs);
                // Any positive position reports at least 1, so a started item is never shown as 0
                // percent. Example: 10000 of 3600000 truncates to 0 and becomes 1.
                if (percent == 0) percent = 1;
            }
            return percent;
        }

        /**
         * Example: 3420000 of 3600000 is 95 percent, which counts as finished.
         */
        public static boolean isFinished(long positionMs, long durationMs) {
            return computePercent(positionMs, durationMs) >= 95;
        }

        /**
         * Compares content, position, duration and last update only; series, season and episode
         * fields are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || ContinueWatchingItem.class != obj.getClass()) return false;
            ContinueWatchingItem that = (ContinueWatchingItem) obj;
            // Throws NullPointerException when this item's content is null.
            boolean same = content.equals(that.getContent());
            if (same) same = positionMs == that.getPositionMs();
            if (same) same = durationMs == that.getDurationMs();
            if (same) same = lastUpdateMs == that.getLastUpdateMs();
            return same;
        }

        @Override
        public String toString() {
            return ContinueWatchingItem.class.getSimpleName() + "={" +
                    "content=" + content +
                    ", serieId=" + serieId +
                    ", seasonId=" + seasonId +
                    ", episodeNumber=" + episodeNumber +
                    ", seasonNumber=" + seasonNumber +
                    ", positionMs=" + positionMs +
                    ", durationMs=" + durationMs +
                    ", lastUpdateMs=" + lastUpdateMs +
                    ", }";
        }

        /**
         * Get continue watching object
         */
        public Object getContent() {
            return content;
        }

        /**
         * Get position in milliseconds reached
         */
        public long getPositionMs() {
            return positionMs;
        }

        /**
         * Get duration in milliseconds of the content
         */
        public long getDurationMs() {
            return durationMs;
        }

        /**
         * Get episode number in case of serie
         */
        public int getEpisodeNumber() {
            return episodeNumber;
        }

        /**
         * Get season id in case of a serie
         */
        public String getSeasonId() {
            return seasonId;
        }

        /**
         * Get season number in case of a serie
         */
        public int getSeasonNumber() {
            return seasonNumber;
        }

        /**
         * Get last view date
         */
        public long getLastUpdateMs() {
            return lastUpdateMs;
        }

        /**
         * Get percentage of watching
         */
        public int getPercent() {
            return computePercent(positionMs, durationMs);
        }

        /**
         * Get serie id in case of an episode
         */
        public String getSerieId() {
            return serieId;
        }

        /**
         * Check if this item is watched up to at least 95 percent
         *
         * @return True if finished
         */
        public boolean isFinished() {
            return isFinished(positionMs, durationMs);
        }
    }

    /**
     * Get watching status of a content
     */
    @Deprecated
    @Nullable
    ContinueWatchingItem getItem(Identifiable content);

    /**
     * Get watching status of a content
     */
    @Deprecated
    WatchingStatus getWatchingStatus(Identifiable content);

    /**
     * Observe changes of a content
     */
    LiveData<ContinueWatchingItem> observeContent(Identifiable content);

    /**
     * Observe wanted content
     */
    LiveData<ContinueWatchingItem> observeItem(Identifiable content);

    /**
     * Check if this content is watched or partially watched
     */
    boolean isWatching(Identifiable content);

    /**
     * Retrieve information of what is watched
     */
    @Deprecated
    class WatchingStatus {
        public Identifiable content;
        public Identifiable nextContent;
        public Identifiable previousContent;
        public Identifiable firstContent;
        public Identifiable lastContent;
        public int episodeNumber = 0;
        public int seasonNumber = 0;

        @Override
        public String toString() {
            return "" + WatchingStatus.class.getSimpleName() + "={" +
                    "content=" + content +
                    ", nextContent=" + nextContent +
                    ", episodeNumber=" + episodeNumber +
                    ", seasonNumber=" + seasonNumber +
                    ", }";
        }
    }

    /**
     * Remove content
     */
    void removeContent(Identifiable content);

    /**
     * Remove item from its identifier
     */
    void removeItem(Identifiable content);

    /**
     * Remove all items
     */
    void clear();

    /**
     * Update or register new item
     *
     * @param playback       Playback information
     * @param positionMs     Position of playback in milliseconds
     * @param playbackTimeMs Time of last position has been saved
     */
    void updatePosition(Playback playback, long positionMs, long playbackTimeMs);

    /**
     * Save playback
     * @param playback Playback to store
     */
    void savePlayback(Playback playback);

    /**
     * A playback started; null when no content is current any more.
     */
    void onPlaybackStarted(Playback playback);

    /**
     * Get items
     */
    LiveData<List<ContinueWatchingItem>> getItems(int offset, int limit);

    /**
     * Count number of items
     */
    int count();

    /**
     * Observe modifications in the number of items
     */
    LiveData<Response2<Integer>> observeCount();

    /**
     * Remove playback
     */
    void removePlayback(Playback playback);

    /**
     * Update season data
     */
    void updateSeason(Identifiable episode, String seasonId);

    /**
     * Update serie data
     */
    void updateSerie(Identifiable content, String serieId);

    /**
     * Get serie id of a content
     */
    String getSerieId(Identifiable content);

    /**
     * Get season id of an episode
     */
    String getSeasonId(Identifiable episode);
}
