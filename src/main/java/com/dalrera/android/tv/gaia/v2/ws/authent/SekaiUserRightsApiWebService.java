/*
 * Retrofit interface for the user rights endpoints: v4 takes query parameters plus a Mobile-MCCMNC
 * header value and returns SekaiUserRightsV4, while v2 takes only query parameters and returns
 * SekaiUserRightsV2.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface SekaiUserRightsApiWebService {

    @GET("sekai-service-plan/public/users/v4/rights")
    Call<SekaiUserRightsV4> userRightsV4(@QueryMap Map<String, String> queryMap, @Header("Mobile-MCCMNC") String mccmnc);

    @GET("sekai-service-plan/public/users/v2/rights")
    Call<SekaiUserRightsV2> userRightsV2(@QueryMap Map<String, String> queryMap);
}
