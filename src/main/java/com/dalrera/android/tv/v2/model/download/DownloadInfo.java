/*
 * Pairs a download status with its percent progress; both fields are public and can be changed
 * after construction.
 */
package com.dalrera.android.tv.v2.model.download;

/**
 * Download state of one content.
 */
public class DownloadInfo {

    public DownloadStatus status;
    public int progressInPercent;

    public DownloadInfo(DownloadStatus status, int progressInPercent) {
        this.status = status;
        this.progressInPercent = progressInPercent;
    }
}
