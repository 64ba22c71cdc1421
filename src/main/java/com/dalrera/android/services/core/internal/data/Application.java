/*
 * Carries an application's identity, version and push registration details as nullable fields that
 * Gson maps to and from JSON under the names given in @SerializedName. Each field has a getter and
 * a setter, and a copy constructor duplicates an instance.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapping object used in webservice usage
 */
public class Application {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("versionName")
    private String versionName;
    /**
     * Boxed Long, so a versionCode missing from the JSON stays null instead of turning into 0.
     */
    @Expose
    @SerializedName("versionCode")
    private Long versionCode;
    @Expose
    @SerializedName("pushConnector")
    private String pushConnector;
    @Expose
    @SerializedName("pushToken")
    private String pushToken;
    @Expose
    @SerializedName("pushId")
    private String pushId;
    @Expose
    @SerializedName("pushSettings")
    private String pushSettings;

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getPushConnector() {
        return pushConnector;
    }

    public void setPushConnector(String pushConnector) {
        this.pushConnector = pushConnector;
    }

    @Nullable
    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Nullable
    public String getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(String pushSettings) {
        this.pushSettings = pushSettings;
    }

    @Nullable
    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Nullable
    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Application() {
    }

    /**
     * Copies each field by reference. String and Long are immutable, so the copy shares nothing
     * that can change, and later setter calls on either object leave the other alone. A null o
     * throws NullPointerException on the first field read.
     */
    public Application(Application o) {
        this.id = o.id;
        this.versionName = o.versionName;
        this.versionCode = o.versionCode;
        this.pushConnector = o.pushConnector;
        this.pushToken = o.pushToken;
        this.pushId = o.pushId;
        this.pushSettings = o.pushSettings;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

}
