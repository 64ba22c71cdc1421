/*
 * Static Room type converters in inverse pairs, each passing null straight through; Room picks one
 * by its parameter and return types once the class is registered as a converter.
 */
package com.dalrera.android.tv.v2.persistence.converter;

import android.arch.persistence.room.TypeConverter;
import com.dalrera.android.tv.v2.model.download.DownloadQuality;
import java.util.Date;

/**
 * Room converters of formats: download quality (by name) and dates (ms).
 */
public class FormatConverters {

    @TypeConverter
    public static String fromQuality(DownloadQuality quality) {
        return quality == null ? null : quality.name();
    }

    @TypeConverter
    public static DownloadQuality toQuality(String value) {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant, for
        // example after a constant is renamed.
        return value == null ? null : DownloadQuality.valueOf(value);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }
}
