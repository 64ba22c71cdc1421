/*
 * Contract for a player that pushes its diagnostic data into a quick settings panel.
 */
package com.welvelia.android.player.core;

import com.dalrera.android.tv.v2.exoplayer.qs.MediaQsInfo;

/**
 * A player that feeds the quick settings (diagnostic) panel; null unlinks it.
 */
public interface QuickSettingsPlayer {

    void setQuickSettings(MediaQsInfo quickSettings);
}
