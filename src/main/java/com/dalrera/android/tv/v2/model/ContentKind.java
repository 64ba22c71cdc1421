package com.dalrera.android.tv.v2.model;

/**
 * The type od a content
 */
public enum ContentKind {

    /**
     * A movie
     */
    MOVIE,

    /**
     * A season
     */
    SEASON,

    /**
     * A series
     */
    SERIES,

    /**
     * A clip
     */
    CLIP,

    /**
     * A category that displays categories
     */
    SUBCATEGORIES,

    /**
     * Category that displays products
     */
    PRODUCTS,

    /**
     * A general category to display a list.
     */
    CATEGORY;
}
