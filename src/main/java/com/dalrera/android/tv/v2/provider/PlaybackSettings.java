package com.dalrera.android.tv.v2.provider;

/**
 * Provider of playback options
 */
public interface PlaybackSettings extends ProviderTag {

    /**
     * RMCSPORT and ALWAYS are the only access modes a PlaybackSettings can return.
     */
    enum AccessMode {
        RMCSPORT,

        ALWAYS
    }

    /**
     * 3600000 ms is one hour.
     */
    long DEFAULT_DURATION_MS = 3600000;

    /**
     * Get minimum of items
     */
    int getMinItems();

    /**
     * Get maximum of items
     */
    int getMaxItems();

    /**
     * Is playback enabled ?
     */
    boolean isEnabled();

    /**
     * Get duration in milliseconds
     */
    long getDurationMs();

    /**
     * Get access mode
     */
    AccessMode getMode();
}
