/*
 * Retrofit service for recommendations: the home reco categories, the products of one category,
 * mood lists and their products, products similar to a given one, and a rating call. Each method
 * also takes a QueryMap whose entries are appended as extra query parameters, and Retrofit rejects
 * a null map, key or value.
 */
package com.dalrera.android.tv.gaia.v2.ws.reco;

import api.model.Category;
import api.model.ProgramDetail;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GaiaV2RecoApiWebService {

    /**
     * noTracking is sent as the text true or false, and productsCount is always sent because it is
     * a primitive.
     */
    @GET("mobile/v1/home/reco")
    Call<List<Category>> getRecoHome(@Query("productsCount") int productsCount,
                                     @Query("noTracking") boolean noTracking,
                                     @QueryMap Map<String, String> params);

    /**
     * The category id is URL-encoded into the path; for example id "7", page 2, size 20 requests
     * mobile/v1/home/reco/products/7?pageIndex=2&pageSize=20.
     */
    @GET("mobile/v1/home/reco/products/{recoCategoryId}")
    Call<List<ProgramDetail>> getRecoHomeProducts(@Path("recoCategoryId") String recoCategoryId,
                                                  @Query("pageIndex") int pageIndex,
                                                  @Query("pageSize") int pageSize,
                                                  @QueryMap Map<String, String> params);

    @GET("mobile/v1/moods/vod")
    Call<List<RecoItem>> getMoods(@QueryMap Map<String, String> params);

    @GET("mobile/v1/moods/vod/{moods}")
    Call<List<ProgramDetail>> getMoodProducts(@Path("moods") String moods,
                                              @Query("pageIndex") int pageIndex,
                                              @Query("pageSize") int pageSize,
                                              @QueryMap Map<String, String> params);

    @GET("mobile/v1/products/{groupeId}/similar/vod")
    Call<List<ProgramDetail>> getRecoForProduct(@Path("groupeId") String groupeId,
                                                @Query("pageIndex") int pageIndex,
                                                @Query("pageSize") int pageSize,
                                                @Query("storeId") String storeId,
                                                @QueryMap Map<String, String> params);

    /**
     * PUT with the rating object as the request body; with Void the response body is not parsed,
     * so only the status tells the outcome.
     */
    @PUT("mobile/v1/account/rate/{groupId}")
    Call<Void> rate(@Path("groupId") String groupId, @Body RecoRating recoRating, @QueryMap Map<String, String> params);
}
