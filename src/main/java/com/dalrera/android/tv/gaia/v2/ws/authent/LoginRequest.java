/*
 * Request body for the login endpoint, which Gson serializes to a JSON object with login and
 * password keys.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRequest {

    private static final Logger logger = LoggerFactory.getLogger(LoginRequest.class);

    /**
     * The SerializedName values fix the JSON key names, so renaming the Java fields leaves the
     * request body unchanged.
     */
    @SerializedName("login")
    private String login;

    @SerializedName("password")
    private String password;

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "";
    }
}
