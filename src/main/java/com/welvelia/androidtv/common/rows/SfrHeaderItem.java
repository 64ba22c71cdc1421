/*
 * A header is either a divider or a text line, chosen by the constructor that builds it, and it
 * always reports itself as not focusable. The divider flag is final, so a text header never
 * becomes a divider, even when its message is later set to null.
 */
package com.welvelia.androidtv.common.rows;

import android.support.v17.leanback.widget.HeaderItem;

/**
 * Header of a menu row that is not a category: a divider (no message) or a line of text such as
 * the connected user. Neither takes the focus.
 */
public class SfrHeaderItem extends HeaderItem {

    private String message;
    private final boolean divider;

    public SfrHeaderItem(long id) {
        super(id, null);
        this.divider = true;
    }

    public SfrHeaderItem(long id, String message) {
        super(id, message);
        // The message is kept apart from the name given to the parent, so setMessage changes only
        // this field and not the header name.
        this.message = message;
        this.divider = false;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDivider() {
        return divider;
    }

    public boolean isFocusable() {
        return false;
    }
}
