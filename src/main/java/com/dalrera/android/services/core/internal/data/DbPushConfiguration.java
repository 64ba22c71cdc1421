/*
 * Room entity that holds one row of push settings per connector, keyed by connectorIdentifier. The
 * key is final and set only through the constructor, so Room builds rows by passing that column in
 * and assigns the other public fields directly.
 */
package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Database object used to store push configuration in local device
 *
 */
@Entity
public class DbPushConfiguration {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "push_configuration_connector")
    public final String connectorIdentifier;

    /**
     * Both booleans are false on a newly built object until they are set.
     */
    @ColumnInfo(name = "push_configuration_enabled")
    public boolean enabled;

    @ColumnInfo(name = "push_configuration_token")
    public String clientToken;

    @ColumnInfo(name = "push_id")
    public String pushId;

    @ColumnInfo(name = "push_configuration_system_enabled")
    public boolean systemNotificationEnabled;

    public DbPushConfiguration(@NonNull String connectorIdentifier) {
        this.connectorIdentifier = connectorIdentifier;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

}
