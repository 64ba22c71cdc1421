/*
 * Holds a package-private enabled flag, and toString always returns an empty string.
 */
package com.dalrera.android.tv.v2.model.download;

public class DownloadFlag {

    boolean enabled;

    public DownloadFlag() {
    }

    @Override
    public String toString() {
        return "";
    }
}
