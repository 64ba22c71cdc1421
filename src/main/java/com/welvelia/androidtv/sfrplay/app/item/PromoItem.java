/*
 * Text-only card that pairs a shown title with the search query kept for the click; no image is
 * passed to the base item.
 */
package com.welvelia.androidtv.sfrplay.app.item;

import com.welvelia.androidtv.common.item.BaseItem;

/**
 * Text card promoting a search: a click opens the search screen with its query.
 */
public class PromoItem extends BaseItem {

    private final String query;

    public PromoItem(String title, String query) {
        super(title, null);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return "";
    }
}
