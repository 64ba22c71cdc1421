package com.welvelia.android.sfrplay.app.myspace.settings.recommendation;

import android.support.v4.app.Fragment;

/**
 * Recommendation settings screen.
 */
public class RecommendationFragment extends Fragment {
}
