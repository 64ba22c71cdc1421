/*
 * Runs an EPG refresh as a scheduled job. onStartJob starts an EpgRefreshTask, whose background
 * step looks up the application's TvDataService and calls refreshEpg. Its main-thread completion
 * step then reports the job finished without asking for a reschedule. The task reaches the service
 * only through a weak reference, so if the service has been collected, the refresh and the finish
 * call are both skipped.
 */
package com.welvelia.android.sfrplay.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;

import com.dalrera.android.tv.v2.services.TvDataService;
import com.welvelia.android.sfrplay.PlayApplication;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = 21)
public class EpgJobService extends JobService {

    private static final Logger log = LoggerFactory.getLogger(EpgJobService.class);

    private AsyncTask<Void, Void, Void> task;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        task = new EpgRefreshTask(this, params);
        task.execute();
        // the job keeps running until the task calls jobFinished
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        task.cancel(true);
        // Returning false tells the scheduler not to retry this run after the system stops it.
        return false;
    }

    private static class EpgRefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak, so that a task still running does not keep a destroyed service alive.
         */
        private final WeakReference<JobService> serviceRef;
        private final JobParameters params;

        private EpgRefreshTask (JobService service, JobParameters params) {
            this.serviceRef = new WeakReference<>(service);

            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... strings) {
            return refreshEpg(strings);
        }

        @Override
        protected void onPostExecute(Void res) {
            // AsyncTask runs this on the main thread after doInBackground returns, and skips it if
            // the task was cancelled, so a stopped job never reaches jobFinished here.
            finishJob(res);
        }

        protected Void refreshEpg(Void... strings) {
            JobService service = this.serviceRef.get();

            if (service == null) return null;

            PlayApplication application = (PlayApplication) service.getApplication();

            application.getService(TvDataService.class).refreshEpg();

            return null;
        }

        protected void finishJob(Void result) {
            JobService service = this.serviceRef.get();
            if (service != null) {
                // Passing false reports that this run needs no reschedule.
                service.jobFinished(params, false);
            }
        }
    }

}
