/*
 * Answers connectivity questions three ways: through the system ConnectivityManager's active
 * network, by scanning local network interfaces for one that is up and not loopback, and by
 * resolving google.com through DNS. The DNS path runs the lookup on AsyncTask's thread pool while
 * the caller blocks for at most one second. hasInternetAccess and canReachGoogle wait on
 * resolveHost and report false when it yields null. No state is kept between calls, so each check
 * queries the system afresh.
 */
package app.network;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.RequiresPermission;
import android.support.annotation.MainThread;
import android.support.annotation.AnyThread;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NetworkUtils {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkUtils.class);

    @AnyThread
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(ApplicationProvider applicationProvider) {
        // Passes the Application as the Context, so the check does not depend on an activity still
        // being alive.
        return isNetworkConnected(applicationProvider.getApplication());
    }

    @AnyThread
    public static boolean hasUpInterface() {
        // Stays false unless a non-loopback interface reports up; a SocketException while
        // enumerating also leaves it false.
        boolean hasUpInterface = false;
        try {
            Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
                // Loopback is up even with no real network, so counting it would make the method
                // answer true offline.
                if (ni.isLoopback()) continue;
                if (ni.isUp()) {
                    hasUpInterface = true;
                    // The first matching interface settles the answer, so the remaining interfaces
                    // are not examined.
                    break;
                }
            }
        } catch (SocketException e) {
        }
        return hasUpInterface;
    }

    public static boolean canReachGoogle() {
        boolean googleIsReachable = false;
        try {
            final InetAddress address = resolveHost("google.com");
            // Only a DNS resolution is done: true means google.com resolved within resolveHost's
            // one-second limit, not that any connection was made.
            googleIsReachable = (address != null) && !address.equals("");
        } catch (Exception e) {
        }
        // Any exception raised during resolution ends as false.
        return googleIsReachable;
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is still connecting or has disconnected counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @AnyThread
    public static boolean hasInternetAccess() {
        // Delegates to the DNS check, so it blocks the caller for up to one second just as
        // resolveHost does.
        return canReachGoogle();
    }

    @MainThread
    public static InetAddress resolveHost(String host) {
        AsyncTask<String, Void, InetAddress> resolveAsyncTask = new AsyncTask<String, Void, InetAddress>() {

            @Override
            protected InetAddress doInBackground(String... hosts) {
                try {
                    // An unknown host makes the task return null, which resolveHost passes on
                    // exactly as it does a timeout.
                    return InetAddress.getByName(hosts[0]);
                } catch (UnknownHostException e) {
                    return null;
                }
            }
        };

        InetAddress address;
        try {
            // executeOnExecutor() must be called from the main thread on older platforms; the thread
            // pool keeps the lookup from waiting behind other tasks on the serial executor.
            address = resolveAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host)
                    .get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // A timed-out lookup is not cancelled; it may still finish later on the pool, but its
            // result is dropped. Interruption and task failure also give null.
            address = null;
        }
        // Callers must treat null as "could not resolve", whatever the cause.
        return address;
    }
}
