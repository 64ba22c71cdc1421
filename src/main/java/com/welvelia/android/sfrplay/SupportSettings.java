/*
 * Shared button entries for the support part of settings: contact, terms of service, data policy
 * and open source licences.
 */
package com.welvelia.android.sfrplay;

import com.welvelia.android.sfrplay.app.myspace.settings.SettingsModel;

/**
 * Support entries of the settings (contact, legal texts, licences).
 */
public final class SupportSettings {

    /**
     * Every entry is a plain BUTTON. What a click does is decided by the screen that holds these
     * constants, which can match them by reference.
     */
    public static final SettingsModel.Setting CONTACT = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_settings_contact_label);
    public static final SettingsModel.Setting TERMS_OF_SERVICE = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_settings_terms_label);
    public static final SettingsModel.Setting DATA_POLICY = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_settings_data_policy_label);
    public static final SettingsModel.Setting OPEN_SOURCE_LICENSES = new SettingsModel.Setting(SettingsModel.Type.BUTTON, R.string.myspace_settings_licenses_label);

    /**
     * Never instantiated; the constants are used statically.
     */
    private SupportSettings() {
    }
}
