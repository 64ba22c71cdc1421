/*
 * Records app events as tags grouped into sessions stored in the database, handing work to
 * EventService through intents. The AnyThread entry points only build an intent with an action and
 * extras and enqueue it; the worker-thread methods do the database work in transactions.
 * recordEvent filters events by settings read from the session DAO and trims text fields, and
 * saveTag attaches each tag to the open session, creating one when none exists or replacing one
 * that has expired. An expiry also enqueues an upload, and scheduleUpload reports usage through
 * RemoteSyncService and schedules a job after a type 1 error.
 */
package app.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.cache.CacheConfig;
import app.cache.service.CacheEventListener;
import app.info2.ApplicationInfoProvider;
import app.remote.RemoteSyncService;
import app.util.format.DateFormatter;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Trigger;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.Tag;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.service.EventJobService;
import com.dalrera.android.services.core.service.EventService;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SessionManager implements CacheEventListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SessionManager.class);

    // text sanity max length
    private static final int MAX_TEXT_LENGTH = 100;

    // setting keys
    private static final String MAX_TIME_FG_SETTING = "sun_session_max_time_fg_ms";
    /**
     * Values are millisecond durations parsed with Long.parseLong in isSessionExpired; foreground
     * and background sessions each have their own limit.
     */
    private static final String MAX_TIME_BG_SETTING = "sun_session_max_time_bg_ms";
    /**
     * Holds a JSON string list of event types accepted for explicitly reported events.
     */
    private static final String ENABLE_TYPES_SETTING = "sun_session_enable_types";
    /**
     * Holds a JSON string list of keys that recordEvent drops.
     */
    private static final String IGNORE_KEYS_SETTING = "sun_session_ignore_keys";

    private final CacheConfig dependencies;
    public final SunDatabaseHolder databaseProvider;
    private final ApplicationInfoProvider applicationInfo;
    private final RemoteSyncService sessionApi;

    public SessionManager(@NonNull CacheConfig dependencies,
                          @NonNull SunDatabaseHolder databaseProvider,
                          @NonNull RemoteSyncService sessionApi,
                          @NonNull ApplicationInfoProvider applicationInfo) {
        this.dependencies = dependencies;
        this.databaseProvider = databaseProvider;
        this.sessionApi = sessionApi;
        this.applicationInfo = applicationInfo;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void cleanUpSessions() {
        final SunDatabase database = databaseProvider.getDatabase();

        database.beginTransaction();
        try {
            // Closing open sessions and deleting orphans share one transaction, so either both
            // apply or neither does.
            database.getTagDao().endOpenSessions(System.currentTimeMillis());

            database.getTagDao().deleteOrphanSessions();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void closeSession() {
        Intent intent = new Intent(dependencies.context, EventService.class);
        intent.setAction("com.dalrera.android.services.core.session.close");
        // Returns immediately; EventService performs the close later.
        EventService.enqueue(dependencies.context, intent, dependencies.cacheSize);
    }

    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void startSession(@NonNull Trigger trigger, boolean foreground) {
        Intent intent = new Intent(dependencies.context, EventService.class);
        intent.putExtra("ss_bks_st", trigger);
        // EventService reads the trigger and foreground flag back under these extra keys.
        intent.putExtra("ss_bkb_f", foreground);
        intent.setAction("com.dalrera.android.services.core.session.start");
        EventService.enqueue(dependencies.context, intent, dependencies.cacheSize);
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public Session startSessionAt(@NonNull Trigger trigger, boolean foreground, long timestamp) {
        final SunDatabase database = databaseProvider.getDatabase();

        Session result;
        database.beginTransaction();
        try {
            // Open sessions are ended at the given timestamp rather than the current time, so they
            // close at the new session's start. When called from saveTag this runs nested in
            // saveTag's transaction and commits only with it.
            database.getTagDao().endOpenSessions(timestamp);
            database.getTagDao().deleteOrphanSessions();
            result = createSession(DateFormatter.formatTimestamp(timestamp), trigger, foreground);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void closeCurrentSession() {
        final SunDatabase database = databaseProvider.getDatabase();

        database.beginTransaction();
        try {
            final Session session = database.getTagDao().getLastClosedSession();
            if (session != null) {
                // Tags are deleted before the sessions they point to, both up to the last closed
                // session's id.
                database.getTagDao().deleteTagsUpTo(session.dbId);
                database.getTagDao().deleteSessionsUpTo(session.dbId);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    @android.support.annotation.AnyThread
    public void onEvent(@NonNull Event event) {

        Event.Builder eventBuilder = Event.builder();

        // keep sanity
        eventBuilder.setType(event.getType().substring(0, Math.min(event.getType().length(), MAX_TEXT_LENGTH)));
        // Math.min keeps shorter strings whole; a 150-character key keeps its first 100
        // characters. recordEvent trims again, so the limit holds on both paths.
        eventBuilder.setKey(event.getKey().substring(0, Math.min(event.getKey().length(), MAX_TEXT_LENGTH)));
        eventBuilder.setBundle(event.getKvStore());
        eventBuilder.setExplicitReport(event.isExplicitReport());

        String value = event.getValue();
        // Null and empty values both become null, so stored events never carry an empty value.
        if (value == null || TextUtils.isEmpty(value)) {
            value = null;
        } else {
            value = value.substring(0, Math.min(value.length(), MAX_TEXT_LENGTH));
        }
        eventBuilder.setValue(value);

        Intent intent = new Intent(dependencies.context, EventService.class);
        intent.setAction("com.dalrera.android.services.core.session.event.add");
        intent.putExtra("ss_bkp_evt", eventBuilder.build());
        // The timestamp is taken at enqueue time, so the tag records when the event was reported
        // rather than when the service handles it.
        intent.putExtra("ss_bkl_evt_ts", System.currentTimeMillis());
        EventService.enqueue(dependencies.context, intent, dependencies.cacheSize);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void recordEvent(@NonNull Event event, long timestamp) {
        // The key filter runs before the type filter; either rejection drops the event silently.
        if (!isKeyAllowed(event.getKey()) || !isEventTypeEnabled(event)) {
            return;
        }

        final Tag tag = new Tag();
        // Stored as formatted text; saveTag parses it back when it has to start a replacement
        // session.
        tag.setTs(DateFormatter.formatTimestamp(timestamp));

        // keep sanity
        tag.type = event.getType().substring(0, Math.min(event.getType().length(), MAX_TEXT_LENGTH));
        tag.key = event.getKey().substring(0, Math.min(event.getKey().length(), MAX_TEXT_LENGTH));

        final String value = event.getValue();
        if (value == null || TextUtils.isEmpty(value)) {
            tag.value = null;
        } else {
            tag.value = value.substring(0, Math.min(value.length(), MAX_TEXT_LENGTH));
        }

        tag.setKvStore(event.getKvStore());

        saveTag(tag);
    }

    /**
     * Expired only when the session exists, the matching setting is present and numeric, the start
     * time is known, and its age exceeds the limit. With a limit of 1800000 and a session started
     * 2400000 ms ago this gives true; equal ages, a missing setting or an unparsable value give
     * false. Any type other than "foreground" uses the background limit.
     */
    public boolean isSessionExpired(@Nullable Session session) {
        if (session != null) {
            final SunDatabase database = databaseProvider.getDatabase();
            final boolean fgSession = "foreground".equals(session.getType());
            final String key = (fgSession ? MAX_TIME_FG_SETTING : MAX_TIME_BG_SETTING);
            final String maxTimeS = database.getSessionDao().getValueByKey(key);

            try {
                if (maxTimeS != null) {
                    final long maxTime = Long.parseLong(maxTimeS);
                    final Long ts = session.getTsInMillis();

                    if (ts != null && System.currentTimeMillis() - ts > maxTime) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @UiThread
    public LiveData<WsResult> getWsResult() {
        final MutableLiveData<WsResult> result = new MutableLiveData<>();
        // The report runs on the network executor and its result is posted to the returned
        // LiveData once it finishes.
        dependencies.executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final WsResult r = sessionApi.reportUsage();
                result.postValue(r);
            }
        });
        return result;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void scheduleUpload() {
        // Blocks on the report. A job is scheduled only when the result is non-null, not
        // successful, has errorType 1, and the device runs API 21 or later; otherwise nothing more
        // happens.
        WsResult result = sessionApi.reportUsage();
        if (result != null && !result.isSuccessful) {
            if (result.errorType != null && result.errorType == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventJobService.scheduleJob(dependencies.context, dependencies.cacheSize);
                }
            }
        }
    }

    /**
     * Returns false when the key is listed in the ignored keys setting.
     */
    @WorkerThread
    private boolean isKeyAllowed(@NonNull String key) {
        // A missing setting, JSON that fails to parse, or JSON that yields null all leave the key
        // allowed.
        String types = databaseProvider.getDatabase().getSessionDao().getValueByKey(IGNORE_KEYS_SETTING);
        if (types != null) {
            try {
                final List<String> ignoredKeys = new com.google.gson.GsonBuilder().create().fromJson(types, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
                if (ignoredKeys != null) {
                    return !ignoredKeys.contains(key);
                }

            } catch (Exception e) {
                // ignore
            }
        }
        return true;
    }

    private boolean isEventTypeEnabled(@NonNull Event event) {
        // Events not reported explicitly always pass. Explicit ones pass only when the setting
        // lists their type, so a missing or unparsable setting blocks them; with ["click"], an
        // explicit "click" passes and an explicit "view" is dropped.
        if (event.isExplicitReport()) {
            String types = databaseProvider.getDatabase().getSessionDao().getValueByKey(ENABLE_TYPES_SETTING);
            if (types != null) {
                try {
                    final List<String> enabledTypes = new com.google.gson.GsonBuilder().create().fromJson(types, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    if (enabledTypes != null) {
                        return enabledTypes.contains(event.getType());
                    }

                } catch (Exception e) {
                    // ignore
                }
            }
            return false;
        }

        return true;
    }
    @NonNull
    @WorkerThread
    private Session createSession(@NonNull String ts, @Nullable Trigger trigger, boolean foreground) {
        final Session session = new Session();
        session.setTs(ts);

        if (trigger == null) {
            // A null trigger gets the same TriggerBuilder(8) trigger that saveTag uses for
            // replacement sessions.
            session.setTriggerFull(new Trigger.TriggerBuilder(8).build());
        } else {
            session.setTriggerFull(trigger);
        }

        session.setType((foreground ? "foreground" : "background"));
        session.setApplication(applicationInfo.buildApplication());
        // The row id from the insert is kept on the session so saveTag can set it on each tag.
        session.dbId = databaseProvider.getDatabase().getTagDao().insertSession(session);

        return session;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    private void saveTag(@NonNull Tag tag) {
        final SunDatabase database = databaseProvider.getDatabase();

        boolean uploadSession = false;

        database.beginTransaction();
        try {
            // check existing session
            Session currentSession = database.getTagDao().getOpenSession();

            // A null session is never expired, so creating the first session does not trigger an
            // upload.
            boolean sessionExpired = isSessionExpired(currentSession);
            uploadSession = sessionExpired;

            if (currentSession == null) {
                // no current session, create auto one
                currentSession =  createSession(tag.getTs(), null, false);

            } else if (sessionExpired) {
                // current session exists but expired, close and create auto one
                final boolean fgSession = "foreground".equals(currentSession.getType());
                // The replacement keeps the expired session's foreground or background type and
                // starts at the tag's own timestamp.
                final Trigger trigger = new Trigger.TriggerBuilder(8).build();

                currentSession = startSessionAt(trigger, fgSession, DateFormatter.parseTimestamp(tag.getTs()));
            }

            tag.sessionId = currentSession.dbId;
            database.getTagDao().insertTag(tag);
            database.setTransactionSuccessful();

        } finally {

            database.endTransaction();
        }

        // if a session expired, we upload
        if (uploadSession) {
            // Reached only when the transaction finished without throwing, so the upload is
            // enqueued after the new session and tag are committed.
            uploadSessions();
        }
    }

    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void uploadSessions() {
        Intent intent = new Intent(dependencies.context, EventService.class);
        // EventService performs the upload for this action.
        intent.setAction("com.dalrera.android.services.core.session.upload");
        EventService.enqueue(dependencies.context, intent, dependencies.cacheSize);
    }
}
