/*
 * Room type converters that store a DownloadStatus by its constant name and read it back with
 * valueOf; null maps to null.
 */
package com.welvelia.android.sfrplay.exoplayer_v1.persistence.converter;

import android.arch.persistence.room.TypeConverter;
import com.dalrera.android.tv.v2.model.download.DownloadStatus;

/**
 * Room converters of the download status (stored by name).
 */
public class DownloadStatusConverters {

    @TypeConverter
    public static String fromStatus(DownloadStatus status) {
        return status == null ? null : status.name();
    }

    @TypeConverter
    public static DownloadStatus toStatus(String value) {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant.
        return value == null ? null : DownloadStatus.valueOf(value);
    }
}
