/*
 * Holds a playback position, a duration and a stream type. Values given in any TimeUnit are stored
 * as milliseconds and converted again on read, so precision finer than a millisecond is lost.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Stores position and duration in milliseconds.
 */
public class PlaybackPosition {

    public enum StreamType {
        UNKNOWN,
        LINEAR,
        NON_LINEAR
    }

    /**
     * Both values are -1 ms. Read in coarser units they truncate toward zero, so
     * getPosition(SECONDS) returns 0, not -1.
     */
    public static PlaybackPosition UNKNOWN_POSITION = new PlaybackPosition(-1, -1, TimeUnit.MILLISECONDS, StreamType.UNKNOWN);

    private long position;
    private long duration;
    private StreamType type;

    public PlaybackPosition(long position, long duration, @NonNull TimeUnit timeUnit, @NonNull StreamType type) {
        // Position is normalised to milliseconds, like duration.
        this.position = TimeUnit.MILLISECONDS.convert(position, timeUnit);
        this.duration = TimeUnit.MILLISECONDS.convert(duration, timeUnit) ;
        this.type = type;
    }

    public long getDuration(@NonNull TimeUnit timeUnit){
        // Conversion truncates, so a duration of 90,500 ms read in SECONDS gives 90.
        return timeUnit.convert(duration, TimeUnit.MILLISECONDS);
    }

    public long getPosition(@NonNull TimeUnit timeUnit){
        return timeUnit.convert(position, TimeUnit.MILLISECONDS);
    }

    public StreamType getType() {
        return type;
    }

    @Override
    public String toString(){
        return "";
    }
}
