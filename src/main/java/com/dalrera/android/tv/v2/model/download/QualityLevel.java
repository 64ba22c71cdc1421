/*
 * Three quality steps, MINIMUM to MAXIMUM, returned by DownloadItem.getQuality.
 */
package com.dalrera.android.tv.v2.model.download;

public enum QualityLevel {
    MINIMUM,STANDARD,MAXIMUM
}
