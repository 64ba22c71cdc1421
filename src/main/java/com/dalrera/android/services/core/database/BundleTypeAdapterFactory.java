package com.dalrera.android.services.core.database;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import c.d.c.Gson;
import c.d.c.TypeAdapter;
import c.d.c.TypeAdapterFactory;
import c.d.c.a0.TypeToken;
import c.d.c.b0.JsonReader;
import c.d.c.b0.JsonToken;
import c.d.c.b0.JsonWriter;

import h.b.c_2;
import h.b.d_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapter that writes a Bundle as a JSON object and reads one back, mapping numbers to int,
 * long or double.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * logger
     */
    private static final c_2 LOG = d_2.a(BundleTypeAdapterFactory.class);

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so other adapters are
        // tried.
        if (!Bundle.class.isAssignableFrom(type.a())) {
            return null;
        }

        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle value) throws IOException {
                if (value == null) {
                    out.h();
                } else {
                    out.b();
                    for (String key : value.keySet()) {
                        out.b(key);
                        Object data = value.get(key);
                        if (data == null) {
                            out.h();
                        } else {
                            // Each value is written with the adapter for its runtime class, not
                            // the declared type.
                            gson.toJson(data, data.getClass(), out);
                        }
                    }
                    out.d();
                }
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                switch (in.p()) {
                    case NULL:
                        in.n();
                        return null;
                    case BEGIN_OBJECT:
                        return toBundle(readObject(in));
                    default:
                        throw new IOException("expecting object: " + in.getPath());
                }
            }

            private List<Pair<String, Object>> readObject(JsonReader in) throws IOException {
                List<Pair<String, Object>> data = new ArrayList<>();
                in.b();
                // Loops on peek so an empty object yields an empty list.
                while (in.p() != JsonToken.END_OBJECT) {
                    switch (in.p()) {
                        case NAME: {
                            String name = in.m();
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
                in.e();
                return data;
            }

            private List readList(JsonReader in) throws IOException {
                List data = new ArrayList();
                in.a();
                while (in.p() != JsonToken.END_ARRAY) {
                    Object value = readValue(in);
                    data.add(value);
                }
                in.d();
                return data;
            }

            private Object readNumber(JsonReader in) throws IOException {
                double value = in.j();
                // Whole numbers become int when they fit and long otherwise: 3.0 gives 3, 5e9
                // gives a long, 2.5 stays double.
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
                switch (in.p()) {
                    case BEGIN_ARRAY:
                        return readList(in);
                    case BEGIN_OBJECT:
                        // Nested objects come back as lists of pairs, which toBundle turns into
                        // nested Bundles.
                        return readObject(in);
                    case STRING:
                        return in.o();
                    case NUMBER:
                        return readNumber(in);
                    case BOOLEAN:
                        return in.i();
                    case NULL:
                        in.n();
                        return null;
                    default:
                        throw new IOException("expecting value: " + in.getPath());
                }
            }

            private Bundle toBundle(List<Pair<String, Object>> data) {
                Bundle bundle = new Bundle();
                for (Pair<String, Object> item : data) {
                    String key = item.first;
                    Object value = item.second;

                    // Booleans, null and JSON arrays match no branch here and are dropped.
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
                        // A JSON array also reaches this branch, and its elements would then be
                        // cast to pairs.
                        bundle.putParcelable(key, toBundle((List<Pair<String, Object>>) value));
                    }
                }

                // An empty result becomes null, so an empty object, or one holding only dropped
                // values, reads back as null and nested empty objects are left out.
                return bundle.isEmpty() ? null : bundle;
            }
        };
    }
}
