/*
 * Runs session work as a queued background job. A caller builds an Intent whose action picks one
 * step and whose extras carry that step's input, then passes it to enqueue. Later, onHandleWork
 * forwards the work to the session manager held by ServicesManager. Any exception thrown while
 * handling an intent is caught and dropped, so a failing step never reaches the caller.
 */
package com.dalrera.android.services.core.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.CommonJobIntentService;
import android.support.v4.app.JobIntentService;

import app.core.ServicesManager;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Trigger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventService extends CommonJobIntentService {

    public static final String ACTION_START = "com.dalrera.android.services.core.session.start";
    public static final String ACTION_CLOSE = "com.dalrera.android.services.core.session.close";
    public static final String ACTION_ADD_EVENT = "com.dalrera.android.services.core.session.event.add";
    public static final String ACTION_CLEAN = "com.dalrera.android.services.core.session.clean";
    public static final String ACTION_UPLOAD = "com.dalrera.android.services.core.session.upload";

    public static final String EXTRA_TRIGGER = "ss_bks_st";
    public static final String EXTRA_EVENT_TIMESTAMP = "ss_bkl_evt_ts";
    public static final String EXTRA_EVENT = "ss_bkp_evt";
    public static final String EXTRA_IS_FIRST = "ss_bkb_f";

    private static final Logger log = LoggerFactory.getLogger(EventService.class);

    /**
     * Enqueue a new event to the service
     *
     * @param context     a instance of the current context
     * @param event       a instance of the event
     * @param executionId the ID of the event's execution (ensure that two JobService won't have the same ID by using the same value or {@link EventJobService#scheduleJob(Context, int)})
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void enqueue(Context context, Intent event, int executionId) {
        // Adds 1 to the execution ID while EventJobService.scheduleJob adds 2, so one execution
        // gets two distinct job IDs: execution 10 becomes job 11 here and job 12 there.
        JobIntentService.enqueueWork(context, EventService.class, executionId + 1 /* offset from the EventJobService job id */, event);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored, and an action matching no case leaves the switch
        // without doing anything.
        if (action != null) {
            try {
                switch (action) {
                    case ACTION_START: //start
                        Trigger trigger = intent.getParcelableExtra(EXTRA_TRIGGER);
                        // A missing flag reads as false, so a session is started as the first one
                        // only when the caller set this extra to true.
                        boolean isFirstTime = intent.getBooleanExtra(EXTRA_IS_FIRST, false);
                        // Without a trigger no session is started; its start time is read when
                        // this work runs, not when the intent was enqueued.
                        if (trigger != null) {
                            ServicesManager.getInstance().getSessionManager().startSessionAt(trigger, isFirstTime, System.currentTimeMillis());
                        }
                        break;
                    case ACTION_CLOSE:
                        ServicesManager.getInstance().getSessionManager().cleanUpSessions();
                        break;
                    case ACTION_ADD_EVENT:
                        Event event = intent.getParcelableExtra(EXTRA_EVENT);
                        // The event keeps the time the caller stored in the intent and falls back
                        // to the handling time only when that extra is absent.
                        long timestamp = intent.getLongExtra(EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
                        if (event != null) {
                            ServicesManager.getInstance().getSessionManager().recordEvent(event, timestamp);
                        }
                        break;
                    case ACTION_UPLOAD:
                        ServicesManager.getInstance().getSessionManager().scheduleUpload();
                        break;
                    case ACTION_CLEAN:
                        ServicesManager.getInstance().getSessionManager().closeCurrentSession();
                        break;
                }
            } catch (Throwable th) {
                // errors are ignored
            }
        }
    }
}
