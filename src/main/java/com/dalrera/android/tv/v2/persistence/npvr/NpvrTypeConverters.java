package com.dalrera.android.tv.v2.persistence.npvr;

import android.arch.persistence.room.TypeConverter;

import com.dalrera.android.tv.v2.model.u.ChannelInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class NpvrTypeConverters {

    /**
     * Converts a json string into a {@link ChannelInfo} type
     * @param jsonString A json serialized version of a {@link ChannelInfo}
     * @return null if the string is null, otherwise the deserialized {@link ChannelInfo}
     */
    @TypeConverter
    public static ChannelInfo fromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures ChannelInfo as the target type.
        Type type = new TypeToken<ChannelInfo>() {
        }.getType();
        // Invalid JSON makes Gson throw JsonSyntaxException instead of returning null.
        return gson.fromJson(jsonString, type);
    }

    /**
     * Converts a {@link ChannelInfo} into a json serialized version
     * @param someObjects an instance of {@link ChannelInfo}
     * @return null if the instance is null, otherwise its json serialized version
     */
    @TypeConverter
    public static String toJson(ChannelInfo someObjects) {
        if (someObjects == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ChannelInfo>() {
        }.getType();
        // Null fields are left out of the output by Gson's default settings.
        return gson.toJson(someObjects, type);
    }
}
