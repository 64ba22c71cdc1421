package app.profile.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.AnyThread;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.welvelia.androidtv.boxott.aidl.reco.HomeReco;
import com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoService;
import com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EventListener;
import java.util.List;

/**
 * @see IHomeRecoService
 * @see IHomeRecoServiceCallback
 *
 * This class is a client for the {@link IHomeRecoService} service.
 *
 */
public class RecoServiceClient extends ServiceClientBase {
    private static final Logger logger = LoggerFactory.getLogger(RecoServiceClient.class);

    /**
     * The sport service has been defined
     */
    public static final int TYPE_SPORT = 1;
    /**
     * The Play service has been defined
     */
    public static final int TYPE_PLAY = 2;
    /**
     * The TV service has been defined
     */
    public static final int TYPE_TV = 3;
    /**
     * The Sport legacy service has been defined
     */
    public static final int TYPE_SPORT_LEGACY = 4;
    /**
     * The Play alternate service has been defined
     */
    public static final int TYPE_PLAY_ALT = 5;
    /**
     * The Play second (alt) service has been defined
     */
    public static final int TYPE_PLAY_SECOND = 6;
    /**
     * The list of service types
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceTypeDef {}

    /**
     * Events listener for the application code
     */
    public interface ConnectionListener {

        /**
         * Called on service connection
         */
        void onConnected();

        /**
         * Called on disconnected service
         */
        void onDisconnected();

        /**
         * Called upon UI update
         */
        void onRecosUpdated(List<HomeReco> recosUpdated);
    }

    /**
     * Package-private and may be null; every callback checks it before use.
     */
    ConnectionListener listener = null;

    private long lastBindTime = 0;
    /**
     * Static, so the 2000 ms throttle value is shared by every client, while lastBindTime is kept
     * per instance.
     */
    private static int bindIntervalMs = 2000;

    /**
     * The service type (subclass)
     */
    private final int serviceType;

    /**
     * Constructor for the client
     * @param serviceType type for the service
     * @param listener application listener for the client
     */
    public RecoServiceClient(int serviceType, ConnectionListener listener) {
        this.serviceType = serviceType;
        this.listener = listener;
    }

    /**
     * The service reference
     */
    IHomeRecoService recoService;

    /**
     * Refresh commands
     * @return the refresh command result
     */
    @WorkerThread
    private boolean doRefresh() {
        // Sends start to the service; false when not connected or when the remote call fails.
        boolean refreshOk = false;

        try {
            if (recoService != null) {
                recoService.start();
                refreshOk = true;
            }
        } catch (RemoteException e) {
        }

        return refreshOk;
    }

    /**
     * The client result callback
     */
    public interface ResultCallback {
        /**
         * Called on refresh command result
         */
        @UiThread
        void onResult(boolean result);
    }

    /**
     * Request refresh-asynchronuous operation.
     * @param resultCallback the caller result callback.
     */
    @UiThread
    public void refreshAsync(final ResultCallback resultCallback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs refresh, which calls start, on a background thread; the result is delivered
                // to the callback on the UI thread.
                return refresh();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // resultCallback is called without a null check, so callers must pass one.
                resultCallback.onResult(result);
            }
        }.execute();
    }

    /**
     * Request refresh operation.
     */
    @WorkerThread
    public boolean refresh() {
        // False if the service is not connected yet or the remote call throws; the exception is
        // dropped.
        boolean refreshOk = false;

        if (recoService != null) {
            try {
                recoService.start();
                refreshOk = true;
            } catch (RemoteException e) {
            }
        }

        return refreshOk;
    }

    /**
     * Unbinding from the service.
     * @param context the caller context.
     */
    public void unbind(Context context) {
        // Unregisters the callback before unbinding, so no more recommendation updates reach the
        // listener.
        if (recoService != null) {
            try {
                recoService.unregisterCallback(recoCallback);
            } catch (RemoteException re) {
            }
            context.unbindService(connection);
        }
        // Cleared even when nothing was bound; lastBindTime is reset, so the next bind really
        // binds again.
        recoService = null;
        lastBindTime = 0;
    }

    /**
     * A result callback for the refresh status
     */
    public interface RefreshCallback extends EventListener {
        /**
         * Called on a refresh failure case
         */
        void onFailure();

        /**
         * Called on a refresh success case
         */
        void onSuccess();
    }

    /**
     * Refresh operation with callback.
     * @param callback the result callback on refresh.
     * @see RefreshCallback
     */
    @AnyThread
    public void refreshWithCallback(final RefreshCallback callback) {
        // On the main thread the binder call moves to an AsyncTask; on any other thread it runs
        // inline and the callback fires on that same thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return doRefresh();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (callback != null) {
                        if (result) {
                            callback.onSuccess();
                        }
                        else {
                            callback.onFailure();
                        }
                    }
                }
            }.execute();
        }
        else {
            boolean resultOk = doRefresh();
            if (callback != null) {
                if (resultOk) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Requests the binding to the caller context.
     * @param context the caller context.
     * @return {@code true} if the binding succeeded or was requested less than the bind interval ago.
     */
    public boolean bind(Context context) {
        // Calls within 2000 ms of the last successful bind report success without binding again,
        // e.g. a bind at t=0 makes a call at t=1500 return true.
        if (System.currentTimeMillis() - lastBindTime < bindIntervalMs) {
            return true;
        }

        Intent bindIntent = null;
        // Sport and sport legacy share one target, and the three Play types share another.
        if (serviceType == TYPE_SPORT) {
            bindIntent = new Intent("com.welvelia.androidtv.sfrsport.app.service.BIND_PROVIDER_SERVICE");
            bindIntent.setClassName("com.welvelia.android.sfrsport", "com.welvelia.androidtv.sfrsport.app.service.SportRecoService");
        }
        else if (serviceType == TYPE_SPORT_LEGACY) {
            bindIntent = new Intent("com.welvelia.androidtv.sfrsport.app.service.BIND_PROVIDER_SERVICE");
            bindIntent.setClassName("com.welvelia.android.sfrsport", "com.welvelia.androidtv.sfrsport.app.service.SportRecoService");
        }
        else if (serviceType == TYPE_PLAY) {
            bindIntent = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE");
            bindIntent.setClassName("com.welvelia.android.sfrplay", "com.welvelia.androidtv.sfrplay.app.service.PlayRecoService");
        }
        else if (serviceType == TYPE_PLAY_ALT) {
            bindIntent = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE");
            bindIntent.setClassName("com.welvelia.android.sfrplay", "com.welvelia.androidtv.sfrplay.app.service.PlayRecoService");
        }
        else if (serviceType == TYPE_PLAY_SECOND) {
            bindIntent = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE");
            bindIntent.setClassName("com.welvelia.android.sfrplay", "com.welvelia.androidtv.sfrplay.app.service.PlayRecoService");
        }
        else if (serviceType == TYPE_TV) {
            bindIntent = new Intent("com.welvelia.androidtv.tv.app.service.BIND_PROVIDER_SERVICE");
            bindIntent.setClassName("com.welvelia.androidtv.tv", "com.welvelia.androidtv.tv.app.service.TvHomeRecoService");
        }else{
            // Any unknown type fails before bindService is called.
            throw new RuntimeException("Not recognised service type "+serviceType);
        }

        boolean bindResult = context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);

        // Only a successful bind starts the throttle window, so failed binds can be retried at
        // once.
        if (bindResult) {
            lastBindTime = System.currentTimeMillis();
        }

        return bindResult;
    }

    /**
     * The service connection
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            recoService = IHomeRecoService.IHomeRecoServiceStub.asInterface(serviceBinder);
            try {
                // A failed callback registration is ignored and onConnected is still reported, but
                // no updates will arrive.
                recoService.registerCallback(recoCallback);
            } catch (RemoteException e) {
            }
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recoService = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    private IHomeRecoServiceCallback.IHomeRecoServiceCallbackStub recoCallback = new IHomeRecoServiceCallback.IHomeRecoServiceCallbackStub() {
        @Override
        public void onRecosUpdated(List<HomeReco> homeRecos) throws RemoteException {
            if (listener != null) {
                listener.onRecosUpdated(homeRecos);
            }
        }
    };
}
