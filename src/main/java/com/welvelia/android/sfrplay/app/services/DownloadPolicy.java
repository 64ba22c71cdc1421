/*
 * Interface exposing download availability, network and offline state, the recommendation opt-out
 * and kids mode; of these, only the kids mode flag and its code have setters.
 */
package com.welvelia.android.sfrplay.app.services;

/**
 * Download and mode settings of the phone version (download feature, network, kids mode and its code).
 */
public interface DownloadPolicy {

    boolean isEnabled();

    boolean isNetworkAvailable();

    boolean isOfflineAllowed();

    boolean isRecommendationDisabled();

    boolean isKidsModeEnabled();

    void setKidsModeEnabled(boolean enabled);

    String getKidsModeCode();

    void setKidsModeCode(String code);

    /** Screen mode handed to PlayMain (normal or kids). */
    int getMode();
}
