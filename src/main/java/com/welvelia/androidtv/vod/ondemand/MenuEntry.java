/*
 * Immutable pair of a tab id and the string resource of its title, read by MenuAdapter when it
 * binds a row.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.support.annotation.StringRes;

/**
 * One tab of the on-demand menu: its id (the tab position) and its title.
 */
public class MenuEntry {

    private final int id;

    @StringRes
    private final int titleRes;

    public MenuEntry(int id, @StringRes int titleRes) {
        this.id = id;
        this.titleRes = titleRes;
    }

    public int getId() {
        return id;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }
}
