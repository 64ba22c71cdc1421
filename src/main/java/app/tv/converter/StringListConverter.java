/*
 * Room converters that store a list of strings as a JSON array string through Gson and parse it
 * back into a List of String.
 */
package app.tv.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StringListConverter {

    @TypeConverter
    public static List<String> stringListFromJson(String value) {
        Type type = new TypeToken<List<String>>(){}.getType();
        return new Gson().fromJson(value, type);
    }

    @TypeConverter
    public static String stringListToJson(List<String> list) {
        Gson gson = new Gson();
        // Written without a TypeToken, because plain strings need no element type to be
        // serialized.
        return gson.toJson(list);
    }
}
