/*
 * Models a catalog as a Vod whose extra state is an ordered list of ContentCollection bundles.
 * Instances are made through ContentCatalogBuilder: fromGroup copies the descriptive fields of an
 * existing Vod into a fresh catalog, and copyBuilder wraps an existing catalog for in-place edits.
 * setBundles attaches the collections, and build hands back the same object the builder has been
 * filling.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Builder;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of {@link ContentCollection}.
 */
public class ContentCatalog extends Vod {

    /**
     * Starts as an empty list, so a catalog built without setBundles reports no bundles rather
     * than null.
     */
    @NonNull
    private List<ContentCollection> bundles = new ArrayList<>();

    /**
     * Creates a new catalog seeded from the given Vod; bundles start empty and are added with
     * setBundles.
     */
    public static ContentCatalog.ContentCatalogBuilder fromGroup(Vod vod) {
        return new ContentCatalogBuilder(vod);
    }

    @NonNull
    public List<ContentCollection> getBundles() {
        return bundles;
    }

    /**
     * The returned builder edits the given catalog itself, not a copy, so setter calls change that
     * object directly.
     */
    static public ContentCatalogBuilder copyBuilder(ContentCatalog contentCatalog) {
        return new ContentCatalogBuilder(contentCatalog);
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    public static class ContentCatalogBuilder implements Builder<ContentCatalog> {

        private final ContentCatalog contentCatalog;

        protected ContentCatalogBuilder() {
            this.contentCatalog = new ContentCatalog();
        }

        public ContentCatalogBuilder(ContentCatalog contentCatalog) {
            this.contentCatalog = contentCatalog;
        }

        /**
         * Assigns field by field, so primitive values are copied while reference-valued fields
         * such as the image lists end up shared between the source Vod and the new catalog.
         */
        public ContentCatalogBuilder(Vod vod) {
            this.contentCatalog = new ContentCatalog();
            contentCatalog.id = vod.id;
            contentCatalog.groupId = vod.groupId;
            contentCatalog.title = vod.title;
            contentCatalog.subtitle = vod.subtitle;
            contentCatalog.description = vod.description;
            contentCatalog.contentType = vod.contentType;
            contentCatalog.images = vod.images;
            contentCatalog.providerImages = vod.providerImages;
            contentCatalog.providerName = vod.providerName;
            contentCatalog.providerRights = vod.providerRights;
            contentCatalog.year = vod.year;
            contentCatalog.durationMs = vod.durationMs;
            contentCatalog.seasonNumber = vod.seasonNumber;
            contentCatalog.originalTitle = vod.originalTitle;
            contentCatalog.quality = vod.quality;
            contentCatalog.csaRating = vod.csaRating;
            contentCatalog.customerRating = vod.customerRating;
            contentCatalog.cast = vod.cast;
            contentCatalog.subtitled = vod.subtitled;
            contentCatalog.extras = vod.extras;
            contentCatalog.isKidsContent = vod.isKidsContent;
        }

        /**
         * Stores the caller's list as is, so later changes to that list show up in the catalog.
         */
        public ContentCatalogBuilder setBundles(@NonNull List<ContentCollection> bundles) {
            this.contentCatalog.bundles = bundles;
            return this;
        }

        /**
         * A null title or one made only of whitespace, for example "  ", reports false; build does
         * not consult this check.
         */
        @Override
        public boolean isInitialized() {
            return contentCatalog.title != null && !contentCatalog.title.trim().equalsIgnoreCase("");
        }

        /**
         * Returns the same instance on every call, so setters used after build keep changing the
         * catalog already handed out.
         */
        @Override
        public ContentCatalog build() {
            return contentCatalog;
        }
    }
}
