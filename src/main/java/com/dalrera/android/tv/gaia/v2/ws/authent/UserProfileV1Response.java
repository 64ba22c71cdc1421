/*
 * Response body of the deprecated v1 userProfiles endpoint, pairing a token string with a
 * UserProfileV1 object; both come from keys of the same names and are null when absent.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileV1Response {

    private static final Logger logger = LoggerFactory.getLogger(UserProfileV1Response.class);

    @SerializedName("token")
    private String token;

    @SerializedName("userProfileV1")
    private UserProfileV1 userProfileV1;

    public String getToken() {
        return token;
    }

    public UserProfileV1 getUserProfileV1() {
        return userProfileV1;
    }

    @Override
    public String toString() {
        return "";
    }
}
