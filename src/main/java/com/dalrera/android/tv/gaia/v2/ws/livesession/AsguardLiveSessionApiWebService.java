/*
 * Posts a SessionRequest to the live-session service to verify or open channel access, and returns
 * a SessionResponse from each call.
 */
package com.dalrera.android.tv.gaia.v2.ws.livesession;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AsguardLiveSessionApiWebService {

    @POST("asgard-session/public/v2/verifyAccess")
    Call<SessionResponse> verifyAccessV2(@Body SessionRequest body);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL, unlike verifyAccessV2.
     */
    @POST("/asgard-session/public/v2/connect")
    Call<SessionResponse> connectV2(@Body SessionRequest body);
}
