/*
 * Room-mapped push settings: a connector annotated as primary key, a token and two enabled flags,
 * so each connector value maps to at most one stored row.
 */
package com.dalrera.android.services.common.api.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@SuppressWarnings({"WeakerAccess"})
public class PushConfiguration {

    @ColumnInfo(name = "push_configuration_connector")
    @PrimaryKey
    public String connector;

    @ColumnInfo(name = "push_configuration_token")
    public String token;

    @ColumnInfo(name = "push_configuration_enabled")
    public boolean enabled;

    @ColumnInfo(name = "push_configuration_system_enabled")
    public boolean systemEnabled;

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
