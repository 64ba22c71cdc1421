package com.dalrera.android.tv.v2.model.report;

/**
 * Interface that support a name
 */
public interface Named {
    /**
     * Name exposed by implementing types.
     */
    String getName();
}
