/*
 * Wraps content whose kind is not recognised, reporting UNKNOWN as its type. UnknownContentBuilder
 * fills one instance in place with a title, subtitle, images, extras, duration and an Android
 * Intent, and build returns that instance. toBuilder wraps an existing one so edits land on it
 * directly.
 */
package com.dalrera.android.tv.v2.model.content;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Builder;
import com.dalrera.android.tv.v2.model.Image;

import java.util.List;

/**
 * Unknown content.
 */
public class UnknownContent extends Content implements Comparable<UnknownContent> {

    /**
     * Edits through the returned builder go to the given object, not a copy.
     */
    static public UnknownContentBuilder toBuilder(UnknownContent unknownContent) {
        return new UnknownContentBuilder(unknownContent);
    }

    public static UnknownContentBuilder newBuilder() {
        return new UnknownContentBuilder();
    }

    @Override
    public int compareTo(@NonNull UnknownContent o) {
        // Case-sensitive title order through String.compareTo, as in the other content types.
        return getTitle().compareTo(o.getTitle());
    }

    @Override
    public ContentType getContentType() {
        // Always UNKNOWN; the builder has no setter for the type.
        return ContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    public static class UnknownContentBuilder implements Builder<UnknownContent> {

        private final UnknownContent unknownContent;

        protected UnknownContentBuilder() {
            this.unknownContent = new UnknownContent();
        }

        public UnknownContentBuilder(UnknownContent unknownContent) {
            this.unknownContent = unknownContent;
        }

        public UnknownContentBuilder setDurationMs(int durationMs) {
            this.unknownContent.durationMs = durationMs;
            return this;
        }

        public UnknownContentBuilder setId(String id) {
            this.unknownContent.id = id;
            return this;
        }

        public UnknownContentBuilder setSubtitle(String subtitle) {
            this.unknownContent.subtitle = subtitle;
            return this;
        }

        public UnknownContentBuilder setTitle(String title) {
            this.unknownContent.title = title;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // Fails for a null or whitespace-only title; build does not call it.
            return unknownContent.title != null && !unknownContent.title.trim().equalsIgnoreCase("");
        }

        public UnknownContentBuilder setImages(List<Image> images) {
            this.unknownContent.images = images;
            return this;
        }

        /**
         * Stores the Intent as given; the builder never creates or alters it.
         */
        public UnknownContentBuilder setIntent(Intent intent) {
            this.unknownContent.intent = intent;
            return this;
        }

        public UnknownContentBuilder putExtra(String key, String value) {
            this.unknownContent.extras.put(key, value);
            return this;
        }

        @Override
        public UnknownContent build() {
            // Returns the same instance each time, so later setter calls change what was already
            // returned.
            return unknownContent;
        }

    }
}
