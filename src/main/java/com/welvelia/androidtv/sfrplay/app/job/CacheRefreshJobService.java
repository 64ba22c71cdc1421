/*
 * Runs a JobScheduler job that reconnects the content provider in the background. onStartJob
 * launches a CacheRefreshTask and returns true to keep the job open. The task resolves
 * ContentProvider2 through the GridFragmentHost application and calls connect(true). onPostExecute
 * closes the job without a reschedule, and onStopJob cancels the task and declines a retry.
 */
package com.welvelia.androidtv.sfrplay.app.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.common.GridFragmentHost;

import org.slf4j.LoggerFactory;

import java.lang.ref.WeakReference;

@RequiresApi(21)
public class CacheRefreshJobService extends JobService {
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(CacheRefreshJobService.class);

    /**
     * Kept so onStopJob can cancel the task that the latest onStartJob started.
     */
    private AsyncTask<Void,Void,Void> refreshTask;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters lJobParameters) {

        // Create async task
        refreshTask = new CacheRefreshTask(this, lJobParameters);

        // Go
        refreshTask.execute();

        // Returning true leaves the job running until jobFinished is called from onPostExecute.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters lJobParameters) {

        // A cancelled AsyncTask does not reach onPostExecute, so jobFinished is skipped when the
        // scheduler stops the job.
        refreshTask.cancel(true);
        return false;  // Don't reschedule

    }

    private static class CacheRefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak reference so the task cannot keep a destroyed service alive; a collected service
         * turns both steps into no-ops.
         */
        private final WeakReference<JobService> serviceRef;

        private final JobParameters jobParams;

        private CacheRefreshTask(JobService lService, JobParameters lParams) {
            serviceRef = new WeakReference<>(lService);
            jobParams = lParams;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Get the service ref
            JobService service = serviceRef.get();
            // The service may already be gone by the time the background thread runs.
            if (service == null) {
                return null;
            }

            GridFragmentHost gridHost = ( (GridFragmentHost) service.getApplication());
            // Runs on the AsyncTask worker thread; the application must implement GridFragmentHost
            // or the cast fails.
            gridHost.getService(ContentProvider2.class).connect(true);

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Get the service ref
            JobService service = serviceRef.get();
            if (service != null) {
                // Ends the job with no reschedule request.
                service.jobFinished(jobParams, false);
            }

        }

    }

}
