/*
 * Declares the Retrofit GET for the sport replay page, with filter entries sent as query
 * parameters and the body read as a SportReplay.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.replay;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GaiaV2SportReplayApiWebService {

    @GET("api/mobile/v2/home/sport/replay")
    Call<SportReplay> getHomeReplay(@QueryMap Map<String, String> filter);

}
