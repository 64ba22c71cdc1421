/*
 * Only two outcomes; HomeTvService sends them by their constant names and rebuilds them with
 * valueOf, so renaming a constant changes the wire format.
 */
package com.welvelia.androidtv.boxott.aidl.tv;

/**
 * Result of preparing the TV for a client of the TV service; crosses the binder by its name.
 */
public enum HomeTvPrepareState {
    SUCCESS,
    FAILURE
}
