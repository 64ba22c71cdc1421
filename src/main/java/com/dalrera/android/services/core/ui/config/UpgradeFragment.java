/*
 * Fragment whose factory returns a new instance carrying no arguments.
 */
package com.dalrera.android.services.core.ui.config;

import android.support.v4.app.Fragment;

/**
 * Headless fragment telling the user about an application upgrade.
 */
public class UpgradeFragment extends Fragment {

    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }
}
