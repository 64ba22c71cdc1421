/*
 * Reacts to activity lifecycle callbacks, using ActivityCounter's started count. It opens a
 * session when an activity of the main process starts and startup is not yet handled, and it
 * closes and uploads sessions when the started count drops to zero. hasHandledStartup links the
 * two: onActivityStarted does its startup work while the flag is false, and onActivityStopped
 * clears it, so the work runs again the next time the app returns. Startup queues version and
 * launch-count work in the background, opens a session with a trigger read from the intent, and
 * runs the deferred service tasks on the UI thread.
 */
package app.lifecycle2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import app.cache.CacheConfig;
import app.core.ServicesManager;
import app.core.SessionManager;
import app.info.IntentFlags;
import app.info.ProcessUtils;
import app.lifecycle.ActivityCounter;

import com.dalrera.android.services.common.api.data.Trigger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityLifecycleTracker extends ActivityCounter {

    private static final Logger logger = LoggerFactory.getLogger(ActivityLifecycleTracker.class);

    /**
     * Set only once an unmarked intent has been handled, so each start with a marked intent
     * repeats the startup work.
     */
    protected boolean hasHandledStartup = false;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final CacheConfig coreComponents;

    private final ServicesManager serviceComponents;

    public ActivityLifecycleTracker(@NonNull CacheConfig coreComponents , @NonNull ServicesManager serviceComponents) {
        this.coreComponents = coreComponents;
        this.serviceComponents = serviceComponents;
    }

    @UiThread
    private void runDeferredTasks() {
        try {
            serviceComponents.getPollDataManager().clearStatus();
            serviceComponents.getRemoteClient().send();
            serviceComponents.getPollDataManager().initApp();
            serviceComponents.getStatusManager().syncNotificationState();
            serviceComponents.getPollDataManager().scheduleConfigCheck();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        getResumedCount();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        getStartedCount();
        // avoid scheduling work in other application processes
        if (!hasHandledStartup && ProcessUtils.isMainProcess(activity.getApplicationContext())) {
            try {
                // Version check and launch count run off the UI thread, one after the other in the
                // same task. If submitting the task throws, it is dropped and the session is still
                // opened.
                coreComponents.executors.getBackgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        serviceComponents.getPollManager().checkAppVersion();
                        serviceComponents.getPollManager().incrementLaunchCount();
                    }
                });
            } catch (Throwable e) {
            }

            Intent intent = activity.getIntent();
            if (intent != null) {
                Trigger trigger = null;
                // The trigger comes from the bundle extra when present. It falls back to one built
                // from 8 when the extra is missing or fromBundle returns null.
                if (intent.hasExtra("t_bkb_t")) {
                    trigger = Trigger.fromBundle(intent.getBundleExtra("t_bkb_t"));
                }
                if (trigger == null) {
                    trigger = new Trigger.TriggerBuilder(8).build();
                }

                // Open a new session
                serviceComponents.getSessionManager().startSession(trigger, true);

                // A marked intent still opens a session, but it neither sets the flag nor runs the
                // deferred tasks.
                if (!IntentFlags.isMarked(intent)) {
                    hasHandledStartup = true;
                    runDeferredTasks();
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        final int startedCount = getStartedCount();
        // Runs once the last started activity stops, meaning no activity remains started, and only
        // in the main process.
        if (startedCount == 0 && ProcessUtils.isMainProcess(activity.getApplicationContext())) {
            // Cleared so the next activity start is treated as a fresh startup.
            hasHandledStartup = false;

            final SessionManager sessionManager = serviceComponents.getSessionManager();
            sessionManager.closeSession();

            // Sessions are uploaded unless the intent is marked; an activity without an intent
            // always uploads.
            Intent intent = activity.getIntent();
            if (intent != null) {
                if (!IntentFlags.isMarked(intent)) {
                    sessionManager.uploadSessions();
                }
            } else {
                sessionManager.uploadSessions();
            }
        }
    }
}
