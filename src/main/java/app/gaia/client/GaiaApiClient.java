/*
 * Builds several Retrofit clients, each pointed at a URL from ServerConfig, and hands out
 * web-service proxies created from whichever client serves that API. The constructor builds five
 * clients at once; the EPG client is built lazily on first request, and a custom-URL client on the
 * first call to getHomeApiWebServiceAt. Every client wraps a copy of the provider's OkHttp client
 * with UserAgentInterceptor and decodes bodies through NullOnEmptyConverterFactory, then Gson.
 * Each builder reassigns the single responseConverter field, so the ErrorInfo converter handed out
 * depends on which client was built last.
 */
package app.gaia.client;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.gaia.v2.ws.authent.HeimdallAuthentApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.cw.GaiaV2ContinueWatchingApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.device.AsguardDeviceManagementApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.epg.GaiaV2EpgApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.favorite.GaiaV2FavoriteApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.home.GaiaV2HomeApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.live.GaiaV2LiveApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.npvr.GaiaV2NpvrApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.reco.GaiaV2RecoApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.replay.GaiaV2ReplayApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.search.GaiaV2SearchApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.sport.common.GaiaV2SportCommonApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.sport.discover.GaiaV2SportDiscoverApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.sport.replay.GaiaV2SportReplayApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.sport.settings.GaiaV2SportSettingsApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.stores.GaiaV2StoresApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.GaiaV2VoDBrowsingApiWebService;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;

import api.model.ErrorInfo;
import api.retrofit.NullOnEmptyConverterFactory;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GaiaApiClient {

    private static final Logger LOG = LoggerFactory.getLogger(GaiaApiClient.class);

    private Retrofit defaultRetrofit;

    /**
     * Five minutes, 5 * 60 = 300 seconds, written into the Cache-Control header of every response
     * on the cached client.
     */
    private final int cacheMaxAgeSeconds = 5 * 60;
    private Retrofit cachedRetrofit;

    private Retrofit epgRetrofit;
    private Retrofit liveRetrofit;
    private Retrofit sekaiRetrofit;
    private Retrofit authRetrofit;
    /**
     * Shared by all clients: every init method and the custom-URL path overwrite it, and after the
     * constructor it holds authRetrofit's converter.
     */
    private Converter<ResponseBody, ErrorInfo> responseConverter;

    private Retrofit customRetrofit;

    private final EventLogger settingsProvider;
    private final ApplicationProvider networkProvider;
    private final ServerConfig serverConfig;

    public GaiaApiClient(ServerConfig config, ApplicationProvider networkProvider, EventLogger settingsProvider) {
        this.settingsProvider = settingsProvider;
        this.networkProvider = networkProvider;
        this.serverConfig = config;
        // Order matters: initCachedRetrofit reads defaultRetrofit to get its converter, so
        // initDefaultRetrofit must run first or that read hits a null field.
        initDefaultRetrofit();
        initCachedRetrofit(cacheMaxAgeSeconds);
        initLiveRetrofit();
        initSekaiRetrofit();
        initAuthRetrofit();
    }

    private void initSekaiRetrofit() {
        // newBuilder copies the provider's client configuration, so adding the interceptor changes
        // only this copy; the uncached clients pass false here, while initCachedRetrofit passes
        // true.
        OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        // Retrofit asks converter factories in registration order, so NullOnEmptyConverterFactory
        // gets the first chance at each body type and Gson handles the rest.
        sekaiRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(serverConfig.sekaiApiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        // Overwrites the shared converter; initAuthRetrofit runs after this in the constructor, so
        // this value does not survive construction.
        responseConverter = sekaiRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);
    }

    private void initEpgRetrofit() {
        OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        epgRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(serverConfig.epgApiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        // Runs on the first getEpgRetrofit call, after construction, so from then on
        // getResponseConverter returns this EPG converter instead of the auth one.
        responseConverter = epgRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);
    }

    private void initDefaultRetrofit() {
        OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        defaultRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(serverConfig.mainApiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        // Replaced again by the later init calls in the constructor.
        responseConverter = defaultRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);

    }

    private void initAuthRetrofit() {
        OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        // The auth client takes its base URL from serverConfig.sportApiUrl, a field no other
        // client here reads.
        authRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(serverConfig.sportApiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        responseConverter = authRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);
    }

    private void initLiveRetrofit() {
        OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        // The live client takes its base URL from serverConfig.vodApiUrl; the NPVR, user-rights
        // and live services all go through it.
        liveRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(serverConfig.vodApiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        responseConverter = liveRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);

    }

    private void initCachedRetrofit(final int maxAgeSeconds) {
        OkHttpClient.Builder b = networkProvider.getClient(true).newBuilder();
        b.addInterceptor(new UserAgentInterceptor(networkProvider));
        // Network interceptors see the server's response before OkHttp's cache layer stores it.
        // Setting Cache-Control here therefore makes any cache on this client treat responses as
        // fresh for maxAgeSeconds, whatever the server sent; with the constructor's value the
        // header reads max-age=300.
        b.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                return chain.proceed(chain.request())
                        .newBuilder()
                        .header("Cache-Control", "max-age=" + maxAgeSeconds)
                        .build();
            }
        });
        cachedRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(serverConfig.mainApiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(b.build())
                .build();
        responseConverter = defaultRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);

    }


    /**
     * Each getter calls Retrofit.create, which returns a new proxy of the interface on every call;
     * proxies from the same Retrofit share its OkHttp client.
     */
    public GaiaV2VoDBrowsingApiWebService getVodBrowsingApiWebService() {
        return getDefaultRetrofit().create(GaiaV2VoDBrowsingApiWebService.class);
    }

    /**
     * Same interface as getVodBrowsingApiWebService, but on the client whose responses carry
     * max-age=300.
     */
    public GaiaV2VoDBrowsingApiWebService getVodCachedBrowsingApiWebService() {
        return getCachedRetrofit().create(GaiaV2VoDBrowsingApiWebService.class);
    }

    public HeimdallAuthentApiWebService getAuthentApiWebService() {
        return getAuthRetrofit().create(HeimdallAuthentApiWebService.class);
    }

    public GaiaV2ContinueWatchingApiWebService getContinueWatchingApiWebService() {
        return getDefaultRetrofit().create(GaiaV2ContinueWatchingApiWebService.class);
    }

    /**
     * Device management goes through the sekai client, whose base URL is sekaiApiUrl.
     */
    public AsguardDeviceManagementApiWebService getDeviceManagementApiWebService() {
        return getSekaiRetrofit().create(AsguardDeviceManagementApiWebService.class);
    }

    @WorkerThread
    public GaiaV2EpgApiWebService getEpgApiWebService() {
        // The flag is read on every call, so a changed answer takes effect on the next call. True
        // routes to the lazily built EPG client, whose first build also replaces the shared
        // converter; false uses the main API client.
        if (serverConfig.useEpgApiForEpg()) {
            return getEpgRetrofit().create(GaiaV2EpgApiWebService.class);
        } else {
            return getDefaultRetrofit().create(GaiaV2EpgApiWebService.class);
        }
    }

    /**
     * Returns whichever ErrorInfo converter was assigned last: the auth client's after
     * construction, then the EPG or custom client's once either is first built.
     */
    public Converter<ResponseBody, ErrorInfo> getResponseConverter() {
        return responseConverter;
    }

    public GaiaV2FavoriteApiWebService getFavoriteApiWebService() {
        return getDefaultRetrofit().create(GaiaV2FavoriteApiWebService.class);
    }

    public Retrofit getEpgRetrofit() {
        // Built on first use only; later calls return the same instance.
        if (epgRetrofit == null)
            initEpgRetrofit();
        return epgRetrofit;
    }

    public Retrofit getDefaultRetrofit() {
        return defaultRetrofit;
    }

    public Retrofit getCachedRetrofit() {
        return cachedRetrofit;
    }

    public GaiaV2SearchApiWebService getSearchApiWebService() {
        return getDefaultRetrofit().create(GaiaV2SearchApiWebService.class);
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public Retrofit getAuthRetrofit() {
        return authRetrofit;
    }

    public GaiaV2HomeApiWebService getHomeApiWebService() {
        return getDefaultRetrofit().create(GaiaV2HomeApiWebService.class);
    }

    public GaiaV2NpvrApiWebService getNpvrApiWebService() {
        return getLiveRetrofit().create(GaiaV2NpvrApiWebService.class);
    }

    public GaiaV2RecoApiWebService getRecoApiWebService() {
        return getDefaultRetrofit().create(GaiaV2RecoApiWebService.class);
    }

    public GaiaV2RecoApiWebService getRecoCachedApiWebService() {
        return getCachedRetrofit().create(GaiaV2RecoApiWebService.class);
    }

    public GaiaV2ReplayApiWebService getReplayApiWebService() {
        return getDefaultRetrofit().create(GaiaV2ReplayApiWebService.class);
    }

    public SekaiUserRightsApiWebService getUserRightsApiWebService() {
        return getLiveRetrofit().create(SekaiUserRightsApiWebService.class);
    }

    public Retrofit getLiveRetrofit() {
        return liveRetrofit;
    }

    public GaiaV2SportCommonApiWebService getSportCommonApiWebService() {
        return getDefaultRetrofit().create(GaiaV2SportCommonApiWebService.class);
    }

    public GaiaV2SportDiscoverApiWebService getSportDiscoverApiWebService() {
        // Same switch as getEpgApiWebService, driven by useEpgApiForSportDiscover.
        if (serverConfig.useEpgApiForSportDiscover()) {
            return getEpgRetrofit().create(GaiaV2SportDiscoverApiWebService.class);
        } else {
            return getDefaultRetrofit().create(GaiaV2SportDiscoverApiWebService.class);
        }
    }

    public GaiaV2SportReplayApiWebService getSportReplayApiWebService() {
        return getDefaultRetrofit().create(GaiaV2SportReplayApiWebService.class);
    }

    public GaiaV2SportSettingsApiWebService getSportSettingsApiWebService() {
        // Same switch again, driven by useEpgApiForSportSettings.
        if (serverConfig.useEpgApiForSportSettings()) {
            return getEpgRetrofit().create(GaiaV2SportSettingsApiWebService.class);
        } else {
            return getDefaultRetrofit().create(GaiaV2SportSettingsApiWebService.class);
        }
    }

    public GaiaV2StoresApiWebService getStoresApiWebService() {
        return getDefaultRetrofit().create(GaiaV2StoresApiWebService.class);
    }

    public GaiaV2LiveApiWebService getLiveApiWebService() {
        return getLiveRetrofit().create(GaiaV2LiveApiWebService.class);
    }

    public GaiaV2HomeApiWebService getHomeApiWebServiceAt(String url) {

        // The custom client is built only once, from the url of the first call; later calls ignore
        // their argument and reuse that base URL. Retrofit rejects a null or malformed url at that
        // first build, and a successful build reassigns the shared error converter.
        if (customRetrofit == null) {
            OkHttpClient.Builder b = networkProvider.getClient(false).newBuilder();
            b.addInterceptor(new UserAgentInterceptor(networkProvider));
            customRetrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(new NullOnEmptyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(b.build())
                    .build();
            responseConverter = customRetrofit.responseBodyConverter(ErrorInfo.class, new Annotation[0]);
        }
        return customRetrofit.create(GaiaV2HomeApiWebService.class);
    }

    public Retrofit getSekaiRetrofit() {
        return sekaiRetrofit;
    }
}
