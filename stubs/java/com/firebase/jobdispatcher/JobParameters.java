/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher is not served):
 * wraps the framework's android.app.job.JobParameters of the running job.
 */
package com.firebase.jobdispatcher;

public final class JobParameters {

    final android.app.job.JobParameters platformParameters;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
    }

    public String getTag() {
        return platformParameters.getExtras().getString(Job.EXTRA_TAG);
    }
}
