package com.dalrera.android.tv.v2.provider;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Program;

/**
 * Manages local and remote recordings
 */
public interface RecordingProvider extends Provider {

    /**
     * Local and remote are the two places a recording can be stored.
     */
    enum RecordingLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Delete record by id
     */
    void deleteRecord(String recordId);

    /**
     * Get record ids
     */
    String[] getLocalRecordIds();

    /**
     * Get remote record ids
     */
    String[] getRemoteRecordIds();

    /**
     * Record this program
     */
    void record(Program program, Playback playback);

    /**
     * Record this program
     */
    void record(Program program);

    /**
     * Is local recording supported
     */
    boolean isLocalRecordingSupported();

    /**
     * Is remote recording supported
     */
    boolean isRemoteRecordingSupported();

    /**
     * Is recording enabled
     */
    boolean isRecordingEnabled();

    /**
     * Define which recording id to use
     */
    void setRecordingId(String recordingId);
}
