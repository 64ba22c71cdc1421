/*
 * Receives throwables that executors report instead of rethrowing them.
 */
package app.cache.executor;

public interface ErrorHandler {

    void onError(Throwable throwable);
}
