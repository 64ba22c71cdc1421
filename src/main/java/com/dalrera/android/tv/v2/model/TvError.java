package com.dalrera.android.tv.v2.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Definition of a Tv Error
 */
public class TvError {

    /**
     * Specify the type of the error
     */
    public enum ErrorCode {
        /**
         * Error code used when the number of allowed devices limit is reached
         */
        MAX_DEVICES,

        /**
         * Error code used to provide information when 3G 4G download is not authorized by user
         */
        DOWNLOAD_3G4G_UNAUTHORIZED,

        /**
         * Error code used to provide information if no enough storage place is available
         */
        DOWNLOAD_NOT_ENOUGH_SPACE,

        /**
         * Error code used when network error occurs
         */
        NETWORK_ERROR,

        /**
         * Error code used when bad credentials are detected during authentication
         */
        BAD_CREDENTIAL,

        /**
         * Error code used when the country is not correct
         */
        BAD_COUNTRY,

        /**
         * Error code used when token retrieval failed
         */
        GET_TOKEN_ERROR,

        /**
         * Error code used when user account is not yet available
         */
        ACCOUNT_NOT_AVAILABLE,

        /**
         * Error code used if authorized tries to login with password code
         */
        PASSWORD_RESET,

        /**
         * Error code used when user account is locked
         */
        ACCOUNT_LOCKED,

        /**
         * Error code used to indicate that the Channel selected is not in the default channel list
         * but present in optional package
         */
        OPTIONAL_CHANNEL,

        /**
         * Error code used to indicate that user does not have the rights to view this content and
         * should order it in the VOD store first
         */
        CONTENT_WITH_NO_RIGHT,

        /**
         * Error code used to indicate a DRM problem during playback
         */
        DRM_ERROR,

        /**
         * Default error that have a custom message
         */
        DEFAULT_WITH_MESSAGE,

        /**
         * Error code used when player detect low bandwidth
         */
        LOW_BANDWIDTH,

        /**
         * Error code use when playback failed
         */
        PLAYBACK_ERROR,

        /**
         * Error code use when live session control failed
         */
        LIVE_SESSION_CONTROL,

        /**
         * Error code used when npvr call fails
         */
        NPVR_ERROR,

        /**
         * Error code used as default
         */
        DEFAULT
    }

    /**
     * Plain mutable fields, written only through TvErrorBuilder (and setSilent); there are no
     * setters for the rest.
     */
    private String message;
    private String code;
    private boolean silent = false;
    private boolean debugOnly;
    private boolean retryable = false;
    private ErrorCode errorCode = ErrorCode.DEFAULT;
    private Throwable cause;
    private Object extra;
    private Object data;
    private boolean fatal = false;
    private boolean networkError = false;
    /**
     * Set only by the no-arg builder constructor; an error made with toBuilder keeps the timestamp
     * of the instance it wraps.
     */
    private long timestamp;

    /**
     * Obtain a string which describe this error
     *
     * @return a string to identify this error
     */
    @Nullable
    public String getMessage() {
        // Joins the custom message with the cause message, else with extra. The cause wins over
        // extra when both exist. For example, message "Login" with a cause message "timeout" gives
        // "Login: timeout". With no message, no cause and no extra, the fixed fallback text is
        // used. A cause whose getMessage() is null can still give null here.
        String message;
        if (TextUtils.isEmpty(this.message)) {
            if (cause != null) {
                message = this.cause.getMessage();
            } else if (extra != null) {
                message = extra.toString();
            } else {
                message = "No message information";
            }
        } else {
            if (cause != null) {
                message = this.message + ": " + this.cause.getMessage();
            } else if (extra != null) {
                message = this.message + ": " + this.extra.toString();
            } else {
                message = this.message;
            }
        }

        // Debug-only errors are wrapped in markers so that whatever displays the text can tell
        // them apart; the markers go around the fully composed message.
        if (debugOnly) {
            return "[ONLY_FOR_DEBUG]\n\n" + message + "\n\n[/ONLY_FOR_DEBUG]";
        }

        return message;
    }

    /**
     * Obtain the code to represent this error
     *
     * @return the code of this error
     */
    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * Is this error should be shown to users through visual representation (like a UI).
     *
     * @return true if this error should be silent, false otherwise
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * Is this error should be based on a retry feature
     *
     * @return true if this error should display a retry button
     */
    public boolean isRetryable() {
        return this.retryable;
    }

    /**
     * Is this error supposed to be recoverable without a user action
     *
     * @return true if this error is recoverable, false otherwise
     */
    public boolean isRecoverable() {
        // Recoverable means any of three things: the networkError flag is set, the error code is
        // NETWORK_ERROR, or some throwable in the cause chain is a network exception. The checks
        // are cheapest first.
        if (this.networkError) {
            return true;
        }

        if (getErrorCode() == ErrorCode.NETWORK_ERROR) {
            return true;
        }

        Throwable t = this.cause;
        if (t != null) {
            // Try if is instance of accepted exceptions
            if ( isNetworkThrowable(t)) {
                return true;
            }

            // Try now with all exception in trace
            t = this.cause;
            while (t.getCause() != null) {
                t = t.getCause();
                if (isNetworkThrowable(t)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Is this error fatal
     * @return true is this error is fatal
     */
    public boolean isFatal() {
        return this.fatal;
    }

    /**
     * The error code of this error
     * @return the error code
     */
    @Nullable
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Get the cause of the error
     * @return the cause of the error or null
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Define if an error is recoverable or note
     * @param error the error to test
     * @return true if recoverable otherwise false
     */
    public static boolean isRecoverableError(@Nullable TvError error) {
        // A null error is treated as not recoverable.
        if (error == null) {
            return false;
        }

        return error.isRecoverable();
    }

    /**
     * Get Data of the error
     * @return data or null
     */
    @Nullable
    public Object getData() {
        return data;
    }

    /**
     * Get extra Data
     * @return extra or null
     */
    public Object getExtra() {
        return extra;
    }

    /**
     * Get timestamp
     * @return long - return the timestamp
     */
    public long getTimestamp() { return timestamp; }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Only these three java.net exception types mark a throwable as network related; their
     * subclasses also match through instanceof.
     */
    private static boolean isNetworkThrowable(Throwable t) {
        return t instanceof NoRouteToHostException || t instanceof SocketTimeoutException || t instanceof UnknownHostException;
    }

    /**
     * The builder edits one TvError in place, and build() returns that same object. Calling
     * build() more than once yields the same instance, and a builder from toBuilder changes the
     * error it was given.
     */
    public static class TvErrorBuilder implements Builder<TvError> {

        private TvError error;

        protected TvErrorBuilder() {
            this.error = new TvError();
            this.error.timestamp = System.currentTimeMillis();
        }

        public TvErrorBuilder(TvError e) {
            this.error = e;
        }

        public TvErrorBuilder withErrorCode(ErrorCode errorCode) {
            this.error.errorCode = errorCode;
            return this;
        }

        public TvErrorBuilder withMessage (String message) {
            this.error.message = message;
            return this;
        }

        public TvErrorBuilder withCode (String code) {
            this.error.code = code;
            return this;
        }

        public TvErrorBuilder withDebugOnly() {
            this.error.debugOnly = true;
            return this;
        }

        public TvErrorBuilder withSilent() {
            this.error.silent = true;
            return this;
        }

        public TvErrorBuilder withRetryable() {
            this.error.retryable = true;
            return this;
        }

        public TvErrorBuilder withFatal() {
            this.error.fatal = true;
            return this;
        }

        public TvErrorBuilder withNetworkError() {
            this.error.networkError = true;
            return this;
        }

        /**
         * An error of the player itself: the playback cannot go on, so the error is fatal.
         */
        public TvErrorBuilder playerError() {
            return withFatal();
        }

        @Override
        public boolean isInitialized() {
            // A builder counts as initialized only once a cause is set; the message and error code
            // are not checked.
            return error.cause != null;
        }

        @Override
        public TvError build() {
            return this.error;
        }

        public TvErrorBuilder withCause(Throwable cause) {
            this.error.cause = cause;
            return this;
        }

        public TvErrorBuilder withExtra(Object extra) {
            this.error.extra = extra;
            return this;
        }

        public TvErrorBuilder withData(Object data) {
            this.error.data = data;
            return this;
        }
    }

    public static TvErrorBuilder builder() {
        return new TvErrorBuilder();
    }

    public static TvErrorBuilder toBuilder(TvError error) {
        return new TvErrorBuilder(error);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so logging an error never prints its message, cause or data.
        return "hidden";
    }
}
