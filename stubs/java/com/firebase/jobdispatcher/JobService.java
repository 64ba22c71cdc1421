/*
 * Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher is not served): a
 * framework android.app.job.JobService, so subclasses are run by JobScheduler and declared in the
 * manifest with the android.permission.BIND_JOB_SERVICE permission.
 */
package com.firebase.jobdispatcher;

/**
 * The library's JobService is a plain bound Service instead, reached through the
 * com.firebase.jobdispatcher.ACTION_EXECUTE intent filter.
 */
public abstract class JobService extends android.app.job.JobService {

    /**
     * @return true when work goes on after this call and {@link #jobFinished} will be called
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * @return true to have the job run again
     */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platformParameters, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
