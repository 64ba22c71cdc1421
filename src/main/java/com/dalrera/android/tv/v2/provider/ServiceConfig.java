package com.dalrera.android.tv.v2.provider;

/**
 * Marker for a configuration object the application hands out through getManager(Class).
 */
public interface ServiceConfig {
}
