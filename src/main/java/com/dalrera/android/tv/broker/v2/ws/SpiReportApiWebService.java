/*
 * Retrofit interface with two GET endpoints, aud.apps and live.apps; each sends the caller's query
 * parameters and converts no response body.
 */
package com.dalrera.android.tv.broker.v2.ws;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface SpiReportApiWebService {

    @GET("aud.apps")
    Call<Void> audApps(@QueryMap Map<String, String> queryMap);

    @GET("live.apps")
    Call<Void> liveApps(@QueryMap Map<String, String> queryMap);
}
