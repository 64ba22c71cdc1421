package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Response2;

import java.util.List;

/**
 * Recordings are exposed both as a blocking check (isRecorded) and as observable lists, so
 * setRecorded changes should show up in getRecords observers.
 */
public interface RecordingProvider
{
    void disconnect();

    void reset();

    void setSyncEnabled(boolean enabled);

    /**
     * Removes all recordings
     */
    void clearRecords();

    /**
     * Start or stop recording a program
     *
     * @param item     The program to record
     * @param recorded true if we want to record the program, false otherwise
     */
    void setRecorded(Identifiable item, boolean recorded);

    /**
     * Returns if the program is currently being recorded
     *
     * @param identifiable The program
     * @return true is being recorded, false otherwise
     */
    boolean isRecorded(Identifiable identifiable);

    /**
     * Returns the variable list containing the recordings
     *
     * @return The variable list containing the recordings
     */
    LiveData<List<Identifiable>> getRecords();

    /**
     * Returns the recording progress
     *
     * @return Recording progress
     */
    LiveData<Response2<Integer>> getRecordingProgress();
}
