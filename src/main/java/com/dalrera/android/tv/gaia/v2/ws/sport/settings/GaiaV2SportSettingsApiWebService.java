/*
 * Declares one Retrofit GET for settings text; the chosen structure name fills the {textStructure}
 * path segment and the filter map becomes query parameters.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.settings;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface GaiaV2SportSettingsApiWebService {

    /**
     * These constants are the values meant for the textStructure argument.
     */
    String FAQ_STRUCTURE = "TextStructure::SETTINGS_FAQ_STRUCTURE";
    String INFOS_STRUCTURE = "TextStructure::SETTINGS_INFOS_STRUCTURE";
    String CONTACT_STRUCTURE = "TextStructure::SETTINGS_STRUCTURE_CONTACT";


    @GET("api/mobile/v2/settings/{textStructure}")
    Call<SportSettings> getSettings(@Path("textStructure") String textStructure, @QueryMap Map<String, String> filter);

}
