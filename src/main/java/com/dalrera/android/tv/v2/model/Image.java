package com.dalrera.android.tv.v2.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Definition of an Image
 */
public class Image implements Serializable {

    /**
     * The type of the image
     */
    public enum ImageType {
        /**
         * Image of type default, usually present when no other image with special type is available
         */
        DEFAULT,

        /**
         * A color logo
         */
        LOGO,

        /**
         * A black and white logo
         */
        BW_LOGO,

        /**
         * A white logo
         */
        WHITE_LOGO,

        /**
         * A landscape image
         */
        LANDSCAPE,

        /**
         * A small landscape image
         */
        LANDSCAPE_SMALL,

        /**
         * A portrait image
         */
        PORTRAIT,

        /**
         * A small portrait image
         */
        PORTRAIT_SMALL,

        /**
         * A generic thumbnail image
         */
        THUMBNAIL,

        /**
         * A thumbnail image used when the tile is focused
         */
        THUMBNAIL_FOCUSED,

        /**
         * A big background image
         */
        BACKGROUND;
    }

    private String url;
    private ImageType type;

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public ImageType getType() {
        return type;
    }

    /**
     * Static utility to determine from a list of images an url image for a specific type
     * @param images the list of the images reference
     * @param type the type of image requested
     * @return the url of the image or null if not found
     */
    @Nullable
    public static String getUrlOfType(@Nullable List<Image> images, @NonNull ImageType type) {
        // A null list gives null. Otherwise the first image of the requested type with a non-empty
        // URL wins. If there is none, the first non-empty DEFAULT image is used, so an empty list
        // also ends in null.
        if (images != null) {
            String url;
            for (Image image : images) {
                if (image.getType() == type) {
                    url = image.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }

            return getDefaultUrl(images);
        }

        return null;
    }

    /**
     * Static utility to determine from a list of images an url image for the default type
     * @param images the list of the images reference
     * @return the url of the image or null if not found
     */
    @Nullable
    private static String getDefaultUrl(@Nullable List<Image> images) {
        // Images with a null or empty URL are skipped, not returned, even when their type matches.
        if (images != null) {
            String url;
            for (Image image : images) {
                if (image.getType() == ImageType.DEFAULT) {
                    url = image.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Mutates and returns a single Image instance; toBuilder edits the image passed in.
     */
    public static class ImageBuilder implements Builder<Image> {

        private Image image;

        protected ImageBuilder() {
            this.image = new Image();
        }

        public ImageBuilder(Image i) {
            this.image = i;
        }

        public ImageBuilder withType(ImageType type) {
            this.image.type = type;
            return  this;
        }

        public ImageBuilder withUrl(String url) {
            this.image.url = url;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // Needs a type and a URL that is not blank after trimming; for example, "  " fails.
            return image.type != null && image.url != null && !image.url.trim().equalsIgnoreCase("");
        }

        @Override
        public Image build() {
            return this.image;
        }
    }

    /**
     * Equality uses type and URL only, and hashCode hashes the same two fields so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Image.class != o.getClass()) return false;

        Image image = (Image) o;

        if (type != image.type) return false;
        return url != null ? url.equals(image.url) : image.url == null;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public static ImageBuilder builder() {
        return new ImageBuilder();
    }

    public static ImageBuilder toBuilder(Image image) {
        return new ImageBuilder(image);
    }

    @Override
    public String toString() {
        // Always empty, so the URL never appears in logs.
        return "";
    }
}
