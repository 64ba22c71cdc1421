/*
 * Extends the shared services adapter so that events and push tags fall back to app-wide accessors
 * when nothing was injected. logEvent sends each event to the injected event listener if there is
 * one, otherwise to the settings object. resolvePushRepository returns the injected tag source if
 * there is one, otherwise the session.
 */
package alerting.services.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.AnyThread;

import app.cache.service.CacheEventListener;
import app.cache.service.TagSource;
import app.core.services.SessionAccessor;
import app.core.services.SettingsAccessor;

import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter;
import com.dalrera.android.services.alerting.api.AlertHandler;
import com.dalrera.android.services.common.api.data.Event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AppAlertingAdapter extends DalreraServicesAdapter {

    private static final Logger logger = LoggerFactory.getLogger(AppAlertingAdapter.class);

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public AppAlertingAdapter(@NonNull Context context, @Nullable AlertHandler alerting, @Nullable TagSource pushRepository, @Nullable CacheEventListener eventRepository) {
        super(context, alerting, pushRepository, eventRepository);
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Override
    public void logEvent(@NonNull Event event) {

        // The injected listener takes priority, so when it is set the settings object never sees
        // events.
        if (mEventRepository != null) {
            mEventRepository.onEvent(event);
        } else {
            // If getSettings throws IllegalStateException, the event is dropped without any log.
            try {
                SettingsAccessor.getSettings().onEvent(event);
            } catch (IllegalStateException ignored) {
                // Can't handle an event ...
            }
        }
    }

    @AnyThread
    @Nullable
    @Override
    protected TagSource resolvePushRepository() {

        if (mPushRepository != null) {
            return mPushRepository;
        }

        // An IllegalStateException from getSession makes this method return null, so callers must
        // handle having no tag source.
        try {
            return SessionAccessor.getSession();
        } catch (IllegalStateException ignored) {
            // Can't handle push for now
        }

        return null;
    }
}
