/*
 * Retrofit posts a CardPayload as JSON to user-approvals with the token as a query parameter, and
 * emits the parsed reply.
 */
package com.welvelia.android.selfcare.ott.ws.slimpay;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SlimPayService {

    @POST("user-approvals")
    Observable<ErrorResponse> finishOrder(@Query("token") String token, @Body CardPayload cb);
}
