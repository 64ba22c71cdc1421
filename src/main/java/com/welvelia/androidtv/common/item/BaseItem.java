/*
 * Holds the display fields shared by the items in this package: title, image, subtitle,
 * description and an integer index. Each is set through constructors or setters and read back
 * unchanged, and the subclasses shown write the protected fields directly.
 */
package com.welvelia.androidtv.common.item;

public class BaseItem {
    protected String title;
    protected String image;
    protected String subtitle;
    protected String description;
    /**
     * Defaults to 0 until setIndex or a subclass assigns it.
     */
    protected int index;

    public BaseItem() {
    }

    public BaseItem(String title, String subtitle) {
        // Description stays null when only title and subtitle are given.
        this(title, subtitle, null);
    }

    public BaseItem(String title, String subtitle, String description) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    public void setSubtitle(final String label) {
        this.subtitle = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setImage(String mImage) {
        image = mImage;
    }

    public String getImage() {
        return image;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Returns an empty string instead of any field value.
        return "";
    }

}
