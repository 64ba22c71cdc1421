/*
 * Profile with package-private name and enabled fields; EMPTY and UNKNOWN are separate shared
 * instances, compared by identity because equals is not overridden.
 */
package com.dalrera.android.tv.v2.model.download;

public class DownloadProfile {

    public static DownloadProfile EMPTY = new DownloadProfile();

    public static DownloadProfile UNKNOWN = new DownloadProfile();

    String name;

    boolean enabled;

    @Override
    public String toString() {
        return "";
    }
}
