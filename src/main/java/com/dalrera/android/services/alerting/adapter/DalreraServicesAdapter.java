/*
 * Implements AlertHandler by forwarding each of its calls to an optional inner AlertHandler, and
 * adds push-tag registration, event logging and an alerting-enabled check on top of an optional
 * TagSource and CacheEventListener. The handler, tag source and event listener may each be null,
 * and each method then falls back to a fixed result: no action, a null intent or channel, false,
 * true, or a default channel id. The tag source is reached only through resolvePushRepository,
 * which subclasses can override to supply a different one.
 */
package com.dalrera.android.services.alerting.adapter;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationManagerCompat;

import app.cache.service.CacheEventListener;
import app.cache.service.TagSource;

import com.dalrera.android.services.alerting.api.AlertHandler;
import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.PushConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Keep
public class DalreraServicesAdapter implements AlertHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalreraServicesAdapter.class);

    @NonNull
    protected final Context mContext;

    @Nullable
    protected final AlertHandler mAlertHandler;

    @Nullable
    protected final TagSource mPushRepository;

    @Nullable
    protected final CacheEventListener mEventRepository;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public DalreraServicesAdapter(
            @NonNull Context context,
            @Nullable AlertHandler alertHandler,
            @Nullable TagSource pushRepository,
            @Nullable CacheEventListener eventRepository) {
        this.mContext = context;
        this.mAlertHandler = alertHandler;
        this.mPushRepository = pushRepository;
        this.mEventRepository = eventRepository;
    }

    public void registerPushId(@Nullable final String id) {
        // Passes the id, which may be null, to the tag source as a new tag; without a tag source
        // the call does nothing.
        TagSource tagSource = resolvePushRepository();
        if (tagSource!=null) {
            tagSource.addTag(id);
        }
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Override
    public String resolveNotificationChannelId(@NonNull AlertData alertData) {
        String channelId = mAlertHandler != null ? mAlertHandler.resolveNotificationChannelId(alertData) : null;
        // Falls back to "channel_def" both when there is no inner handler and when it returns
        // null, so the result is never null.
        return channelId == null ? "channel_def" : channelId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Override
    public void handleExternalAlert(@NonNull AlertData alertData) {
        final AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            alertHandler.handleExternalAlert(alertData);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public boolean isAlertingEnabled() {
        TagSource repository = resolvePushRepository();
        if (repository!=null) {
            // With a tag source, alerting is on only when its selected push configuration is
            // enabled and the app may show notifications; see the overload below.
            return isAlertingEnabled(repository.getSelected());
        } else {
            // No tag source means no stored configuration to consult, so alerting counts as
            // enabled.
            return true;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Nullable
    @Override
    public Intent buildAlertWebViewActivityIntent(@NonNull AlertData alertData) {
        AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            return alertHandler.buildAlertWebViewActivityIntent(alertData);
        }
        return null;
    }

    @Nullable
    @Override
    public NotificationChannel createNotificationChannel(@NonNull String channelId) {
        AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            return alertHandler.createNotificationChannel(channelId);
        }
        return null;
    }

    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void logEvent(@NonNull Event event) {
        final CacheEventListener eventRepository = mEventRepository;
        if (eventRepository!=null) {
            // Hands the event to the event listener; with none configured the event is dropped.
            eventRepository.onEvent(event);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Nullable
    @Override
    public Intent buildAlertPopupActivityIntent(@NonNull AlertData alertData) {
        AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            return alertHandler.buildAlertPopupActivityIntent(alertData);
        }
        return null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Override
    public void handleNotificationAlertDeletion(@NonNull AlertData alertData) {
        final AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            alertHandler.handleNotificationAlertDeletion(alertData);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Override
    public void handleNotificationAlertDisplay(@NonNull AlertData alertData, boolean badge) {
        final AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            alertHandler.handleNotificationAlertDisplay(alertData, badge);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Override
    public void handleTechnicalAlert(@NonNull AlertData technicalAlert) {
        final AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            alertHandler.handleTechnicalAlert(technicalAlert);
        }
    }

    @Override
    public boolean handleSunAlertData(@NonNull AlertData alertData) {
        final AlertHandler alertHandler = mAlertHandler;
        if (alertHandler != null) {
            return alertHandler.handleSunAlertData(alertData);
        } else {
            // Without an inner handler the alert is reported as not handled.
            return false;
        }
    }

    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void updateToken(@NonNull String token) {
        TagSource repository = resolvePushRepository();
        if (repository!=null) {
            // Removes the given token from the tag source's tags rather than adding it; without a
            // tag source nothing happens.
            repository.removeTag(token);
        }
    }

    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Nullable
    protected TagSource resolvePushRepository() {
        // Protected so a subclass can supply the tag source another way; every push-tag method
        // here goes through it.
        return mPushRepository;
    }

    protected boolean isAlertingEnabled(@NonNull PushConfiguration pushConfiguration) {
        // Both checks must pass: a configuration with enabled true still returns false when
        // notifications for mContext's app are turned off in system settings, as reported by
        // NotificationManagerCompat.
        return pushConfiguration.enabled && NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }
}
