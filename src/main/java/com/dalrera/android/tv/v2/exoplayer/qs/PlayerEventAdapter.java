/*
 * Forwards Player.PlayerListener callbacks into MediaQsInfo as text: player name, state, elapsed
 * time and error message. It keeps no state of its own.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.Player;

/**
 * Feeds the quick settings information with the player's state, position and errors.
 */
public class PlayerEventAdapter implements Player.PlayerListener {

    private final MediaQsInfo qsInfo;

    public PlayerEventAdapter(@NonNull MediaQsInfo qsInfo) {
        this.qsInfo = qsInfo;
    }

    /**
     * Called when the adapter is moved from one player to another; the new player's name is shown.
     */
    public void onPlayerAttached(@Nullable Player oldPlayer, @NonNull Player newPlayer) {
        // Shows the class's simple name, so a subclass shows its own name. The old player plays no
        // part.
        qsInfo.setPlayerName(newPlayer.getClass().getSimpleName());
    }

    @Override
    public void onStateChanged(Player.PlayerState state) {
        // The enum name is lower-cased with the default locale.
        qsInfo.setPlayerState(state.name().toLowerCase());
    }

    @Override
    public void onProgress(int bufferingPercentage, int timeElapsed, float relativePosition) {
        qsInfo.setCurrentPosition(timeElapsed);
    }

    @Override
    public void onError(Player.PlayerError error, Exception exception) {
        qsInfo.setPlayerState("error");
        // The text is the error's string, followed by ': ' and the exception message when there is
        // an exception. A null exception message reads 'null'.
        qsInfo.showMessage(error + (exception != null ? ": " + exception.getMessage() : ""));
    }
}
