/*
 * Retrofit service for the sport screens: a category's content, its subcategories and products, an
 * animation's tiles, continue-watching, live broadcasts and favorites. The list calls page with
 * skip and limit. These are boxed Integers, and Retrofit leaves out any parameter whose value is
 * null, so passing null sends no value for that side of the paging.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.common;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GaiaV2SportCommonApiWebService {

    /**
     * Returns the whole category as one object, with its subcategories and products inline and no
     * paging.
     */
    @GET("api/mobile/v2/category/{paramId}/content")
    Call<SportCategory> getCategory(@Path("paramId") String id,
                                    @QueryMap Map<String, String> params
    );

    @GET("api/mobile/v2/category/{paramId}/subcategories")
    Call<List<SportTile>> getSubCategories(@Path("paramId") String id,
                                           @Query("skip") Integer offset,
                                           @Query("limit") Integer limit,
                                           @QueryMap Map<String, String> params
    );

    /**
     * For example id "42", offset 20 and limit 10 request
     * api/mobile/v2/category/42/products?skip=20&limit=10, plus the params entries.
     */
    @GET("api/mobile/v2/category/{paramId}/products")
    Call<List<SportTile>> getProducts(@Path("paramId") String id,
                                      @Query("skip") Integer offset,
                                      @Query("limit") Integer limit,
                                      @QueryMap Map<String, String> params
    );

    @GET("api/mobile/v2/animation/{paramId}/content")
    Call<List<SportTile>> getAnimation(@Path("paramId") String id,
                                       @Query("skip") Integer offset,
                                       @Query("limit") Integer limit,
                                       @QueryMap Map<String, String> params
    );

    @GET("api/mobile/v2/continueWatching")
    Call<List<SportTile>> getContinueWatching(@Query("skip") Integer offset,
                                              @Query("limit") Integer limit,
                                              @QueryMap Map<String, String> params
    );

    /**
     * Unlike the other list calls, this one yields broadcasts instead of tiles.
     */
    @GET("api/mobile/v2/epg/live")
    Call<List<SportEpgBroadcast>> getLive(@Query("skip") Integer offset,
                                          @Query("limit") Integer limit,
                                          @QueryMap Map<String, String> params
    );

    @GET("api/mobile/v2/favorites")
    Call<List<SportTile>> getFavorites(@Query("skip") Integer offset,
                                       @Query("limit") Integer limit,
                                       @QueryMap Map<String, String> params
    );
}
