package com.welvelia.androidtv.sfrplay.app.youth;

/**
 * Interface for a fragment that wants to interact with a fragment parent dedicated to TV mode
 */
public interface YouthTabHost {
    /**
     * Will be called by the child fragment in order to acticate/deactivate TV mode
     * @param activate {@code boolean} flag to activate or uactivate TV mode
     */
    void setTvMode(boolean activate);

    /**
     * Get the tab fragment
     * @return the tab fragment
     */
    android.support.v17.leanback.app.BrowseSupportFragment.MainFragmentAdapter getTabFragment();
}
