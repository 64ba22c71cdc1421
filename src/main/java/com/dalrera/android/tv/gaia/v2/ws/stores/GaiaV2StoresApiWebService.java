/*
 * Declares two Retrofit GETs under the mobile/v1 stores path: one for the grouped store list and
 * one for highlighted products by category.
 */
package com.dalrera.android.tv.gaia.v2.ws.stores;

import java.util.List;
import java.util.Map;

import api.model.Category;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GaiaV2StoresApiWebService {

    @GET("mobile/v1/stores")
    Call<StoreGroups> getStores(@QueryMap Map<String, String> query);

    /**
     * productsCount is a primitive int, so it is always sent.
     */
    @GET("mobile/v1/stores/products/highlights")
    Call<List<Category>> getHighlights(@Query("profileId") String profileId, @Query("productsCount") int productsCount, @QueryMap Map<String, String> query);

}
