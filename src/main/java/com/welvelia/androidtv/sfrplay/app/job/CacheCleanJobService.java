/*
 * Runs a JobScheduler job that empties the content provider off the main thread. onStartJob starts
 * a CacheCleanTask and returns true, so the job stays open while the task runs. The task's
 * background step finds ContentProvider2 through the application, which must implement
 * GridFragmentHost, and calls clear(). onPostExecute then closes the job with jobFinished.
 * onStopJob cancels the task.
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
public class CacheCleanJobService extends JobService {

    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(CacheCleanJobService.class);

    /**
     * Kept so onStopJob can cancel the task started by the latest onStartJob.
     */
    private AsyncTask<Void,Void,Void> cleanTask;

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
        cleanTask = new CacheCleanTask(this, lJobParameters);

        // Go
        cleanTask.execute();

        // true tells the scheduler the work goes on asynchronously, and the job stays open until
        // onPostExecute calls jobFinished.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters lJobParameters) {

        // cancel(true) may interrupt the worker thread. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so jobFinished is not called on this path.
        cleanTask.cancel(true);
        return false;  // Don't reschedule

    }

    private static class CacheCleanTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak so the pending task does not keep the service alive. If the service has been
         * collected, both the clear and the finish call are skipped.
         */
        private final WeakReference<JobService> serviceRef;

        private final JobParameters jobParams;

        private CacheCleanTask(JobService lService, JobParameters lParams) {
            serviceRef = new WeakReference<>(lService);
            jobParams = lParams;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Get the service ref
            JobService service = serviceRef.get();
            if (service == null) {
                return null;
            }

            // The cast throws ClassCastException when the application does not implement
            // GridFragmentHost.
            GridFragmentHost gridHost = ((GridFragmentHost)service.getApplication());
            ContentProvider2 providerFacade = gridHost.getService(ContentProvider2.class);
            providerFacade.clear();

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Get the service ref
            JobService service = serviceRef.get();
            if (service != null) {
                // false means this run is not rescheduled, whatever clear() did.
                service.jobFinished(jobParams, false);
            }

        }

    }

}
