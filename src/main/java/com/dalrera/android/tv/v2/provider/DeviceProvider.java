package com.dalrera.android.tv.v2.provider;

import java.util.List;

/**
 * Device-level operations for the current account.
 */
public interface DeviceProvider extends Provider, Connectable {

    /**
     * Returns the last played channel id
     */
    public String getLastChannelId();

    /**
     * Return the ids of the recently played channels
     * @param type kind of history
     */
    public List<String> getIds(int type);

    /**
     * Add a channel to the history
     */
    public void addChannelHistory(String channelId);

    /**
     * Clear the stored data, the channels kept if asked
     */
    public void clearAll(boolean exceptChannels);
}
