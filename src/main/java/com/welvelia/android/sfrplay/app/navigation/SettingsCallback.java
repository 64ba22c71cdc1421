/*
 * Callback interface through which the settings screens report a picked setting, a close request,
 * a move to one of the sub-screens, or an activation change.
 */
package com.welvelia.android.sfrplay.app.navigation;

import com.welvelia.android.sfrplay.app.myspace.settings.SettingsModel;

/**
 * Selections made on the settings screens.
 */
public interface SettingsCallback {

    void onSettingSelected(SettingsModel.Setting setting);

    void onCloseRequested();

    void onConnectedDevicesSelected();

    void onMagicNumberSelected();

    void onRecommendationSelected();

    void onKidsModeCodeSelected();

    void onActivationChanged(boolean activated);
}
