package app.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.welvelia.androidtv.boxott.aidl.tv.HomeTvPrepareState;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvService;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A basic TV service notifying the registered callbacks of the TV status
 */
public abstract class TvService extends Service
{
    private static final Logger LOG = LoggerFactory.getLogger(TvService.class);

    /**
     * The list of connected callback
     */
    private List<HomeTvServiceCallback> listeners = new CopyOnWriteArrayList<>();

    /**
     * The binder to return for basic binding
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Binder extension
     */
    public class LocalBinder extends Binder
    {
        /**
         * Get the service attached to this binder
         *
         * @return {@link TvService} attached to this binder
         */
        public TvService getService()
        {
            return TvService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        if(intent != null && intent.getAction() != null && intent.getAction().contains("BIND_TV_SERVICE"))
        {
            return stub;
        }

        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    /**
     * Force broad cast the current TV status
     */
    public void broadcastTvState(String state, String data)
    {
        // Pushes the given state to all remote callbacks immediately.
        notifyTvListeners(state, data);
    }

    /**
     * Enabl ethe actual TV state
     */
    public abstract void setTvActive(boolean enable);

    /**
     * @return true if TV is active else false
     */
    public abstract boolean isTvActive();

    /**
     * Prepare TV
     */
    public abstract HomeTvPrepareState prepareTv(String returnUri, String userData);

    /**
     * Start the currently selected TV service
     */
    public abstract void startTv();

    /**
     * Stop the currently selected TV service
     */
    public abstract void stopTv();

    /**
     * Release Tv screen
     */
    public abstract void releaseTv();

    /**
     * Interface API where callback can be registered for TV status updates
     */
    private final HomeTvService.Stub stub = new HomeTvService.Stub()
    {
        @Override
        public void init() throws RemoteException
        {
            // NOP
        }

        @Override
        public void setEnabled(boolean enable) throws RemoteException
        {
            setTvActive(enable);
        }

        @Override
        public HomeTvPrepareState prepare(String returnUri, String userData) throws RemoteException
        {
            return prepareTv(returnUri, userData);
        }

        @Override
        public void stop() throws RemoteException
        {
            stopTv();
        }

        @Override
        public void registerCallback(HomeTvServiceCallback callback) throws RemoteException
        {
            // Unlike the profile service, nulls and duplicates are not filtered here; a duplicate
            // is counted and notified twice.
            listeners.add(callback);
            // The first callback starts the TV if it is not already active.
            if(listeners.size() == 1)
            {
                if(!isTvActive())
                {
                    startTv();
                }
            }
        }

        @Override
        public void unregisterCallback(HomeTvServiceCallback callback) throws RemoteException
        {
            listeners.remove(callback);
            // When the last callback leaves, an active TV is released rather than stopped.
            if(listeners.size()==0)
            {
                if (isTvActive())
                {
                    releaseTv();
                }
            }
        }
    };


    /**
     * Notify listeners of the TV status
     */
    @UiThread
    protected void notifyTvListeners(String state, String data)
    {
        HomeTvServiceCallback callback;
        // Iteration over the copy-on-write snapshot allows removal of dead callbacks in the loop.
        for(Iterator<HomeTvServiceCallback> it = listeners.iterator() ; it.hasNext() ; )
        {
            callback = it.next();
            try
            {
                // A null entry here would throw NullPointerException, since nulls are not screened
                // out at registration.
                callback.onStatusChanged(state, data);
            }
            catch (DeadObjectException de)
            {
                // Only dead clients are removed; other remote errors keep the callback.
                listeners.remove(callback);
            }
            catch (RemoteException r)
            {
                // DO nothing, try & clean next
            }
        }
    }

    /**
     * @return true if any listerner is connected else false
     */
    protected boolean hasListeners()
    {
        return listeners.size() > 0;
    }
}
