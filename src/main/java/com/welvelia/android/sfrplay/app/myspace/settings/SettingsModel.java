/*
 * Model of one settings list row: a type (button, switch or header) plus a title string resource.
 */
package com.welvelia.android.sfrplay.app.myspace.settings;

/**
 * Entries of the settings screens.
 */
public class SettingsModel {

    public enum Type {
        BUTTON, SWITCH, HEADER
    }

    /** One entry of the settings list. */
    public static class Setting {
        public final Type type;
        public final int titleRes;

        /**
         * Immutable, since both fields are final and set only here.
         */
        public Setting(Type type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }
}
