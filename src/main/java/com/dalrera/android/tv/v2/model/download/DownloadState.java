/*
 * Six states a DownloadItem reports through getState, from PREPARING to ERROR.
 */
package com.dalrera.android.tv.v2.model.download;

public enum DownloadState {
    PREPARING, IDLE, DOWNLOADING, DOWNLOADED, STOPPED, ERROR
}
