/*
 * Detail fragment for one download; newInstance stores the content id and the mobile network flag
 * as arguments.
 */
package com.welvelia.android.sfrplay.app.myspace.downloads;

import android.support.v4.app.Fragment;
import android.os.Bundle;

/**
 * Detail of one downloaded content.
 */
public class DownloadDetailFragment extends Fragment {

    private static final String ARG_CONTENT_ID = "content_id";
    private static final String ARG_MOBILE_NETWORK = "mobile_network";

    public static DownloadDetailFragment newInstance(String contentId, boolean withMobileNetwork) {
        DownloadDetailFragment fragment = new DownloadDetailFragment();
        Bundle args = new Bundle();
        // Both values go into the arguments rather than fields, so they are restored when the
        // fragment is recreated.
        args.putString(ARG_CONTENT_ID, contentId);
        args.putBoolean(ARG_MOBILE_NETWORK, withMobileNetwork);
        fragment.setArguments(args);
        return fragment;
    }
}
