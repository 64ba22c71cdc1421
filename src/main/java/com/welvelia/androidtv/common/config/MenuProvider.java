package com.welvelia.androidtv.common.config;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.f0;
import android.support.annotation.g0;
import android.support.v4.app.Fragment;

import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

public abstract class MenuProvider implements Provider {

    public static class MenuEntry {
        public int sectionIndex;
        public int itemIndex;

        public MenuEntry(int section, int item) {
            this.sectionIndex = section;
            this.itemIndex = item;
        }
    }

    public abstract List<MenuEntry> getItems();

    /**
     * Returns the entry that should show as selected, in the same section/item terms as
     * getItems().
     */
    public abstract MenuEntry getSelectedItem();

    @g0
    public abstract Fragment createFragment(@f0 Activity activity, @f0 int menuId, @f0 Bundle args);
}
