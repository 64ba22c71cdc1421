/*
 * An immutable pair of times plus a WindowType; both times are stored in milliseconds and
 * converted back to whatever unit the caller asks for.
 */
package com.dalrera.android.tv.v2.player;

import java.util.concurrent.TimeUnit;

/**
 * Played part of a stream: from its start time to the current (end) time. For a LINEAR (live)
 * window both are wall-clock times; otherwise the start is 0 and the end is the position.
 */
public class PlaybackWindow {

    public enum WindowType {
        LINEAR,
        VOD
    }

    private final long startTimeMs;
    private final long endTimeMs;
    private final WindowType type;

    public PlaybackWindow(long startTime, long endTime, TimeUnit unit, WindowType type) {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
        this.startTimeMs = unit.toMillis(startTime);
        this.endTimeMs = unit.toMillis(endTime);
        this.type = type;
    }

    public long getStartTime(TimeUnit unit) {
        // TimeUnit.convert truncates toward zero, so a start of 1500 ms read in SECONDS gives 1.
        return unit.convert(startTimeMs, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeMs, TimeUnit.MILLISECONDS);
    }

    public WindowType getType() {
        return type;
    }
}
