/*
 * Room converters storing Boolean as int: 1 reads back true, any other value false.
 */
package app.tv.converter;

import android.arch.persistence.room.TypeConverter;

public class BooleanConverter {
    @TypeConverter
    public static Boolean toBoolean(int value) {
        return value == 1;
    }

    @TypeConverter
    public static int toInt(Boolean value) {
        return value ? 1 : 0;
    }
}
