/*
 * Describes an error event: tag, message, details, numeric code, optional throwable, optional
 * TvError, a priority level, a Bundle of extras and a string map of attributes, stamped with the
 * builder's creation time. The Builder writes into one report and build() returns that same
 * instance. toBundle() merges the extras, the attributes and information drawn from the cause and
 * the TvError into one Bundle, or returns null when none of them is present. getCause() falls back
 * to the TvError's cause when no throwable was set directly.
 */
package com.dalrera.android.tv.v2.model.report;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.TvError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Error report
 *
 */
public class ErrorReport implements Reportable {

    /*
     * Builder
     */

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<ErrorReport> {

        /**
         * The report being filled; build() returns this very object, so later setter calls still
         * affect it.
         */
        private ErrorReport report;

        protected Builder() {
            report = new ErrorReport(System.currentTimeMillis());
        }

        public Builder setExtras(Bundle extras) {
            report.extras = extras;
            return this;
        }

        public Builder setMessage(String message) {
            report.message = message;
            return this;
        }

        public Builder setTag(String tag) {
            report.tag = tag;
            return this;
        }

        public Builder setDetails(String details) {
            report.details = details;
            return this;
        }

        @NonNull
        public Builder withNoNetwork() {
            // Writes the details field, so it replaces any earlier setDetails text and is itself
            // replaced by a later one.
            return setDetails("No Network");
        }

        @Override
        public boolean isInitialized() {
            return true;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // A null value removes the key instead of storing null, so putExtra(k, null) clears an
            // earlier putExtra(k, "x"); the map is only created on the first non-null value.
            if (value != null) {
                if (report.attributes == null) report.attributes = new HashMap<>();
                report.attributes.put(key, value);
            } else {
                if (report.attributes != null) report.attributes.remove(key);
            }
            return this;
        }

        public Builder setCause(Throwable throwable) {
            report.cause = throwable;
            return this;
        }

        public Builder setError(TvError error) {
            report.error = error;
            return this;
        }

        public Builder setCode(int code) {
            report.code = code;
            return this;
        }

        @NonNull
        public Builder setInfo(@Nullable String info) {
            // Stored under the "info" key of the attributes, so passing null removes an earlier
            // info value.
            return putExtra("info", info);
        }

        /*
         * Short forms, as in setTag("error").setMessage("live_play").setDetails(...).
         */

        public Builder type(String type) {
            return setTag(type);
        }

        public Builder name(String name) {
            return setMessage(name);
        }

        public Builder detail(String detail) {
            return setDetails(detail);
        }

        @NonNull
        public Builder extra(@NonNull String key, @Nullable String value) {
            return putExtra(key, value);
        }

        /**
         * Takes a Level value; a report whose builder never calls this keeps NONE (-1).
         */
        public Builder priority(@Level int level) {
            report.level = level;
            return this;
        }

        @Override
        public ErrorReport build() {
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
     * Stays 0 until setCode is called; there is no separate marker for an unset code.
     */
    private int code;

    /**
     * Current tag, Optional.
     */
    private String tag;

    /**
     * Exception information, Optional
     */
    private Throwable cause;

    /**
     * Error detail, Optional
     */
    private String details;

    /**
     * Error Message, Optional
     */
    private String message;

    /**
     * Extra parameter, Optional
     */
    private Bundle extras;

    /**
     * Filled only through putExtra, setInfo and extra; stays null until a first non-null value is
     * added.
     */
    private Map<String, String> attributes;
    /**
     * Current error, Optional
     */
    private TvError error;

    @Level
    private int level = Level.NONE;

    private ErrorReport(long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * Details
     */
    @Nullable
    public String getDetails() {
        return details;
    }

    /**
     * Code
     */
    public int getCode() {
        return code;
    }

    /**
     * Tag where the analytic happened
     */
    @Nullable
    public String getTag() {
        return tag;
    }

    /**
     * Exception if needed
     */
    @Nullable
    public Throwable getCause() {
        // A directly set throwable takes priority: with setCause(x) and a TvError whose cause is
        // y, x is returned; y only when no throwable was set.
        if (cause != null) {
            return cause;
        }
        if (error != null) {
            if (error.getCause() != null) {
                return error.getCause();
            }
        }
        return null;
    }

    /**
     * Extra data if needed
     */
    @Nullable
    public Bundle toBundle() {
        Bundle result = null;

        // Entries go into a fresh Bundle, so later puts here do not write into the caller's extras
        // Bundle.
        if (extras != null) {
            result = new Bundle();
            result.putAll(extras);
        }

        if (attributes != null) {
            if (result == null) {
                result = new Bundle();
            }
            // Attributes are added after the extras, so an attribute replaces an extras entry with
            // the same key.
            for (String key : attributes.keySet()) {
                result.putString(key, attributes.get(key));
            }
        }

        if (getCause() != null) {
            if (result == null) {
                result = new Bundle();
            }
            // Only the exception's simple class name is written, under "exception"; since it uses
            // getCause(), a cause carried by the TvError counts too.
            result.putString("exception", getCause().getClass().getSimpleName());
        }
        if (getError() != null) {
            if (result == null) {
                result = new Bundle();
            }
            if (getError() != null) {
                // A non-empty TvError message is written after the code under the same key, so it
                // is the one kept when both are present.
                if (!TextUtils.isEmpty(getError().getCode())) {
                    result.putString("message", getError().getCode());
                }
                if (!TextUtils.isEmpty(getError().getMessage())) {
                    result.putString("message", getError().getMessage());
                }
                if (getError().getErrorCode() != null) {
                    // The constant name of the TvError's error code enum goes under "type".
                    result.putString("type", getError().getErrorCode().name());
                }
            }

        }
        return result;
    }

    @Nullable
    @Level
    public int getLevel() {
        // Returns NONE (-1) when priority() was never called.
        return level;
    }

    public TvError getError() {
        return error;
    }

    @Override
    public String toString() {
        return super.toString();
    }


    /*
     * Vocabulary
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface Level {
        /**
         * With SOURCE retention the annotation only guides checks on int arguments at build time;
         * at runtime the levels are plain ints.
         */
        int NONE = -1;
        int INFO = 0;
        int ERROR = 1;
    }
}
