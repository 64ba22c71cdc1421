package com.welvelia.androidtv.sfrplay.content;

import android.app.Application;

import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import h.b.c_2;
import h.b.d_2;

public class KidsModeHelper {

    private final static c_2 logger = d_2.a(KidsModeHelper.class);

    /**
     * The result is false when the application is not a GridFragmentHost or provides no
     * PlayPreferences, so the regular player is chosen by default.
     */
    public static boolean isKidsProfile(Application application) {
        if (application instanceof GridFragmentHost) {
            PlayPreferences pp = ((GridFragmentHost) application).getProvider(PlayPreferences.class);
            if (pp != null) {
                return pp.isKidsProfile();
            }
        }

        return false;
    }

}
