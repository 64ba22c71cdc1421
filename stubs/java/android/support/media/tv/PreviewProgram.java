/*
 * Stand-in for android.support.media.tv.PreviewProgram (support-tv-provider is not served): only
 * the members the program calls. Values are kept as the framework's TvContract.PreviewPrograms
 * columns.
 */
package android.support.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

import java.util.Date;

public final class PreviewProgram {

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    /**
     * The values to insert, the id included when one was set (callers use it as a fixed slot).
     */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {

        private final ContentValues values = new ContentValues();

        public Builder setId(long id) {
            values.put(PreviewPrograms._ID, id);
            return this;
        }

        public Builder setChannelId(long channelId) {
            values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setWeight(int weight) {
            values.put(PreviewPrograms.COLUMN_WEIGHT, weight);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setLongDescription(String longDescription) {
            values.put(PreviewPrograms.COLUMN_LONG_DESCRIPTION, longDescription);
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setIntent(Intent intent) {
            values.put(PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Builder setType(int type) {
            values.put(PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDurationMillis(int duration) {
            values.put(PreviewPrograms.COLUMN_DURATION_MILLIS, duration);
            return this;
        }

        public Builder setLive(boolean live) {
            values.put(PreviewPrograms.COLUMN_LIVE, live ? 1 : 0);
            return this;
        }

        public Builder setStartTimeUtcMillis(long startTime) {
            values.put(PreviewPrograms.COLUMN_START_TIME_UTC_MILLIS, startTime);
            return this;
        }

        public Builder setEndTimeUtcMillis(long endTime) {
            values.put(PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS, endTime);
            return this;
        }

        /**
         * Stored as yyyy-MM-dd in UTC, the column's format.
         */
        public Builder setReleaseDate(Date releaseDate) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            values.put(PreviewPrograms.COLUMN_RELEASE_DATE, format.format(releaseDate));
            return this;
        }

        public Builder setAvailability(int availability) {
            values.put(PreviewPrograms.COLUMN_AVAILABILITY, availability);
            return this;
        }

        public Builder setLogoUri(Uri logoUri) {
            values.put(PreviewPrograms.COLUMN_LOGO_URI, logoUri == null ? null : logoUri.toString());
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
