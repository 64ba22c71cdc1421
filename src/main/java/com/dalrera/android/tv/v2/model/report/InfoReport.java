/*
 * Carries an informational event: a tag, a message and a Bundle of extras, stamped with the
 * builder's creation time. The Builder fills one report and build() returns that same instance;
 * putExtra writes into the report's Bundle, creating it on first use.
 */
package com.dalrera.android.tv.v2.model.report;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Information report
 *
 */
public class InfoReport implements Reportable {

    /*
     * Builder
     */

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<InfoReport>{

        private InfoReport report;

        protected Builder() {
            // The timestamp is fixed when the builder is created, not at build().
            report = new InfoReport(System.currentTimeMillis());
        }

        @Override
        public boolean isInitialized() {
            return true;
        }

        @Override
        public InfoReport build() {
            return report;
        }

        public Builder setTag(String tag) {
            report.tag = tag;
            return this;
        }
        public Builder setMessage(String message) {
            report.message = message;
            return this;
        }

        /**
         * Replaces the whole Bundle, so extras added earlier with putExtra are dropped, and later
         * putExtra calls write into the Bundle passed here.
         */
        public Builder setExtras(Bundle extras) {
            report.extras = extras;
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // A null value removes the key rather than storing null; the Bundle is created lazily
            // on the first non-null value.
            if (value != null) {
                if (report.extras == null) report.extras = new Bundle();
                report.extras.putString(key, value);
            } else {
                if (report.extras != null) report.extras.remove(key);
            }
            return this;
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
     * Current tag, Optional.
     */
    private String tag;

    /**
     * Message, Optional
     */
    private String message;

    /**
     * Extra parameter, Optional
     */
    private Bundle extras;

    private InfoReport(long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public Bundle getExtras() {
        // Returns the report's own Bundle, not a copy; null if no extra was ever set.
        return extras;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getTag() {
        return tag;
    }



    @Override
    public String toString() {
        return super.toString();
    }
}
