/*
 * Records the result of a network request: request id, outcome, tag, message, attempt number,
 * network type, a throwable and string extras, with start and end times in milliseconds. The
 * Builder writes into one report; isInitialized() tells whether a request id and an outcome are
 * present, and build() sets the end time to the current time if it is still zero before returning
 * the same object. getDuration() and toBundle() derive the elapsed time and a Bundle of the extras
 * plus the exception class name.
 */
package com.dalrera.android.tv.v2.model.report;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * RequestResult report
 */

public class RequestResult implements Reportable {

    public static final String CREATE_TOKEN_ACTION = "create_token_v2";

    /*
     * Builder
     */

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<RequestResult>{

        private RequestResult report;

        protected Builder() {
            // The start time defaults to when the builder was created; setStartTime or time() can
            // change it.
            report = new RequestResult(System.currentTimeMillis());
        }

        public Builder setNetwork(NetworkType t) {
            report.network = t;
            return this;
        }

        public Builder setTag(String tag) {
            report.tag = tag;
            return this;
        }

        public Builder withSuccess() {
            return setOutcome(Outcome.SUCCESS);
        }

        public Builder setStartTime(long startTime) {
            report.startTime = startTime;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // Needs both a non-empty request id and an outcome: success() alone without
            // endpoint(...) or service(...) leaves this false. build() does not consult it.
            return !TextUtils.isEmpty(report.requestId) && report.outcome != null;
        }

        @Override
        public RequestResult build() {
            // Zero means no end time was given, so the current time is used; an end time set
            // explicitly or through duration() is kept.
            if (report.endTime == 0) report.endTime = System.currentTimeMillis();
            return report;
        }

        public Builder withFailure() {
            return setOutcome(Outcome.FAILURE);
        }
        /**
         * Private, so callers choose the outcome only through withSuccess, withFailure and their
         * short forms.
         */
        private Builder setOutcome(Outcome outcome) {
            report.outcome = outcome;
            return this;
        }

        public Builder setMessage(String message) {
            report.message = message;
            return this;
        }

        public Builder setRequestId(String id) {
            report.requestId = id;
            return this;
        }

        public Builder setEndTime(long endTime) {
            report.endTime = endTime;
            return this;
        }

        public Builder setAttempt(int i) {
            report.attempt = i;
            return this;
        }

        public Builder setError(Throwable stack) {
            report.error = stack;
            return this;
        }

        /*
         * Short forms: the server goes in the tag, the endpoint or service in the request id,
         * the status code in the attempt (as setAttempt(response.code()) does).
         */

        public Builder server(String server) {
            return setTag(server);
        }

        public Builder host(String host) {
            return setTag(host);
        }

        public Builder endpoint(String endpoint) {
            return setRequestId(endpoint);
        }

        public Builder service(String service) {
            return setRequestId(service);
        }

        /**
         * Status and numeric error codes share the attempt field with setAttempt, so the last of
         * these calls wins.
         */
        public Builder statusCode(int code) {
            return setAttempt(code);
        }

        public Builder errorCode(int code) {
            return setAttempt(code);
        }

        /**
         * A string error code is stored as the message, replacing any earlier setMessage and being
         * replaced by a later one.
         */
        public Builder errorCode(String code) {
            return setMessage(code);
        }

        public Builder exception(Throwable throwable) {
            return setError(throwable);
        }

        public Builder error(Throwable throwable) {
            return setError(throwable);
        }

        public Builder success() {
            return withSuccess();
        }

        public Builder failure() {
            return withFailure();
        }

        public Builder extra(@NonNull String key, @Nullable String value) {
            return putExtra(key, value);
        }

        /**
         * The request took this long: the end time is the start time plus the duration.
         */
        public Builder duration(long durationMs) {
            // Uses the start time current at this call: start 1000 and duration(250) give end
            // 1250; a later setStartTime leaves the end at 1250, while time() would shift it.
            report.endTime = report.startTime + durationMs;
            return this;
        }

        /**
         * The request started at this time; a duration already given is kept.
         */
        public Builder time(long startTime) {
            // Keeps an existing duration: start 1000, end 1250 and time(5000) give a duration of
            // 250 and a new end of 5250. With no end yet (0), or an end before the start, only the
            // start moves.
            long duration = report.endTime != 0 ? report.endTime - report.startTime : -1;
            report.startTime = startTime;
            if (duration >= 0) report.endTime = startTime + duration;
            return this;
        }

        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // A null value removes the key; the map is created lazily on the first non-null value.
            if (value != null) {
                if (report.extras == null) report.extras = new HashMap<>();
                report.extras.put(key, value);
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
    private long startTime;

    /**
     * Timestamp of when the request ended
     */
    private long endTime;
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
    private Map<String, String> extras;

    private String requestId;
    private Outcome outcome;
    private NetworkType network;
    private int attempt;
    private Throwable error;

    private RequestResult(long startTime) {
         this.startTime = startTime;
    }

    @Nullable
    public NetworkType getNetwork() {
        return this.network;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getDuration() {
        // The millisecond difference narrowed to int: start 1000, end 1250 gives 250. On a report
        // whose end time is still 0 the result is negative.
        return (int) (endTime - startTime);
    }
    @Nullable
    public Throwable getError() {
        if (error != null) {
            return error;
        }
        return null;
    }

    @Nullable
    public Bundle toBundle() {
        Bundle result = null;

        // Each extra becomes a string entry in a new Bundle; the result stays null when there are
        // no extras and no error.
        if (extras != null) {
            result = new Bundle();
            for (String key : extras.keySet()) {
                result.putString(key, extras.get(key));
            }
        }

        if (getError() != null) {
            if (result == null) {
                result = new Bundle();
            }
            // Only the throwable's simple class name is recorded, under "exception".
            result.putString("exception", getError().getClass().getSimpleName());
        }
        return result;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getTag() {
        return tag;
    }


    @Nullable
    public String getRequestId() {
        return requestId;
    }

    public int getAttempt() {
        return this.attempt;
    }

    @Nullable
    public Outcome getOutcome() {
        return outcome;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /*
     * Vocabulary
     */
    public enum NetworkType {
        MOBILE_3G,
        MOBILE_4G,
        WIFI,
        ETHERNET
    }

   public enum  Outcome {
        SUCCESS,
        FAILURE
    }
}
