/*
 * Records the outcome of one web-service call, both as a Room row and as a body read by Gson. The
 * composite key on service and success lets the table hold at most one row per service for each
 * outcome. Room and Gson fill instances through the public no-argument constructor, fields and
 * setters. Code builds them through Builder, which hands every column to the private constructor
 * in one step.
 */
package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Entity(primaryKeys = {"service", "success"})
public class WsResult {

    // Values for the service column, one per kind of call; the column is a plain int, so nothing
    // here stops other values from being stored.
    public static final int INIT_APP = 0;
    public static final int UPDATE_APP = 1;
    public static final int REPORT_USAGE = 2;
    public static final int GET_APP = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WsId {}

    @ColumnInfo(name = "service")
    public int service;

    @ColumnInfo(name = "success")
    public boolean isSuccessful;

    // Has no @Expose, so it is never read from the reply and stays 0 unless set locally; being
    // boxed, it can also hold null.
    @ColumnInfo(name = "errorType")
    public Integer errorType = 0;

    // Only this field, errorCode and errorMessage carry @Expose, so a Gson set to require it reads
    // just the keys ts, code and message. service, success, errorType and localTs are always
    // filled locally.
    @Expose
    @SerializedName("ts")
    @ColumnInfo(name = "server_ts")
    private String serverTs = "";

    // Defaults to the creation time in epoch milliseconds; for a row loaded by Room the stored
    // value replaces it.
    @ColumnInfo(name = "local_ts")
    public long localTs = System.currentTimeMillis();

    @Expose
    @SerializedName("code")
    @ColumnInfo(name = "error_code")
    private Integer errorCode = 0;

    @Expose
    @SerializedName("message")
    @ColumnInfo(name = "error_message")
    private String errorMessage = "";

    // Marked nullable although the default is an empty string, because the setter and Gson can
    // both store null here.
    @Nullable
    public String getServerTs() {
        return serverTs;
    }

    @Nullable
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setServerTs(@Nullable String timestamp) {
        this.serverTs = timestamp;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    public WsResult() {
    }

    private WsResult(int service, boolean successful, @NonNull Integer errorType, @NonNull String serverTs, long localTs,@NonNull Integer errorCode, @NonNull String errorMessage) {
        this.service = service;
        this.isSuccessful = successful;
        this.errorType = errorType;
        this.serverTs = serverTs;
        this.localTs = localTs;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "";
    }

    public static class Builder {

        private int service;
        private boolean successful;
        private Integer errorType = 0;
        private String serverTs = "";
        /**
         * Set when the Builder is created, not in build(): a builder made at 1000 ms and built at
         * 1500 ms yields localTs 1000 unless withLocalTs overrides it.
         */
        private long localTs = System.currentTimeMillis();
        private Integer errorCode = 0;
        private String errorMessage = "";

        /**
         * Only service and outcome are required; every other field keeps the defaults above, which
         * match those of the no-argument constructor.
         */
        public Builder(int service, boolean successful) {
            this.service = service;
            this.successful = successful;
        }

        public WsResult build() {
            return new WsResult(service, successful, errorType, serverTs, localTs, errorCode, errorMessage);
        }

        public Builder withErrorCode(Integer errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder withErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder withErrorType(Integer errorType) {
            this.errorType = errorType;
            return this;
        }

        public Builder withLocalTs(long localTs) {
            this.localTs = localTs;
            return this;
        }

        public Builder withServerTs(String serverTs) {
            this.serverTs = serverTs;
            return this;
        }
    }


}
