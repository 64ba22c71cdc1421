/*
 * Seven named home sections as plain enum constants, without data.
 */
package com.dalrera.android.tv.v2.model;

public enum HomeSection {
    ANIMATION,
    SUBCATEGORIES,
    PRODUCTS,
    FAVORITES,
    CONTINUE_WATCHING,
    LIVE,
    SETTINGS
}
