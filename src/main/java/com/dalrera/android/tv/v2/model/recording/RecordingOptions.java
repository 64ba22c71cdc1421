/*
 * Holds the whole-series choice and the margins before and after, in milliseconds.
 */
package com.dalrera.android.tv.v2.model.recording;

/**
 * Options of a recording request.
 */
public class RecordingOptions {

    public boolean wholeSeries;
    public long marginBeforeMs;
    public long marginAfterMs;
}
