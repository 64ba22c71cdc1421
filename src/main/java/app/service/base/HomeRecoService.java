package app.service.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.welvelia.androidtv.boxott.aidl.reco.HomeReco;
import com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoService;
import com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoServiceCallback;

import app.tv.box.account.ActiveAccountEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A basic service delivering home recommendations to the registered callbacks
 */
public abstract class HomeRecoService extends Service
{
    private static final Logger LOG = LoggerFactory.getLogger(HomeRecoService.class);

    /**
     * Refreshes the active account on profile change and reloads the recos on success
     */
    private class ProfileChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Recos are reloaded only if the account refresh reports success.
            ActiveAccountEngine.getInstance().refreshAccount(new ActiveAccountEngine.ActivationCallback()
            {
                @Override
                @MainThread
                public void onResult(boolean state)
                {
                    if(state)
                    {
                        reloadRecos();
                    }
                }
            });
        }
    }

    public static final String UPDATE_KEY_EXTRA = "UPDATE_KEY";

    /**
     * Reco callback listeners
     */
    private List<IHomeRecoServiceCallback> recos = new CopyOnWriteArrayList<>();
    /**
     * The profile event listener
     */
    private final ProfileChangeReceiver profileReceiver = new ProfileChangeReceiver();

    /**
     * The binder to return for basic binding
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Interface API where callback can be registered for reco updates
     */
    private final IHomeRecoService.IHomeRecoServiceStub recoStub = new IHomeRecoService.IHomeRecoServiceStub()
    {
        @Override
        public void stop() throws RemoteException
        {
            // NOP
        }

        @Override
        public void start() throws RemoteException
        {
            // Starting a session makes sure a source is running before forcing a reload, even if
            // no callback is registered yet.
            if(!hasActiveSource())
            {
                // Start update
                startUpdates();
            }
            reloadRecos();
        }

        @Override
        public void registerCallback(IHomeRecoServiceCallback callback) throws RemoteException
        {
            if(callback != null)
            {
                recos.add(callback);
                // The first registered callback starts the update source; later callbacks share
                // it.
                if (recos.size() == 1)
                {
                    if(!hasActiveSource())
                    {
                        // Start update
                        startUpdates();
                    }
                }
            }
        }

        @Override
        public void unregisterCallback(IHomeRecoServiceCallback callback) throws RemoteException
        {
            recos.remove(callback);
            // The last unregistered callback stops the update source so no updates run without
            // listeners.
            if(recos.size()==0)
            {
                if (hasActiveSource())
                {
                    // Stop update
                    stopUpdates();
                }
            }
        }
    };


    /**
     * Local binder to be able to access the service instance from the binded application
     */
    public class LocalBinder extends Binder
    {
        /**
         * Get the service attached to this binder
         * @return {@link HomeRecoService} attached to this binder
         */
        public HomeRecoService getService()
        {
            return HomeRecoService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        // Intents whose action contains BIND_PROVIDER_SERVICE get the remote AIDL interface; any
        // other bind, including one with no action, gets the in-process LocalBinder.
        if(intent != null && intent.getAction() != null && intent.getAction().contains("BIND_PROVIDER_SERVICE"))
        {
            return recoStub;
        }

        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvelia.androidtv.selfcare.ACTION_SELFCARE_USER_PROFILE_CHANGED");
        // Listens for profile changes for the whole service lifetime; unregistered in onDestroy.
        registerReceiver(profileReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Receiver and callbacks are dropped before the source is stopped so no stop-time delivery
        // reaches stale clients.
        unregisterReceiver(profileReceiver);
        recos.clear();

        // Ensure the reco range source is stopped
        if(hasActiveSource())
        {
            stopUpdates();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Only starts carrying the UPDATE_KEY extra trigger a refresh; START_NOT_STICKY means the
        // service is not restarted with a null intent after being killed.
        if(intent.hasExtra(UPDATE_KEY_EXTRA))
        {
            refreshRecos();
        }

        return START_NOT_STICKY;
    }



    @Override
    public boolean onUnbind(Intent intent)
    {
       return super.onUnbind(intent);
    }

    /**
     * Deliver the recos to the registered callbacks
     */
    @UiThread
    protected void deliverRecos(List<HomeReco> recos)
    {
        if(!this.recos.isEmpty())
        {
            IHomeRecoServiceCallback callback;
            // The copy-on-write list lets entries be removed during iteration without a
            // ConcurrentModificationException.
            for(Iterator<IHomeRecoServiceCallback> it = this.recos.iterator() ; it.hasNext() ; )
            {
                callback = it.next();
                if(callback == null)
                {
                    this.recos.remove(callback);
                    continue;
                }
                try
                {
                    callback.onRecosUpdated(recos);
                }
                catch (DeadObjectException de)
                {
                    // A dead client process is dropped for good; other remote errors keep the
                    // callback for the next delivery.
                    this.recos.remove(callback);
                }
                catch (RemoteException r)
                {
                    // DO nothing, try & clean next
                }
            }
        }
    }

    /**
     * Force reco reloading
     */
    @android.support.annotation.AnyThread
    public abstract void reloadRecos();

    /**
     * Start updates if needed and reload the recos
     */
    public void refreshRecos()
    {
        if(!hasActiveSource())
        {
            startUpdates();
        }
        reloadRecos();
    }

    /**
     * @return true if an update resource is activ else false
     */
    public abstract boolean hasActiveSource();

    /**
     * Start recommandation updates
     */
    public abstract void startUpdates();

    /**
     * Stop recommandation updates
     */
    public abstract void stopUpdates();

    /**
     * @return true if recommandation listener are attached
     */
    protected boolean hasRecoListeners()
    {
        return recos.size() > 0;
    }
}
