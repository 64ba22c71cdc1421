/*
 * Fragment with a factory that passes the brand name through its arguments Bundle.
 */
package com.dalrera.android.services.core.sfr.ui.application;

import android.support.v4.app.Fragment;
import android.os.Bundle;

/**
 * About the application (open source licences).
 */
public class AboutApplicationFragment extends Fragment {

    /**
     * The framework keeps arguments across fragment recreation, unlike constructor parameters, so
     * the brand stays readable under the "brand" key.
     */
    public static AboutApplicationFragment newInstance(String brandName) {
        AboutApplicationFragment fragment = new AboutApplicationFragment();
        Bundle args = new Bundle();
        args.putString("brand", brandName);
        fragment.setArguments(args);
        return fragment;
    }
}
