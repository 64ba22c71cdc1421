package com.dalrera.android.tv.gaia.v2.ws.cw;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * API definition for GAIA V2 Continue Watching api
 */
public interface GaiaV2ContinueWatchingApiWebService {

    /**
     * Get only watchings progress history of a profile
     *
     * @param profileId Profile identifier to fetch progress of
     * @param params    Query map of parameters to be added to the request
     * @return Gaia response
     */
    @GET("mobile/v1/watchings")
    Call<List<ContinueWatchingItem>> getWatchings(@Query("profileId") String profileId,
                                                  @QueryMap Map<String, String> params);
}
