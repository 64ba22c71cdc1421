/*
 * Completion callbacks that FetchTask.done() calls after reporting its event.
 */
package app.async;

public interface TaskListener {
    void onSuccess();
    void onError(Throwable throwable);
}
