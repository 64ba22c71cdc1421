/*
 * UseAppService sends use-app requests through a Retrofit instance with Gson conversion, built
 * once in the constructor on a supplied or default OkHttp client. send builds the UseAppRequest on
 * the network executor through UseAppCallable. When that task completes, the request goes to a
 * UseAppTask on the background executor, together with the Retrofit instance and the token source.
 */
package app.remote;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.core.services.ServicesInitializer.SecurityTokenSource;
import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;
import app.util.format.TokenKeys;

import com.dalrera.android.services.core.internal.data.use.UseAppRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.OkHttpClient;

import java.util.concurrent.FutureTask;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UseAppService {

    private final static Logger log = LoggerFactory.getLogger(UseAppService.class);

    private final CacheConfig config;
    private final SecurityTokenSource sessionConfig;
    public final Retrofit retrofit;
    @NonNull
    private final DeviceInfoProvider deviceProvider;
    @NonNull
    private final ApplicationInfoProvider applicationInfoProvider;

    public UseAppService(@NonNull CacheConfig config,
                         @NonNull SecurityTokenSource sessionConfig,
                         @Nullable OkHttpClient.Builder okHttpClientBuilder,
                         @NonNull DeviceInfoProvider deviceProvider,
                         @NonNull ApplicationInfoProvider applicationInfoProvider) {
        this.config = config;
        this.sessionConfig = sessionConfig;

        // The base URL is config.name when it is set; otherwise the constructor uses the one
        // TokenKeys returns for mode 1.
        String apiBaseUrl = "";
        if (!config.name.isEmpty()) {
            // use the configured base url as is
            apiBaseUrl = config.name;
        }
        this.deviceProvider = deviceProvider;
        this.applicationInfoProvider = applicationInfoProvider;
        OkHttpClient.Builder clientBuilder;
        // Without a supplied builder, a default OkHttpClient.Builder is used; a supplied one is
        // built as it is.
        if (okHttpClientBuilder == null) {
            clientBuilder = new OkHttpClient.Builder();
        } else {
            clientBuilder = okHttpClientBuilder;
        }
        OkHttpClient client = clientBuilder.build();

        // Retrofit's baseUrl throws IllegalArgumentException for a URL it cannot parse, so a
        // malformed config.name makes construction fail.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(config.name.isEmpty() ? TokenKeys.getKeyForMode(1) : apiBaseUrl).client(client)
                .build();
    }

    /**
     * Build a use app request and send it in background.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    public void send() {
        FutureTask<UseAppRequest> task = new FutureTask<UseAppRequest>(new UseAppCallable(deviceProvider, applicationInfoProvider)) {
            @WorkerThread
            @Override
            protected void done() {
                // done() runs once the callable finishes or the task is cancelled. Here get() does
                // not block; it rethrows any failure from building the request, and that failure
                // is swallowed, so no UseAppTask is queued.
                try {
                    UseAppTask task = new UseAppTask(config.context, retrofit, sessionConfig, get());
                    config.executors.getBackgroundExecutor().execute(task);
                } catch (Exception e) {
                    // don't care
                }
            }
        };
        // Building the request runs on the network executor; the send itself is queued later on
        // the background executor from done().
        config.executors.getNetworkExecutor().execute(task);
    }
}
