/*
 * Runs a refresh of the TV service list as a scheduled job, following the same shape as the EPG
 * job. onStartJob creates a ServiceListRefreshTask and returns at once. The task calls
 * TvDataService.refreshServiceList off the main thread, then calls jobFinished from onPostExecute.
 * If the system stops the job, the task is cancelled and onStopJob declines a retry.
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
public class ServiceListJobService extends JobService {

    private static final Logger log = LoggerFactory.getLogger(ServiceListJobService.class);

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
        task = new ServiceListRefreshTask(this, params);
        task.execute();
        // the job keeps running until the task calls jobFinished
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        task.cancel(true);
        // False means the stopped run is dropped rather than rescheduled.
        return false;
    }

    private static class ServiceListRefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * Only a weak reference is kept, so the service can be collected while the task is still
         * pending.
         */
        private final WeakReference<JobService> serviceRef;
        private final JobParameters params;

        private ServiceListRefreshTask (JobService service, JobParameters params) {
            this.serviceRef = new WeakReference<>(service);

            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... strings) {
            return refreshServiceList(strings);
        }

        @Override
        protected void onPostExecute(Void res) {
            finishJob(res);
        }

        protected Void refreshServiceList(Void... strings) {
            JobService service = this.serviceRef.get();

            // A collected service means there is no application to reach, so the refresh is
            // skipped; finishJob later finds the same null and reports nothing.
            if (service == null) return null;

            PlayApplication application = (PlayApplication) service.getApplication();

            application.getService(TvDataService.class).refreshServiceList();

            return null;
        }

        protected void finishJob(Void result) {
            JobService service = this.serviceRef.get();
            if (service != null) {
                // Ends the job started in onStartJob; false asks for no reschedule.
                service.jobFinished(params, false);
            }
        }
    }

}
