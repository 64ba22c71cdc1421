package app.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfile;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileCheckOfferResult;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileService;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A basic user profile service notifying the registered callbacks of profile updates
 */
public abstract class UserProfileService extends Service
{
    private static final Logger LOG = LoggerFactory.getLogger(UserProfileService.class);

    /**
     * The list of connected callback
     */
    private List<HomeUserProfileServiceCallback> listeners = new CopyOnWriteArrayList<>();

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
         * @return {@link UserProfileService} attached to this binder
         */
        public UserProfileService getService()
        {
            return UserProfileService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
       // Actions containing BIND_PROVIDER_SERVICE get the AIDL stub; any other bind gets the
       // LocalBinder.
       if(intent != null && intent.getAction() != null && intent.getAction().contains("BIND_PROVIDER_SERVICE"))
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

        // A loaded profile is unloaded on destruction even if callbacks are still registered.
        if(isProfileLoaded())
        {
            unloadProfile();
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
       return super.onUnbind(intent);
    }

    /**
     * @return The current user profile
     */
    public abstract HomeUserProfile getProfile();

    /**
     * Check user offer for offer targeting means
     * @return #HomeUserProfileCheckOfferResult to represent if offer is activated or deactivated
     */
    public abstract HomeUserProfileCheckOfferResult checkOffer(int itemId, boolean testModeEnable);

    /**
     * Interface API where callback can be registered for profile updates
     */
    private final HomeUserProfileService.Stub stub = new HomeUserProfileService.Stub()
    {
        @Override
        public void init() throws RemoteException
        {
            // NOP
        }

        @Override
        public void release() throws RemoteException
        {
            // release() loads the profile when needed and then always reloads it, so clients get a
            // fresh profile.
            if(!isProfileLoaded())
            {
                // If profile is not loaded, load it now
                loadProfile();
            }

            reloadProfile();
        }

        @Override
        public HomeUserProfile getProfile() throws RemoteException
        {
            return UserProfileService.this.getProfile();
        }

        @Override
        public void registerCallback(HomeUserProfileServiceCallback callback) throws RemoteException
        {
            // Null and already registered callbacks are ignored, so each client is counted once.
            if(!listeners.contains(callback) && callback != null)
            {
                listeners.add(callback);
                // The first listener triggers loading the profile if it is not loaded yet.
                if (listeners.size() == 1)
                {
                    if(!isProfileLoaded())
                    {
                        loadProfile();
                    }
                }
            }
        }

        @Override
        public void unregisterCallback(HomeUserProfileServiceCallback callback) throws RemoteException
        {
            listeners.remove(callback);
            // The last listener leaving unloads the profile.
            if(listeners.size()==0)
            {
                if (isProfileLoaded())
                {
                    unloadProfile();
                }
            }
        }

        @Override
        public HomeUserProfileCheckOfferResult checkOffers(int itemId, boolean bTestModeEnable) throws RemoteException
        {
            return UserProfileService.this.checkOffer(itemId, bTestModeEnable);
        }
    };

    /**
     * Reload the current profile
     */
    public abstract void reloadProfile();

    /**
     * @return true if the profile is already loaded else false
     */
    public abstract boolean isProfileLoaded();

    /**
     * Loa the actual profile
     */
    public abstract void loadProfile();

    /**
     * Unload the active profile
     */
    public abstract void unloadProfile();

    /**
     * Notify listeners of the current user profile
     */
    @UiThread
    protected void notifyProfile(HomeUserProfile profile)
    {
        HomeUserProfileServiceCallback callback;
        for(Iterator<HomeUserProfileServiceCallback> it = listeners.iterator() ; it.hasNext() ; )
        {
            callback = it.next();
            // A null entry is removed and skipped so one bad entry does not stop delivery to the
            // rest.
            if(callback == null)
            {
                listeners.remove(callback);
                continue;
            }
            try
            {
                callback.onProfileUpdated(profile);
            }
            catch (DeadObjectException de)
            {
                // Dead client processes are removed; other remote errors leave the callback
                // registered.
                listeners.remove(callback);
            }
            catch (RemoteException r)
            {
                // DO nothing, try & clean next
            }
        }
    }
}
