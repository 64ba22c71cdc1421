/*
 * Retrofit interface that posts a request body to the modto2 path under the client's base URL and
 * returns the raw response.
 */
package com.dalrera.android.tv.account.v2.ws.ags;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AgsApiWebService {
    @POST("modto2")
    @Headers({"Content-Type: text/xml"})
    Call<okhttp3.ResponseBody> ags2cas(@Body RequestBody token);
}
