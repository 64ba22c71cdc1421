/*
 * Schedules and cancels two recurring background jobs through Firebase JobDispatcher: one
 * refreshes live EPG data and the other refreshes the channel list. A single process-wide instance
 * holds a static dispatcher. Each schedule call builds a recurring job, submits it, and reports
 * the result to the application's EventLogger when one is available. When a job fires, its
 * JobService reports a start event and passes the refresh to the application's background
 * executor. Every provider lookup casts the application context to GridFragmentHost, so the
 * application object must implement it.
 */
package com.welvelia.androidtv.sfrplay.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.report.InfoReport;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.welvelia.androidtv.common.GridFragmentHost;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobDispatcherHelper
{

    private static final Logger logger =

            LoggerFactory.getLogger(JobDispatcherHelper.class);
    /**
     * Used as the report tag for both the scheduling results and the job start events.
     */
    private static final String FIREBASE_JOB_DISPATCHER_NAME = "firebase_job_dispatcher";

    /**
     * Values of the "type" extra that tell EPG reports apart from service list reports.
     */
    private static final String EPG_TYPE = "epg";
    private static final String SERVICE_LIST_TYPE = "servicelist";

    /**
     * Tag of the EPG job
     */
    private static final String EPG_JOB_TAG = "epg_jobdispatcher_tag";

    /**
     * Tag of the service list job
     */
    private static final String SERVICE_LIST_JOB_TAG = "servicelist_jobdispatcher_tag";

    /**
     * Start of the default execution window of the jobs, in seconds
     */
    private static final int windowStartSeconds = (int) TimeUnit.HOURS.toSeconds(3);

    /**
     * End of the default execution window of the jobs, in seconds
     */
    private static final int windowEndSeconds = windowStartSeconds + (int) TimeUnit.MINUTES.toSeconds(30);

    /**
     * Application context
     */
    private static Context appContext;

    /**
     * The job dispatcher
     */
    private static FirebaseJobDispatcher jobDispatcher;

    /**
     * Job dispatcher helper instance
     */
    private static JobDispatcherHelper instance;

    /**
     * Get instance {@link JobDispatcherHelper}
     *
     * @param context Application context
     */
    public static JobDispatcherHelper getInstance(@NonNull Context context)
    {
        // appContext is replaced on every call, even when the instance already exists. The
        // dispatcher keeps the context passed to the first call only.
        appContext = context;
        if (instance == null)
        {
            instance = new JobDispatcherHelper(context);
        }
        return instance;
    }

    /**
     * Private constructor
     *
     * @param context Application context
     */
    private JobDispatcherHelper(@NonNull Context context)
    {
        // The dispatcher is static but assigned only here, and getInstance runs this constructor
        // once per process.
        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    /**
     * Schedule the EPG job with the default execution window
     */
    public void scheduleEpgDefault()
    {
        // Uses an execution window of 10800 to 12600 seconds, meaning the job may run between 3
        // hours and 3 hours 30 minutes after scheduling.
        scheduleEpg(windowStartSeconds, windowEndSeconds);
    }

    /**
     * Schedule the EPG job on the given execution window
     *
     * @param windowStartSeconds window start (in secondes)
     * @param windowEndSeconds   window end (in secondes)
     */
    public void scheduleEpg(int windowStartSeconds, int windowEndSeconds)
    {
        // The report builder is prefilled with the tag and type. scheduleJob adds the result
        // message before sending it.
        scheduleJob(
                EpgFirebaseJobService.class,
                EPG_JOB_TAG,
                windowStartSeconds,
                windowEndSeconds,
                InfoReport.builder().setTag(FIREBASE_JOB_DISPATCHER_NAME).putExtra("type", EPG_TYPE));
    }

    /**
     * Schedule the service list job with the default execution window
     */
    public void scheduleServiceListDefault()
    {
        scheduleServiceList(windowStartSeconds, windowEndSeconds);
    }

    /**
     * Schedule the service list job on the given execution window
     *
     * @param windowStartSeconds window start (in secondes)
     * @param windowEndSeconds   window end (in secondes)
     */
    public void scheduleServiceList(int windowStartSeconds, int windowEndSeconds)
    {
        scheduleJob(
                ServiceListFirebaseJobService.class,
                SERVICE_LIST_JOB_TAG,
                windowStartSeconds,
                windowEndSeconds,
                InfoReport.builder().setTag(FIREBASE_JOB_DISPATCHER_NAME).putExtra("type", SERVICE_LIST_TYPE));
    }

    private void scheduleJob(Class<? extends JobService> jobServiceClass, String jobTag, int windowStartSeconds, int windowEndSeconds, InfoReport.Builder analyticsEvent)
    {
        // The job is built before the null check, and buildJobRequest itself calls jobDispatcher.
        Job job = buildJobRequest(jobServiceClass, jobTag, windowStartSeconds, windowEndSeconds);
        if (jobDispatcher != null)
        {
            int result = jobDispatcher.schedule(job);

            if (analyticsEvent != null)
            {
                // Assumes the application object implements GridFragmentHost, otherwise the
                // cast throws.
                EventLogger provider = ((GridFragmentHost) appContext.getApplicationContext()).getProvider(EventLogger.class);
                if (provider != null)
                {
                    // A result code not listed here leaves the message unset, but the event is
                    // still reported.
                    switch (result)
                    {
                        case FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS:
                            analyticsEvent.setMessage("scheduled");
                            break;
                        case FirebaseJobDispatcher.SCHEDULE_RESULT_NO_DRIVER_AVAILABLE:
                            analyticsEvent.setMessage("scheduled_failed").putExtra("reason", "SCHEDULE_RESULT_NO_DRIVER_AVAILABLE");
                            break;
                        case FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE:
                            analyticsEvent.setMessage("scheduled_failed").putExtra("reason", "SCHEDULE_RESULT_BAD_SERVICE");
                            break;
                        case FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR:
                            analyticsEvent.setMessage("scheduled_failed").putExtra("reason", "SCHEDULE_RESULT_UNKNOWN_ERROR");
                            break;
                        case FirebaseJobDispatcher.SCHEDULE_RESULT_UNSUPPORTED_TRIGGER:
                            analyticsEvent.setMessage("scheduled_failed").putExtra("reason", "SCHEDULE_RESULT_UNSUPPORTED_TRIGGER");
                            break;
                    }
                    provider.report(analyticsEvent.build());
                }
            }
        }
    }

    private Job buildJobRequest(Class<? extends JobService> jobServiceClass, String jobTag, int windowStartSeconds, int windowEndSeconds)
    {
        // The job recurs in the given window and needs any network connection. Because of
        // setReplaceCurrent, scheduling again with the same tag replaces the existing job rather
        // than adding a second one. LIFETIME_FOREVER asks the dispatcher to keep the job across
        // device reboots.
        return jobDispatcher.newJobBuilder()
                .setService(jobServiceClass)
                .setTag(jobTag)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(windowStartSeconds, windowEndSeconds))
                .setLifetime(FirebaseJobDispatcher.LIFETIME_FOREVER)
                .setReplaceCurrent(true)
                .setConstraints(new int[]{FirebaseJobDispatcher.CONSTRAINT_ON_ANY_NETWORK})
                .build();
    }

    /**
     * Permanently delete the EPG scheduler
     */
    public void cancelEpg()
    {
        // Cancels by tag, so this removes the job from scheduleEpg or scheduleEpgDefault whatever
        // window it was given.
        jobDispatcher.cancel(EPG_JOB_TAG);
    }

    /**
     * Permanently delete the service list scheduler
     */
    public void cancelServiceList()
    {
        jobDispatcher.cancel(SERVICE_LIST_JOB_TAG);
    }

    /**
     * Firebase job service to process EPG
     */
    public static class EpgFirebaseJobService extends JobService
    {

        @Override
        public boolean onStartJob(JobParameters job)
        {
            // The start event is reported before the refresh is queued. When no EventLogger is
            // registered, only the report is skipped.
            EventLogger provider = ((GridFragmentHost) getApplicationContext()).getProvider(EventLogger.class);
            if (provider != null)
            {
                provider.report(InfoReport.builder().setTag(FIREBASE_JOB_DISPATCHER_NAME).putExtra("type", EPG_TYPE).setMessage("start").build());

            }
            // The live refresh runs on the application's background executor instead of the thread
            // that calls onStartJob.
            final ContentProvider2 epgProvider = ((GridFragmentHost) getApplicationContext()).getProvider(ContentProvider2.class);
            if (epgProvider != null)
            {
                ((GridFragmentHost) getApplication()).getPresenterSelector().getBackgroundExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        epgProvider.refreshLive();
                    }
                });
            }
            // Returning false tells the dispatcher the work is already done. It is not notified
            // when the executor task finishes or fails.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters job)
        {
            // Returning false means the dispatcher does not retry the job when it is stopped.
            return false;
        }
    }

    /**
     * Firebase job service to process serivce list
     */
    public static class ServiceListFirebaseJobService extends JobService
    {

        @Override
        public boolean onStartJob(JobParameters job)
        {
            EventLogger provider = ((GridFragmentHost) getApplicationContext()).getProvider(EventLogger.class);
            if (provider != null)
            {
                provider.report(InfoReport.builder().setTag(FIREBASE_JOB_DISPATCHER_NAME).putExtra("type", SERVICE_LIST_TYPE).setMessage("start").build());

            }
            // Uses the same ContentProvider2 as the EPG job but calls refreshChannels. The local
            // name epgProvider is kept from that job.
            final ContentProvider2 epgProvider = ((GridFragmentHost) getApplicationContext()).getProvider(ContentProvider2.class);
            if (epgProvider != null)
            {
                ((GridFragmentHost) getApplication()).getPresenterSelector().getBackgroundExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        epgProvider.refreshChannels();
                    }
                });
            }
            // As with the EPG job, the job counts as finished right away and the channel refresh
            // continues on the executor without being tracked.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters job)
        {
            return false;
        }
    }

}
