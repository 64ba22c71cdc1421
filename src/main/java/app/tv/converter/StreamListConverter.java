/*
 * Room converters that store a list of Stream entities as a Gson JSON string and parse it back. A
 * TypeToken makes the parsed elements Stream objects.
 */
package app.tv.converter;

import android.arch.persistence.room.TypeConverter;

import com.dalrera.android.tv.v2.persistence.tv.entity.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StreamListConverter {

    @TypeConverter
    public static List<Stream> streamListFromJson(String value) {
        Type type = new TypeToken<List<Stream>>(){}.getType();
        // A null column value makes Gson return null, so a missing list reads back as null rather
        // than empty.
        return new Gson().fromJson(value, type);
    }

    @TypeConverter
    public static String streamListToJson(List<Stream> list) {
        Type type = new TypeToken<List<Stream>>(){}.getType();
        return new Gson().toJson(list, type);
    }
}
