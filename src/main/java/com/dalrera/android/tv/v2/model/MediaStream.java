/*
 * Holds only the nested StopReason enum, which has one value, OTHER.
 */
package com.dalrera.android.tv.v2.model;

/**
 * A stream played by the phone player.
 */
public class MediaStream {

    /**
     * Why playback of a stream was stopped.
     */
    public enum StopReason {
        OTHER
    }
}
