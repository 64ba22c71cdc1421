/*
 * Declares the download and recording service. Settings can be read or written as a whole or one
 * field at a time, and counts and status come as LiveData. Recording lookups and scheduling
 * declare DownloadException, status lookups declare NotFoundException, and removal works per
 * channel, program or content. The nested classes are plain mutable records with public fields
 * that these methods pass in and out.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.Offer;
import com.dalrera.android.tv.v2.model.content.ChannelContent;
import com.dalrera.android.tv.v2.model.content.ProgramContent;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.model.recording.RecordingInfo;
import com.dalrera.android.tv.v2.model.recording.RecordingOptions;
import java.util.List;

/**
 * Downloads and recordings of the phone version: settings, state and the stored items.
 */
public interface DownloadService {

    enum DownloadQuality {
        MINIMUM, STANDARD, MAXIMUM
    }

    enum DownloadLimit {
        NONE, ONE_GB, FIVE_GB, TEN_GB
    }

    enum DownloadState {
        NONE, PREPARING, DOWNLOADING, STOPPED, DOWNLOADED, ERROR
    }

    /**
     * The bundle that getDownloadSettings and setDownloadSettings read and write; quality and
     * limit stay null until set, and wifiOnly defaults to false.
     */
    class DownloadSettings {
        public boolean wifiOnly;
        public DownloadQuality quality;
        public DownloadLimit limit;
    }

    class DownloadStatus {
        /**
         * Starts at NONE rather than null, so getState returns null only if a caller sets the
         * field to null.
         */
        public DownloadState state = DownloadState.NONE;
        /**
         * progress and count default to 0, and item stays null until assigned.
         */
        public int progress;
        public int count;
        public DownloadItem item;

        public DownloadState getState() {
            return state;
        }

        public int getProgress() {
            return progress;
        }

        /** The item the status is about. */
        public DownloadItem getDownloadItem() {
            return item;
        }
    }

    class DownloadItem {
        public Content content;
        public DownloadQuality quality;
        public DownloadState state;
        public int progress;

        public Content getContent() {
            return content;
        }
    }

    /** Whether a downloaded content can be played now (licence still valid). */
    class Playability {
        public boolean playable;

        public boolean isPlayable() {
            return playable;
        }
    }

    class DownloadException extends Exception {
    }

    class NotFoundException extends Exception {
    }

    boolean isEnabled();

    DownloadSettings getDownloadSettings();

    void setDownloadSettings(DownloadSettings settings);

    boolean isWifiOnly();

    void setWifiOnly(boolean wifiOnly);

    DownloadQuality getDownloadQuality();

    void applyDownloadLimit(DownloadQuality quality, DownloadLimit limit);

    LiveData<Integer> getDownloadCount();

    LiveData<Integer> getKidsDownloadCount();

    LiveData<DownloadStatus> getDownloadStatus();

    /**
     * The recording calls declare DownloadException, so callers must catch a failure to set up or
     * look up a recording.
     */
    LiveData<RecordingInfo> getRecordingInfo(Content content, RecordingOptions options) throws DownloadException;

    void scheduleRecording(Content channel, ProgramContent program, DownloadItem item) throws DownloadException;

    LiveData<RecordingInfo> getEpisodeRecordingInfo(Content channel, ProgramContent program, Content episode, RecordingOptions options) throws DownloadException;

    LiveData<RecordingInfo> getRecordingStatus(Content program) throws DownloadException;

    LiveData<List<DownloadItem>> getDownloadItems(Content content);

    /**
     * Returns the model-package DownloadState, a different type from this interface's nested
     * DownloadState enum; this is why the name is fully qualified.
     */
    com.dalrera.android.tv.v2.model.download.DownloadState getOfferStatus(Content content);

    /**
     * Declares NotFoundException, so callers must handle the case where the status cannot be
     * found.
     */
    DownloadStatus getDownloadStatus(Content content) throws NotFoundException;

    /**
     * Takes a download id as well as the content, and declares the same NotFoundException.
     */
    DownloadStatus findDownloadStatus(Content content, String downloadId) throws NotFoundException;

    LiveData<DownloadStatus> observeDownloadStatus(Content content);

    void refresh();

    void clear();

    void removeChannel(ChannelContent channel);

    void removeProgram(ProgramContent program);

    void remove(Content content);

    LiveData<DownloadStatus> getPlaybackStatus(Content program);

    LiveData<List<Download>> searchRecordings(String programId);

    Offer getOffer(Content content);

    LiveData<Download> getDownload(Content content);

    LiveData<Playability> getPlayability(Content content);
}
