/*
 * Deprecated copy of the six DownloadState constants, returned by LegacyDownloadItem.getState.
 */
package com.dalrera.android.tv.v2.model.download;

@Deprecated
public enum DownloadStatus {
    PREPARING,IDLE,DOWNLOADING,DOWNLOADED,STOPPED,ERROR
}
