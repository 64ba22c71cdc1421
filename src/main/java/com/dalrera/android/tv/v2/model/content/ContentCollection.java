/*
 * Models a collection as a Vod that also holds an ordered list of Vod items.
 * ContentCollectionBuilder either copies the Vod fields into a new collection, through fromGroup
 * and toBuilder, or wraps an existing collection so edits land on it, through copyBuilder. Items
 * are attached with setItems on the builder or on the collection itself, and build returns the
 * builder's single instance.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Builder;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of VOD.
 */
public class ContentCollection extends Vod {

    /**
     * Starts as an empty list, so a collection built without setItems reports no items rather than
     * null.
     */
    @NonNull
    private List<Vod> items = new ArrayList<>();

    public static ContentCollectionBuilder fromGroup(Vod vod) {
        return new ContentCollectionBuilder(vod);
    }

    @NonNull
    public List<Vod> getItems() {
        return items;
    }

    static public ContentCollectionBuilder toBuilder(ContentCollection contentCollection) {
        // The cast to Vod selects the copying constructor instead of the wrapping one, so a new
        // collection receives the Vod fields and then the same items list object as the source;
        // the two collections therefore share one list.
        return new ContentCollectionBuilder((Vod) contentCollection).setItems(contentCollection.getItems());
    }

    /**
     * Unlike the builder's setter, this works on a finished collection and stores whatever list is
     * passed in.
     */
    public void setItems(List<Vod> items) {
        this.items = items;
    }

    /**
     * Edits through the returned builder change the given collection itself, not a copy.
     */
    static public ContentCollectionBuilder copyBuilder(ContentCollection contentCollection) {
        return new ContentCollectionBuilder(contentCollection);
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    public static class ContentCollectionBuilder implements Builder<ContentCollection> {

        private final ContentCollection contentCollection;

        protected ContentCollectionBuilder() {
            this.contentCollection = new ContentCollection();
        }

        public ContentCollectionBuilder(ContentCollection contentCollection) {
            this.contentCollection = contentCollection;
        }

        /**
         * Assigns field by field, so primitive values are copied while reference-valued fields
         * such as images and extras are shared with the source Vod; items are not taken from the
         * source and start empty.
         */
        public ContentCollectionBuilder(Vod vod) {
            this.contentCollection = new ContentCollection();
            contentCollection.id = vod.id;
            contentCollection.groupId = vod.groupId;
            contentCollection.title = vod.title;
            contentCollection.subtitle = vod.subtitle;
            contentCollection.description = vod.description;
            contentCollection.contentType = vod.contentType;
            contentCollection.images = vod.images;
            contentCollection.providerImages = vod.providerImages;
            contentCollection.providerName = vod.providerName;
            contentCollection.providerRights = vod.providerRights;
            contentCollection.year = vod.year;
            contentCollection.durationMs = vod.durationMs;
            contentCollection.seasonNumber = vod.seasonNumber;
            contentCollection.originalTitle = vod.originalTitle;
            contentCollection.quality = vod.quality;
            contentCollection.csaRating = vod.csaRating;
            contentCollection.customerRating = vod.customerRating;
            contentCollection.cast = vod.cast;
            contentCollection.subtitled = vod.subtitled;
            contentCollection.extras = vod.extras;
            contentCollection.isKidsContent = vod.isKidsContent;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in the
         * collection.
         */
        public ContentCollectionBuilder setItems(@NonNull List<Vod> items) {
            this.contentCollection.items = items;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // A null title or one of only whitespace reports false; build does not call this
            // check.
            return contentCollection.title != null && !contentCollection.title.trim().equalsIgnoreCase("");
        }

        @Override
        public ContentCollection build() {
            // Returns the builder's single instance on each call, so setters used after build
            // still change it.
            return contentCollection;
        }
    }
}
