package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class extending {@link Application.ActivityLifecycleCallbacks} to count the number of activities
 * running within this application
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ActivityCounter implements Application.ActivityLifecycleCallbacks {

    private static final Logger LOG = LoggerFactory.getLogger(ActivityCounter.class);

    private AtomicInteger createdCount = new AtomicInteger(0);
    private AtomicInteger startedCount = new AtomicInteger(0);
    private AtomicInteger resumedCount = new AtomicInteger(0);

    /**
     * Return the number of activities created within this application context
     *
     * @return the number of activities created
     */
    public int getCreatedCount() {
        return createdCount.get();
    }

    /**
     * Return the number of visible activities for this application
     *
     * @return the number of resumed activities
     */
    public int getResumedCount() {
        return resumedCount.get();
    }

    /**
     * Return the number of started activities (visible or not)
     *
     * @return the number of started activities
     */
    public int getStartedCount() {
        return startedCount.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount.incrementAndGet();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When the last created activity is destroyed, the other counters are forced back to zero
        // so a missed stop or pause cannot leave them above zero.
        if (createdCount.decrementAndGet() == 0) {
            if (startedCount.get() > 0) {
                startedCount.set(0);
            }
            if (resumedCount.get() > 0) {
                resumedCount.set(0);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Not clamped: an unmatched pause can drive this below zero until the next reset.
        resumedCount.decrementAndGet();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount.incrementAndGet();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //noop
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount.incrementAndGet();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When no activity remains started, none can be resumed, so the resumed count is reset to
        // zero.
        if (startedCount.decrementAndGet() == 0) {
            if (resumedCount.get() > 0) {
                resumedCount.set(0);
            }
        }
    }
}
