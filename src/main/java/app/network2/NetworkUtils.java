package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.RequiresPermission;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Static helpers for connectivity checks; the reachability check blocks the caller for up to one
 * second.
 */
public class NetworkUtils {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(NetworkUtils.class);

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static boolean isNetworkConnected(Context context){
        // A null system service is treated as no connection rather than thrown.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Check if there is any connectivity, meaning user get access to a LAN which does not
     * necessary have an Internet access.
     *
     * @return true is there is any connectivity, false otherwise
     */
    @android.support.annotation.AnyThread
    public static boolean hasNetworkInterface(){
        // Any interface that is up and not loopback counts, so a LAN without Internet still
        // returns true.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();

                // ignore loopback and down interfaces
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }

                // sorry, nothing more to do here
                return true;
            }
            // No interfaces, or only loopback or down ones, means no connectivity.
            return false;
        } catch (SocketException ignored) {
            return false;
        }
    }

    /***
     * Check if we can reach google server
     * @return true if we can reach Google, false otherwise
     */
    public static boolean canReachGoogle(){
        try {
            // Returns false when the lookup fails, times out or is interrupted, since resolveHost
            // yields null in those cases.
            InetAddress address = resolveHost("google.com");
            return address != null && !address.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if there is any Internet access.
     *
     * @return true if device is connected, false otherwise
     */
    @android.support.annotation.AnyThread
    public static boolean hasInternetAccess() {
        // Internet access is judged only by whether a DNS lookup succeeds within one second.
        return canReachGoogle();
    }

    // Resolves the host on a background task and waits at most one second for the result
    @MainThread
    public static InetAddress resolveHost(String domainName) {
        // The lookup runs on an AsyncTask so the blocking DNS call is not made on the calling
        // thread; get() still blocks the caller.
        AsyncTask<String, Void, InetAddress> asyncTask = new AsyncTask<String, Void, InetAddress>() {
            @Override
            protected InetAddress doInBackground(String... strings) {
                try {
                    return InetAddress.getByName(strings[0]);
                } catch (UnknownHostException e) {
                    return null;
                }
            }
        };

        try {
            // A timeout returns null while the background lookup may keep running.
            return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, domainName).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
            return null;
        }
    }
}
