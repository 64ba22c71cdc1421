/*
 * Lets Gson write an android Bundle as a JSON object and read one back. Writing emits one member
 * per key and serializes each value through Gson using its runtime class. Reading first collects
 * the object's name/value pairs in order: numbers are narrowed to int, long or double, nested
 * objects become nested Bundles, and arrays become lists. toBundle then copies the pairs into a
 * Bundle with typed puts. A Bundle that ends up empty is replaced by null at every level.
 */
package com.dalrera.android.services.core.database;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BundleTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(BundleTypeAdapterFactory.class);

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null makes Gson try its other factories, so only Bundle and its subclasses use
        // this adapter.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }

        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.beginObject();
                    for (String key : value.keySet()) {
                        out.name(key);
                        Object data = value.get(key);
                        if (data == null) {
                            out.nullValue();
                        } else {
                            // Serializing by runtime class picks the adapter for the value's real
                            // type, so a nested Bundle comes back through this factory.
                            gson.toJson(data, data.getClass(), out);
                        }
                    }
                    out.endObject();
                }
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                // The top level must be a JSON object or null; any other token fails with the
                // reader's path.
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case BEGIN_OBJECT:
                        return toBundle(readObject(in));
                    default:
                        throw new IOException("expecting object: " + in.getPath());
                }
            }

            // A repeated name appears twice in the list. toBundle applies the pairs in order, so
            // the last value wins.
            private List<Pair<String, Object>> readObject(JsonReader in) throws IOException {
                List<Pair<String, Object>> data = new ArrayList<>();
                in.beginObject();
                while (in.peek() != JsonToken.END_OBJECT) {
                    switch (in.peek()) {
                        case NAME: {
                            String name = in.nextName();
                            Object value = readValue(in);
                            data.add(new Pair<>(name, value));
                            break;
                        }
                        case END_OBJECT:
                            break;
                        default:
                            throw new IOException("expecting object: " + in.getPath());
                    }
                }
                in.endObject();
                return data;
            }

            private List readList(JsonReader in) throws IOException {
                List data = new ArrayList();
                in.beginArray();
                while (in.peek() != JsonToken.END_ARRAY) {
                    Object value = readValue(in);
                    data.add(value);
                }
                in.endArray();
                return data;
            }

            private Object readNumber(JsonReader in) throws IOException {
                double value = in.nextDouble();
                // Example: 3.0 becomes Integer 3, 5000000000 becomes Long, and 2.5 (ceil 3.0,
                // difference 0.5) stays a Double.
                if (Math.ceil(value) - value == 0) {
                    long longValue = (long) value;
                    if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                        return (int) longValue;
                    } else {
                        return longValue;
                    }
                } else {
                    return value;
                }
            }

            private Object readValue(JsonReader in) throws IOException {
                switch (in.peek()) {
                    case BEGIN_ARRAY:
                        return readList(in);
                    case BEGIN_OBJECT:
                        // Nested objects are turned into nested Bundles here.
                        return toBundle(readObject(in));
                    case STRING:
                        return in.nextString();
                    case NUMBER:
                        return readNumber(in);
                    case BOOLEAN:
                        return in.nextBoolean();
                    case NULL:
                        in.nextNull();
                        return null;
                    default:
                        throw new IOException("expecting value: " + in.getPath());
                }
            }

            // Only the nested Bundles built by readValue reach the Parcelable branch. List
            // elements are stored as read and are not converted.
            private Bundle toBundle(List<Pair<String, Object>> data) {
                Bundle bundle = new Bundle();
                for (Pair<String, Object> item : data) {
                    String key = item.first;
                    Object value = item.second;

                    // Booleans and null match no branch here and are dropped.
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (int) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (long) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (double) value);
                    } else if (value instanceof Parcelable) {
                        bundle.putParcelable(key, (Parcelable) value);
                    } else if (value instanceof List) {
                        // JSON arrays reach this branch and are kept as lists.
                        bundle.putSerializable(key, new ArrayList((List) value));
                    }
                }

                // Nulls cascade: for {"a":{}} the inner object becomes null, the parent drops it,
                // and the parent, now empty, becomes null too.
                return bundle.isEmpty() ? null : bundle;
            }
        };
    }
}
