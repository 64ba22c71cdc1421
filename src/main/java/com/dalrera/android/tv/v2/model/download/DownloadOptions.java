/*
 * Holds the wanted quality and whether mobile network use is allowed.
 */
package com.dalrera.android.tv.v2.model.download;

/**
 * Options of a download request.
 */
public class DownloadOptions {

    public DownloadQuality quality;
    public boolean withMobileNetwork;
}
