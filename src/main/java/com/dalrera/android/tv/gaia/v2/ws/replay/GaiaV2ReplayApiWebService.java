/*
 * Retrofit service for the popular replay products of a profile; extra entries in params are added
 * as query parameters.
 */
package com.dalrera.android.tv.gaia.v2.ws.replay;

import api.model.ProgramDetail;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GaiaV2ReplayApiWebService {

    /**
     * A null profileId drops that parameter from the URL.
     */
    @GET("mobile/v1/replay/products/popular")
    Call<List<ProgramDetail>> getPopular(@Query("profileId") String profileId,
                                         @Query("productsCount") int productsCount,
                                         @QueryMap Map<String, String> params);
}
