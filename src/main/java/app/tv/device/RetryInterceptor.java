package app.tv.device;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import app.network.NetworkUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits for an active network interface before sending, and retries once on a DNS failure while
 * the network is up.
 */
public class RetryInterceptor implements Interceptor {

  public static class RetryException extends IOException {
    public RetryException(String error) {
      super(error);
    }
  }

  private static final Logger log = LoggerFactory.getLogger(RetryInterceptor.class);

  // Sleep duration between each network availability check
  private static long retryIntervalMs = 300;
  // Maximum wait time for the network to be active again
  private static long maxWaitMs = 10_000L;
  // Time to wait before retrying the failed request if the network is active
  // but a UnknownHostException has occurred
  private static long unknownHostRetryDelayMs = 1_000L;

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {

    Request request = chain.request();
    long startWaitTime = System.currentTimeMillis();
    boolean hasNetwork = NetworkUtils.hasUpInterface();
    // Checked once here so a request with the network already up skips the wait loop entirely.
    boolean inTime = System.currentTimeMillis() - startWaitTime < maxWaitMs;

    // Check network availability until `maxWaitMs` and throw custom RetryException once this time is over
    try {
      while (!hasNetwork && inTime) {
        Thread.sleep(retryIntervalMs);
        hasNetwork = NetworkUtils.hasUpInterface();
        inTime = System.currentTimeMillis() - startWaitTime < maxWaitMs;
      }
    } catch (InterruptedException e) {
      throw new RetryException("Retry check interrupted");
    }

    // Only a timeout can leave the loop with inTime false, so this fires after roughly 10 seconds
    // with no network.
    if (!inTime) {
      throw new RetryException("Lookup active network interface timeout");
    }

    // Continue request since network is available
    try {
      return chain.proceed(request);

      // Retry request once if UnknownHostException is thrown
    } catch (UnknownHostException e) {
      // With an interface up, the lookup failure is treated as transient and the request is sent a
      // second time; a second failure propagates.
      if (NetworkUtils.hasUpInterface()) {
        // Let's wait a little bit to let network back
        try {
          Thread.sleep(unknownHostRetryDelayMs);
        } catch (InterruptedException ie) {
          throw new RetryException("Retry on UnknownHostException interrupted");
        }
        return chain.proceed(request);
      }

      // Since network is down, throw custom RetryException
      throw new RetryException(e.getMessage());

    } catch (InterruptedIOException e) {
      // SocketTimeoutException is a subclass of InterruptedIOException
      // Without an active network interface, throw custom RetryException
      if (!NetworkUtils.hasUpInterface()) {
        // Timeouts without a network become RetryException so callers can tell connectivity loss
        // from a slow server.
        throw new RetryException(e.getMessage());
      }
      // With network connectivity, propagate exception
      throw e;
    }
  }
}
