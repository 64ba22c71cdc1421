/*
 * Room type converters that store a list of Image as a JSON string with Gson and read it back;
 * null maps to null in both directions.
 */
package com.welvelia.android.sfrplay.exoplayer_v1.persistence.converter;

import android.arch.persistence.room.TypeConverter;
import com.dalrera.android.tv.v2.model.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Room converters of the content copy kept with a download (image lists as JSON).
 */
public class DownloadItemConverters {

    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic List<Image> type, which List.class alone would lose, so Gson
     * builds Image elements instead of generic maps.
     */
    private static final Type IMAGE_LIST = new TypeToken<List<Image>>() {
    }.getType();

    @TypeConverter
    public static String fromImages(List<Image> images) {
        return images == null ? null : GSON.toJson(images, IMAGE_LIST);
    }

    @TypeConverter
    public static List<Image> toImages(String value) {
        return value == null ? null : GSON.<List<Image>>fromJson(value, IMAGE_LIST);
    }
}
