/*
 * Gson model of the login response that exposes the token string from the JSON key token, or null
 * when that key is absent.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenResponse {

    private static final Logger logger = LoggerFactory.getLogger(TokenResponse.class);

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "";
    }
}
