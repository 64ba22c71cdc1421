package app.player;

import com.dalrera.android.tv.v2.provider.Provider;

/**
 * Volume levels are integers bounded by getMaxVolume.
 */
public interface PlayerVolume extends Provider {

    /**
     * Return the maximum supported volume level
     * @return the max Volume
     */
    int getMaxVolume();

    /**
     * Return the current Volume level
     * @return current volume level
     */
    int getVolume();

    /**
     * Set a new volume level
     * @param level the new volume level
     */
    void setVolumeLevel(int level);

    /**
     * Define if app is muted
     * @param mute whether the app is muted
     */
    void setMuted(boolean mute);

}
