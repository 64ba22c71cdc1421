/*
 * On boot completion, registers a repeating wake-up alarm that starts PlayRecoService with the
 * update extra set to true. scheduleRecommendationUpdates can also be called directly, and a
 * static flag makes it register at most once per process.
 */
package com.welvelia.androidtv.sfrplay.app.recommendation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.service.base.HomeRecoService;
import com.welvelia.androidtv.sfrplay.app.service.PlayRecoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecommendationUpdateScheduler extends BroadcastReceiver {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(RecommendationUpdateScheduler.class);

	private static final long updateIntervalMillis = 5000;

	/**
	 * Static, so it resets whenever the process restarts; the next call then registers the alarm
	 * again.
	 */
	private static boolean alarmScheduled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			scheduleRecommendationUpdates(context);
		}
	}

	/**
	 * Schedules the periodic recommendation updates, once per process.
	 */
	public static void scheduleRecommendationUpdates(Context context) {
		if (!alarmScheduled) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// The first trigger is at 5000 ms of elapsed time since boot, then roughly every half
			// hour; the system may batch inexact alarms.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					updateIntervalMillis, AlarmManager.INTERVAL_HALF_HOUR,
					PendingIntent.getService(context, 0, new Intent(context, PlayRecoService.class).putExtra(HomeRecoService.UPDATE_KEY_EXTRA, true), 0));

			alarmScheduled = true;
		}
	}

}
