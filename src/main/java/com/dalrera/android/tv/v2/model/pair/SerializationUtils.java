/*
 * Turns a Serializable value into single-line Base64 text and back, using standard Java object
 * streams.
 */
package com.dalrera.android.tv.v2.model.pair;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from a Base64 string; null stays null both ways.
 */
public class SerializationUtils {

    public static String serialize(Serializable value) throws IOException {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(value);
        } finally {
            // Closing flushes the object stream's buffered data into bytes; reading the array
            // before this could miss the tail.
            out.close();
        }
        // NO_WRAP keeps the text on one line and matches the flag that deserialize decodes with.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A value that is not Base64 throws IllegalArgumentException.
     */
    public static Object deserialize(String value) throws IOException, ClassNotFoundException {
        if (value == null) {
            return null;
        }
        // The class of the stored object must be loadable here, or readObject throws
        // ClassNotFoundException; callers cast the result themselves.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
