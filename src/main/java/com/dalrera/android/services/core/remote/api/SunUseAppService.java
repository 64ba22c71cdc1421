/*
 * Declares one Retrofit GET whose path carries the app id, version name and device id, returning
 * the raw ResponseBody unparsed, which the caller must read and close.
 */
package com.dalrera.android.services.core.remote.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SunUseAppService {

    String AUTHORIZATION_HEADER = "Authorization";

    @GET("useapp/v1/{appId}/{versionName}/{deviceId}")
    Call<ResponseBody> fetchUseApp(@Header(AUTHORIZATION_HEADER) String authorization, @Path("appId") String appId, @Path("versionName") String versionName, @Path("deviceId") String deviceId);
}
