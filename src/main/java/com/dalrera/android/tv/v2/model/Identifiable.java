package com.dalrera.android.tv.v2.model;

/**
 * Static api that could be implemented by any object that need to be addressed by an id
 */
public interface Identifiable {

    /**
     *
     * @return a {@link String} that represent the asset id.
     */
    String getId();

    /**
     *
     * @param o The object to check for equality
     * @return true/false based on object equality
     */
    @Override
    boolean equals(Object o);
}
