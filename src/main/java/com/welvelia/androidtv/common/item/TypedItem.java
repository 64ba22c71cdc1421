/*
 * Adds a label, an ItemType and an integer rank to the base item fields. Both text constructors
 * reset the type to DEFAULT, and subclasses override it afterwards.
 */
package com.welvelia.androidtv.common.item;

/**
 * Item with a known type.
 */
public class TypedItem extends BaseItem {
    /**
     * Starts empty, but both text constructors overwrite it with their argument, which may be
     * null.
     */
    protected String label = "";
    protected ItemType type = ItemType.DEFAULT;
    /**
     * Stays 0 unless setRank is called; no constructor takes a rank.
     */
    protected int rank = 0;


    public TypedItem(final String title, final String label) {
        super(title, null);
        this.type = ItemType.DEFAULT;
        this.label = label;
    }

    public TypedItem(final String title, final String label, final String subtitle, final String description) {
        super(title, subtitle, description);
        this.type = ItemType.DEFAULT;
        this.label = label;
    }

    /**
     * Keeps the field defaults: empty label, DEFAULT type and rank 0.
     */
    public TypedItem() {
    }

    public ItemType getType() {
        return type;
    }

    public void setType(final ItemType type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public enum ItemType {
        DEFAULT,
        VIDEO,
        TOP_TEN_VIDEO,
        VIDEO_16_9,
        OFFER,
        SETTING
    }


    @Override
    public String toString() {
        return "";
    }
}
