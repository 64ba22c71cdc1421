package com.welvelia.androidtv.sfrplay.refresh;

import android.os.AsyncTask;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.EventListener;

/**
 * Handles the content refresh.
 * <ul>
 *     <li>refresh the ESG</li>
 *     <li>refresh the EPG</li>
 * </ul>
 *
 * A minimum duration can be imposed.
 */
public class ContentRefreshTask {

    /**
     * Per-job progress values; nothing in this class publishes them yet.
     */
    public enum RefreshStep {
        /** ESG refresh success */
        ESG_SUCCESS,
        /** ESG refresh failure */
        ESG_FAILURE,
        /** EPG refresh success */
        EPG_SUCCESS,
        /** EPG refresh failure */
        EPG_FAILURE
    }

    public enum RefreshResult {
        /** global refresh process success */
        OK,
        /** error occurred while refreshing elements */
        ERROR
    }

    public interface RefreshListener extends EventListener {

        /**
         * Called every time a job has finished.
         * @param step the type of job that has finished
         */
        void onProgress(RefreshStep step);

        /**
         * Called when the refresh task has finished.
         * @param result result of the refresh
         */
        void onFinished(RefreshResult result);
    }

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(ContentRefreshTask.class);

    private PlayApplication application;

    private RefreshListener listener;

    /**
     * In milliseconds; 0 or less disables the wait.
     */
    private int minDuration;

    /**
     * Constructor.
     * @param application application instance
     * @param listener optional listener
     * @param minDuration optional (through 0) minimum duration to be respected
     */
    public ContentRefreshTask(PlayApplication application, RefreshListener listener, int minDuration) {
        this.application = application;
        this.listener = listener;
        this.minDuration = minDuration;
    }

    public void start() {
        // Runs on the application's background executor rather than the AsyncTask default serial
        // executor.
        new RefreshTask().executeOnExecutor(application.getPresenterSelector().getBackgroundExecutor());
    }

    private class RefreshTask extends AsyncTask<Void, RefreshStep, RefreshResult> {

        private long startTime;

        @Override
        protected RefreshResult doInBackground(Void... voids) {
            ProfileProvider profileProvider = application.getService(ProfileProvider.class);
            // Content is refreshed only for an active current profile; without one the task skips
            // to the minimum wait and still reports OK.
            if (profileProvider.getCurrentProfile() != null && profileProvider.getCurrentProfile().isReady()) {

                // force the ESG refresh
                application.getService(ContentProvider2.class).refreshChannels();

                // refresh EPG according to channels
                application.getService(ContentProvider2.class).refreshLive();
            }

            // wait for the rest of the minimum duration
            if (minDuration > 0) {
                // startTime is set in onPreExecute on the calling thread, before this runs.
                // Example: minDuration 3000 and 1200 ms spent refreshing gives a 1800 ms sleep.
                long remaining = minDuration - (System.currentTimeMillis() - startTime);
                if (remaining > 0) {
                    try {
                        // An interruption ends the wait early and the task still reports OK.
                        Thread.sleep(remaining);
                    } catch (InterruptedException iex) {
                    }
                }
            }

            // Always OK; the ERROR result is never produced here.
            return RefreshResult.OK;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Records the start before the background work so time spent waiting in the executor
            // queue also counts toward the minimum duration.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(RefreshStep... steps) {
            if (listener != null && steps != null && steps.length > 0) {
                // Only the first step of each batch is forwarded to the listener.
                listener.onProgress(steps[0]);
            }
        }

        @Override
        protected void onPostExecute(RefreshResult result) {
            super.onPostExecute(result);
            if (listener != null) {
                // Called on the main thread once the background work and any minimum wait are
                // done.
                listener.onFinished(result);
            }
        }
    }
}
