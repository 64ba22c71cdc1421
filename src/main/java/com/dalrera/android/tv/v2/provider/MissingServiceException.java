package com.dalrera.android.tv.v2.provider;

/**
 * An exception thrown when a required service is not found.
 */
public class MissingServiceException extends RuntimeException {

    public MissingServiceException(Class clazz) {
        // The message is the fully qualified class name followed by "not found".
        super(clazz.getName() + " not found");
    }
}
