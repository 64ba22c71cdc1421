/*
 * Retrofit interface for listing and deleting a user's devices. It has an older GET pair and a
 * newer pair; the newer delete sends a DeleteDeviceRequest JSON body instead of a deviceId query
 * parameter.
 */
package com.dalrera.android.tv.gaia.v2.ws.device;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method returns an unexecuted Call that the caller must execute or enqueue, and list
 * responses deserialize into DeviceInfo entries.
 */
public interface AsguardDeviceManagementApiWebService {

    /**
     * Get user's devices
     */
    @Deprecated
    @GET("rest/asgard/device/v1/list")
    Call<List<DeviceInfo>> devices(@QueryMap Map<String, String> queryParameters);

    /**
     * Get user's devices
     */
    @GET("asgard-domain/public/listDevice")
    Call<List<DeviceInfo>> devicesV2(@QueryMap Map<String, String> queryParameters);

    /**
     * Delete a device
     */
    @Deprecated
    @GET("rest/asgard/device/v1/delete")
    Call<Void> delete(@Query("deviceId") String deviceToDeleteIdentifier, @QueryMap Map<String, String> queryParameters);

    /**
     * Delete a device
     */
    @POST("asgard-domain/public/deleteDevice")
    Call<Void> deleteV2(@Body DeleteDeviceRequest deleteDeviceRequest);
}
