/*
 * On Android O and later, any broadcast this receives schedules a one-off job that runs
 * SyncChannelJobService once some network is available; below O it does nothing.
 */
package com.welvelia.androidtv.sfrplay.app.recommendation;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class InitializeChannelsReceiver extends BroadcastReceiver {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(InitializeChannelsReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
			}

			ComponentName componentName = new ComponentName(context, SyncChannelJobService.class);

			// Job ID 1 is fixed, so a repeated broadcast replaces the pending job instead of
			// queueing another. SyncChannelJobService uses channel ID plus 10 for its own jobs, so
			// channel 1 gets job 11 and does not collide with this one.
			JobInfo.Builder jobInfo = new JobInfo.Builder(1, componentName);
			jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler != null) {
				jobScheduler.schedule(jobInfo.build());
			}
		}
	}
}
