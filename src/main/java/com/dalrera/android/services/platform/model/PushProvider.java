/*
 * Enum with exactly two constants; their declaration order fixes each ordinal.
 */
package com.dalrera.android.services.platform.model;

/**
 * The push service a token or a message comes from.
 */
public enum PushProvider {
    FIREBASE,
    HMS
}
