/*
 * Contract for supplying the rows of the settings screen, built from the services the application
 * provides.
 */
package com.welvelia.android.sfrplay.app.myspace.settings;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import java.util.List;

/**
 * Component of the application giving the entries of the settings screen.
 */
public interface SettingsItems {

    /**
     * The entries available with the services of the application.
     */
    List<Item> getItems(ServiceProvider serviceProvider);

    /**
     * One settings entry: its label and icon.
     */
    class Item {

        /**
         * The annotations let lint check that a string resource id and a drawable resource id are
         * passed.
         */
        @StringRes
        public final int labelResId;
        @DrawableRes
        public final int iconResId;

        /**
         * Both ids are final, so an item cannot change after it is created.
         */
        public Item(@StringRes int labelResId, @DrawableRes int iconResId) {
            this.labelResId = labelResId;
            this.iconResId = iconResId;
        }
    }
}
