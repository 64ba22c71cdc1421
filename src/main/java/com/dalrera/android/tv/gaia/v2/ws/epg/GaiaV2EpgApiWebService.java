package com.dalrera.android.tv.gaia.v2.ws.epg;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * API definition for Gaia V2 EPG api.
 */
public interface GaiaV2EpgApiWebService {

    /**
     * Get the EPG latest version.
     * @param params the query parameters.
     * @return the latest version available.
     */
    @GET("mobile/v1/epg/version")
    Call<EpgVersion> checkEpgVersion(@QueryMap Map<String, String> params);

    /**
     * Download the EPG distant database.
     * @param url the distant EPG database url.
     * @return the db stream.
     */
    @GET
    Call<ResponseBody> downloadDb(@Url String url);

    /**
     * Retrieve a broadcast by its identifier.
     * @param broadcastId the broadcast identifier.
     * @param params the query parameters.
     * @return The broadcast detailed info
     */
    @GET("mobile/v1/epg/broadcast/{broadcastId}")
    Call<Broadcast> getBroadCastById(@Path(value = "broadcastId") String broadcastId,
                                     @QueryMap Map<String, String> params);

    /**
     * Retrieve a broadcast detail by its identifier
     * @param broadcastId the broadcast identifier
     * @param params the query parameter
     * @return the broadcast detail
     */
    @GET("api/mobile/v2/epg/broadcast/{broadcastId}")
    Call<BroadcastV2> getBroadcastV2ById(@Path(value = "broadcastId") String broadcastId,
                                               @QueryMap Map<String, String> params);
}
