/*
 * Fragment for the channels of one thematic; newInstance stores the Category as a Serializable in
 * the argument bundle under the thematic key, so it comes back when the framework re-creates the
 * fragment.
 */
package com.welvelia.android.sfrplay.app.tv.live;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import com.dalrera.android.tv.v2.model.Category;

/**
 * Channels of one thematic.
 */
public class TvThematicChannelsFragment extends Fragment {

    private static final String ARG_THEMATIC = "thematic";

    public static TvThematicChannelsFragment newInstance(Category thematic) {
        TvThematicChannelsFragment fragment = new TvThematicChannelsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_THEMATIC, thematic);
        fragment.setArguments(args);
        return fragment;
    }
}
