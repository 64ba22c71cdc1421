/*
 * Maps Date to epoch-millisecond Long and back for Room storage, passing null through unchanged in
 * both directions.
 */
package com.dalrera.android.tv.account.v2.token.db.converters;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
