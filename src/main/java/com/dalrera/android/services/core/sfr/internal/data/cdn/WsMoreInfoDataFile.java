package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data related to more info list from WS-CDN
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
public class WsMoreInfoDataFile {

    /**
     * Each entry names one file. language lists the codes it serves, and languageDefault is the
     * fallback code.
     */
    @Expose
    @SerializedName("file")
    public String file;

    @Expose
    @SerializedName("language_default")
    public String languageDefault;

    /**
     * Stays null when the JSON omits the key, so readers must check for it.
     */
    @Expose
    @SerializedName("version")
    public String version = null;

    @Expose
    @SerializedName("language")
    public List<String> language = null;

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
