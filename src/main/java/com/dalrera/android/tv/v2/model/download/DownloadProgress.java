/*
 * Reports a running download as a percent, byte counts and a status; getProgress returns the
 * percent field.
 */
package com.dalrera.android.tv.v2.model.download;

/**
 * Progress of a running download.
 */
public class DownloadProgress {

    public int percent;
    public long downloadedBytes;
    public long totalBytes;
    public DownloadStatus status;

    public DownloadStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return percent;
    }
}
