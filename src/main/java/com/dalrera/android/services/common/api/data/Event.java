package com.dalrera.android.services.common.api.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class is a bean class for analytics data model.
 */
public final class Event implements Parcelable {
    /**
     * Constant corresponding to the maximum number of character for the stack trace content
     */
    private static final int CONSTRAINTS_MAX_LENGTH_STACK = 1000;

    /**
     * Value type
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VALUE_TYPE_HTTP, VALUE_TYPE_NETWORK, VALUE_TYPE_WEBSERVICE, VALUE_TYPE_APP})
    public @interface ValueType {}

    /**
     * Http value type (HTTP_PREFIX + code)
     */
    public static final int VALUE_TYPE_HTTP = 0;

    /**
     * Network value type
     */
    public static final int VALUE_TYPE_NETWORK = 1;

    /**
     * Web Service value type (WS_VALUE_PREFIX + code)
     */
    public static final int VALUE_TYPE_WEBSERVICE = 2;

    /**
     * App value type (APP_PREFIX + code)
     */
    public static final int VALUE_TYPE_APP = 3;

    /**
     * KV Key: ERROR_MESSAGE_KEY message to store
     */
    public static final String KV_KEY_ERROR_MESSAGE = "error_message";

    /**
     * KV Key: STACK_KEY message to store
     */
    public static final String KV_KEY_STACK = "stack";

    /**
     * KV Key: INFO_KEY message to store
     */
    public static final String KV_KEY_INFO = "info";

    /**
     * WsResult values
     */
    @IntDef({WS_RESULT_SUCCESS, WS_RESULT_FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WsResult {}

    /**
     * Success
     */
    public static final int WS_RESULT_SUCCESS = 0;

    /**
     * Failure
     */
    public static final int WS_RESULT_FAILURE = 1;

    /**
     * Create an Event builder
     * @return builder
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Event builder
     */
    public static class Builder {
        /**
         * Text constant for base error type
         */
        private static final String ERROR_TYPE = "error";

        /**
         * Text constant for user action type
         */
        private static final String USER_ACTION_TYPE = "user_action";

        /**
         * Text constant for view type
         */
        private static final String VIEW_TYPE = "view";

        /**
         * Text constant for ws type prefix
         */
        private static final String WS_TYPE_PREFIX = "ws_";

        /**
         * Text constants for ok result
         */
        private static final String OK_RESULT = "ok";

        /**
         * Text constants for error result
         */
        private static final String ERROR_RESULT = "error";

        /**
         * Text constant for http value prefix
         */
        private static final String HTTP_PREFIX = "http:";

        /**
         * Text constant for network value prefix
         */
        private static final String NET_PREFIX = "net";

        /**
         * Text constant for web service value prefix
         */
        private static final String WS_VALUE_PREFIX = "ws:";

        /**
         * Text constant for application prefix
         */
        private static final String APP_PREFIX = "app:";

        /**
         * Exception separator
         */
        private static final String EXCEPTION_SEPARATOR = ":";

        /**
         * Stack trace buffer size
         */
        private static final int STACK_BUFFER_SIZE = 256;

        protected String type = "";
        protected String key = "";
        protected String value = null;
        protected Throwable throwable = null;
        protected Bundle bundle = null;
        protected boolean explicitReport = false;

        private Builder() { super(); }

        /**
         * Set the event type to {@code error} type
         * @return builder
         */
        @NonNull
        public Builder setErrorType() {
            return setType(ERROR_TYPE);
        }

        /**
         * Set the event type to {@code user action} type
         * @return builder
         */
        @NonNull
        public Builder setUserActionType() {
            return setType(USER_ACTION_TYPE);
        }

        /**
         * Set the event type to {@code view} type
         * @return builder
         */
        @NonNull
        public Builder setViewType() {
            return setType(VIEW_TYPE);
        }

        /**
         * Set the event type
         * @param type type
         * @return builder
         */
        @NonNull
        public Builder setType(@Nullable String type) {
            this.type = type != null ? type : "";
            return this;
        }

        /**
         * Set the event ws type
         * @param wsType ws type
         * @return builder
         */
        @NonNull
        public Builder setWsType(@Nullable String wsType) {
            if (wsType != null) {
                this.type = WS_TYPE_PREFIX + wsType;
            } else {
                this.type = "";
            }
            return this;
        }

        /**
         * Set the event's value
         * @param value value
         * @return builder
         */
        @NonNull
        public Builder setValue(@Nullable String value) {
            this.value = value;
            return this;
        }

        /**
         * Set the event's value to a ratio with maximum values of 10
         * @param value value
         * @param scale scale
         * @return builder
         */
        @NonNull
        public Builder setValueRatio(int value, int scale) {
            if (scale != 0) {
                // Clamped to at most scale, then scaled to 0..10 with integer division, e.g. value
                // 7, scale 20 gives 70/20 = "3". A zero scale leaves the value unchanged. Negative
                // inputs are not clamped.
                this.value = Integer.toString((Math.min(value, scale) * VALUES_SCALE_NUMBER_DEF) / scale);
            }
            return this;
        }

        /**
         * Set the event info that will be transform as a String bundle
         * @param info info
         * @return builder
         */
        @Deprecated
        @NonNull
        public Builder setInfoBundle(@Nullable String info) {
            this.bundle = new Bundle();
            this.bundle.putString(KV_KEY_INFO, info);
            return this;
        }

        /**
         * Set the event's key
         * @param key key
         * @return builder
         */
        @NonNull
        public Builder setKey(@Nullable String key) {
            this.key = key != null ? key : "";
            return this;
        }

        /**
         * Set the event value to the network value type
         * @return builder
         */
        @NonNull
        public Builder setSuccess() {
            return setValueType(VALUE_TYPE_NETWORK, 0);
        }

        /**
         * Set the event throwable error that will be transform as a String bundle
         * @param throwable throwable
         * @return builder
         */
        @Deprecated
        @NonNull
        public Builder setThrowable(@Nullable Throwable throwable) {
            // Replaces any existing bundle, discarding keys set earlier through putKeyValue or
            // setInfo.
            this.bundle = new Bundle();
            this.bundle.putString(KV_KEY_STACK, stackTraceToString(throwable));
            this.throwable = throwable;
            return this;
        }

        /**
         * Transform a throwable into a human readable String
         * @param throwable throwable
         * @return human readable exception
         */
        @Nullable
        public static String stackTraceToString(@Nullable Throwable throwable) {
            if (throwable != null) {
                StringBuilder stack = new StringBuilder(STACK_BUFFER_SIZE);
                stack.append(throwable.toString()).append("\n");
                StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                for (StackTraceElement stackTraceElement:stackTraceElements) {
                    stack.append(stackTraceElement.toString()).append("\n");
                }

                // Truncate to the maximum length
                if (stack.length() > CONSTRAINTS_MAX_LENGTH_STACK) {
                    stack.setLength(CONSTRAINTS_MAX_LENGTH_STACK);
                }
                return stack.toString();
            } else {
                return null;
            }
        }

        /**
         * Set the event info
         * @param info error message
         * @return builder
         */
        @NonNull
        public Builder setInfo(@Nullable String info) {
            return putKeyValue(KV_KEY_INFO, info);
        }

        /**
         * Set the event result
         * @param wsResult result {@link Event#WS_RESULT_SUCCESS} or {@link Event#WS_RESULT_FAILURE}
         * @return builder
         */
        @NonNull
        public Builder setResult(@WsResult int wsResult) {
            // Writes the key, not the value. Any code other than WS_RESULT_SUCCESS maps to
            // "error".
            this.key = wsResult == WS_RESULT_SUCCESS ? OK_RESULT : ERROR_RESULT;
            return this;
        }

        /**
         * Set the event value from a value type and a code
         * @param valueType value type
         * @param code code
         * @return builder
         */
        @NonNull
        public Builder setValueType(@ValueType int valueType, int code) {
            // An unknown valueType leaves the value unchanged. With NETWORK the code is ignored,
            // e.g. HTTP with 404 gives "http:404".
            switch(valueType) {
                case VALUE_TYPE_HTTP:
                    this.value = HTTP_PREFIX;
                    this.value += code;
                    break;
                case VALUE_TYPE_NETWORK:
                    this.value = NET_PREFIX;
                    break;
                case VALUE_TYPE_WEBSERVICE:
                    this.value = WS_VALUE_PREFIX;
                    this.value += code;
                    break;
                case VALUE_TYPE_APP:
                    this.value = APP_PREFIX;
                    this.value += code;
                    break;
            }
            return this;
        }

        /**
         * Set the event value from a value type and an exception text
         * @param valueType value type
         * @param exception exception
         * @return builder
         */
        @NonNull
        public Builder setValueType(@ValueType int valueType, @Nullable String exception) {
            switch(valueType) {
                case VALUE_TYPE_HTTP:
                    this.value = HTTP_PREFIX;
                    this.value += (exception != null ? exception : "");
                    break;
                case VALUE_TYPE_NETWORK:
                    this.value = NET_PREFIX;
                    break;
                case VALUE_TYPE_WEBSERVICE:
                    this.value = WS_VALUE_PREFIX;
                    this.value += (exception != null ? exception : "");
                    break;
                case VALUE_TYPE_APP:
                    this.value = APP_PREFIX;
                    this.value += (exception != null ? exception : "");
                    break;
            }
            return this;
        }

        /**
         * Set explicitly the bundle that will be used by an {@link Event} instance
         * @param bundle bundle
         * @return builder
         */
        public Builder setBundle(@Nullable Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        /**
         * Set the event's error message info
         * @param errorMessage error message
         * @return builder
         */
        @NonNull
        public Builder setErrorMessage(@Nullable String errorMessage) {
            return putKeyValue(KV_KEY_ERROR_MESSAGE, errorMessage);
        }

        /**
         * Add a bundle data
         * @param k key
         * @param v value
         * @return builder
         */
        @NonNull
        public Builder putKeyValue(@NonNull String k, @Nullable String v) {
            // A null or empty value removes the key, which is how setStack(null) drops the stack.
            if (!TextUtils.isEmpty(v)) {
                if (this.bundle == null) {
                    this.bundle = new Bundle();
                }
                this.bundle.putString(k, v);
            } else if (this.bundle != null) {
                this.bundle.remove(k);
            }
            return this;
        }

        /**
         * Add a stack trace
         * @param throwable throwable (set to null to remove stack)
         * @return builder
         */
        @NonNull
        public Builder setStack(@Nullable Throwable throwable) {
            this.throwable = throwable;
            return putKeyValue(KV_KEY_STACK, stackTraceToString(throwable));
        }

        /**
         * Set whether the event is explicitly reported
         * @param explicit true if you want to explicitly report
         * @return builder
         */
        @NonNull
        public Builder setExplicitReport(boolean explicit) {
            this.explicitReport = explicit;
            return this;
        }

        @NonNull
        public Event build() {
            String concatenatedValue = null;

            String exception = null;
            if (throwable != null) {
                // Adds ":" plus the simple class name to the value, e.g. "http:500" with an
                // IOException gives "http:500:IOException".
                exception = EXCEPTION_SEPARATOR + throwable.getClass().getSimpleName();
            }

            if (TextUtils.isEmpty(exception)) {
                concatenatedValue = this.value;
            } else {
                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append(this.value == null ? "" : this.value).append(exception);
                concatenatedValue = valueBuilder.toString();
            }

            return new Event(type, this.key,  concatenatedValue, bundle, explicitReport);
        }
    }

    //region ///////////////////////////////// VARIABLES /////////////////////////////////////////////////////////////////////////////

    /**
     * Event's type
     */
    private final String type;

    /**
     * Event's key
     */
    private final String key;

    /**
     * Event's value
     */
    private final String value;

    /**
     * Bundle containing extras data
     */

    private final Bundle kvStore = new Bundle();

    /**
     * Explicit report flag
     */
    protected final boolean explicitReport;

    //endregion

    //region ///////////////////////////////// GETTERS ///////////////////////////////////////////////////////////////////////////////

    /**
     * Event's key
     * @return key
     */
    @NonNull
    public String getKey() {
        return this.key;
    }

    /**
     * Event's kvStore store
     * @return kvStore
     */
    @NonNull
    public Bundle getKvStore() {
        return this.kvStore;
    }

    /**
     * DO NOT USE IT !
     */
    @Deprecated
    public String getKvStoreString() {
        return kvStore.toString();
    }


    /**
     * Event's type
     * @return type
     */
    @NonNull
    public String getType() {
        return this.type;
    }

    /**
     * Event's value
     * @return value
     */
    @Nullable
    public String getValue() {
        return this.value;
    }

    /**
     * GET EXPLICIT REPORTING VALUE
     */
    public boolean isExplicitReport() {
        return explicitReport;
    }

    //endregion

    //region ///////////////////////////////// CTORS /////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     * @param bundle bundle
     */
    private Event(@NonNull String type, @NonNull String key, @Nullable String value, @Nullable Bundle bundle, boolean explicitReport) {
        this.type = type;
        this.key = key;
        this.value = value;
        if (bundle != null) {
            // Entries are copied into a bundle the Event owns, so the builder's bundle is not
            // kept. Values inside it are not copied.
            kvStore.putAll(bundle);
        }
        this.explicitReport = explicitReport;
    }

    /**
     * Retrieve Event from parcelable
     * @param in parcelable
     */
    protected Event(Parcel in) {
        this.type = in.readString();
        this.key = in.readString();
        this.value = in.readString();
        final Bundle bundle = in.readBundle(Event.class.getClassLoader());
        if (bundle != null) {
            kvStore.putAll(bundle);
        }
        this.explicitReport = in.readByte() != 0;
    }

    //endregion

    //region ///////////////////////////////// OVERRIDES /////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in Event(Parcel) must match this write order exactly.
        dest.writeString(this.type);
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeBundle(this.kvStore);
        dest.writeByte(this.explicitReport ? (byte)1 : (byte)0);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Maximum value for a value scale
     */
    private static final int VALUES_SCALE_NUMBER_DEF = 10;

    // endregion
}
