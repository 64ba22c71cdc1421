package com.dalrera.android.tv.v2.model;

/**
 * Definition of an Item
 */
public interface Item {

    /**
     * Get the identifier of this item
     * @return the identifier
     */
    String getId();

    /**
     * Get the title of this item
     * @return the title
     */
    String getTitle();

    /**
     * Define if this item is the same as another one
     * @param item the other item
     * @return true if same, false otherwise
     */
    boolean isSameItem(Item item);
}
