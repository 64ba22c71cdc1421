/*
 * Wraps an arbitrary model object with display text, an item type and a highlight flag, and getId
 * derives a string key from that object.
 */
package com.welvelia.androidtv.common.item;

/**
 * Item made to describe a media item in the model.
 */

public class MediaItem extends TypedItem {

    private Object data;

    private boolean highlighted = false;

    public Object getData() {
        return data;
    }

    /**
     * Id of the wrapped content; for data that is not Identifiable, its string form.
     */
    public String getId() {
        // An Identifiable yields its own id; a null data yields "null", and any other object
        // yields its toString result.
        return data instanceof com.dalrera.android.tv.v2.model.Identifiable ? ((com.dalrera.android.tv.v2.model.Identifiable) data).getId() : String.valueOf(data);
    }

    public MediaItem(Object data, final String title, final String label, final String subtitle) {
        // Defaults the type to VIDEO; highlighted stays false.
        this(data, title, label, subtitle, ItemType.VIDEO);
    }

    public MediaItem(Object data, final String title, final String label, final String subtitle, ItemType itemType) {
        // TypedItem's constructor resets type to DEFAULT, so the type assignment must come after
        // this call. The label argument becomes TypedItem's label, and subtitle is set separately.
        super(title, label);
        this.setSubtitle(subtitle);
        this.data = data;
        this.type = itemType;
    }

    public MediaItem(Object data, final String title, final String label, final String subtitle, ItemType itemType, boolean highlighted) {
        super(title, label);
        this.setSubtitle(subtitle);
        this.data = data;
        this.type = itemType;
        this.highlighted = highlighted;
    }

    public MediaItem(Object data, final String title, final String label, final String subtitle, ItemType itemType, String image, boolean highlighted) {
        super(title, label);
        this.setSubtitle(subtitle);
        // Only this constructor sets an image; the others leave it null.
        this.setImage(image);
        this.data = data;
        this.type = itemType;
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public String toString() {
        return "";
    }

}
