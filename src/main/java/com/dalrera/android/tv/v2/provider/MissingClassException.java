package com.dalrera.android.tv.v2.provider;

/**
 * An exception thrown when a required class is not found.
 */
@SuppressWarnings("WeakerAccess")
public class MissingClassException extends RuntimeException {

    public MissingClassException(Class clazz) {
        // The message is the fully qualified class name followed by "not found".
        super(clazz.getName() + " not found");
    }
}
