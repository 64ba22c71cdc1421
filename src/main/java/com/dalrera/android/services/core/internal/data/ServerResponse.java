package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.ColumnInfo;
import android.support.annotation.Nullable;

import app.util.format.DateFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database object used to store timestamps information provided by web service
 *
 */
@SuppressWarnings("unused")
public class ServerResponse {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerResponse.class);

    @ColumnInfo(name = "server_timestamp")
    public long serverTimestamp = 0;

    @ColumnInfo(name = "device_timestamp")
    public long deviceTimestamp = 0;

    public ServerResponse() {
    }

    /**
     * A null or unparseable server time falls back to the device time, so serverTimestamp is never
     * 0 after this constructor.
     */
    public ServerResponse(@Nullable String wsServerTimestamp) {

        // Read once so both fields share the same instant when the fallback is used.
        long deviceTimestamp = System.currentTimeMillis();

        serverTimestamp = DateFormatter.parseTimestamp(wsServerTimestamp);

        // fall back on the device time when the server timestamp cannot be parsed
        if (serverTimestamp == 0) {
            serverTimestamp = deviceTimestamp;
        }

        this.deviceTimestamp = deviceTimestamp;
    }

    @Override
    public String toString() {
        return "";
    }
}
