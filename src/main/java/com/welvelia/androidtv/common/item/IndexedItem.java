/*
 * Carries a label as title with a caller-chosen index; subtitle and description stay null.
 */
package com.welvelia.androidtv.common.item;

/**
 * Item with an index order
 */
public class IndexedItem extends BaseItem {

    public IndexedItem(int index, final String label) {
        super(label, null);
        this.index = index;
    }

    @Override
    public String toString() {
        return "";
    }
}
