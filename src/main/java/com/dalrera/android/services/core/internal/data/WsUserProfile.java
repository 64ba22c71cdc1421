/*
 * Carries a user profile in the JSON shape used by the web service and converts it to and from the
 * UserProfile model, with DateFormatter turning the timestamp between its string form and the
 * model's value.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util.format.DateFormatter;

import com.dalrera.android.services.common.api.data.UserProfile;

import java.util.List;

public class WsUserProfile {

    @Expose
    @SerializedName("ts")
    private String timestamp;

    @Expose
    @SerializedName("idAsc")
    private String idAsc;

    @Expose
    @SerializedName("logins")
    private List<String> logins = null;

    @Expose
    @SerializedName("civilite")
    private String title;

    @Expose
    @SerializedName("prenom")
    private String firstName;

    @Expose
    @SerializedName("nom")
    private String name;

    public WsUserProfile() {
    }

    @NonNull
    public UserProfile getUserProfile() {
        // Builds a new model on each call; the JSON key nom ends up in the model's lastName.
        return new UserProfile(DateFormatter.parseTimestamp(timestamp), idAsc, logins, title, firstName, name);
    }

    public WsUserProfile(@NonNull UserProfile userProfile) {
        this.timestamp = DateFormatter.formatTimestamp(userProfile.timestamp);
        this.idAsc = userProfile.idAsc;
        // The list reference is shared with the model, not copied.
        this.logins = userProfile.logins;
        this.title = userProfile.title;
        this.firstName = userProfile.firstName;
        this.name = userProfile.lastName;
    }

    @Override
    public String toString() {
        return "";
    }
}
