/*
 * Sets up the core services from a builder. Callers chain the setters, then call build. It checks
 * that settings and a security token were given, can rebuild the settings as persistent, and
 * passes everything to ServicesManager.initialize. When the configured executors are AppExecutors,
 * it also installs an error handler that turns each thrown error into an error event sent to the
 * listener returned by SettingsAccessor. All state lives in the builder, and the outer class
 * cannot be instantiated.
 */
package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;

import okhttp3.OkHttpClient;
import app.cache.CacheConfig;
import app.cache.executor.AppExecutors;
import app.cache.executor.ErrorHandler;
import app.core.ServicesManager;
import app.core.SunDatabaseHolder;

/**
 * Initializes the core services.
 */
public class ServicesInitializer {

    public static final int SEVERITY_LOW = 1;
    public static final int SEVERITY_HIGH = 2;

    /**
     * Code attached to every error event raised by the executor error handler installed in
     * initialize.
     */
    public static final int UNKNOWN_CODE = -99;

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ServicesInitializer.class);

    private ServicesInitializer() {
        // No instance
    }

    /**
     * Passes the builder's fields to ServicesManager.initialize first, and only then attaches the
     * executor error handler, so the handler is not yet in place during that call.
     */
    @UiThread
    private static void initialize(@NonNull Builder builder,
                                   @Nullable SunDatabaseHolder config) {

        CacheConfig settings = builder.settings;
        SecurityTokenSource securityToken = builder.securityToken;
        ServicesManager.initialize(
                settings,
                securityToken,
                builder.httpClient,
                config);

        // Only AppExecutors accepts an error handler here; executors of any other type are left
        // untouched and their errors are not reported by this code.
        if (settings.executors instanceof AppExecutors) {
            ((AppExecutors) settings.executors).setErrorHandler(new ErrorHandler() {
                @Override
                public void onError(Throwable throwable) {
                    SettingsAccessor.getSettings().onEvent(
                            Event.builder()
                                    .setErrorType()
                                    .setValueType(3, UNKNOWN_CODE)
                                    .setStack(throwable)
                                    .build());
                }
            });
        }

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Provides delegates for access to securityToken
     */
    public interface SecurityTokenSource {

        @NonNull
        @WorkerThread
        String getApiKey();

        @NonNull
        @WorkerThread
        String getApiSecret();

    }

    public static class Builder {
        private CacheConfig settings;
        private OkHttpClient.Builder httpClient;
        private SecurityTokenSource securityToken;
        /**
         * When true, build replaces the settings with a copy marked persistent; it defaults to
         * false, so the given settings normally pass through unchanged.
         */
        private boolean resetEnabled = false;
        private SunDatabaseHolder config;
        private Builder() {
        }

        public Builder setSettings(@NonNull CacheConfig settings) {
            this.settings = settings;
            return this;
        }

        /**
         * A null client builder is accepted and handed to ServicesManager.initialize as is.
         */
        public Builder setHttpClient(@Nullable OkHttpClient.Builder httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setSecurityToken(@NonNull SecurityTokenSource securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        @Deprecated
        public Builder setResetEnabled(boolean resetEnabled) {
            this.resetEnabled = resetEnabled;
            return this;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        @VisibleForTesting
        public Builder setConfig(SunDatabaseHolder config) {
            this.config = config;
            return this;
        }

        /**
         * The checks run in this order: missing settings fail before the reset copy is made, and a
         * missing token fails only after it. Calling build a second time calls initialize again
         * with the same fields.
         */
        public void build() {
            if(this.settings == null) {
                throw new IllegalStateException("DalreraApplicationSettings should be set");
            }

            // The copy keeps executors, context, cache size and name from the given settings and
            // sets persistent to resetEnabled, which is always true inside this branch. Any other
            // fields take the CacheConfig builder's defaults.
            if(this.resetEnabled) {
                this.settings = CacheConfig.builder()
                        .setExecutors(this.settings.executors)
                        .setContext(this.settings.context)
                        .setPersistent(this.resetEnabled)
                        .setCacheSize(this.settings.cacheSize)
                        .setName(this.settings.name).build();
            }

            if(this.securityToken == null) {
                throw new IllegalStateException("Security token should be set");
            }
            // The config is still null here if setConfig was never called, and it is passed on as
            // is.
            ServicesInitializer.initialize(this, this.config);
        }
    }


}
