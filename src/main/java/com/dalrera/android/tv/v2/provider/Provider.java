package com.dalrera.android.tv.v2.provider;

/**
 * Generic interface that should be extended by all Provider.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface Provider {}
