/*
 * Holds what a player needs to start a stream: the URI and fallback URI, kept as strings and
 * parsed on read, plus a token, stream format, DRM type, the item it plays and a content id.
 * PlaybackBuilder writes straight into one Playback instance, so build returns that same object,
 * and toBuilder edits an existing playback in place. There are two kinds of comparison: equals and
 * hashCode look only at uri, stream format and DRM type, while isSamePlayback delegates to
 * PlaybackComparator, which compares the wrapped items.
 */
package com.dalrera.android.tv.v2.model;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Definition of a Playback
 */
public class Playback implements Serializable {

    /**
     * Virtual entitlement error code
     */
    public static final String VIRTUAL_RESTART_NOT_LIVE = "VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE";

    /**
     * Specify the kind of the playback
     */
    public enum ContentType {
        LIVE,
        LIVE_RESTART,
        REPLAY,
        VOD,
        OTG,
        NPVR,
        OTHER
    }

    /**
     * Specify the kind of stream format
     */
    public enum StreamFormat {
        HLS,
        SS,
        DASH,
        UNKNOWN
    }

    /**
     * Which kind of DRM is used by this playback
     */
    public enum DrmType {
        WIDEVINE,
        PLAYREADY,
        NONE
    }

    private String fallbackUri;
    private String uri;
    private String token;
    /**
     * Stream format defaults to UNKNOWN and DRM type to NONE, so a playback built without those
     * setters still has non-null values here.
     */
    private StreamFormat streamFormat = StreamFormat.UNKNOWN;
    private Item item;
    private DrmType drmType = DrmType.NONE;
    /**
     * Holds a ContentType set by withError, not an error object; Session2.isLiveRestart compares
     * it with LIVE_RESTART.
     */
    private ContentType error;
    private String subtitle;
    private String contentId;

    @Nullable
    public Uri getUri() {
        // Returns null without parsing when no URI was set; any non-null string, even an empty
        // one, is parsed.
        if (this.uri == null) {
            return null;
        }
        return Uri.parse(this.uri);
    }

    @Nullable
    public Uri getFallbackUri() {
        if (fallbackUri == null) {
            return null;
        }
        return Uri.parse(fallbackUri);
    }

    @Nullable
    public String getToken() {
        return token;
    }

    @Nullable
    public StreamFormat getStreamFormat() {
        return streamFormat;
    }

    @Nullable
    public Item getItem() {
        return item;
    }

    @Nullable
    public DrmType getDrmType() {
        return drmType;
    }

    @Nullable
    public ContentType getError() {
        return error;
    }

    /**
     * The entitlement set with withEntitlement; it serves as the DRM content id.
     */
    @Nullable
    public String getContentId() {
        return contentId;
    }

    /**
     * Is this playback equals to another one
     *
     * @param p the playback to compare to
     * @return true if this playback is equals to playback given in parameter, false otherwise
     */
    public boolean isSamePlayback(Playback p) {
        return PlaybackComparator.areEquivalent(this, p);
    }

    public static class PlaybackBuilder {

        private Playback playback;

        protected PlaybackBuilder() {
            this.playback = new Playback();
        }

        /**
         * Wraps the given instance without copying it, so each with call below also changes the
         * Playback the caller already holds.
         */
        public PlaybackBuilder(Playback playback) {
            this.playback = playback;
        }

        public PlaybackBuilder withUri(String url) {
            this.playback.uri = url;
            return this;
        }

        public PlaybackBuilder withFallbackUri(String url) {
            this.playback.fallbackUri = url;
            return this;
        }

        public PlaybackBuilder withToken(String token) {
            this.playback.token = token;
            return this;
        }

        public PlaybackBuilder withItem(Item item) {
            this.playback.item = item;
            return this;
        }

        public PlaybackBuilder withError(ContentType contentType) {
            this.playback.error = contentType;
            return this;
        }

        /**
         * Stores the entitlement as contentId; there is no separate entitlement field.
         */
        public PlaybackBuilder withEntitlement(String entitlement) {
            this.playback.contentId = entitlement;
            return this;
        }

        public PlaybackBuilder withStreamFormat(StreamFormat streamFormat) {
            this.playback.streamFormat = streamFormat;
            return this;
        }

        public PlaybackBuilder withDrmType(DrmType drmType) {
            this.playback.drmType = drmType;
            return this;
        }

        /**
         * Returns the wrapped instance itself, so calling build twice yields the same object, and
         * later with calls still change it.
         */
        public Playback build() {
            return this.playback;
        }

        public PlaybackBuilder withSubtitle(String subtitle) {
            this.playback.subtitle = subtitle;
            return this;
        }
    }

    /**
     * Equality criteria to compare playbacks
     */
    public static class PlaybackComparator {

        /**
         * Are two playback has the same content
         * @param playback1 the first playback
         * @param playback2 the second playback
         * @return true if the two playback are equals
         */
        public static boolean areEquivalent(@Nullable Playback playback1, @Nullable Playback playback2) {
            // Two null playbacks count as equivalent, yet two playbacks whose items are both null
            // do not, as the check below shows.
            if (playback1 == null && playback2 == null) {
                return true;
            }

            if (playback1 == null && playback2 != null || playback1 != null && playback2 == null) {
                return false;
            }

            Item item1 = playback1.getItem();
            Item item2 = playback2.getItem();

            // Both items null gives false because there is no item to match: two item-less
            // playbacks with the same URI are not equivalent here, even though equals may call
            // them equal.
            if (item1 == null && item2 == null) {
                return false;
            }

            if (item1 == null && item2 != null || item1 != null && item2 == null) {
                return false;
            }

            return item1.isSameItem(item2);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || Playback.class != o.getClass())
            return false;

        Playback playback = (Playback) o;

        // Compares only uri, stream format and DRM type; token, item, fallback URI and content id
        // may differ between equal playbacks.
        if (uri != null ? !uri.equals(playback.uri) : playback.uri != null)
            return false;

        if (streamFormat != playback.streamFormat)
            return false;

        return drmType == playback.drmType;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, so equal
        // playbacks get equal hash codes.
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (streamFormat != null ? streamFormat.hashCode() : 0);
        result = 31 * result + (drmType != null ? drmType.hashCode() : 0);
        return result;
    }

    public static PlaybackBuilder builder() {
        return new PlaybackBuilder();
    }

    public static PlaybackBuilder toBuilder(Playback playback) {
        return new PlaybackBuilder(playback);
    }

    /**
     * Unlike getUri, treats an empty string as no URI.
     */
    public boolean hasUri() {
        return !TextUtils.isEmpty(uri);
    }

    @Override
    public String toString() {
        // Returns a constant, so field values such as the token never appear in string output.
        return "hidden";
    }
}
