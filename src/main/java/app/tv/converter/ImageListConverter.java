/*
 * Room converters that store a list of StoreImage entities as one JSON string column through Gson
 * and rebuild the list on read. Null maps to null in both directions. Unlike the sibling
 * converters, these are instance methods.
 */
package app.tv.converter;

import android.arch.persistence.room.TypeConverter;

import com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ImageListConverter {

    @TypeConverter
    public String imageListToJson(List<StoreImage> someObjects) {
        if (someObjects == null) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the full generic type, so Gson rebuilds the
        // elements as StoreImage objects rather than generic maps.
        Type type = new TypeToken<List<StoreImage>>() {
        }.getType();
        String json = gson.toJson(someObjects, type);
        return json;
    }

    @TypeConverter
    public List<StoreImage> jsonToImageList(String someObjectListString) {
        if (someObjectListString == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<StoreImage>>() {
        }.getType();
        List<StoreImage> productCategoriesList = gson.fromJson(someObjectListString, type);
        return productCategoriesList;
    }
}
