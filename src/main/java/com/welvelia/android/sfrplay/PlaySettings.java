/*
 * Shared settings entries for downloads, kids mode and general settings, each a button row
 * labelled by a string resource.
 */
package com.welvelia.android.sfrplay;

import com.welvelia.android.sfrplay.app.myspace.settings.SettingsModel;

/**
 * Settings entries of the application.
 */
public final class PlaySettings {

    /**
     * Each constant is a single shared instance, so screens can recognise an entry by reference.
     */
    public static final SettingsModel.Setting DOWNLOADS = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_account_settings_downloads_label);
    public static final SettingsModel.Setting KIDS_MODE = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_settings_kids_mode_label);
    public static final SettingsModel.Setting GENERAL = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_settings_general_label);

    /**
     * Private constructor, since the class only holds constants.
     */
    private PlaySettings() {
    }
}
