/*
 * Builder contract: isInitialized reports readiness, and build returns the result.
 */
package com.dalrera.android.tv.v2.model;

public interface Builder<E> {
    boolean isInitialized();
    E build();
}
