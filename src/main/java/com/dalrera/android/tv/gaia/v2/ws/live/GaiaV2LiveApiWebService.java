/*
 * Declares one Retrofit GET that returns the channel list as LiveContent items, with every entry
 * of the query map sent as a query parameter.
 */
package com.dalrera.android.tv.gaia.v2.ws.live;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GaiaV2LiveApiWebService {

    @GET("sekai-service-plan/public/v2/service-list")
    Call<List<LiveContent>> getChannels(@QueryMap Map<String, String> queryMap);
}
