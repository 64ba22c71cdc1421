/*
 * Runs a Worker's compute on an AsyncTask background thread and blocks the calling thread until it
 * finishes or timeoutSeconds pass. The background thread stores the result in a shared
 * AtomicReference and counts down a shared latch, and the caller reads the reference once the wait
 * ends.
 */
package app.tv.util;

import android.os.AsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * runs a task in background and waits at most given timeout for completion.
 */

public class BlockingTask<RESULT, PARAM> {
	private static final Logger LOG = LoggerFactory.getLogger(BlockingTask.class);

	private RESULT result;
	private int timeoutSeconds;
	private Worker<RESULT, PARAM> worker;

	public interface Worker<RESULT, PARAM> {
		RESULT compute(PARAM param);
	}

	public BlockingTask(Worker<RESULT, PARAM> worker, int timeoutSeconds) {
		this.worker = worker;
		this.timeoutSeconds = timeoutSeconds;
	}

	public RESULT runWithTimeout(final PARAM input) throws InterruptedException {
		System.currentTimeMillis();

		CountDownLatch latch = new CountDownLatch(1);
		final AtomicReference<RESULT> resultRef = new AtomicReference<>();
		new AsyncTask<Void, Void, RESULT>() {
			@Override
			protected RESULT doInBackground(Void... params) {
				RESULT computed = worker.compute(input);
				resultRef.set(computed);
				// Counting down only after the set means a caller released by the latch always
				// sees the computed value.
				latch.countDown();
				return computed;
			}

			@Override
			protected void onPostExecute(RESULT result) {
				super.onPostExecute(result);
			}
		}.execute();

		// The timeout outcome is ignored, so a timed-out call returns null from the unset
		// reference.
		latch.await(timeoutSeconds, TimeUnit.SECONDS);

		return resultRef.get();
	}

}
