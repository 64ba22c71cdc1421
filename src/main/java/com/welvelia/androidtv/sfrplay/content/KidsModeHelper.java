/*
 * Decides whether the kids media player should be used by reading the kids-profile flag from
 * PlayPreferences. An application that is not a GridFragmentHost, or a missing provider, counts as
 * not kids.
 */
package com.welvelia.androidtv.sfrplay.content;

import android.app.Application;

import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KidsModeHelper {

    private final static Logger logger = LoggerFactory.getLogger(KidsModeHelper.class);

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
