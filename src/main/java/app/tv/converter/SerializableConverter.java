/*
 * Room converters that store any Serializable value as a string through SerializationUtils and
 * restore it on read. Failures in either direction are caught and yield null instead of an
 * exception, so an unreadable column reads back as null.
 */
package app.tv.converter;

import android.arch.persistence.room.TypeConverter;

import com.dalrera.android.tv.v2.model.pair.SerializationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Serializable;

public class SerializableConverter {

    private final static Logger LOGGER = LoggerFactory.getLogger(SerializableConverter.class);

    @TypeConverter
    public static Serializable deserialize(String value) {
        Serializable o = null;
        try {
            // A decoded object that is not Serializable raises ClassCastException, which is caught
            // along with the decoding errors.
            o = (Serializable) SerializationUtils.deserialize(value);
        } catch (IOException | IllegalArgumentException | ClassNotFoundException | ClassCastException e) {
        }
        return o;
    }

    @TypeConverter
    public static String serialize(Serializable body) {
        String value = null;
        try {
            value = SerializationUtils.serialize(body);
        } catch (IOException e) {
        }
        return value;
    }
}
