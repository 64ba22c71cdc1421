package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data related to more info node from WS-CDN
 * <pre>
 * {
 *     "type": "mobile",
 *     "files" : [
 *         {
 *             "file": "url",
 *             "language_default": "fr",
 *             "language": ["fr", "en"],
 *             "version": ""
 *         }
 *     ]
 * }
 * </pre>
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WsMoreInfoData {

    /**
     * Serves as the primary key and is never null. A missing type becomes an empty string.
     */
    @NonNull
    @Expose
    @SerializedName("type")
    @PrimaryKey
    public final String type;

    @Expose
    @SerializedName("files")
    public List<WsMoreInfoDataFile> files = null;

    public WsMoreInfoData(@Nullable String type) {
        // Lower-casing makes keys like "Mobile" and "mobile" the same row.
        this.type = (type != null) ? type.toLowerCase() : "";
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
