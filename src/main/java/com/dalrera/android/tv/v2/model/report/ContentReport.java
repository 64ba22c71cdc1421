/*
 * Carries a content report (type, profile, id, screen, context and category) stamped with the time
 * its builder was created. Callers get a Builder from builder(), chain setters that write straight
 * into the one report the builder holds, then call build(), which returns that same object. Any
 * field besides the timestamp may stay null, so consumers read them through nullable getters.
 */
package com.dalrera.android.tv.v2.model.report;

import android.support.annotation.Nullable;

/**
 * Content report
 */

public class ContentReport implements Reportable {

    /*
     * Builder
     */

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<ContentReport> {

        /**
         * The single report this builder fills; build() returns it as is, so setter calls made
         * after build() still change the report already handed out.
         */
        private ContentReport report;

        protected Builder() {
            // The timestamp is taken when the builder is created, not when build() is called, so a
            // builder kept for a while reports the earlier time.
            report = new ContentReport(System.currentTimeMillis());
        }

        public Builder setContentType(String contentType) {
            report.contentType = contentType;
            return this;
        }

        public Builder setProfile(String profile) {
            report.profile = profile;
            return this;
        }

        public Builder setContentId(String contentId) {
            report.contentId = contentId;
            return this;
        }

        /**
         * Screen (page) the report is sent from.
         */
        public Builder setScreen(String screen) {
            report.screen = screen;
            return this;
        }

        /**
         * screen(...) and page(...) both write the same field as setScreen, so whichever of the
         * three is called last wins.
         */
        public Builder screen(String screen) {
            return setScreen(screen);
        }

        public Builder page(String page) {
            return setScreen(page);
        }

        public Builder context(String context) {
            report.context = context;
            return this;
        }

        public Builder category(String category) {
            report.category = category;
            return this;
        }


        @Override
        public boolean isInitialized() {
            // No field is required, so a report with every field null still counts as complete.
            return true;
        }

        @Override
        public ContentReport build() {
            return report;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /*
     * Fields
     */

    /**
     * Timestamp of when this object was created
     */
    private long timestamp;

    /**
     * The content type
     */
    private String contentType;

    /**
     * The content profile
     */
    private String profile;

    /**
     * The content id
     */
    private String contentId;

    private String screen;

    private String context;

    private String category;

    private ContentReport(long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    @Nullable
    public String getProfile() {
        return profile;
    }

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getScreen() {
        return screen;
    }

    @Nullable
    public String getContext() {
        return context;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        // Gives Object's default form (class name and hash), not the field values.
        return super.toString();
    }

}
