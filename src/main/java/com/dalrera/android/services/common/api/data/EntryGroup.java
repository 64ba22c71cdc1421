/*
 * Groups ConfigurationEntry rows under one name: Room fills entries through the relation with
 * every row whose name column equals this name. Rows use name and key together as primary key, so
 * a key can repeat across names but only once within a name.
 */
package com.dalrera.android.services.common.api.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Relation;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public class EntryGroup {

    @Entity(tableName = "ConfigurationEntry", primaryKeys = {"name", "key"})
    public static class EntryItem {
        @ColumnInfo(name = "name")

        @NonNull
        public final String name;

        @ColumnInfo(name = "key")
        @NonNull
        public final String key;

        @ColumnInfo(name = "value")
        @Nullable
        public final String value;

        public EntryItem(String name, String key, String value) {
            this.name = name;
            this.key = key;
            this.value = value;
        }

        @Override
        @NonNull
        public String toString() {
            return "";
        }
    }

    @Nullable
    public String name;

    // Starts as an empty list, so code reading it before Room fills it never gets null.
    @Relation(parentColumn = "name", entityColumn = "name")
    public List<EntryItem> entries = new ArrayList<>();

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
