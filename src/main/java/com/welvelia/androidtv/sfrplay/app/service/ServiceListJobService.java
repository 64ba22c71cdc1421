/*
 * Runs a job that asks the application's ContentProvider2 to refresh the channel list on a
 * background AsyncTask, then reports the job finished without asking for a reschedule.
 */
package com.welvelia.androidtv.sfrplay.app.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.common.GridFragmentHost;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class ServiceListJobService extends JobService {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(ServiceListJobService.class);

	private AsyncTask<Void, Void, Void> syncTask;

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
		syncTask = new ServiceListSyncTask(this, params);
		syncTask.execute();
		// True keeps the job held until finishJob calls jobFinished on the main thread.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Cancelling interrupts the refresh thread if it is running; the cancelled task skips
		// onPostExecute, so no jobFinished follows.
		syncTask.cancel(true);

		// returns if the job should be rescheduled, ie. if job has not finished processing
		return false;
	}

	private static class ServiceListSyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Weak, so the task never keeps the service alive; once the service is collected, both the
		 * refresh and jobFinished are skipped.
		 */
		private final WeakReference<JobService> serviceRef;
		private final JobParameters jobParams;

		private ServiceListSyncTask(JobService service, JobParameters params) {
			serviceRef = new WeakReference<>(service);
			jobParams = params;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			return updateServiceList(voids);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishJob(result);
		}

		protected Void updateServiceList(Void... params) {
			JobService service = serviceRef.get();
			if (service == null) {
				return null;
			}

			// Throws ClassCastException unless the application implements GridFragmentHost.
			GridFragmentHost application = (GridFragmentHost)service.getApplication();

			ContentProvider2 epgProviderImpl = application.getProvider(ContentProvider2.class);
			epgProviderImpl.refreshChannels();

			return null;
		}

		protected void finishJob(Void result) {
			JobService service = serviceRef.get();
			if (service != null) {
				// False means the job is done and is not rescheduled.
				service.jobFinished(jobParams, false);
			}
		}
	}

}
