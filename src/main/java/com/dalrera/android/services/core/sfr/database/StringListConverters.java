/*
 * Room type converters that store a List<String> as a JSON text column and read it back, using
 * Gson with the same list TypeToken in both directions, so ["en","fr"] round-trips through the
 * text ["en","fr"].
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StringListConverters {

    @TypeConverter
    public static List<String> jsonToStringList(String value) {
        Type listType = new TypeToken<List<String>>() {}.getType();
        // A new Gson is built on each call, and null input returns null.
        return new GsonBuilder().create().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringListToJson(List<String> list) {
        Type listType = new TypeToken<List<String>>() {}.getType();
        return new GsonBuilder().create().toJson(list, listType);
    }
}
