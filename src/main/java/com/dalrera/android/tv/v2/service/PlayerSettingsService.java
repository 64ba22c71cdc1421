/*
 * A getter and setter pair for the last channel id.
 */
package com.dalrera.android.tv.v2.service;

/**
 * Player settings kept between sessions.
 */
public interface PlayerSettingsService {

    String getLastChannelId();

    void setLastChannelId(String channelId);
}
