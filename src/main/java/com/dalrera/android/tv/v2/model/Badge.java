package com.dalrera.android.tv.v2.model;

import android.support.annotation.Nullable;

/**
 * Definition of a badge
 */
public class Badge {

    private String label;
    private boolean enabled;

    /**
     * Is the badge visible or not
     * @return true if visible, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the text label to show for the badge
     * @return the label
     */
    @Nullable
    public String getLabel() {
        return label;
    }

    /**
     * Mutates and returns one Badge instance; enabled defaults to false until withEnabled is
     * called.
     */
    public static class BadgeBuilder implements Builder<Badge> {

        private Badge badge;

        protected BadgeBuilder() {
            this.badge = new Badge();
        }

        public BadgeBuilder(Badge badge) {
            this.badge = badge;
        }

        public BadgeBuilder withEnabled(boolean enabled) {
            this.badge.enabled = enabled;
            return this;
        }

        public BadgeBuilder withLabel(String label) {
            this.badge.label = label;
            return this;
        }

        /**
         * Always true, so any badge, even one with no label, passes the initialization check.
         */
        @Override
        public boolean isInitialized() {
            return true;
        }

        @Override
        public Badge build() {
            return this.badge;
        }
    }

    public static BadgeBuilder builder() {
        return new BadgeBuilder();
    }

    public static BadgeBuilder toBuilder(Badge badge) {
        return new BadgeBuilder(badge);
    }

    @Override
    public String toString() {
        // Always empty, so the label is not exposed through toString.
        return "";
    }
}
