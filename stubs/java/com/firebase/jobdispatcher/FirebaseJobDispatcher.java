/*
 * Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (firebase-jobdispatcher is not
 * served): schedules and cancels the jobs through the framework's android.app.job.JobScheduler,
 * one framework job per tag.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.concurrent.TimeUnit;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;
    public static final int SCHEDULE_RESULT_UNSUPPORTED_TRIGGER = 3;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    /** Values of {@link Job.Builder#setLifetime(int)} */
    public static final int LIFETIME_UNTIL_NEXT_BOOT = 1;
    public static final int LIFETIME_FOREVER = 2;

    /** Values of {@link Job.Builder#setConstraints(int...)} */
    public static final int CONSTRAINT_ON_UNMETERED_NETWORK = 1;
    public static final int CONSTRAINT_ON_ANY_NETWORK = 2;
    public static final int CONSTRAINT_DEVICE_CHARGING = 4;
    public static final int CONSTRAINT_DEVICE_IDLE = 8;

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        }
        int jobId = jobId(job.tag);
        if (!job.replaceCurrent && scheduler.getPendingJob(jobId) != null) {
            // The job already scheduled under this tag is kept.
            return SCHEDULE_RESULT_SUCCESS;
        }

        long startMs = TimeUnit.SECONDS.toMillis(job.trigger.windowStartSeconds);
        long endMs = TimeUnit.SECONDS.toMillis(job.trigger.windowEndSeconds);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, job.service));
        if (job.recurring) {
            if (endMs < JobInfo.getMinPeriodMillis()) {
                return SCHEDULE_RESULT_UNSUPPORTED_TRIGGER;
            }
            // Runs once per window end, in the last (end - start) of each period.
            builder.setPeriodic(endMs, Math.max(endMs - startMs, JobInfo.getMinFlexMillis()));
        } else {
            builder.setMinimumLatency(startMs);
            builder.setOverrideDeadline(endMs);
        }
        builder.setPersisted(job.lifetime == LIFETIME_FOREVER);
        int network = JobInfo.NETWORK_TYPE_NONE;
        for (int constraint : job.constraints) {
            if ((constraint & CONSTRAINT_ON_UNMETERED_NETWORK) != 0) {
                network = JobInfo.NETWORK_TYPE_UNMETERED;
            } else if ((constraint & CONSTRAINT_ON_ANY_NETWORK) != 0 && network == JobInfo.NETWORK_TYPE_NONE) {
                network = JobInfo.NETWORK_TYPE_ANY;
            }
            if ((constraint & CONSTRAINT_DEVICE_CHARGING) != 0) {
                builder.setRequiresCharging(true);
            }
            if ((constraint & CONSTRAINT_DEVICE_IDLE) != 0) {
                builder.setRequiresDeviceIdle(true);
            }
        }
        builder.setRequiredNetworkType(network);
        PersistableBundle extras = new PersistableBundle();
        extras.putString(Job.EXTRA_TAG, job.tag);
        builder.setExtras(extras);

        try {
            return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS
                    ? SCHEDULE_RESULT_SUCCESS : SCHEDULE_RESULT_UNKNOWN_ERROR;
        } catch (IllegalArgumentException e) {
            // The service is not declared, or lacks the BIND_JOB_SERVICE permission.
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
    }

    /**
     * Returns nothing, unlike the library's cancel, which reports one of its CANCEL_RESULT codes.
     */
    public void cancel(String tag) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(jobId(tag));
        }
    }

    /**
     * The framework job id of a tag; kept apart from the small ids the program gives its own jobs.
     */
    private static int jobId(String tag) {
        return 0x40000000 | (tag.hashCode() & 0x3fffffff);
    }
}
