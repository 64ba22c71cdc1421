/*
 * Runs a job that asks the application's ContentProvider2 to refresh live data on a background
 * AsyncTask, then reports the job finished without a reschedule.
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
public class EpgJobService extends JobService {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(EpgJobService.class);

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
		syncTask = new EpgSyncTask(this, params);
		syncTask.execute();
		// True keeps the job held until finishJob calls jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// A cancelled AsyncTask skips onPostExecute, so jobFinished is not called after a stop;
		// false tells the scheduler not to retry.
		syncTask.cancel(true);

		// returns if the job should be rescheduled, ie. if job has not finished processing
		return false;
	}

	private static class EpgSyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Weak, so a pending task does not keep the service alive; once the service is collected,
		 * both the refresh and jobFinished are skipped.
		 */
		private final WeakReference<JobService> serviceRef;
		private final JobParameters jobParams;

		private EpgSyncTask(JobService service, JobParameters params) {
			serviceRef = new WeakReference<>(service);
			jobParams = params;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			return updateEpg(voids);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishJob(result);
		}

		protected Void updateEpg(Void... params) {
			JobService service = serviceRef.get();
			if (service == null) {
				return null;
			}

			// The application must implement GridFragmentHost, or this cast throws.
			GridFragmentHost application = (GridFragmentHost) service.getApplication();

			ContentProvider2 epgProviderImpl = application.getProvider(ContentProvider2.class);
			epgProviderImpl.refreshLive();

			return null;
		}

		protected void finishJob(Void result) {
			JobService service = serviceRef.get();
			if (service != null) {
				service.jobFinished(jobParams, false);
			}
		}
	}

}
