/*
 * Retrofit service that fetches the play configuration as a single JSON file, resolved against the
 * base URL.
 */
package com.dalrera.android.tv.gaia.v2.ws.play.conf;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PlayV3ConfApiWebService {

    @GET("play_v3_conf.json")
    Call<PlayConfResponse> getConf();
}
