/*
 * Builds the arguments Bundle holding the legal type under ARG_TYPE; the caller attaches it to the
 * fragment.
 */
package com.dalrera.android.services.core.sfr.ui.settings;

import android.support.v4.app.Fragment;
import android.os.Bundle;

/**
 * Legal text screen (terms of service or data policy).
 */
public class LegalFragment extends Fragment {

    public static final String ARG_TYPE = "legal_type";

    /**
     * The int type is stored as given, with no range check.
     */
    public static Bundle createArguments(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        return args;
    }
}
