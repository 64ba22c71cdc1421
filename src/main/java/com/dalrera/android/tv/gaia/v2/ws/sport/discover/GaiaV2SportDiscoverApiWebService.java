/*
 * Declares the Retrofit call that fetches the sport discover list; the server's JSON array becomes
 * a List of DiscoverItem.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.discover;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GaiaV2SportDiscoverApiWebService {

    @GET("api/mobile/v2/home/sport/discover")
    Call<List<DiscoverItem>> getDiscover(@QueryMap Map<String, String> query);

}
