/*
 * Stand-in for com.firebase.jobdispatcher.Trigger (firebase-jobdispatcher is not served): only
 * the execution window, in seconds.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStartSeconds;
    final int windowEndSeconds;

    private Trigger(int windowStartSeconds, int windowEndSeconds) {
        this.windowStartSeconds = windowStartSeconds;
        this.windowEndSeconds = windowEndSeconds;
    }

    public static Trigger executionWindow(int windowStartSeconds, int windowEndSeconds) {
        if (windowStartSeconds < 0 || windowEndSeconds < windowStartSeconds) {
            throw new IllegalArgumentException("Bad execution window " + windowStartSeconds + ".." + windowEndSeconds);
        }
        return new Trigger(windowStartSeconds, windowEndSeconds);
    }
}
