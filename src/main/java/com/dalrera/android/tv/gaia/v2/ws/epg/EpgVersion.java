/*
 * Gson model for the EPG version check response: a database version string plus the database and
 * image URLs. The version and database URL can also be set.
 */
package com.dalrera.android.tv.gaia.v2.ws.epg;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EPG object version.
 */
public class EpgVersion {

    private static final Logger LOG = LoggerFactory.getLogger(EpgVersion.class);

    @SerializedName("dbVersion")
    private String dbVersion;

    @SerializedName("url")
    private String url;

    @SerializedName("urlImage")
    private String urlImage;

    @Override
    public String toString() {
        return "";
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    /**
     * urlImage has no setter, so it only comes from deserialization.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
