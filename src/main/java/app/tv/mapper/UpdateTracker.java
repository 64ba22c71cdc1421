/*
 * Tracks whether a keyed data set needs refreshing by moving through must-update, started, done
 * and failed states. Callers check needsUpdate, call startUpdate, and then call markDone or
 * markFailed. Only the done time is saved in the repository, as a millisecond string, so a new
 * tracker picks up where the last one left off.
 */
package app.tv.mapper;

import android.support.annotation.Nullable;

import app.tv.mapping.ReleaseInfo;
import app.tv.mapping.TvRepository;

public class UpdateTracker {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(UpdateTracker.class);

    // 6h 6*60*60*1000
    private static final long DEFAULT_MAX_AGE_MS = 21600000;
    // 6h 6*60*60*1000
    private static final long DEFAULT_FAILED_RETRY_MS = 21600000;
    // 1h 60*60*1000
    private static final long DEFAULT_RETRY_MS = 3600000;

    private final String key;
    private final long maxAge;
    private final long retryDelay;
    @Nullable private TvRepository store;

    private enum UpdateState { MUST_UPDATE, UPDATE_STARTED, UPDATE_DONE, UPDATE_FAILED };

    private UpdateState state = UpdateState.MUST_UPDATE;
    private long lastDoneTime = -1;
    private long lastFailedTime = -1;
    private boolean failureFlag = false;

    public UpdateTracker(String key, @Nullable TvRepository store) {
        this(key, store, DEFAULT_MAX_AGE_MS, DEFAULT_FAILED_RETRY_MS);
    }

    /**
     * A stored version that is not a plain long leaves the tracker in MUST_UPDATE with no done
     * time, which forces a refresh.
     */
    public UpdateTracker(String key, @Nullable TvRepository store, long maxAge, long retryDelay) {
        this.key = key;
        this.maxAge = maxAge;
        this.retryDelay = retryDelay;
        this.store = store;
        if (store != null) {
            ReleaseInfo info = store.getVersion(key);
            if (info != null) {
                try {
                    lastDoneTime = Long.parseLong(info.getVersion());
                    state = UpdateState.UPDATE_DONE;
                } catch(NumberFormatException e) {
                }
            }
        }
    }

    public long millisSinceUpdate() {
        // When neither time is set both are -1, so the result is the current time plus one, a very
        // large age.
        long lastTime = Math.max(lastFailedTime, lastDoneTime);
        return System.currentTimeMillis() - lastTime;
    }

    public boolean hasFailure() {
        return failureFlag;
    }

    public boolean needsUpdate() {
        if (state == UpdateState.UPDATE_STARTED) {
            return false;
        }
        // A running update never asks for another. With the defaults, a done time more than
        // 21600000 ms (6 h) ago makes this true, and so does a failure older than retryDelay.
        return (state == UpdateState.MUST_UPDATE) ||
               ((state == UpdateState.UPDATE_FAILED) && ((System.currentTimeMillis() - lastFailedTime) > retryDelay)) ||
               ((state == UpdateState.UPDATE_DONE) && ((System.currentTimeMillis() - lastDoneTime) > maxAge));
    }

    public boolean isUpdating() {
        return (state == UpdateState.UPDATE_STARTED);
    }

    /**
     * Clears only the done time and the stored version; lastFailedTime and the failure flag are
     * kept.
     */
    public void reset() {
        lastDoneTime = -1;
        state = UpdateState.MUST_UPDATE;
        if (store != null) {
            store.removeVersion(key);
        }
    }

    /**
     * Clears the failure flag so that hasFailure reflects only the current attempt.
     */
    public void startUpdate() {
        failureFlag = false;
        state = UpdateState.UPDATE_STARTED;
    }

    public void markDone() {
        lastDoneTime = System.currentTimeMillis();
        lastFailedTime = -1;
        state = UpdateState.UPDATE_DONE;
        if (store != null) {
            store.addVersion(key, String.valueOf(lastDoneTime));
        }
    }

    public void markFailed() {
        lastFailedTime = System.currentTimeMillis();
        state = UpdateState.UPDATE_FAILED;
    }

    /**
     * Differs from markFailed only by setting the flag read by hasFailure; needsUpdate still
     * retries once retryDelay has passed.
     */
    public void markFailedPermanently() {
        failureFlag = true;
        lastFailedTime = System.currentTimeMillis();
        state = UpdateState.UPDATE_FAILED;
    }

    @Override
    public String toString() {
        return "hidden";
    }
}
