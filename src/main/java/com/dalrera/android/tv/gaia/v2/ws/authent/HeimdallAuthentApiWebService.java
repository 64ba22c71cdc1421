/*
 * Retrofit interface for authentication: login posts a LoginRequest as the JSON body and returns a
 * TokenResponse, while the two userProfiles endpoints take query parameters and return either the
 * v1 wrapper, holding a token plus a profile, or the v2 profile directly.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface HeimdallAuthentApiWebService {

    /**
     * Login
     */
    @POST("public/api/v1/tokens/login")
    Call<TokenResponse> login(@Body LoginRequest loginRequest);

    /**
     * Get user profile v1. Warning, this WS is OBSOLETE.
     */
    @Deprecated
    @GET("public/api/v1/userProfiles")
    Call<UserProfileV1Response> userProfileV1(@QueryMap Map<String, String> queryMap);

    /**
     * Get user profile v2.
     */
    @GET("public/api/v2/userProfiles")
    Call<UserProfileV2> userProfileV2(@QueryMap Map<String, String> queryMap);
}
