package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.content.Content;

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
                // A positive position with durationMs 0 (duration not known yet) is treated as just
                // started. Example: 1800000 of 3600000 gives 50.
                percent = durationMs != 0 ? (int) (positionMs * 100 / durationMs) : 0;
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
    default ContinueWatchingItem getItem(Identifiable content) { return getContinueWatchingItem(content); }

    @Nullable
    ContinueWatchingItem getContinueWatchingItem(Identifiable content);

    /**
     * Get watching status of a content
     */
    @Deprecated
    WatchingStatus getWatchingStatus(Identifiable content);

    /**
     * Observe changes of a content
     */
    default LiveData<ContinueWatchingItem> observeContent(Identifiable content) { return getLatestItemLiveData(content); }

    LiveData<ContinueWatchingItem> getLatestItemLiveData(Identifiable content);

    /**
     * Observe wanted content
     */
    default LiveData<ContinueWatchingItem> observeItem(Identifiable content) { return getItemLiveData(content); }

    LiveData<ContinueWatchingItem> getItemLiveData(Identifiable content);

    /**
     * Check if this content is watched or partially watched
     */
    boolean hasContinueWatchingItem(Identifiable content);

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
     * Remove all items
     */
    void clear();

    /**
     * Update or register new item
     *
     * @param playback       Playback information
     * @param positionMs     Position of playback in milliseconds
     * @param durationMs     Duration of playback in milliseconds
     */
    void onPlaybackPosition(Playback playback, long positionMs, long durationMs);

    /**
     * Store position and duration of a content being played
     */
    void updateContentPosition(Content content, long positionMs);

    void updateContentDuration(Content content, long durationMs);

    /**
     * A playback changed or was released; null when unknown.
     */
    void onPlaybackChanged(Playback playback);

    /**
     * A playback started; null when no content is current any more.
     */
    void onPlaybackStarted(Playback playback);

    /**
     * Get items
     */
    default LiveData<List<ContinueWatchingItem>> getItems(int offset, int limit) { return getPageLiveData(offset, limit); }

    LiveData<List<ContinueWatchingItem>> getPageLiveData(int offset, int limit);

    /**
     * Count number of items
     */
    int getWatchingCount();

    /**
     * Observe modifications in the number of items
     */
    LiveData<Response2<Integer>> getWatchingCountLiveData();

    void forceRefresh();

    void reload(boolean force);

    void invalidate(Identifiable content);

    void refreshProgress(Identifiable content);

    /**
     * Player (audio track) and source (subtitle track) names chosen for a content
     */
    void setPlayerName(Identifiable content, String name);

    void setSourceName(Identifiable content, String name);

    String getWatchingLabel(Identifiable content);

    String getWatchingDescription(Identifiable content);

    default String getKey(Content content) { return getWatchingLabel(content); }

    default String getValue(Content content) { return getWatchingDescription(content); }

    default void setKey(Content content, String value) { setPlayerName(content, value); }

    default void setValue(Content content, String value) { setSourceName(content, value); }
}
