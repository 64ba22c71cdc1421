/*
 * Abstract provider that describes a menu as section and item index pairs, reports the selected
 * pair, and builds a fragment for a menu id. Subclasses supply all three, and createFragment is
 * allowed to return null.
 */
package com.welvelia.androidtv.common.config;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.ProviderTag;

import java.util.List;

public abstract class MenuProvider implements Provider, ProviderTag {

    /**
     * Position of one menu entry as a section index plus an item index within that section; both
     * fields stay mutable after construction.
     */
    public static class MenuEntry {
        public int sectionIndex;
        public int itemIndex;

        public MenuEntry(int section, int item) {
            this.sectionIndex = section;
            this.itemIndex = item;
        }
    }

    public abstract List<MenuEntry> getItems();

    public abstract MenuEntry getSelectedItem();

    @Nullable
    public abstract Fragment createFragment(@NonNull Activity activity, @NonNull int menuId, @NonNull Bundle args);
}
