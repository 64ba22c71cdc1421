/*
 * Holds the data for one listed item: its id, title, subtitle, section, images, attached contents,
 * string extras and a set of flags. AssetBuilder fills instances by writing straight into a single
 * Asset and hands that same object back from build(), so nothing is copied along the way. Callers
 * read images through getImageUrl and getImageUri, which pick an image of the requested type and
 * fall back to a DEFAULT one. Equality rests on id, title and the replayable flag, while the hash
 * uses only id and title, so equal assets still hash alike.
 */
package com.dalrera.android.tv.v2.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.content.Content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple POJO that represent an asset.
 */

public class Asset implements Identifiable, Serializable {

    //----------------------------------------------------------------------------------------------
    // Constant(s)
    //----------------------------------------------------------------------------------------------

    public static final String EXTRA_REPLAY_LEGAL_TERMS = "extra_replay_legal_terms";

    //----------------------------------------------------------------------------------------------
    // Static class(es)
    //----------------------------------------------------------------------------------------------

    /**
     * This enum class represent the section an asset could be attached to
     */
    public enum Section {
        ROOT_MENU,
        RECOMMENDATION,
        CONTINUE_WATCHING,
        CHANNEL_THEMATIC,
        REPLAY_CATALOG,
        REPLAY_CATEGORY,
        VOD_CATALOG,
        VOD_CATEGORY,
        SEARCH,
        LIVE,
        GUIDE,
        SETTINGS,
        APPLICATIONS,
    }

    /**
     * Asset Builder
     */
    public static class AssetBuilder implements Builder<Asset> {

        /**
         * The one Asset that every with-call mutates; build() returns this same object rather than
         * a copy.
         */
        private Asset asset;

        /**
         * Starts from a new Asset with the field defaults: available, replayable and enabled are
         * true, downloadable and locked are false, and images, contents and extras are empty.
         */
        protected AssetBuilder() {
            asset = new Asset();
        }

        /**
         * Wraps an existing Asset without copying it, so each with-call changes that asset in
         * place for everyone who holds it.
         */
        public AssetBuilder(Asset asset) {
            this.asset = asset;
        }

        @Override
        public boolean isInitialized() {
            // Ready only with a title that is not blank and a section that is set; for a title of
            // "  ", trim gives "" and the result is false. Nothing here requires an id.
            return asset.title != null && !asset.title.trim().equalsIgnoreCase("") && asset.section != null;
        }

        public AssetBuilder withSection(Section section) {
            asset.section = section;
            return this;
        }

        public AssetBuilder withId(String id) {
            asset.id = id;
            return this;
        }

        public AssetBuilder withTitle(String title) {
            asset.title = title;
            return this;
        }

        public AssetBuilder withAvailable(boolean available) {
            asset.available = available;
            return this;
        }

        public AssetBuilder withReplayable(boolean replayable) {
            asset.replayable = replayable;
            return this;
        }

        public AssetBuilder withDownloadable(boolean isDownloadable) {
            asset.downloadable = isDownloadable;
            return this;
        }

        public AssetBuilder withLocked(boolean isLocked) {
            asset.locked = isLocked;
            return this;
        }

        public AssetBuilder withSubtitle(String subtitle) {
            asset.subtitle = subtitle;
            return this;
        }

        /**
         * A non-null list is stored by reference, not copied; null instead empties whatever list
         * is currently held, which after an earlier call is the caller's own list.
         */
        public AssetBuilder withImages(List<Image> images) {
            if (images != null) {
                asset.images = images;
            } else {
                asset.images.clear();
            }
            return this;
        }

        public AssetBuilder withEnabled(boolean enabled) {
            asset.enabled = enabled;
            return this;
        }

        public AssetBuilder withLeaf(boolean leaf) {
            asset.leaf = leaf;
            return this;
        }

        public AssetBuilder withComplete(boolean complete) {
            asset.complete = complete;
            return this;
        }

        /**
         * Same rule as withImages: a non-null list is stored by reference, and null clears the
         * list currently held.
         */
        public AssetBuilder withContents(List<Content> contents) {
            if (contents != null) {
                asset.contents = contents;
            } else {
                asset.contents.clear();
            }
            return this;
        }

        /**
         * Adds to the extras map; a second call with the same key replaces the earlier value.
         */
        public AssetBuilder withExtra(String key, String value) {
            asset.extras.put(key, value);
            return this;
        }

        /**
         * Returns the asset as it is without calling isInitialized, so callers must check
         * readiness themselves; later with-calls still change the returned object.
         */
        @Override
        public Asset build() {
            return asset;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------
    @Nullable
    private String id;

    @Nullable
    private String title;

    @Nullable
    private String subtitle;

    /**
     * Starts empty and the builder never sets it to null, which lets getImages and the image
     * lookups iterate without a null check.
     */
    @NonNull
    private List<Image> images = new ArrayList<>();

    @Nullable
    private Section section;

    /**
     * The flags below default to available, replayable and enabled, not downloadable and not
     * locked; leaf and complete default to false.
     */
    private boolean available = true;

    private boolean downloadable = false;

    private boolean replayable = true;

    private boolean enabled = true;

    private boolean locked = false;

    private boolean leaf;

    private boolean complete;

    protected Map<String, String> extras = new HashMap<>();

    private List<Content> contents = new ArrayList<>();

    //----------------------------------------------------------------------------------------------
    // Getter
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        // Compares replayable, id and title, with null handled; section, images, contents, extras
        // and the other flags play no part, so two assets that differ only there are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Asset asset = (Asset) o;

        if (replayable != asset.replayable) return false;
        if (id != null ? !id.equals(asset.id) : asset.id != null) return false;
        return title != null ? title.equals(asset.title) : asset.title == null;

    }

    @Override
    public int hashCode() {
        // Mixes only id and title; leaving out replayable keeps it consistent with equals, because
        // equal assets always share both. Example: a null id and a null title give 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @NonNull
    public List<Content> getContents() {
        return contents;
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public String getExtra(String key) {
        // Gives null both when the map is null and when the key is absent, so the two cases cannot
        // be told apart.
        if (extras != null) {
            return extras.get(key);
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public Section getSection() {
        return section;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public List<Image> getImages() {
        return images;
    }

    @Nullable
    private String findDefaultImageUrl() {
        for (Image image : images) {
            if (image.getType() == Image.ImageType.DEFAULT) {
                String coverUrl = image.getUrl();
                if (!TextUtils.isEmpty(coverUrl)) return coverUrl;
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty url of an image of the given type, falling back to the default image.
     */
    @Nullable
    public String getImageUrl(Image.ImageType imageType) {
        // Example: with images [type X with url "", DEFAULT with url "d"], asking for X skips the
        // empty url and returns "d" from the fallback; asking for DEFAULT when no DEFAULT url is
        // filled scans twice and returns null.
        for (Image image : images) {
            if (image.getType() == imageType) {
                String url = image.getUrl();
                if (!TextUtils.isEmpty(url)) return url;
            }
        }
        return findDefaultImageUrl();
    }

    @Nullable
    public Uri getImageUri(Image.ImageType imageType) {
        // Parses only a non-empty url; a null or empty result from getImageUrl becomes null rather
        // than an empty Uri.
        final String url = getImageUrl(imageType);
        if (!TextUtils.isEmpty(url))
            return Uri.parse(url);
        return null;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isAvailable() {
        return available;
    }

    @SuppressWarnings("unused")
    public boolean isReplayable() {
        return replayable;
    }

    @SuppressWarnings("unused")
    public boolean hasImages() {
        return !images.isEmpty();
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isLocked() {
        return locked;
    }


    //----------------------------------------------------------------------------------------------
    // Setter
    //----------------------------------------------------------------------------------------------

    @Deprecated
    public void setContents(List<Content> contents) {
        // Replaces the list reference directly, without the null handling that withContents
        // applies.
        this.contents = contents;
    }

    //----------------------------------------------------------------------------------------------
    // Builder
    //----------------------------------------------------------------------------------------------

    public static AssetBuilder builder() {
        // Each call starts a fresh Asset, so two builders never share state.
        return new AssetBuilder();
    }

    @SuppressWarnings("unused")
    public static AssetBuilder toBuilder(Asset asset) {
        // Edits made through the returned builder land on the given asset itself, since it is not
        // copied.
        return new AssetBuilder(asset);
    }

    @Override
    public String toString() {
        return "";
    }

    //----------------------------------------------------------------------------------------------
    // Misc
    //----------------------------------------------------------------------------------------------

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDownloadable() {
        return downloadable;
    }
}
