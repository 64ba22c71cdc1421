/*
 * Declares the Retrofit endpoints that load the home screen's three program lists into
 * HomeCategories. Each method returns an unexecuted Call that the caller runs with execute or
 * enqueue.
 */
package com.dalrera.android.tv.gaia.v2.ws.home;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GaiaV2HomeApiWebService {

    /**
     * Fetches a static JSON file, resolved against the base URL with no parameters, and parses it
     * into the same HomeCategories shape.
     */
    @GET("home_conf.json")
    Call<HomeCategories> getAlternativeHomeCategories();

    /**
     * Each count and the tracking flag become query parameters, and every entry of the auth map is
     * appended as a further query parameter.
     */
    @GET("mobile/v1/sfrplay/home")
    Call<HomeCategories> getHomeCategories(@Query("watchingsCount") int watchingsCount,
                                           @Query("highlightsCount") int highlightsCount,
                                           @Query("recosCount") int recosCount,
                                           @Query("noTracking") boolean noTracking,
                                           @QueryMap Map<String, String> auth);

}
