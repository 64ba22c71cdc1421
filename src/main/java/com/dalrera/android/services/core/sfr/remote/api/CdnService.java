/*
 * Retrofit interface for GET requests to a CDN, where every path starts with the app's package
 * name. The JSON settings endpoints are turned into data classes, and the picture endpoints return
 * the raw body. Each method only builds a Call. Nothing is sent until the caller executes or
 * enqueues it.
 */
package com.dalrera.android.services.core.sfr.remote.api;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoSettingsData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialSettingsData;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface CdnService {

    @GET("{packageName}/splash_v2/splash.json")
    Call<WsSplashSettingsData> fetchSplashSettings(@Path("packageName") String packageName);

    @GET("{packageName}/splash_v2/{splashVersion}/{language}/{size}/{filename}")
    @Streaming
    Call<ResponseBody> fetchSplashPicture(@Path("packageName") String packageName, @Path("splashVersion") int splashVersion, @Path("language") String language, @Path("size") String size, @Path("filename") String filename);

    @GET("{packageName}/moreinfo_v2/more_info.json")
    Call<WsMoreInfoSettingsData> fetchMoreInfoSettings(@Path("packageName") String packageName);

    /**
     * Returns one list of application entries for each language.
     */
    @GET("{packageName}/crossref/{language}/cross.json")
    Call<List<WsApplicationData>> fetchApplicationData(@Path("packageName") String packageName, @Path("language") String language);

    /**
     * Major and minor share one path segment with a dot between them, so 2 and 1 give "2.1". Path
     * values are URL-encoded, so a value that contains a slash stays inside its own segment.
     */
    @GET("{packageName}/tutorial_v2/{versionMajor}.{versionMinor}/{language}/tutorial.json")
    Call<WsTutorialSettingsData> fetchTutorialSettings(@Path("packageName") String packageName, @Path("language") String language, @Path("versionMajor") int versionMajor, @Path("versionMinor") int versionMinor);

    @GET("{packageName}/tutorial_v2/{versionMajor}.{versionMinor}/{language}/{size}/{filename}")
    @Streaming
    Call<ResponseBody> fetchTutorialPicture(@Path("packageName") String packageName, @Path("language") String language, @Path("versionMajor") int versionMajor, @Path("versionMinor") int versionMinor, @Path("size") String size, @Path("filename") String filename);
}
