/*
 * Trailing card of a row, built only through three factories that each set one kind: a category
 * card carries the category with both flags false, while the continue-watching and favorites cards
 * have no category and exactly one flag true.
 */
package com.welvelia.androidtv.sfrplay.app.item;

import com.dalrera.android.tv.v2.model.Asset;
import com.welvelia.androidtv.common.item.BaseItem;

/**
 * "More" card closing a row: it opens the whole category, the continue watching screen or the
 * favorites screen.
 */
public class ProgramItem extends BaseItem {

    private final Asset category;
    private final boolean continueWatching;
    private final boolean favorite;

    private ProgramItem(Asset category, boolean continueWatching, boolean favorite) {
        // The two category-less kinds get a null title; the guard keeps a null category from
        // throwing.
        super(category != null ? category.getTitle() : null, null);
        this.category = category;
        this.continueWatching = continueWatching;
        this.favorite = favorite;
    }

    public static ProgramItem createCategoryMoreItem(Asset category) {
        return new ProgramItem(category, false, false);
    }

    public static ProgramItem createContinueWatchingMoreItem() {
        return new ProgramItem(null, true, false);
    }

    public static ProgramItem createFavoritesMoreItem() {
        return new ProgramItem(null, false, true);
    }

    public Asset getCategory() {
        return category;
    }

    public boolean isContinueWatching() {
        return continueWatching;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public String toString() {
        return "";
    }
}
