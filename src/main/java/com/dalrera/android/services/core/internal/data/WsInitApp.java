package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.dalrera.android.services.common.api.data.Dimensions;

public class WsInitApp {

    /**
     * Embedded, so the response columns are stored in the containing row.
     */
    @Embedded
    public Response mResponse;

    @Entity(tableName = "init_app_response")
    public static class Response {

        @PrimaryKey
        public int id;

        /**
         * The poll dimensions and server timestamps are flattened into columns of the
         * init_app_response table.
         */
        @Embedded
        public Dimensions mPoll;

        @Embedded
        public ServerResponse serverResponse;

        @Override
        public String toString() {
            return "";
        }
    }
}
