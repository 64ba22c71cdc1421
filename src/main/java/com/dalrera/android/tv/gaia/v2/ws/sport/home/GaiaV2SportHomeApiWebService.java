/*
 * Declares the Retrofit GET for the sport home, sending each filter map entry as a query parameter
 * and reading the body as a SportHome.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.home;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GaiaV2SportHomeApiWebService {

    @GET("api/mobile/v2/home/sport")
    Call<SportHome> getSportHome(@QueryMap Map<String, String> filter);

}
