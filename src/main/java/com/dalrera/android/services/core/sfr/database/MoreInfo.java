/*
 * Room row for the dalrera_core_sfr_more_info table, keyed by the pair of device and type, and
 * also mapped to JSON by Gson through the exposed, serialized names. The constructor fixes the two
 * key fields. The other columns are public and are set afterwards, as MoreInfoDaoImpl does when it
 * reads a row.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(
        tableName = "dalrera_core_sfr_more_info",
        primaryKeys = {"device", "type"}
)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MoreInfo {

    @NonNull
    @Expose
    @SerializedName("device")
    public final String device;

    @NonNull
    @Expose
    @SerializedName("type")
    public final String type;

    @Expose
    @SerializedName("version")
    public String version = null;

    @Expose
    @SerializedName("language")
    public List<String> language = null;

    @Expose
    @SerializedName("language_default")
    public String languageDefault;

    @Expose
    @SerializedName("file")
    public String file;

    public MoreInfo(@Nullable String device, @Nullable String type) {
        // A null key becomes an empty string and any other key is lower-cased, so "Phone" and
        // "phone" share one primary key.
        this.device = device != null ? device.toLowerCase() : "";
        this.type = type != null ? type.toLowerCase() : "";
    }

    @Override
    @NonNull
    public String toString() {
        // Inherits Object's text form, the class name and hash, not the field values.
        return super.toString();
    }
}
