/*
 * Room row in table GAdId holding two flags and a nullable label, with an id Room generates on
 * insert. The three shorter constructors are marked @Ignore and chain down to the flag-and-label
 * form, leaving localId at 0. Room therefore builds loaded rows with the four-argument
 * constructor, which also sets the id.
 */
package com.dalrera.android.services.common.api.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

@Entity(tableName = "GAdId")
@SuppressWarnings("WeakerAccess")
public class Record {

    /**
     * With autoGenerate, a value of 0 tells Room to assign a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public long localId = 0;

    @ColumnInfo(name = "googleAdIdEnabled")
    public final boolean primary;

    @ColumnInfo(name = "googleAdIdAuthorized")
    public final boolean active;

    @ColumnInfo(name = "googleAdId")
    @Nullable
    public final String label;

    public static final String EMPTY = "";

    @Ignore
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Record() {
        // Defaults: new Record() gives primary false, active true, label EMPTY and localId 0.
        this(false, true);
    }

    @Ignore
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Record(boolean primary, boolean active) {
        this(primary, active, Record.EMPTY);
    }

    @Ignore
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Record(boolean primary, boolean active, String label) {
        this.primary = primary;
        this.active = active;
        this.label = label;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Record(boolean primary, boolean active, String label, long localId) {
        this.localId = localId;
        this.primary = primary;
        this.active = active;
        this.label = label;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    /**
     * localId is not compared, so two stored rows with the same flags and label are equal.
     * hashCode uses the same fields to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Record) {
            Record toCompare = (Record)o;
            if (toCompare.primary != primary || toCompare.active != active) {
                return false;
            }
            // A null label only equals another null label; a non-null one compares with
            // String.equals.
            if (label == null) {
                return toCompare.label == null;
            } else{
                return label.equals(toCompare.label);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: primary true, active false, label null gives 1, then 31 * 1 + 0 = 31, then 31 *
        // 31 + 0 = 961.
        int result = primary ? 1 : 0;
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
