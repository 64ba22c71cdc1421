package app.tv.util;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * keeps track of lifecycle transitions of all activities in given application. Note that
 * for this to work, you need to register the counter with the application, use like:
 * <p/>
 * final ActivityCounter counter = new ActivityCounter();
 * application.registerActivityLifecycleCallbacks(counter);
 * <p/>
 * int startedActivities = counter.getStartedCount();
 * if (startedActivities == 0)
 * then app is in background
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ActivityCounter implements ActivityLifecycleCallbacks {
	private static final Logger LOG = LoggerFactory.getLogger(ActivityCounter.class);

	private AtomicInteger createdCount = new AtomicInteger(0);
	private AtomicInteger startedCount = new AtomicInteger(0);
	private AtomicInteger resumedCount = new AtomicInteger(0);

	public int getCreatedCount() {
		return createdCount.get();
	}

	public int getResumedCount() {
		return resumedCount.get();
	}

	public int getStartedCount() {
		return startedCount.get();
	}

	/**
	 * Every counter only changes inside these callbacks, so counts reflect only activities created
	 * after registration.
	 */
	@Override
	public void onActivityCreated(Activity a, Bundle savedInstanceState) {
		createdCount.incrementAndGet();
	}

	@Override
	public void onActivityDestroyed(Activity a) {
		int count = createdCount.decrementAndGet();

		// Once no activity remains created, stale started and resumed counts are forced to zero.
		// This keeps a missed callback from leaving the app looking foregrounded forever.
		if (count == 0) {
			// in case something went wrong reset the others to zero too
			if (startedCount.get() > 0) {
				startedCount.set(0);
			}
			if (resumedCount.get() > 0) {
				resumedCount.set(0);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity a) {
		// Counts can go negative if a pause arrives for an activity resumed before registration;
		// nothing clamps them.
		resumedCount.decrementAndGet();
	}

	@Override
	public void onActivityResumed(Activity a) {
		resumedCount.incrementAndGet();
	}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity a) {
		startedCount.incrementAndGet();
	}

	@Override
	public void onActivityStopped(Activity a) {
		int count = startedCount.decrementAndGet();
		// Resumed implies started, so a zero started count with resumed counts left over can only
		// come from lost callbacks.
		if (count == 0 && resumedCount.get() > 0) {
			// if started has become zero, then resume must become zero, too
			resumedCount.set(0);
		}
	}
}
