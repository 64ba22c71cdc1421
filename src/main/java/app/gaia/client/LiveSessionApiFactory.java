/*
 * Creates one Retrofit client in the constructor, against the base URL held in the given
 * ContentSettings, and hands out live-session service proxies and a SessionResponse converter
 * built from it. config.baseUrl is read only at construction, so it must already hold a URL
 * Retrofit accepts; changing it afterwards has no effect on this factory.
 */
package app.gaia.client;

import com.dalrera.android.tv.gaia.v2.ws.livesession.AsguardLiveSessionApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.livesession.SessionResponse;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Annotation;

import api.retrofit.NullOnEmptyConverterFactory;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit client for live-session calls from config.baseUrl, plus a reusable converter
 * for SessionResponse bodies.
 */
public class LiveSessionApiFactory {

    private static final Logger LOG = LoggerFactory.getLogger(LiveSessionApiFactory.class);

    private final EventLogger settingsProvider;
    private final ApplicationProvider networkProvider;

    private Retrofit retrofit;
    private Converter<ResponseBody, SessionResponse> liveSessionConverter;

    private final ContentSettings config;

    public LiveSessionApiFactory(ContentSettings config, ApplicationProvider networkProvider, EventLogger settingsProvider) {
        this.settingsProvider = settingsProvider;
        this.networkProvider = networkProvider;
        this.config = config;
        initRetrofit();
    }

    private void initRetrofit() {
        // newBuilder copies the provider's client configuration, so the added interceptor affects
        // only this factory's client.
        OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        // Lets callers parse raw response bodies into SessionResponse through the same Gson
        // setup as the service calls.
        liveSessionConverter = retrofit.responseBodyConverter(SessionResponse.class, new Annotation[0]);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Each call asks Retrofit for a new proxy of the interface; all proxies share the single
     * OkHttp client.
     */
    public AsguardLiveSessionApiWebService getLiveSessionApiWebService(){
        return getRetrofit().create(AsguardLiveSessionApiWebService.class);
    }

    public Converter<ResponseBody, SessionResponse> getResponseConverter() {
        return liveSessionConverter;
    }
}
