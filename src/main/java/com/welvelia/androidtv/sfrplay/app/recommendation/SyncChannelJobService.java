/*
 * As a job, makes sure the live and replay preview channels exist in the system TV provider using
 * a background AsyncTask, then schedules one SyncProgramsJobService job per channel. A channel ID
 * comes from ChannelIdProvider's cache, else from a display-name lookup in the provider, else from
 * inserting a new channel, and IDs that are found or created are cached. The task is kept in a
 * field so onStopJob can cancel it.
 */
package com.welvelia.androidtv.sfrplay.app.recommendation;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.WorkerThread;
import android.support.media.tv.Channel;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.TvContractCompat;

import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.provider.ChannelIdProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.O)
public class SyncChannelJobService extends JobService {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(SyncChannelJobService.class);

	private static final String APP_NAME = "sfrplay";

	private static final String ALERT_TYPE = "alert";

	/**
	 * Added to a channel ID to make its program job ID, so a positive channel ID never takes job
	 * ID 1, which InitializeChannelsReceiver uses.
	 */
	private static final long CHANNEL_ID_OFFSET = 10;

	@Override
	@SuppressLint("StaticFieldLeak")
	public boolean onStartJob(JobParameters jobParameters) {
		syncTask = new SyncChannelTask(this.getApplicationContext()) {
			@Override
			protected void onPostExecute(Boolean isOpen) {
				super.onPostExecute(isOpen);
				// doInBackground always returns true, so this finishes the job without a
				// reschedule; a cancelled task skips onPostExecute.
				jobFinished(jobParameters, !isOpen);
			}
		};
		syncTask.execute();
		// True keeps the job held until jobFinished is called.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		if (syncTask != null) {
			syncTask.cancel(true);
		}

		// returns if the job should be rescheduled, ie. if job has not finished processing
		return true;
	}

	private SyncChannelTask syncTask;

	class SyncChannelTask extends AsyncTask<Void, Void, Boolean> {

		private final Context context;
		@Nullable
		private final ChannelIdProvider channelProvider;
		private final EventLogger errorReporter;

		/**
		 * Providers exist only when the context is the PlayApplication. Otherwise both are null,
		 * findOrCreateChannel returns 0 and no program job is scheduled.
		 */
		SyncChannelTask(Context context) {
			this.context = context;
			if (context instanceof PlayApplication) {
				channelProvider = ((PlayApplication) context).getProvider(ChannelIdProvider.class);
				errorReporter = ((PlayApplication) context).getProvider(EventLogger.class);
			} else {
				channelProvider = null;
				errorReporter = null;
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Long channelId = findOrCreateChannel(getString(R.string.live_channel_name), getString(R.string.live_channel_display_name));

			if (channelId != 0) {
				scheduleChannelJob(getApplicationContext(), channelId, getString(R.string.live_channel_name));
			}

			channelId = findOrCreateChannel(getString(R.string.replay_channel_name), getString(R.string.replay_channel_display_name));
			if (channelId != 0) {
				scheduleChannelJob(getApplicationContext(), channelId, getString(R.string.replay_channel_name));
			}

			return true;
		}

		@WorkerThread
		private Long findOrCreateChannel(String name, String displayName) {
			if (channelProvider != null) {
				Long channelId = channelProvider.getChannelId(name);
				// A cached 0 means the channel is unknown; any other cached ID is returned without
				// checking the provider.
				if (channelId == 0) {
					channelId = findChannelId(context, displayName);
					if (channelId == -1) {
						Channel.Builder channelBuilder = new Channel.Builder();
						channelBuilder.setType("TYPE_PREVIEW")
								.setDisplayName(displayName)
								.setDescription(name)
								.setInternalProviderId(name)
								.setAppLinkIntentUri(Uri.parse(APP_NAME + "://" + ALERT_TYPE));

						Uri channelUri = null;
						try {
							channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channelBuilder.build().toContentValues());
						} catch (IllegalArgumentException e) {
							if (errorReporter != null) {
								errorReporter.report(ErrorReport.builder()
										.setTag("error")
										.setCause(e)
										.build());
							}
						}

						// Only after a successful insert is the ID parsed from the URI, the
						// placeholder logo stored, the ID cached and the browsable request sent.
						if (channelUri != null && !channelUri.equals(Uri.EMPTY)) {
							channelId = ContentUris.parseId(channelUri);
							Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icn_reco_play);
							ChannelLogoUtils.storeChannelLogo(context, channelId, placeholder);
							channelProvider.setChannelId(name, channelId);
							TvContractCompat.requestChannelBrowsable(context, channelId);
						}
					} else {
						channelProvider.setChannelId(name, channelId);
					}
				}
				return channelId;
			}
			return 0L;
		}

		/**
		 * Returns the ID of the first row whose display name equals name, or -1 if none does;
		 * finally closes the cursor even after an early return.
		 */
		private long findChannelId(Context context, String name) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						TvContractCompat.Channels.CONTENT_URI,
						new String[] { "_id",
								"display_name" },
						null,
						null,
						null);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						Channel channel = Channel.fromCursor(cursor);
						if (name.equals(channel.getDisplayName())) {
							return channel.getId();
						}
					} while (cursor.moveToNext());
				}
				return -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Schedules the program sync for one channel on any network, passing its ID and name as
	 * extras. The earlier job with the same ID is cancelled first, so each channel keeps one job.
	 */
	private static void scheduleChannelJob(Context context, long channelId, String cName) {
		ComponentName componentName = new ComponentName(context, SyncProgramsJobService.class);
		JobInfo.Builder builder = new JobInfo.Builder(channelJobId(channelId), componentName);

		// require any network connection
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

		// no delay for content triggers
		builder.setTriggerContentMaxDelay(0L);
		builder.setTriggerContentUpdateDelay(0L);

		PersistableBundle extras = new PersistableBundle();
		extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId);
		extras.putString("ECNAME", cName);
		builder.setExtras(extras);

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler != null) {
			jobScheduler.cancel(channelJobId(channelId));
			jobScheduler.schedule(builder.build());
		}
	}

	// job ID derived from the channel ID
	private static int channelJobId(long channelId) {
		// Channel 5 gives job ID 15; the int cast keeps only the low 32 bits of the sum.
		return (int) (channelId + CHANNEL_ID_OFFSET);
	}
}
