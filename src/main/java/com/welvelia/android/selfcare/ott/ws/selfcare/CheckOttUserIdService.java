/*
 * Retrofit call that POSTs a LoginRequest to verifierLogin.json and emits the parsed
 * LoginResponse.
 */
package com.welvelia.android.selfcare.ott.ws.selfcare;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CheckOttUserIdService {
    @POST("verifierLogin.json")
    Observable<LoginResponse> checkOttUserId(@Body LoginRequest loginRequest);
}
