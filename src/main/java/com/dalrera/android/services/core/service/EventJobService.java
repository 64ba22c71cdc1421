package com.dalrera.android.services.core.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;

import app.core.ServicesManager;

import com.dalrera.android.services.core.internal.data.WsResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EventJobService extends JobService {

    private static final Logger log = LoggerFactory.getLogger(EventJobService.class);

    /**
     * Schedule this job for later execution
     *
     * @param context     a instance of the current context
     * @param executionId the ID of the event's execution (ensure that two JobService won't have the same ID by using the same value or {@link EventService#enqueue(Context, Intent, int)})
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void scheduleJob(@NonNull Context context, int executionId) {
        ComponentName componentName = new ComponentName(context, EventJobService.class);
        // The job id is executionId plus 2 while EventService uses executionId plus 1, so the same
        // executionId never gives both the same id.
        JobInfo jobInfo = new JobInfo.Builder(executionId + 2 /* offset from the EventService job id */, componentName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setOverrideDeadline(0L)
            .build();

        JobScheduler scheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // When the scheduler service is unavailable the job is dropped silently.
        if (scheduler != null) {
            scheduler.schedule(jobInfo);
        }
    }

    @UiThread
    @Override
    public boolean onStartJob(final JobParameters params) {
        // Wait for the session upload result

        LiveData<WsResult> liveData = ServicesManager.getInstance().getSessionManager().getWsResult();
        // observeForever needs no lifecycle owner; the observer removes itself after the first
        // value so it never finishes the job twice.
        liveData.observeForever(new Observer<WsResult>() {
            @Override
            public void onChanged(@Nullable WsResult wsResult) {
                final boolean needReschedule;
                if (wsResult != null) {
                    // Reschedules only on a failed upload whose errorType is 1; any other failure
                    // ends the job without a retry.
                    needReschedule = !wsResult.isSuccessful && wsResult.errorType != null && wsResult.errorType == 1;
                } else {
                    // A null result gives no outcome, so the job is retried.
                    needReschedule = true;
                }

                jobFinished(params, needReschedule);
                liveData.removeObserver(this);
            }
        });

        // We need to return true because the job is still running in BACKGROUND
        return true;
    }

    /**
     * Called by the Android system if it has been told to stop this job before its completion.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks the system to reschedule the job when it is stopped before the upload result
        // arrives.
        return true;
    }
}
