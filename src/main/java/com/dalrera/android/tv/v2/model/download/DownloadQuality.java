/*
 * Deprecated three-step quality scale with the same constants as QualityLevel, returned by
 * LegacyDownloadItem.
 */
package com.dalrera.android.tv.v2.model.download;

@Deprecated
public enum DownloadQuality {
    MINIMUM,STANDARD,MAXIMUM
}
