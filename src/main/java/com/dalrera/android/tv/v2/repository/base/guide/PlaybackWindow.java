/*
 * Holds a start and a duration in public final fields set once by the constructor; the end of the
 * window is start plus duration.
 */
package com.dalrera.android.tv.v2.repository.base.guide;

/**
 * Part of a programme that can be played (start and duration in ms).
 */
public class PlaybackWindow {

    public final long start;
    public final long duration;

    public PlaybackWindow(long start, long duration) {
        this.start = start;
        this.duration = duration;
    }
}
