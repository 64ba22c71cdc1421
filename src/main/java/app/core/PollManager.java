/*
 * PollManager backs the CacheService contract with the session DAO from SunDatabaseHolder and with
 * counters kept under the "services.core" group of the CacheRegistry service. Observed session
 * dimensions and statuses are built by merging DAO LiveData with those counters (launch count,
 * store-redirect flag, display count) before posting. Lifecycle calls such as
 * incrementLaunchCount, checkAppVersion and the display-count methods update the counters on a
 * worker thread. Poll answers arrive through registerListener, which records the redirect flag
 * off-thread and enqueues an Event to EventService. The pollPresented flag is set by refresh and
 * cleared by each launch, and isReady reports it.
 */
package app.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.cache.CacheRegistry;
import app.cache.service.CacheService;
import app.remote.RemoteSyncService;

import com.dalrera.android.services.common.api.data.DeliveryState;
import com.dalrera.android.services.common.api.data.Dimensions;
import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.LongPair;
import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.service.EventService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Implement silent poll status service.
 */
public class PollManager implements CacheService {
    /**
     * Activity launch count key
     */
    private static final String ACTIVITY_LAUNCH_KEY = "activity.launch";
    /**
     * Key for the boolean flag set once a store-redirect poll (kind 1 or 2) has been answered;
     * checkAppVersion clears it when the version changes.
     */
    private static final String POLL_REDIRECT_PRESENTED_KEY = "poll.redirectToStorePresented";
    /**
     * Key for the last seen versionName, which checkAppVersion compares against on its next call.
     */
    private static final String APPLICATION_VERSION_KEY = "application.version";
    /**
     * Key for the number of displayed statuses, merged into every Status emitted by observeStatus.
     */
    private static final String STATUS_DISPLAY_COUNT_KEY = "status.display.count";
    /**
     * Event type strings used by buildPollEvent, one for each answer kind: 0, 1 and 2.
     */
    public final static String POLLS_NPS = "polls_nps";
    public final static String POLLS_REDIRECT_TO_STORE = "polls_redirect_to_store";
    public final static String POLLS_CUSTOM_REDIRECT_TO_STORE = "polls_custom_redirect_to_store";
    /**
     * Event keys chosen by buildPollEvent from the answer stage.
     */
    private final static String CANCEL_ACTION = "cancel";
    private final static String CANCEL_2_ACTION = "cancel_2";
    private final static String RATE_ON_STORE_ACTION = "rate_on_store";
    private final static String CANCEL_ACTION_LEGACY = "cancel";
    /**
     * Supplies the context for CacheRegistry lookups, the network executor, and the cache size
     * passed to EventService.
     */
    private final CacheConfig config;

    private static final Logger log = LoggerFactory.getLogger(PollManager.class);

    public final SunDatabaseHolder configManager;

    /**
     * Set by refresh and cleared by incrementLaunchCount; isReady returns it as is.
     */
    private boolean pollPresented;

    /**
     * Created lazily by observeSession and shared by every caller. Until then it is null, so
     * incrementLaunchCount and onPollAnswer skip their in-memory updates.
     */
    private MediatorLiveData<Dimensions> eventLiveData;

    /**
     * Provides the history LiveData returned by observeHistory.
     */
    public final RemoteSyncService pollDataManager;

    public PollManager(@NonNull CacheConfig config, @NonNull SunDatabaseHolder configManager, @NonNull RemoteSyncService pollDataManager) {
        this.configManager = configManager;
        this.config = config;
        this.pollDataManager = pollDataManager;
    }

    @NonNull
    @Override
    @UiThread
    public LiveData<Dimensions> observeSession() {
        // Creating the mediator once means every observer shares one mediator and one DAO
        // subscription; the null check is unsynchronized and matches the UI-thread annotation.
        if (eventLiveData == null) {
            eventLiveData = new MediatorLiveData<>();
            eventLiveData.addSource(configManager.getDatabase().getSessionDao().getLiveResponse(), new Observer<Dimensions>() {
                @Override
                public void onChanged(@Nullable Dimensions dimensions) {
                    if (dimensions != null) {
                        // Each non-null DAO emission is enriched with the persisted launch counter
                        // and redirect flag, so observers get current counter values even though
                        // the DAO row lacks them; null emissions are dropped.
                        dimensions.counter = CacheRegistry.getService(config.context).getInt("services.core", ACTIVITY_LAUNCH_KEY, 0);
                        dimensions.flagged = CacheRegistry.getService(config.context).getBoolean("services.core", POLL_REDIRECT_PRESENTED_KEY, false);
                        eventLiveData.postValue(dimensions);
                    }
                }
            });
        }
        return eventLiveData;
    }

    @Nullable
    @Override
    @WorkerThread
    public Status getStatus() {
        // Blocking DAO query, hence the worker-thread annotation; returns null when no status is
        // stored.
        return configManager.getDatabase().getSessionDao().getStatus();
    }

    @NonNull
    @Override
    @WorkerThread
    public List<EntryGroup> getEvents() {
        return configManager.getDatabase().getSessionDao().getConfigurationNames();
    }

    @NonNull
    @Override
    @UiThread
    public LiveData<LongPair> observeHistory() {
        return pollDataManager.getStatusData();
    }

    @Override
    public void refresh() {
        // Only marks the poll as presented and reloads nothing; the flag stays true until the next
        // incrementLaunchCount.
        pollPresented = true;
    }

    @Override
    public boolean isReady() {
        return pollPresented;
    }

    /**
     * Method to call when an activity has been launched.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void incrementLaunchCount() {
        // Read-then-write increment of the persisted launch count. A missing key reads as 0, so
        // the first launch stores 1, and a stored 4 becomes 5.
        int oldCount = CacheRegistry.getService(config.context).getInt("services.core", ACTIVITY_LAUNCH_KEY, 0);
        CacheRegistry.getService(config.context).putInt("services.core", ACTIVITY_LAUNCH_KEY, oldCount + 1);
        if (eventLiveData != null) {
            // The cached Dimensions is changed in place and not posted, so current observers see
            // the new count only with the next DAO emission, which rereads it from storage.
            Dimensions dimensions = eventLiveData.getValue();
            if (dimensions != null) {
                dimensions.counter++;
            }
        }
        // Each launch clears the presented flag, so isReady returns false until refresh is called
        // again.
        pollPresented = false;
    }

    /**
     * Method to call when a status as been displayed.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void incrementDisplayCount() {
        // Same read-then-write increment as the launch counter, starting from 0 when the key is
        // absent.
        int oldCount = CacheRegistry.getService(config.context).getInt("services.core", STATUS_DISPLAY_COUNT_KEY, 0);
        CacheRegistry.getService(config.context).putInt("services.core", STATUS_DISPLAY_COUNT_KEY, oldCount + 1);
    }

    /**
     * Reset the status display count.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void resetDisplayCount() {
        CacheRegistry.getService(config.context).clearStringSet("services.core", STATUS_DISPLAY_COUNT_KEY);
    }

    /**
     * Store the current app version and reset the launch count and store redirection flag
     * when the major or minor version part changed.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void checkAppVersion() {
        final String packageName = config.context.getPackageName();
        // Read before the new version is written, so the comparison below uses the value stored on
        // the previous call.
        final String storedVersion = CacheRegistry.getService(config.context).getString("services.core", APPLICATION_VERSION_KEY);
        String pollVersion = null;
        try {
            // If the package cannot be found, pollVersion stays null and nothing is stored, which
            // forces the reset below.
            pollVersion = config.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            CacheRegistry.getService(config.context).putString("services.core", APPLICATION_VERSION_KEY, pollVersion);
        } catch (PackageManager.NameNotFoundException e) {
            pollVersion = null;
        }

        // The reset runs when either version is unknown or the major or minor part differs. A
        // stored "2.3.1" against "2.4.0" resets, against "2.3.7" it does not, and a first run with
        // nothing stored always resets.
        if (pollVersion == null || storedVersion == null || isMajorOrMinorChanged(storedVersion, pollVersion)) {
            CacheRegistry.getService(config.context).clearStringSet("services.core", ACTIVITY_LAUNCH_KEY);
            CacheRegistry.getService(config.context).clearStringSet("services.core", POLL_REDIRECT_PRESENTED_KEY);
        }
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<Status> observeStatus() {
        // A new mediator is made on every call, unlike observeSession, so each caller gets its own
        // DAO subscription.
        final MediatorLiveData<Status> statusLiveData = new MediatorLiveData<>();
        statusLiveData.addSource(configManager.getDatabase().getSessionDao().getLiveStatus(), new Observer<Status>() {
            @Override
            public void onChanged(@Nullable Status status) {
                if (status != null) {
                    // The stored display count is injected into every non-null Status; null
                    // emissions are not forwarded.
                    status.displayCount = CacheRegistry.getService(config.context).getInt("services.core", STATUS_DISPLAY_COUNT_KEY, 0);
                    statusLiveData.postValue(status);
                }
            }
        });
        return statusLiveData;
    }


    @Override
    @NonNull
    @UiThread
    public LiveData<List<EntryGroup>> observeEvents() {
        // Returned straight from the DAO, without merging any counters.
        return configManager.getDatabase().getSessionDao().getLiveConfigurationNames();
    }

    @Nullable
    @Override
    @WorkerThread
    public String getValue(@NonNull String key, @Nullable String defaultValue) {
        // Falls back to defaultValue only when the DAO returns null.
        String value = configManager.getDatabase().getSessionDao().getValueByKey(key);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    @WorkerThread
    public void onPollAnswer(@NonNull DeliveryState answer) {
        // 1: redirect to store poll, 2: custom redirect to store poll
        if (answer.getKind() == 1 || answer.getKind() == 2) {
            // Kinds 1 and 2 are the store-redirect polls. Answering either sets the persisted flag
            // that observeSession reports as dimensions.flagged; kind 0 changes nothing here.
            CacheRegistry.getService(config.context).updateBoolean("services.core", POLL_REDIRECT_PRESENTED_KEY, true);
            if (eventLiveData != null) {
                Dimensions dimension = eventLiveData.getValue();
                if (dimension != null) {
                    // A flagged copy is posted instead of mutating the cached instance, which
                    // observers may still hold.
                    dimension = new Dimensions(dimension);
                    dimension.flagged = true;
                    eventLiveData.postValue(dimension);
                }
            }
        }
    }

    @AnyThread
    @NonNull
    private static Event buildPollEvent(@NonNull DeliveryState answer) {
        // Maps kind and stage onto the event type and key. For example, kind 0 at stage 0 with
        // level 8 gives type POLLS_NPS, key "8" and the answer's label as value, while kind 1 at
        // stage 2 gives POLLS_REDIRECT_TO_STORE with key "cancel". An unknown kind or stage leaves
        // type or key unset on the builder.
        Event.Builder builder = Event.builder();
        // kind: 0 NPS poll, 1 redirect to store poll, 2 custom redirect to store poll
        switch (answer.getKind()) {
            case 0:
                builder.setType(POLLS_NPS);
                switch (answer.getStage()) {
                    case 0:
                        // Only the NPS answer at stage 0 carries a value: the level becomes the
                        // key and the label the value.
                        builder.setKey(Integer.toString(answer.getLevel()));
                        builder.setValue(answer.getLabel());
                        break;
                    case 1:
                        builder.setKey(CANCEL_ACTION_LEGACY);
                        break;
                    case 2:
                        builder.setKey(CANCEL_2_ACTION);
                        break;
                }
                break;
            case 1:
                builder.setType(POLLS_REDIRECT_TO_STORE);
                switch (answer.getStage()) {
                    case 0:
                        builder.setKey(RATE_ON_STORE_ACTION);
                        break;
                    case 1:
                    // For store polls, stages 1 and 2 share one cancel key, while the NPS branch
                    // keeps them apart.
                    case 2:
                        builder.setKey(CANCEL_ACTION);
                        break;
                }
                break;
            case 2:
                builder.setType(POLLS_CUSTOM_REDIRECT_TO_STORE);
                switch (answer.getStage()) {
                    case 0:
                        builder.setKey(RATE_ON_STORE_ACTION);
                        break;
                    case 1:
                    case 2:
                        builder.setKey(CANCEL_ACTION);
                        break;
                }
                break;
        }

        return builder.build();
    }

    @NonNull
    @Override
    @UiThread
    public LiveData<String> observeValueWithDefault(@NonNull final String group, @NonNull final String key, @Nullable final String defaultValue) {
        final MediatorLiveData<String> liveData = new MediatorLiveData<>();
        liveData.addSource(configManager.getDatabase().getSessionDao().getLiveValue(group, key), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String value) {
                // Live updates that are null or equal to the current value are skipped, so
                // observers see no repeats and a null never replaces the seeded default.
                if (value != null && !value.equals(liveData.getValue())) {
                    liveData.postValue(value);
                }
            }
        });
        // A one-shot read on the network executor seeds the value, substituting defaultValue when
        // nothing is stored. Since both this and the live source post, whichever posts last wins.
        config.executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result = configManager.getDatabase().getSessionDao().getValue(group, key);
                if (result == null) {
                    result = defaultValue;
                }
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    @NonNull
    @Override
    @UiThread
    public LiveData<String> observeValue(@NonNull final String key, @Nullable final String defaultValue) {
        final MediatorLiveData<String> liveData = new MediatorLiveData<>();
        // Same scheme as observeValueWithDefault, but looked up by key alone through the
        // getValueByKey queries.
        liveData.addSource(configManager.getDatabase().getSessionDao().getLiveValueByKey(key), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String value) {
                if (value != null && !value.equals(liveData.getValue())) {
                    liveData.postValue(value);
                }
            }
        });
        config.executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result = configManager.getDatabase().getSessionDao().getValueByKey(key);
                if (result == null) {
                    result = defaultValue;
                }
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    @Override
    @AnyThread
    public void registerListener(@NonNull final DeliveryState answer) {
        // launch it into our thread helper
        config.executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // onPollAnswer writes to storage, so it runs on the network executor; the event
                // below is built and enqueued on the calling thread without waiting for it.
                onPollAnswer(answer);
            }
        });

        Event event = PollManager.buildPollEvent(answer);

        Intent intent = new Intent(config.context, EventService.class);
        intent.setAction("com.dalrera.android.services.core.session.event.add");
        intent.putExtra("ss_bkp_evt", event);
        // The timestamp, in milliseconds, is taken when the event is enqueued, not when the
        // service handles it.
        intent.putExtra("ss_bkl_evt_ts", System.currentTimeMillis());
        // config.cacheSize is passed through to EventService.enqueue together with the intent.
        EventService.enqueue(config.context, intent, config.cacheSize);
    }

    /**
     * Compare the major and minor parts of two versions.
     *
     * @return true if the major or minor part changed or a version cannot be parsed, false otherwise
     */
    private boolean isMajorOrMinorChanged(@NonNull String start, @NonNull String end) {
        // Parts are compared as numbers. For example, "1.2" against "1.10" splits into ["1","2"]
        // and ["1","10"], and minor 2 differs from 10, so the result is true; "1.02" counts as
        // equal to "1.2".
        try {
            String startParts[] = start.split("\\.");
            String endParts[] = end.split("\\.");

            int startMajor = Integer.parseInt(startParts[0]);
            int startMinor = Integer.parseInt(startParts[1]);
            if (startMajor != Integer.parseInt(endParts[0])) {
                // major changed
                return true;
            }
            if (startMinor != Integer.parseInt(endParts[1])) {
                // minor changed
                return true;
            }
            return false;
        } catch (Exception e) {
            // A version with fewer than two dot-separated parts or a non-numeric leading part
            // throws here and counts as changed; for example, "3" has no minor part and "3.x-beta"
            // has a non-numeric one.
            return true;
        }
    }
}
