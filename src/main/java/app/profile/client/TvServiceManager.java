package app.profile.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.welvelia.androidtv.boxott.aidl.tv.HomeTvService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.EventListener;

/**
 * @see HomeTvService
 *
 * This class is a client for the {@link HomeTvService} service.
 *
 */
public class TvServiceManager extends ServiceClientBase {
    private static final Logger logger = LoggerFactory.getLogger(TvServiceManager.class);

    /**
     * The list of type for the services
     */
    public enum ServiceType {
        TV,
        SPORT,
        PLAY,
    }

    /**
     * Callback mechanism for service async method.
     */
    public interface TvServiceCallback extends EventListener {

        /**
         * Called upon callback failure.
         * @param e the exception cause
         */
        @MainThread
        void onFailure(Exception e);

        /**
         * Called upon callback success.
         */
        @MainThread
        void onSuccess();
    }

    /**
     * @see HomeTvService
     * @see TvServiceCallback
     *
     * Methods of this interface are called on the main application thread.
     */
    interface ServiceListener extends EventListener {
        /**
         * Called upon connected service.
         * @param service the service instance.
         */
        @MainThread
        void onConnected(HomeTvService service);

        /**
         * Called upon error in service action.
         * @param e the error cause
         */
        @MainThread
        void onError( Exception e );
    }

    /**
     * The TV service connection
     */
    private static BoundServiceConnection tvConnection;

    /**
     * The Sport service connection
     */
    private static BoundServiceConnection sportConnection;

    /**
     * The Play service connection
     */
    private static BoundServiceConnection playConnection;

    /**
     * A service connection for a bound service. Allowing for waiting until connection to the bound service is made.
     */
    public static class BoundServiceConnection implements ServiceConnection {
        /**
         * Lock for the connection instance.
         */
        private Object lock = new Object();
        /**
         * The bound service
         */
        HomeTvService service;

        /**
         * The service type
         */
        private ServiceType type;

        /**
         * The connection listener.
         */
        ServiceListener listener;

        /**
         * The connection constructor.
         * @param type the service type.
         */
        public BoundServiceConnection(ServiceType type) {
            this.type = type;
        }

        /**
         * Sets the listener instance.
         * @param listener the listeber.
         */
        public void setListener(ServiceListener listener) {
            this.listener = listener;
        }

        /**
         * @return {@code true} if the service is available.
         */
        @WorkerThread
        public boolean checkAlive() {
            // Calls init on the remote service as a liveness probe; a RemoteException means it is
            // dead.
            boolean result = false;

            if (service != null) {
                try {
                    service.init();
                    result = true;
                }
                catch (RemoteException re) {
                }
            }
            return result;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            service = HomeTvService.Stub.asInterface(serviceBinder);

            // Listener is notified before waiters wake, so waitForConnection returns after
            // onConnected has run.
            if (listener != null) {
                listener.onConnected(service);
            }

            // Wakes every thread blocked in waitForConnection.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }

        /**
         * @return the {@link HomeTvService} binder instance.
         */
        @Nullable
        public HomeTvService getService() {
            return service;
        }

        /**
         * Blocks the thread until connection to service is done.
         * @param timeout operation timeout
         * @return {@code true} if connection is done before timeout.
         * @throws InterruptedException
         */
        @WorkerThread
        public boolean waitForConnection(long timeout) throws InterruptedException {
            // True only if woken before the timeout; a notify that comes before wait starts is
            // missed, which is why callers check checkAlive afterwards.
            long t0 = System.currentTimeMillis();

            synchronized (lock) {
                // A timeout of 0 makes wait block with no limit until notified.
                lock.wait( timeout );
            }

            long t1 = System.currentTimeMillis();
            return t1-t0 < timeout;
        }
    };

    /**
     * Acquiring of service. Recreate the bound connection if needed.
     * @param context the caller context.
     * @param type the service type to obtain.
     * @param timeout operation timeout.
     * @return the service instance.
     * @throws Exception upon any failure.
     */
    @WorkerThread
    public static HomeTvService acquireService(Context context, ServiceType type, long timeout) throws Exception {
        // Reuses a live connection; otherwise drops the stale one, binds afresh and blocks up to
        // the timeout, so it must not run on the main thread.
        Intent intent = null;
        HomeTvService service = null;
        BoundServiceConnection connection = null;

        switch( type ) {
            case TV:
                if (tvConnection != null && tvConnection.checkAlive()) {
                    service = tvConnection.getService();
                    break;
                }

                if (tvConnection != null) {
                    // Errors from unbinding the old connection are ignored, since it may already
                    // be unbound.
                    try { context.unbindService(tvConnection); } catch(Exception e) { };
                }

                connection = tvConnection = new BoundServiceConnection(type);

                intent = new Intent("com.welvelia.androidtv.tv.app.service.BIND_TV_SERVICE");
                intent.setClassName("com.welvelia.androidtv.tv", "com.welvelia.androidtv.tv.app.service.TvHomeTvService");
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    throw new Exception("Bind service failure for " + intent);
                }

                // The wait result is ignored; checkAlive below decides success, so a connection
                // that arrives just after the timeout still counts.
                connection.waitForConnection(timeout);

                // Throws when the service has still not connected or fails its init probe.
                if (!connection.checkAlive()) {
                    throw new Exception("Bind service wait failure for " + intent);
                }

                service = connection.getService();
                break;

            case SPORT:
                if (sportConnection != null && sportConnection.checkAlive()) {
                    service = sportConnection.getService();
                    break;
                }

                if (sportConnection != null) {
                    try { context.unbindService(sportConnection); } catch(Exception e) { };
                }

                connection = sportConnection = new BoundServiceConnection(type);

                intent = new Intent("com.welvelia.androidtv.sfrsport.app.service.BIND_TV_SERVICE");
                intent.setClassName("com.welvelia.android.sfrsport", "com.welvelia.androidtv.sfrsport.app.service.SportTvService");
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    throw new Exception("Bind service failure for " + intent);
                }

                connection.waitForConnection(timeout);

                if (!connection.checkAlive()) {
                    throw new Exception("Bind service wait failure for " + intent);
                }

                service = connection.getService();
                break;

            case PLAY:
                if (playConnection != null && playConnection.checkAlive()) {
                    service = playConnection.getService();
                    break;
                }

                if (playConnection != null) {
                    try { context.unbindService(playConnection); } catch(Exception e) { };
                }

                connection = playConnection = new BoundServiceConnection(type);

                intent = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_TV_SERVICE");
                intent.setClassName("com.welvelia.android.sfrplay", "com.welvelia.androidtv.sfrplay.app.service.PlayTvService");
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    throw new Exception("Bind service failure for " + intent);
                }

                connection.waitForConnection(timeout);

                if (!connection.checkAlive()) {
                    throw new Exception("Bind service wait failure for " + intent);
                }

                service = connection.getService();
                break;
        }

        // Null only if no case ran.
        return service;
    }

    /**
     * @param context the caller context
     * @param type the service type to release.
     */
    public void releaseService(Context context, ServiceType type) {
        // Unbinds the shared static connection and clears it; a later acquireService binds
        // afresh.
        switch (type) {
            case TV:
                context.unbindService(tvConnection);
                tvConnection = null;
                break;

            case SPORT:
                context.unbindService(sportConnection);
                sportConnection = null;
                break;

            case PLAY:
                context.unbindService(playConnection);
                playConnection = null;
                break;
        }
    }
}
