package com.welvelia.android.selfcare.ott.ws.slimpay;

import i.g_2;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for the user-approvals call; the payload carries raw card number and cvv.
 */
public interface SlimPayService {

    @POST("user-approvals")
    g_2<ErrorResponse> finishOrder(@Query("token") String token, @Body CardPayload cb);
}
