/*
 * Holds whether a rights check granted access; it is built through builder(), and granted stays
 * false unless the builder sets it to true.
 */
package com.dalrera.android.tv.v2.model;

/**
 * Answer of a rights check.
 */
public class RightsState {

    private boolean granted;

    public boolean isGranted() {
        return granted;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RightsState state = new RightsState();

        public Builder granted(boolean granted) {
            state.granted = granted;
            return this;
        }

        public RightsState build() {
            return state;
        }
    }
}
