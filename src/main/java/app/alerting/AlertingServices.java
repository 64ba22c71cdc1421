/*
 * Holds the process-wide alerting singleton. Builder.build() picks the adapter factory, then
 * init() creates the adapter and stores the one instance that get() returns; before that, get()
 * throws IllegalStateException. The constructor registers an activity lifecycle listener on the
 * Application. The listener counts resumed activities for isAppInForeground(), and when an
 * activity starts from an alert intent it passes the alert id to the adapter. Intents marked
 * through IntentFlags are left out of both; PushHandler marks the popup and web view activities it
 * launches.
 */
package app.alerting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;

import app.alerting.push.PushHandler;
import app.alerting.system.AlertAlarms;
import app.cache.CacheConfig;
import app.cache.executor.ExecutorProvider;
import app.info.IntentFlags;
import app.lifecycle.ActivityCounter;
import app.cache.service.CacheEventListener;
import app.cache.service.TagSource;

import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter;
import com.dalrera.android.services.alerting.api.AlertHandler;
import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.service.AlertService;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertingServices {

    /**
     * Builds the adapter from the context and the optional handler, tag source and cache listener
     * collected by Builder; the result may be null.
     */
    public interface AdapterFactory {

        @Nullable
        DalreraServicesAdapter createAdapter(@NonNull Context context,
                                            @Nullable AlertHandler alertHandler,
                                            @Nullable TagSource config,
                                            @Nullable  CacheEventListener cacheListener);
    }

    private static final AdapterFactory DEFAULT_FACTORY = new AdapterFactory() {
        @Nullable
        @Override
        public DalreraServicesAdapter createAdapter(@NonNull Context context, @Nullable AlertHandler alertHandler, @Nullable TagSource config,  @Nullable  CacheEventListener cacheListener) {
            return new DalreraServicesAdapter(context, alertHandler, config,  cacheListener);
        }
    };

    /**
     * Static, so a factory set through Builder.setFactory stays in effect for every later init,
     * not only for the build that set it.
     */
    private static AdapterFactory factory = DEFAULT_FACTORY;

    private @Nullable OkHttpClient.Builder listener;
    private final @Nullable DalreraServicesAdapter adapter;
    private final @NonNull CacheConfig settings;
    private final @NonNull PushHandler pushHandler;

    /**
     * Written only by init; get() reads it and throws until it is set.
     */
    private static AlertingServices instance;

    /**
     * Its resumed count is what isAppInForeground reads, so it must be registered for the whole
     * lifetime of the instance.
     */
    private ActivityCounter lifecycleCallbacks = new ActivityCounter() {

        private final Logger logger = LoggerFactory.getLogger(AlertingServices.class);

        @Override
        public void onActivityResumed(Activity activity) {
            Intent intent = activity.getIntent();

            // Only activities with no intent or an unmarked intent reach the counter, so an alert
            // popup launched by PushHandler does not make the app count as in the foreground.
            if (intent == null || (!IntentFlags.isMarked(intent))) {
                super.onActivityResumed(activity);
            }
        }
        @Override
        public void onActivityStarted(Activity activity) {
            Intent intent = activity.getIntent();

            if (intent != null) {
                AlertData alertData = AlertService.getAlertData(intent);

                // Only an alert opened by an unmarked intent is reported. The prefix check drops
                // alerts scheduled by AlertAlarms, whose ids start with LOCAL_PREFIX, so only ids
                // of pushed alerts reach registerPushId.
                if (alertData != null && (!IntentFlags.isMarked(intent))) {
                    String id = alertData.getId();
                    if (id != null && !id.startsWith(AlertAlarms.LOCAL_PREFIX)) {
                        getAdapter().registerPushId(id);
                    }
                }
            }
        }
    };

    private AlertingServices(@NonNull CacheConfig settings,
                             @Nullable DalreraServicesAdapter adapter,
                             @Nullable OkHttpClient.Builder listener) {
        this.adapter = adapter;
        this.settings = settings;
        ((Application) settings.context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        this.listener = listener;
        this.pushHandler = new PushHandler(settings.context);
    }


    private static void init(@NonNull Builder builder) {

        // The adapter comes from the static factory in place at this moment. It is fed from the
        // Builder's fields, which stay null where no setter ran.
        instance = new AlertingServices(
                builder.settings,
                factory.createAdapter(
                        builder.settings.context,
                        builder.alertHandler,
                        builder.config,
                        builder.cacheListener
                ),
                builder.listener
        );
    }

    public static @NonNull AlertingServices get() throws IllegalStateException {
        if (instance != null) {
            return instance;
        }

        throw new IllegalStateException("Dalrera Services not initialized");
    }

    public static @NonNull
    @UiThread Builder builder() {
        return new Builder();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @NonNull DalreraServicesAdapter getAdapter() {
        return adapter;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @NonNull ExecutorProvider getComponents() {
        return settings.executors;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @Nullable
    OkHttpClient.Builder getListener() {
        return listener;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean isAppInForeground() {
        // True while at least one activity with an unmarked intent is counted as resumed by the
        // lifecycle callbacks above.
        return (lifecycleCallbacks.getResumedCount() > 0);
    }

    public @NonNull PushHandler getPushHandler() {
        return pushHandler;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @NonNull CacheConfig getSettings() {
        return settings;
    }

    /**
     * Collects the parts for init; nothing takes effect until build() is called.
     */
    public static class Builder {

        private OkHttpClient.Builder listener;
        private AlertHandler alertHandler = null;
        private TagSource config = null;
        private CacheEventListener cacheListener=null;
        private CacheConfig settings;
        private AdapterFactory factory = null;

        private Builder() {

        }

        public Builder setFactory(@NonNull AdapterFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder setSettings(@NonNull CacheConfig settings) {
            this.settings = settings;
            return this;
        }

        public Builder setCallbacks(@Nullable OkHttpClient.Builder listener) {
            this.listener = listener;
            return this;
        }

        public Builder setConfig(@NonNull TagSource cfg) {
            this.config = cfg;
            return this;
        }

        public Builder setAlertHandler(@NonNull  AlertHandler handler) {
            this.alertHandler=handler;
            return this;
        }

        public Builder setCacheListener(@NonNull  CacheEventListener cacheListener) {
            this.cacheListener=cacheListener;
            return this;
        }

        /**
         * A custom factory skips the settings check. Without one, settings must have been set, or
         * an IllegalStateException is thrown before any instance is created.
         */
        public void build() {

            if (factory != null) {
                AlertingServices.factory = factory;
            } else if (settings == null) {
                throw new IllegalStateException("DalreraApplicationSettings should be set");
            }

            init(this);
        }
    }
}
