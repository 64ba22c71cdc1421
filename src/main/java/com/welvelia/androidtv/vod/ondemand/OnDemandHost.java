/*
 * Lets a child rows fragment reach its parent's main adapter and empty-state toggle.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.support.v17.leanback.app.BrowseSupportFragment;

public interface OnDemandHost {
    BrowseSupportFragment.MainFragmentAdapter getMainAdapter();
    void setEmptyState(boolean hasEmptyState);
}
