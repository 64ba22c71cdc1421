/*
 * Pairs a programme id with its recording status, which starts as NONE.
 */
package com.dalrera.android.tv.v2.model.recording;

/**
 * Recording state of a programme.
 */
public class RecordingInfo {

    public enum Status {
        NONE, SCHEDULED, RECORDING, RECORDED, FAILED
    }

    public String programId;
    public Status status = Status.NONE;
}
