/*
 * Retrofit interface for the VoD browsing and purchase endpoints: Retrofit generates the
 * implementation, fills each {placeholder} from the @Path argument, and appends @Query values plus
 * every entry of the options map to the URL. Browsing goes from store categories to subcategories
 * or a category's products, then to movie, series or season detail. The last call posts a
 * PurchaseRequest as the body and returns an Entitlement. Call results run only when executed or
 * enqueued, and LiveData return types need a matching call adapter on the Retrofit instance.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import android.arch.lifecycle.LiveData;

import java.util.List;
import java.util.Map;

import api.model.Category;
import api.model.ProgramDetail;
import api.retrofit.Resource;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Gaia V2 VoD browsing API web service
 */
public interface GaiaV2VoDBrowsingApiWebService {

    // CATEGORIES

    @GET("mobile/v1/store/{storeId}/categories")
    Call<List<Category>> getCategories(@Path("storeId") String storeId,
                                       @Query("profileId") String profileId,
                                       @Query("productsCount") int productsCount,
                                       @QueryMap Map<String, String> options);


    /**
     * Same URL and parameters as getCategories; only the declared body type differs, so the
     * registered converter must be able to produce a Resource wrapper around the list.
     */
    @GET("mobile/v1/store/{storeId}/categories")
    Call<Resource<List<Category>>> getCategoriesLD(@Path("storeId") String storeId,
                                                   @Query("profileId") String profileId,
                                                   @Query("productsCount") int productsCount,
                                                   @QueryMap Map<String, String> options);

    @GET("mobile/v1/category/{categoryId}/subcategories")
    Call<List<Category>> getSubCategories(@Path("categoryId") String categoryId,
                                          @Query("profileId") String profileId,
                                          @Query("productsCount") int productsCount,
                                          @QueryMap Map<String, String> options);

    /**
     * Unlike the other category calls this takes no profileId or productsCount, so any such filter
     * has to travel in options.
     */
    @GET("mobile/v1/category/{categoryId}/products")
    Call<List<api.model.ProgramDetail>> getCategoryProducts(@Path("categoryId") String categoryId,
                                                            @QueryMap Map<String, String> options);


    // MOVIES

    @GET("mobile/v1/movie/{productId}")
    Call<Movie> getMovie(@Path("productId") String productId, @QueryMap Map<String, String> options);

    @GET("mobile/v1/movie/{productId}")
    LiveData<Resource<Movie>> getMovieLD(@Path("productId") String productId, @QueryMap Map<String, String> options);

    /**
     * The v2 routes carry an api/ prefix, so against the same base URL they resolve to a different
     * path than the v1 routes while still parsing into the same Movie model.
     */
    @GET("api/mobile/v2/movie/{productId}")
    Call<Movie> getMovieV2(@Path("productId") String productId, @QueryMap Map<String, String> options);

    @GET("api/mobile/v2/movie/{productId}")
    LiveData<Resource<Movie>> getMovieV2LD(@Path("productId") String productId, @QueryMap Map<String, String> options);

    // SERIE

    @GET("mobile/v1/series/{productId}")
    Call<Series> getSerie(@Path("productId") String productId, @QueryMap Map<String, String> options);

    @GET("api/mobile/v2/series/{productId}")
    Call<Series> getSerieV2(@Path("productId") String productId, @QueryMap Map<String, String> options);

    // SEASON

    @GET("mobile/v1/season/{productId}")
    Call<Season> getSeason(@Path("productId") String productId, @QueryMap Map<String, String> options);

    @GET("api/mobile/v2/season/{productId}")
    Call<Season> getSeasonV2(@Path("productId") String productId, @QueryMap Map<String, String> options);

    // PURCHASE

    @POST("mobile/v1/product/purchase")
    Call<Entitlement> purchase(@Body PurchaseRequest request, @QueryMap Map<String, String> options);

}
