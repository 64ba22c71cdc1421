/*
 * Pairs any payload object with a label held as title; index starts at 0 and getPayload returns
 * the object unchanged.
 */
package com.welvelia.androidtv.common.item;

public class ObjectItem extends BaseItem {

    protected Object payload = null;

    public ObjectItem(final Object object, final String label) {
        super(label, null);
        this.payload = object;
        this.index = 0;
    }

    public Object getPayload() {
        return this.payload;
    }

    @Override
    public String toString() {
        return "";
    }
}
