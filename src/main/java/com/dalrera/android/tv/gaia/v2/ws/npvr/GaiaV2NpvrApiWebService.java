/*
 * Declares the Retrofit endpoints of the recording service: create, list, filter by category, read
 * quota, start playback, stop, update and delete recordings. Every method takes the auth map,
 * whose entries become query parameters, and returns an unexecuted Call. For Call<Void>, no
 * response body is parsed, so success is judged by the HTTP status alone.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface GaiaV2NpvrApiWebService {

    @POST("sekai-npvr/public/v1/subscriber/recordings")
    Call<Void> createRecord(@Body Recording recording, @QueryMap Map<String, String> auth);

    @DELETE("sekai-npvr/public/v1/subscriber/recordings")
    Call<Void> deleteAllRecords(@QueryMap Map<String, String> auth);

    /**
     * The id is inserted as a path segment, which Retrofit URL-encodes.
     */
    @DELETE("sekai-npvr/public/v1/subscriber/recordings/{recordingId}")
    Call<Void> deleteRecord(@Path("recordingId") String recording, @QueryMap Map<String, String> auth);

    @GET("sekai-npvr/public/v1/subscriber/recordings")
    Call<List<Recording>> getAllRecords(@QueryMap Map<String, String> auth);

    /**
     * Returns the recordings and the quota together in one SubscriberInfo, whereas getQuota
     * returns only the quota.
     */
    @GET("sekai-npvr/public/v1/subscriber")
    Call<SubscriberInfo> getAllRecordsQuota(@QueryMap Map<String, String> auth);

    @GET("sekai-npvr/public/v1/subscriber/recordings/categories")
    Call<List<RecordingCategory>> getCategories(@QueryMap Map<String, String> auth);

    @GET("sekai-npvr/public/v1/subscriber/quota")
    Call<RecordingQuota> getQuota(@QueryMap Map<String, String> auth);

    /**
     * The category argument is placed into the {category} path segment.
     */
    @GET("sekai-npvr/public/v1/subscriber/recordings/categories/{category}")
    Call<List<Recording>> getRecordsByCategory(@Path("category") String programCategory, @QueryMap Map<String, String> auth);

    /**
     * Returns the streams of one recording as RecordingStream items, each with its URL, time span
     * and playable and drm flags.
     */
    @GET("sekai-npvr/public/v1/subscriber/recordings/{recordingId}/playlist")
    Call<List<RecordingStream>> startStream(@Path("recordingId") String recording, @QueryMap Map<String, String> auth);

    @PUT("sekai-npvr/public/v1/subscriber/recordings/{recordingId}/stop")
    Call<Void> stopRecord(@Path("recordingId") String recording, @QueryMap Map<String, String> auth);

    /**
     * The path id selects the recording, and the body carries the fields to store for it.
     */
    @PUT("sekai-npvr/public/v1/subscriber/recordings/{recordingId}")
    Call<Void> updateRecord(@Path("recordingId") String recording, @Body Recording recording2, @QueryMap Map<String, String> auth);
}
