/*
 * Gson-mapped cast or crew entry used by movies, seasons and series: the JSON keys id, role and
 * fullName fill the matching fields, and the getters and setters pass them through unchanged.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import com.dalrera.android.tv.gaia.v2.ws.npvr.BaseModel;
import com.google.gson.annotations.SerializedName;

public class Cast extends BaseModel {

    @SerializedName("id")
    private String id;

    /**
     * A key missing from the response leaves its field null.
     */
    @SerializedName("role")
    private String role;

    @SerializedName("fullName")
    private String fullName;

    public String getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public String getFullName() {
        return fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "";
    }
}
