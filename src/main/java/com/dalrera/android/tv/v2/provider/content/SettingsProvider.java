/*
 * Reads and writes the active profile and the user settings for notifications and autoplay.
 */
package com.dalrera.android.tv.v2.provider.content;

public interface SettingsProvider
{
    void setNotifications(boolean state);
    
    void setAutoplay(boolean state);

    String getProfileId();

    boolean isKidsProfile();

    boolean isLoggedIn();
    
    void setProfileId(String id);
}
