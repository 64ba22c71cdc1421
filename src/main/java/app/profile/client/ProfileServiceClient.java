/*
 * Binds to the remote user profile service and hands back a connection that callers use to reach
 * it and to register profile callbacks. bindProfileService keeps one shared ProfileConnection in a
 * static field. It reuses that connection while it still answers, and otherwise unbinds it, binds
 * a new one and blocks until onServiceConnected wakes it or the timeout expires. Liveness is
 * tested by a remote init() call, so connection checks are blocking IPC. The add and remove
 * listener paths keep a local callback list in step with the callbacks registered on the remote
 * service.
 */
package app.profile.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileService;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileServiceClient extends ServiceClientBase
{
    private static final Logger LOG = LoggerFactory.getLogger(ProfileServiceClient.class);

    /**
     * Shared by every caller of this class; it is replaced only inside the synchronized bind
     * method.
     */
    private static ProfileConnection connection;

    /**
     * Bind the profile service
     *
     * @param context The client Android context
     * @param timeout The maximum time to wait for the connection
     * @throws Exception For all connection operation error
     */
    @WorkerThread
    public static synchronized ProfileBindResult bindProfileService(final Context context, final long timeout) throws Exception
    {
        // A live connection is reused; the result then reports false, meaning no new bind happened
        // in this call, not that the service is down.
        if(connection != null && connection.isConnected())
        {
            return new ProfileBindResult(false, connection);
        }
        // A stale connection is unbound before being replaced; the exception is ignored because it
        // may already be unbound.
        if (connection != null)
        {
            try
            {
                context.unbindService(connection);
            }
            catch (Exception e) { /* Unbined state */ }
        }
        connection = new ProfileConnection();

        final Intent intent = new Intent("com.welvelia.androidtv.selfcare.service.BIND_PROVIDER_SERVICE");
        intent.setClassName("com.welvelia.androidtv.selfcare","com.welvelia.androidtv.selfcare.service.SelfcareUserProfileService");

        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        {
            throw new Exception("Bind service failure for " + intent);
        }

        // Returns on the connect notification or after the timeout, so the isConnected check below
        // decides success.
        connection.waitForConnection(timeout);

        if(!connection.isConnected())
        {
            throw new Exception("Bind service wait failure for " + intent);
        }

        return new ProfileBindResult(true, connection);
    }

    /**
     * connected is true only when this call performed a fresh bind and the service answered.
     */
    public static class ProfileBindResult
    {
        boolean connected = false;
        ProfileConnection connection;

        public ProfileBindResult(final boolean connected, final ProfileConnection connection)
        {
            this.connected = connected;
            this.connection = connection;
        }

        public ProfileConnection getConnection()
        {
            return connection;
        }

        public boolean isConnected()
        {
            return connected;
        }
    }


    /**
     * Profile connection class used in bind operation for the user profile service
     */
    public static class ProfileConnection implements ServiceConnection
    {
        private Object lock = new Object();
        HomeUserProfileService service;
        /**
         * Mirrors the callbacks registered remotely so the same callback is not registered twice.
         */
        private List<HomeUserProfileServiceCallback> listeners = new CopyOnWriteArrayList<>();

        @android.support.annotation.AnyThread
        public void addListener(HomeUserProfileServiceCallback callback)
        {
            // Without a bound service the callback is neither stored nor registered.
            if(service != null)
            {
                try
                {
                    if (!listeners.contains(callback))
                    {
                        listeners.add(callback);
                        service.registerCallback(callback);
                    }
                }
                catch (RemoteException e)
                {
                    // DO nothing (dead object)
                }
            }
        }

        @WorkerThread
        public boolean isConnected()
        {
            boolean connected = false;
            if(service != null)
            {
                try
                {
                    // A dead binder makes init() throw RemoteException, which leaves connected
                    // false.
                    service.init();
                    connected = true;
                }
                catch (RemoteException e)
                {
                    // DO nothing (dead object)
                }
            }
            return connected;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The service is assigned before notifyAll, so a woken waitForConnection already sees
            // it.
            service = HomeUserProfileService.Stub.asInterface(binder);
            synchronized (lock)
            {
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // After a disconnect, isConnected returns false and the next bindProfileService call
            // binds again.
            service = null;
        }

        @Nullable
        public HomeUserProfileService getService()
        {
            return service;
        }

        @WorkerThread
        public void waitForConnection(long timeout) throws InterruptedException
        {
            System.currentTimeMillis();
            synchronized (lock)
            {
                // The wait is skipped when the service is already connected; the caller still
                // relies on isConnected() afterwards rather than on the wakeup.
                if (service == null)
                {
                    // Object.wait treats a timeout of 0 as no limit, so waitForConnection(0)
                    // blocks until onServiceConnected notifies.
                    lock.wait(timeout);
                }
            }
        }
    }

    /**
     * Remove profile listener
     * @param callback The callback to be removed
     */
    @UiThread
    public static void removeProfileListener(HomeUserProfileServiceCallback callback)
    {
        // Does nothing unless a service is bound; the callback is dropped locally first and then
        // unregistered remotely.
        if(connection != null && connection.getService() != null) {
            connection.listeners.remove(callback);
            try {
                connection.getService().unregisterCallback(callback);
            } catch (RemoteException e) {
                // DO nothing (dead object)
            }
        }
    }
}
