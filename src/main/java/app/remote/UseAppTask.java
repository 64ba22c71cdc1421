/*
 * Sends a one-way use notification carrying the application id, version name and device id from a
 * UseAppRequest. Nothing is written to the database. The only outcome is a statistics event with
 * result 0 or 1, depending on the HTTP status.
 */
package app.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import app.core.services.R;
import app.core.services.SettingsAccessor;
import app.core.services.ServicesInitializer.SecurityTokenSource;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.internal.data.use.UseAppRequest;
import com.dalrera.android.services.core.remote.api.SunUseAppService;

import okhttp3.ResponseBody;
import okhttp3.Credentials;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Task that performs useapp to the SUN service
 */
class UseAppTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(UseAppTask.class);

    private final Context appContext;

    private final UseAppRequest client;

    private final SecurityTokenSource credentials;

    private final Retrofit retrofit;

    UseAppTask(@NonNull Context appContext,
               @NonNull Retrofit retrofit,
               @NonNull SecurityTokenSource credentials,
               @NonNull UseAppRequest request) {
        this.appContext = appContext;
        this.retrofit = retrofit;
        this.credentials = credentials;
        this.client = request;
    }

    @Override
    public void run() {

        // If any of the three identifiers is null, the task returns silently before any network
        // access.
        if (client.getApplication().getId() == null) {
            return;
        }

        if (client.getApplication().getVersionName() == null) {
            return;
        }

        if (client.getDevice().getId() == null) {
            return;
        }

        try {
            // Uses the SunUseAppService interface on the shared Retrofit instance, with basic
            // authentication from the API key and secret. The response body is never read.
            final Response<ResponseBody> response = retrofit.create(SunUseAppService.class)
                    .fetchUseApp(
                            Credentials.basic(credentials.getApiKey(), credentials.getApiSecret())
                            , client.getApplication().getId()
                            , client.getApplication().getVersionName()
                            , client.getDevice().getId())
                    .execute();

            // An IOException skips this event entirely, so only completed HTTP exchanges are
            // reported.
            SettingsAccessor.getSettings().onEvent(
                    Event.builder()
                            .setWsType(appContext.getString(R.string.dalrera_core_tag_useapp))
                            .setResult(response.isSuccessful() ? 0 : 1)
                            .build()
            );
        } catch (IOException ignored) {
            // Quiet is the night...
        }
    }

}
