/*
 * Playback controls: query and toggle playing, and check readiness either once or through a
 * LiveData marked Retryable.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;

import app.tv.connection.annotation.Retryable;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface PlaybackProvider extends Provider {

    boolean isPlaying();

    void togglePlayback();

    boolean isReady();

    @Retryable
    LiveData<Boolean> observeReady();
}
