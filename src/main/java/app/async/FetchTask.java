/*
 * Wraps a Callable whose Integer result is a duration, and when the task finishes turns the
 * outcome into one tracking Event before calling onSuccess or onError. The tracker and event name
 * are fixed at construction. done() drives the reporting and reportEvent classifies the outcome,
 * so subclasses only override the listener callbacks, as Repository.fetchAsync does with an
 * anonymous subclass.
 */
package app.async;

import com.dalrera.android.services.common.api.data.Event;
import app.net.api.ApiException;
import app.cache.service.CacheEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class FetchTask extends FutureTask implements TaskListener {

    final static Logger LOG = LoggerFactory.getLogger(FetchTask.class);

    protected CacheEventListener tracker;
    protected String eventName;

    public FetchTask(CacheEventListener listener, String name, Callable callable) {
        super(callable);
        this.tracker = listener;
        this.eventName = name;
    }

    /**
     * Nothing is reported when the tracker or the name is null. A null throwable means success:
     * result 0 with the duration as value. An ApiException with code NOT_MODIFIED_304 is sent
     * under key success_304 rather than as a failure. Any other error gets result 1 and its
     * message.
     */
    protected void reportEvent(Throwable throwable, int duration) {
        if (this.tracker != null && this.eventName != null) {
            if (throwable == null) {
                this.tracker.onEvent(Event.builder().setWsType(this.eventName).setResult(0)
                        .setValue("" + duration).build());
            } else if (throwable instanceof ApiException) {
                ApiException exception = (ApiException) throwable;
                if ("NOT_MODIFIED_304".equals(exception.getCode())) {
                    this.tracker.onEvent(Event.builder().setWsType(this.eventName).setKey("success_304")
                            .setValue("" + duration).build());
                } else {
                    this.tracker.onEvent(Event.builder().setWsType(this.eventName).setResult(1)
                            .setValue(exception.getErrorMessage()).build());
                }
            } else {
                this.tracker.onEvent(Event.builder().setWsType(this.eventName).setResult(1)
                        .setValue(throwable.getMessage()).build());
            }
        }
    }

    /**
     * FutureTask calls this once, after the task completes normally, throws or is cancelled, so
     * get() returns at once instead of blocking.
     */
    @Override
    public void done() {
        try {
            // The callable's Integer is unboxed here and sent as the success value.
            int duration = (Integer) get();
            reportEvent(null, duration);
            onSuccess();
        } catch (InterruptedException e) {
            reportEvent(e.getCause(), 0);
            onError(e);
        } catch (ExecutionException e) {
            // The cause is what the callable threw, so an ApiException from fetching or parsing
            // reaches the 304 and error-message branches. Every failure path passes a duration of
            // 0.
            reportEvent(e.getCause(), 0);
            onError(e);
        } catch (CancellationException e) {
            // A cancellation is reported as itself, through the generic branch with its own
            // message.
            reportEvent(e, 0);
            onError(e);
        }
        super.done();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Throwable throwable) {

    }
}
