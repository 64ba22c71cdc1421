package app.tv.box.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.profile.client.ProfileServiceClient;
import app.tv.util.ActivityCounter;
import app.tv.box.account.util.DeviceUtils;
import app.tv.util.ProcessUtils;

import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfile;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileService;
import com.welvelia.androidtv.boxott.aidl.user.HomeUserProfileServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.EventListener;

/**
 * Deal with active account checking and user deconnection (if needed) </br>
 * <p>
 * The main entry point is ${@link #syncAccount()}.
 * The current active account should match the user linked to the stb.
 * If any is wrong, deconnection the account is performed.
 * </br>
 */
public class ActiveAccountEngine {

    /**
     * Upper bound in milliseconds for binding the profile service, 20000 ms being 20 s.
     */
    private static final long BIND_TIMEOUT_MS = 20000;
    /**
     * Shared engine for devices that are not operator boxes; it is built with no context or
     * providers and syncAccount returns false for it at once.
     */
    private static final ActiveAccountEngine DISABLED_INSTANCE = new ActiveAccountEngine();
    private static final Logger LOG = LoggerFactory.getLogger(ActiveAccountEngine.class);
    @SuppressLint("StaticFieldLeak")
    private static ActiveAccountEngine instance;
    private final Context appContext;
    private final ProfileProvider accountProvider;
    private final ErrorReporter userProvider;
    private final boolean enabled;
    /**
     * Drives refresh from the app lifecycle, and only in the main process of an enabled engine.
     */
    ActivityCounter lifecycleCallbacks = new ActivityCounter() {

        private final Logger LOG = LoggerFactory.getLogger(ActiveAccountEngine.class);

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);

            // tentate sync on first activity only
            if (getStartedCount() == 1
                    && ProcessUtils.isMainProcess(activity.getApplicationContext())
                    && enabled) {
                refreshAccount(null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);

            // unregister profile listener
            if (getStartedCount() == 0
                    && ProcessUtils.isMainProcess(activity.getApplicationContext())
                    && enabled && boundService != null) {
                try {
                    boundService.unregisterCallback(profileCallback);
                } catch (RemoteException e) {
                }
                boundService = null;
            }
        }
    };
    /**
     * STARTED acts as a guard so that only one sync runs at a time; both entry points check it
     * under lock.
     */
    private EngineState state = EngineState.NONE;
    private MutableLiveData<EngineState> stateLiveData = new MutableLiveData<>();
    private Object lock = new Object();
    private HomeUserProfileService boundService;
    /**
     * Listener for account changes on the stb
     */
    HomeUserProfileServiceCallback profileCallback = new HomeUserProfileServiceCallback.Stub() {
        @Override
        public void onProfileUpdated(HomeUserProfile newProfile) throws RemoteException {
            ProfileProvider.Profile activeProfile = accountProvider.getCurrentProfile();
            // connected ?
            if (activeProfile.isLoggedIn()) {
                // stb is now dissociated
                if (TextUtils.isEmpty(newProfile.getLogin())) {
                    // force deconnection
                    if (activeProfile.isLoggedIn()) {
                        accountProvider.deactivateAccount(accountProvider.getCurrentProfile().getLogin());
                    }

                    if (listener != null)
                        listener.onAccountDeactivated(activeProfile.getLogin());

                }
                // another user is now associated with stb
                // le compte change
                else if (!accountProvider.getCurrentProfile().getLogin().equalsIgnoreCase(newProfile.getLogin())) {

                    // force deconnection
                    accountProvider.deactivateAccount(accountProvider.getCurrentProfile().getLogin());
                    try {
                        // activate new user
                        accountProvider.activateAccount(newProfile.getLogin(), newProfile.getLoginAccountType());

                        if (listener != null)
                            listener.onAccountActivated(newProfile.getLogin());

                    } catch (Exception e) {

                        if (listener != null)
                            listener.onError(newProfile.getLogin(), e);
                    }

                }
            }
            // not connected yet, but bundle the user
            else if (!TextUtils.isEmpty(newProfile.getLogin())) {
                try {
                    accountProvider.activateAccount(newProfile.getLogin(), newProfile.getLoginAccountType());

                    if (listener != null)
                        listener.onAccountActivated(newProfile.getLogin());

                } catch (Exception e) {
                    if (listener != null)
                        listener.onError(newProfile.getLogin(), e);
                }
            }
        }
    };
    /**
     * Activation listener, does nothing
     */
    private ActivationListener listener = new ActivationListener() {
        @Override
        public void onNoActiveAccount() {

        }

        @Override
        public void onActiveAccount(String login) {

        }

        @Override
        public void onAccountActivated(String login) {

        }

        @Override
        public void onAccountDeactivated(String login) {

        }

        @Override
        public void onError(String lastLogin, Exception error) {

        }
    };

    private ActiveAccountEngine() {
        enabled = false;
        appContext = null;
        accountProvider = null;
        userProvider = null;
    }

    /**
     * Get singleton instance
     *
     * @return singleton instance
     */
    public static ActiveAccountEngine getInstance() {
        // init must have been called first; on non operator boxes this returns the disabled
        // engine, not null.
        if (instance == null) {
            throw new RuntimeException("ConnectTvActiveAccountEngine not initialized properly");
        }

        return instance;
    }

    public EngineState getState() {
        return this.state;
    }

    public static void init(Context context, ProfileProvider profileProvider, ErrorReporter userProvider) {
        // Only operator boxes get a working engine that registers lifecycle callbacks.
        if (DeviceUtils.isOperatorBox(context)) {
            instance = new ActiveAccountEngine(context, profileProvider, userProvider);
        } else {
            instance = DISABLED_INSTANCE;
        }
    }

    @SuppressLint("WrongThread")
    @android.support.annotation.AnyThread
    private synchronized void setState(EngineState state) {
        this.state = state;
        // setValue is only allowed on the main thread, so background threads post the value.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            this.stateLiveData.setValue(this.state);
        } else {
            this.stateLiveData.postValue(this.state);
        }
    }

    private ActiveAccountEngine(Context context, ProfileProvider profileProvider, ErrorReporter userProvider) {

        enabled = true;
        this.appContext = context.getApplicationContext();
        this.accountProvider = profileProvider;
        this.userProvider = userProvider;
        ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Synchronize current user with stb.
     *
     * @return true if success, false on error
     */
    @WorkerThread
    public boolean syncAccount() {
        // The disabled engine never syncs and never leaves NONE.
        if (this == DISABLED_INSTANCE) {
            return false;
        }
        synchronized (lock) {
            switch (state) {

                // A sync already in progress makes this call return false right away, not wait for
                // it.
                case STARTED:
                    return false;
                default:
                    // Blocking form: the full sync runs on the calling thread after the lock is
                    // released, so it must not run on the main thread.
                    setState(EngineState.STARTED);
            }
        }

                    boolean success = syncWithReporter(new ActivationReporter() {
                        @Override
                        public void report(ActivationEvent eventType) {
                            // nothing
                        }

                        @Override
                        public void report(ActivationEvent eventType, Object data) {
                            // nothing
                        }

                        @Override
                        public void report(ActivationEvent eventType, Exception error) {
                            // nothing
                        }

                        @Override
                        public void report(ActivationEvent eventType, Object data, Exception error) {
                            // nothing
                        }
                    });

                    if (success) {
                        setState(EngineState.DONE_SUCCESS);
                    } else {
                        setState(EngineState.DONE_FAILURE);
                    }
                    return success;
    }

    /**
     * Synchronize current user with stb.
     *
     * @param callback is ran on main thread. It can be null to ignore callback
     */
    @UiThread
    public void refreshAccount(@Nullable ActivationCallback callback) {
        // The disabled engine never syncs and never leaves NONE.
        if (this == DISABLED_INSTANCE) {
            if (callback != null)
                callback.onResult(false);
            return;
        }
        // Non blocking form: only the state change is made under lock; the sync itself runs in
        // ActivationTask and onPostExecute sets the final state.
        synchronized (lock) {
            switch (state) {

                case STARTED:
                    return;
                default:
                    setState(EngineState.STARTED);
                    new ActivationTask(callback).execute();
            }
        }
    }

    @WorkerThread
    private boolean syncWithReporter(@NonNull ActivationReporter reporter) {
        // Fetch the active profile from the profile service
        HomeUserProfile stbProfile = null;
        try {
            reporter.report(ActivationEvent.SFR_SELFCARE_BIND);
            // Bind and profile read failures are reported and end the sync as a failure, so the
            // local account is left as it is.
            ProfileServiceClient.ProfileBindResult bindResult = ProfileServiceClient.bindProfileService(appContext, BIND_TIMEOUT_MS);
            boundService = bindResult.getConnection().getService();
            reporter.report(ActivationEvent.SFR_SELFCARE_GET_USER_PROFILE);
            try {
                stbProfile = boundService.getProfile();
                reporter.report(ActivationEvent.SFR_SELFCARE_GET_USER_PROFILE_SUCCESS, stbProfile);
            } catch (RemoteException exception) {
                reporter.report(ActivationEvent.SFR_SELFCARE_GET_USER_PROFILE_ERROR, (Object) exception);
                return false;
            }

            // The callback is registered on this connection, and boundService stays assigned so the
            // stop handler can unregister it later.
            ProfileServiceClient.removeProfileListener(profileCallback);
            boundService.registerCallback(profileCallback);
        } catch (Exception e) {
            reporter.report(ActivationEvent.SFR_SELFCARE_BIND_ERROR, e);
            return false;
        }

        // a session is active on the stb
        if (stbProfile != null && !TextUtils.isEmpty(stbProfile.getLogin())) {

            // The local profile is refreshed before every comparison so a stale login does not
            // decide the outcome.
            accountProvider.refresh();

            if (accountProvider.getCurrentProfile().isLoggedIn()) {
                if (accountProvider.getCurrentProfile().getLogin().equalsIgnoreCase(stbProfile.getLogin())) {

                    // nothing to do
                    reporter.report(ActivationEvent.ACTIVE_ACCOUNT, accountProvider.getCurrentProfile().getLogin());
                    return true;

                } else {
                    // active account from service
                    // force deconnection
                    accountProvider.deactivateAccount(accountProvider.getCurrentProfile().getLogin());
                    // activate new user
                    try {
                        accountProvider.activateAccount(stbProfile.getLogin(), stbProfile.getLoginAccountType());
                        reporter.report(ActivationEvent.ACCOUNT_ACTIVATED, stbProfile.getLogin());
                        return true;
                    } catch (Exception e) {

                        reporter.report(ActivationEvent.ACCOUNT_ACTIVATION_ERROR, stbProfile.getLogin(), e);
                        return false;
                    }
                }
            } else {
                try {
                    // active account from service
                    accountProvider.activateAccount(stbProfile.getLogin(), stbProfile.getLoginAccountType());
                    reporter.report(ActivationEvent.ACCOUNT_ACTIVATED, stbProfile.getLogin());
                    return true;

                } catch (Exception e) {
                    reporter.report(ActivationEvent.ACCOUNT_ACTIVATION_ERROR, stbProfile.getLogin(), e);
                    return false;
                }
            }
        }
        // STB is not associated ... remove the active account
        else {

            accountProvider.refresh();

            if (accountProvider.getCurrentProfile().isLoggedIn()) {
                String accountProviderLogin = accountProvider.getCurrentProfile().getLogin();

                accountProvider.deactivateAccount(accountProviderLogin);
                reporter.report(ActivationEvent.ACCOUNT_DISACTIVATED, accountProviderLogin);
                // Deactivating counts as success, as does finding nothing to remove.
                return true;
            } else {
                reporter.report(ActivationEvent.NO_ACTIVE_ACCOUNT);
                return true;
            }


        }
    }

    /**
     * Different check state possible
     */
    public enum ActivationEvent {
        /**
         * Binding profile service
         */
        SFR_SELFCARE_BIND,
        /**
         * Error while binding profile service
         */
        SFR_SELFCARE_BIND_ERROR,
        /**
         * Retrieving user hsid from profile service
         */
        SFR_SELFCARE_GET_USER_PROFILE,
        /**
         * Retrieving user hsid from profile service, success
         */
        SFR_SELFCARE_GET_USER_PROFILE_SUCCESS,
        /**
         * Retrieving user hsid from profile service, error
         */
        SFR_SELFCARE_GET_USER_PROFILE_ERROR,
        /**
         * Old active account is now disactive
         */
        ACCOUNT_DISACTIVATED,
        /**
         * No more active account
         */
        NO_ACTIVE_ACCOUNT,
        /**
         * The active account already matches the stb user
         */
        ACTIVE_ACCOUNT,
        /**
         * New account is now activated
         */
        ACCOUNT_ACTIVATED,
        /**
         * Error while activation new account
         */
        ACCOUNT_ACTIVATION_ERROR
    }

    public interface ActivationCallback {
        /**
         * Called on refresh done on main thread
         *
         * @param success is true if account is synchronized with stb
         */
        @MainThread
        void onResult(boolean success);
    }

    public interface ActivationListener extends EventListener {

        /**
         * No active connected account found
         */
        void onNoActiveAccount();

        /**
         * A currently active account is found
         *
         * @param login hsid of the active account
         */
        void onActiveAccount(String login);

        /**
         * A new account has been activated during currently synchronization
         *
         * @param newLogin
         */
        void onAccountActivated(String newLogin);

        /**
         * The previous active account has been deactivated
         *
         * @param lastLogin
         */
        void onAccountDeactivated(String lastLogin);

        /**
         * Something gone wrong
         *
         * @param lastLogin last known login
         * @param error     the error cause
         */
        void onError(String lastLogin, Exception error);
    }

    public enum EngineState {
        NONE,
        STARTED,
        DONE_SUCCESS,
        DONE_FAILURE
    }

    interface ActivationReporter {
        /**
         * Report activation event
         *
         * @param eventType type of event
         */
        void report(ActivationEvent eventType);

        /**
         * Report activation event
         *
         * @param eventType type of event
         * @param data      optional data.
         */
        void report(ActivationEvent eventType, Object data);

        /**
         * Report activation event
         *
         * @param eventType type of event
         * @param error     exception
         */
        void report(ActivationEvent eventType, Exception error);

        /**
         * Report activation event
         *
         * @param eventType type of event
         * @param data      optional data.
         * @param error     exception
         */
        void report(ActivationEvent eventType, Object data, Exception error);
    }

    /**
     * Async task used to synchronize STB with the active account
     */
    @SuppressLint("StaticFieldLeak")
    private class ActivationTask extends AsyncTask<Void, Object, Boolean> {

        ActivationCallback callback;

        public ActivationTask(ActivationCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // values is [event, data] or [event, data, error]; publishEvent always fills slot 1,
            // with null if there is no data.
            ActivationEvent eventType = (ActivationEvent) values[0];
            Object data = values[1];
            switch (eventType) {
                case NO_ACTIVE_ACCOUNT:
                    if (listener != null)
                        listener.onNoActiveAccount();
                    break;
                case ACTIVE_ACCOUNT:
                    if (listener != null)
                        listener.onActiveAccount((String) data);
                    break;
                case ACCOUNT_DISACTIVATED:
                    if (listener != null)
                        listener.onAccountDeactivated((String) data);
                    break;
                case ACCOUNT_ACTIVATED:
                    if (listener != null)
                        listener.onAccountActivated((String) data);
                    break;
                // Only this case reads the third slot, which publishEvent fills when given both
                // data and an error.
                case ACCOUNT_ACTIVATION_ERROR:
                    Exception error = (Exception) values[2];
                    if (listener != null)
                        listener.onError((String) data, error);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return syncWithReporter(new ActivationReporter() {
                @Override
                public void report(ActivationEvent eventType) {
                    publishEvent(eventType);
                }

                @Override
                public void report(ActivationEvent eventType, Object data) {
                    publishEvent(eventType, data);
                }

                @Override
                public void report(ActivationEvent eventType, Exception error) {
                    // With error only, the exception lands in the data slot, and onProgressUpdate
                    // ignores the bind and profile events that use this form.
                    publishEvent(eventType, error);
                }

                @Override
                public void report(ActivationEvent eventType, Object data, Exception error) {
                    publishEvent(eventType, data, error);
                }
            });
        }

        private void publishEvent(ActivationEvent eventType, Object... data) {
            // Up to two extra values are forwarded; a third or more would publish nothing.
            if (data == null || data.length == 0) {
                publishProgress(eventType, null);
            } else if (data.length == 1) {
                publishProgress(eventType, data[0]);
            } else if (data.length == 2) {
                publishProgress(eventType, data[0], data[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, as ActivationCallback expects; STARTED is cleared only
            // here, so a task that never finishes blocks later syncs.
            if (result) {
                setState(EngineState.DONE_SUCCESS);
                if (callback != null)
                    callback.onResult(true);
            } else {
                setState(EngineState.DONE_FAILURE);
                if (callback != null)
                    callback.onResult(false);
            }
        }
    }
}
