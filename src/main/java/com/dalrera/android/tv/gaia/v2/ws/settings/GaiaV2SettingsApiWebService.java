/*
 * Retrofit service that fetches one settings page, named by the textStructure path segment, and
 * parses it into a SettingsPage.
 */
package com.dalrera.android.tv.gaia.v2.ws.settings;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface GaiaV2SettingsApiWebService {

    @GET("api/mobile/v2/settings/{textStructure}")
    Call<SettingsPage> getSettings(@Path("textStructure") String textStructure,
                                   @QueryMap Map<String, String> params);
}
