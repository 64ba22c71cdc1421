/*
 * Loads the signed-in account and publishes every stage of its profile. connect registers a token
 * listener and starts loadAccount on the network executor. loadAccount takes the first stored
 * account and its token, then loadProfile runs two steps in order: user profile, then rights,
 * publishing after each. publish makes the profile current, posts a clone to LiveData and to
 * listeners on the main thread, and releases waiters once the profile is ready. loadAccount,
 * loadToken and activateAccount are synchronized on the provider, so only one of them runs at a
 * time; logins raised from other threads reload through the listener.
 */
package app.account.provider;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import account.api.AccountStore;
import account.api.TokenService;
import account.manager.AccountManager2;
import app.cache.executor.ExecutorProvider;
import app.tv.mapping.TvRepository;

import com.dalrera.android.services.account.api.data.AccountResources;
import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.PlaybackSettings;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.SettingsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Profile provider of the signed-in account. It takes the token of the account stored through the
 * account manager (or from a {@link TokenProvider}), then loads the user profile
 * ({@link #fetchAccountInfo}) and the rights ({@link #fetchToken}) that the subclass fetches from
 * its web services, and publishes each step on the current {@link ProfileProvider.Profile}.
 */
public abstract class BaseAccountProvider implements ProfileProvider, AccountData {

    private static final Logger LOG = LoggerFactory.getLogger(BaseAccountProvider.class);

    /**
     * Gives the token of a stored account.
     */
    public interface TokenProvider {

        @Nullable
        String provideToken(@NonNull String accountId, @NonNull String accountType) throws AccountManager2.AccountNotFoundException, AccountStore.MissingAccountException;
    }

    /**
     * Carries the TvError so loadProfile can send it to the error reporter; the message and cause
     * are copied from that error.
     */
    public static class AccountInfoException extends Exception {

        public final TvError error;

        public AccountInfoException(TvError error) {
            super(error.getMessage(), error.getCause());
            this.error = error;
        }
    }

    public static class SessionException extends Exception {

        public final TvError error;

        public SessionException(TvError error) {
            super(error.getMessage(), error.getCause());
            this.error = error;
        }
    }

    /**
     * Application settings the rights requests send.
     */
    protected static class AppSettings {

        private final Context context;

        AppSettings(Context context) {
            this.context = context;
        }

        /**
         * The mobile network (MCC and MNC) the device is on, null when it is on none.
         */
        @Nullable
        public String getUserRightsParam() {
            // getNetworkOperator gives the MCC and MNC digits. A missing telephony service or an
            // empty value (no registered network) both yield null.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            return TextUtils.isEmpty(operator) ? null : operator;
        }
    }

    protected final Context context;
    protected final ExecutorProvider executors;
    protected final TvRepository accountStorage;
    protected final SettingsProvider settingsProvider;
    protected final PlaybackSettings cachePolicy;
    protected final ApplicationProvider applicationProvider;
    protected final EventLogger reporter;
    protected final ErrorReporter errorReporter;
    protected final AppSettings appSettings;

    /**
     * When true, an account whose token can't be had is reported to the error reporter.
     */
    private final boolean accountRequired;

    @Nullable
    private final TokenProvider tokenProvider;

    /**
     * postValue may be called from any thread; LiveData delivers only the latest value when
     * several posts arrive before the main thread runs.
     */
    private final MutableLiveData<Profile> profileData = new MutableLiveData<>();
    /**
     * Copy-on-write so the main-thread loop in publish can iterate while other threads add or
     * clear listeners.
     */
    private final List<ProfileListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor; publish drains it once a profile is ready.
     */
    private final List<ProfileReadyCallback> readyCallbacks = new ArrayList<>();

    /**
     * Readers see the same object that loadProfile keeps updating after each publish, while
     * LiveData and listeners get clones frozen at publish time.
     */
    private volatile ProfileImpl profile = new ProfileImpl();
    /**
     * The last fetched user profile. It is null before any fetch and after a failed account load
     * or clearCache, and getUserId reads it.
     */
    @Nullable
    private volatile AccountInfo accountInfo;
    private volatile int mode = ProfileMode.NONE;

    private final TokenService.TokenListener tokenListener = new TokenService.TokenListener() {
        /**
         * A login hands over its token: the profile of that login is loaded with it. The login that
         * loadAccount runs itself (createToken, holding this provider's lock) is not loaded twice.
         */
        @Override
        public void onLogin(@NonNull final String username, @NonNull final String token) {
            // holdsLock checks only the calling thread, so the only onLogin skipped is one raised
            // synchronously inside a synchronized load, such as createToken in loadAccount or
            // activateAccount. A login raised on any other thread is loaded on the network
            // executor.
            if (!Thread.holdsLock(BaseAccountProvider.this)) {
                executors.getNetworkExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadToken(username, token);
                    }
                });
            }
        }

        /**
         * Sent before each login of the account (TokenProvider.login); the onLogin that follows
         * brings the new token.
         */
        @Override
        public void onLogout(@NonNull String tokenId) {
        }

        @Override
        public void onError(@NonNull String username, @NonNull Exception exception) {
        }
    };

    protected BaseAccountProvider(Context context,
                                  ExecutorProvider executors,
                                  TvRepository accountStorage,
                                  SettingsProvider settingsProvider,
                                  PlaybackSettings cachePolicy,
                                  ApplicationProvider applicationProvider,
                                  EventLogger reporter,
                                  ErrorReporter errorReporter,
                                  boolean accountRequired,
                                  @Nullable TokenProvider tokenProvider) {
        // Keeping the application context means no activity passed in is held for the provider's
        // lifetime.
        this.context = context.getApplicationContext();
        this.executors = executors;
        this.accountStorage = accountStorage;
        this.settingsProvider = settingsProvider;
        this.cachePolicy = cachePolicy;
        this.applicationProvider = applicationProvider;
        this.reporter = reporter;
        this.errorReporter = errorReporter;
        this.accountRequired = accountRequired;
        this.tokenProvider = tokenProvider;
        this.appSettings = new AppSettings(this.context);
    }

    @NonNull
    @WorkerThread
    public abstract AccountInfo fetchAccountInfo(String tag, String token) throws AccountInfoException;

    @NonNull
    @WorkerThread
    public abstract SessionState fetchToken(String tag, String token) throws SessionException;

    public abstract String getClientId();

    public abstract String getClientKey();

    /**
     * Rights of a session state: the offer is the code, the offer status the level, the
     * geolocation the mode, startover and npvr the flags.
     */
    @NonNull
    public static RightsImpl toUserRights(@NonNull SessionState sessionState) {
        RightsImpl rights = new RightsImpl();
        rights.setCode(sessionState.profileId);
        rights.setLevel(sessionState.rights);
        rights.setMode(sessionState.profileType);
        // rank takes accountId. The last update time is the moment of the mapping, just after the
        // fetch.
        rights.setRank(sessionState.accountId);
        rights.setStartover(sessionState.loggedIn);
        rights.setNpvr(sessionState.kids);
        rights.setLastUpdateMs(System.currentTimeMillis());
        return rights;
    }

    /**
     * Loads the signed-in account on the network executor.
     */
    protected void loadAccountAsync() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadAccount();
            }
        });
    }

    @WorkerThread
    private synchronized void loadAccount() {
        // A fresh profile, so nothing from the previous account survives into the new load.
        ProfileImpl loading = new ProfileImpl();
        loading.setState(Profile.ProfileStep.LOADING);
        publish(loading);

        BaseAccount account = null;
        String token = null;
        try {
            // Scans the stores in order and takes the first account of the first store that has
            // one, then stops even when no token comes back. With stores A (empty), B (two
            // accounts) and C, B's first account is used and C is never tried. A failure from
            // provideToken or createToken leaves the token null.
            for (AccountResources resources : AccountManager2.getInstance().getAccounts()) {
                List<BaseAccount> accounts = resources.getAccountStore().getAccounts();
                if (accounts.isEmpty()) {
                    continue;
                }
                account = accounts.get(0);
                token = tokenProvider != null
                        ? tokenProvider.provideToken(account.login, account.getAccountType())
                        : resources.getTokenService().createToken(account).token;
                break;
            }
        } catch (Exception e) {
            LOG.warn("No token for the account", e);
        }

        // A missing account and an empty token both end here with both steps failed.
        if (account == null || TextUtils.isEmpty(token)) {
            accountInfo = null;
            // Without an account neither the token nor the user profile step can run: both end.
            loading.setState(Profile.ProfileStep.TOKEN_FAILED);
            loading.setState(Profile.ProfileStep.USER_PROFILE_FAILED);
            if (accountRequired) {
                errorReporter.addError(TvError.builder().withMessage("No signed-in account").build());
            }
            publish(loading);
            return;
        }
        loading.setLogin(account.login);
        loadProfile(loading, account.login, token);
    }

    /**
     * Runs the token, user profile and rights steps of a profile.
     */
    @WorkerThread
    private void loadProfile(ProfileImpl loading, String tag, String token) {
        // The token step counts as done as soon as a token exists, because the token was obtained
        // before this method runs.
        loading.setToken(token);
        loading.setState(Profile.ProfileStep.TOKEN_DONE);
        publish(loading);

        // Phase ONE holds the user profile step. On failure its message and error are recorded,
        // and the rights step never runs.
        try {
            AccountInfo info = fetchAccountInfo(tag, token);
            accountInfo = info;
            loading.setDisplayName(info.displayName);
            loading.setId(info.userId);
            loading.setState(Profile.ProfileStep.USER_PROFILE_DONE);
        } catch (AccountInfoException e) {
            loading.putMessage(Profile.Phase.ONE, e.getMessage());
            loading.setState(Profile.ProfileStep.USER_PROFILE_FAILED);
            errorReporter.addError(e.error);
            publish(loading);
            return;
        }
        publish(loading);

        try {
            // Phase TWO holds the rights step; it runs only after the user profile has succeeded.
            loading.setRights(toUserRights(fetchToken(tag, token)));
            loading.setState(Profile.ProfileStep.USER_RIGHTS_DONE);
        } catch (SessionException e) {
            loading.putMessage(Profile.Phase.TWO, e.getMessage());
            loading.setState(Profile.ProfileStep.USER_RIGHTS_FAILED);
            errorReporter.addError(e.error);
            publish(loading);
            return;
        }
        loading.setState(Profile.ProfileStep.FULLY_DONE);
        publish(loading);
    }

    /**
     * The profile becomes current before the ready callbacks are drained, which waitForReady
     * relies on to lose no callback.
     */
    private void publish(final ProfileImpl newProfile) {
        profile = newProfile;
        // Cloning freezes this stage, so later setState calls on the same object don't change what
        // observers already received.
        final Profile snapshot = newProfile.clone();
        profileData.postValue(snapshot);
        executors.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (ProfileListener listener : listeners) {
                    listener.onProfileChanged(snapshot.getState(), snapshot);
                }
            }
        });
        if (newProfile.isReady()) {
            final List<ProfileReadyCallback> callbacks;
            synchronized (readyCallbacks) {
                // Copied and cleared under the lock, then called outside it on the publishing
                // thread (usually the network executor), unlike listeners, which run on the main
                // thread.
                callbacks = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
            }
            // Phase ZERO is the overall state: only its success counts, so any failed step reports
            // onFailure.
            final boolean success = newProfile.getStateValue(Profile.Phase.ZERO) == Profile.ProfileState.DONE_SUCCESS;
            for (ProfileReadyCallback callback : callbacks) {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    @Override
    public void connect() {
        connect(false);
    }

    /**
     * Follows sign-in and sign-out; loads the account again when asked to or when no token was had.
     */
    @Override
    public void connect(boolean retry) {
        try {
            // An account manager that isn't initialized is only logged, and the load below still
            // runs.
            AccountManager2.getInstance().addAccountListener(tokenListener);
        } catch (IllegalStateException e) {
            LOG.warn("Account manager not initialized", e);
        }
        // A profile whose overall state is already a success is kept unless retry is asked for.
        if (retry || profile.getStateValue(Profile.Phase.ZERO) != Profile.ProfileState.DONE_SUCCESS) {
            loadAccountAsync();
        }
    }

    @Override
    public void disconnect() {
        try {
            AccountManager2.getInstance().removeAccountListener(tokenListener);
        } catch (IllegalStateException e) {
            LOG.warn("Account manager not initialized", e);
        }
    }

    /**
     * The account has no key-value store on the back end.
     */
    @Override
    public void getValue(String key, ValueCallback callback) {
        // Every key read fails, while removeValue always reports success.
        callback.onError(new ProviderException(new UnsupportedOperationException(key)));
    }

    @Override
    public void removeValue(String key, SuccessCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void waitForReady(int mode, ProfileReadyCallback callback) {
        // The readiness check and the add share the lock with the drain in publish. A callback
        // added before a ready publish is drained by it, and one arriving after sees ready and is
        // answered here on the caller's thread.
        synchronized (readyCallbacks) {
            if (!profile.isReady()) {
                readyCallbacks.add(callback);
                return;
            }
        }
        if (profile.getStateValue(Profile.Phase.ZERO) == Profile.ProfileState.DONE_SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    @Override
    public boolean waitForReady(int mode) {
        // Blocks the caller until the profile is ready. The one-element array lets the callback,
        // which may run on another thread, write the result, and the latch makes that write
        // visible after await. An interrupt returns false with the interrupt flag restored.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] result = new boolean[1];
        waitForReady(mode, new ProfileReadyCallback() {
            @Override
            public void onSuccess() {
                result[0] = true;
                latch.countDown();
            }

            @Override
            public void onFailure() {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    @Override
    public void addListener(ProfileListener profileListener) {
        listeners.add(profileListener);
    }

    @Override
    public boolean isReady() {
        return profile.isReady();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void fetchProfiles(final ProfilesCallback callback) {
        fetchProfiles(profile.getToken(), callback);
    }

    @Override
    public void fetchProfiles(@NonNull final String token, final ProfilesCallback callback) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getProfiles runs on the network executor; both outcomes are handed back on
                    // the main thread.
                    final List<ProfileInfo> profiles = getProfiles(token);
                    executors.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(profiles);
                        }
                    });
                } catch (final ProviderException e) {
                    executors.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    @Override
    public List<ProfileInfo> getProfiles() throws ProviderException {
        String token = profile.getToken();
        // Without a current token the list is empty and no request is made.
        return TextUtils.isEmpty(token) ? Collections.<ProfileInfo>emptyList() : getProfiles(token);
    }

    /**
     * An account has a single profile: its user.
     */
    @Override
    public List<ProfileInfo> getProfiles(@NonNull String token) throws ProviderException {
        try {
            // The tag is null because this lookup belongs to no login or profile load.
            AccountInfo info = fetchAccountInfo(null, token);
            return Collections.singletonList(new ProfileInfo(info.userId, info.displayName));
        } catch (AccountInfoException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    public void fetchProfile(final String token, @NonNull final String profileId, final ProfileCallback callback) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchProfile(token, profileId);
                    callback.onSuccess();
                } catch (ProfileException e) {
                    callback.onError(e);
                } catch (ProfileRightsException e) {
                    callback.onError(e);
                } catch (Exception e) {
                    callback.onError(new ProviderException(e));
                }
            }
        });
    }

    @Override
    public void fetchProfile(String token, @NonNull String profileId) throws ProviderException, NetworkException, AuthException, ServerException, ConnectionException, TokenException, DeviceException, ProfileException, ProfileRightsException {
        // loadProfile publishes each step, so this call also replaces the current profile. Its
        // phase results are then turned into exceptions carrying the recorded messages. A failed
        // user profile throws ProfileException before the rights phase is checked.
        ProfileImpl loading = new ProfileImpl();
        loading.setState(Profile.ProfileStep.LOADING);
        loadProfile(loading, profileId, token);
        if (loading.getStateValue(Profile.Phase.ONE) != Profile.ProfileState.DONE_SUCCESS) {
            throw new ProfileException(TvError.builder().withMessage(loading.getMessage(Profile.Phase.ONE)).build(), null);
        }
        if (loading.getStateValue(Profile.Phase.TWO) != Profile.ProfileState.DONE_SUCCESS) {
            throw new ProfileRightsException(TvError.builder().withMessage(loading.getMessage(Profile.Phase.TWO)).build(), null);
        }
    }

    @Override
    public LiveData<Profile> observeProfile() {
        return profileData;
    }

    @Override
    public void activate(String token, String profileId, @NonNull String profileType) throws ProviderException, NetworkException, AuthException, ServerException, ConnectionException, TokenException {
        try {
            // Always loads rights, and wraps the profile, rights and device failures in
            // ProviderException.
            activate(token, profileId, profileType, true);
        } catch (ProfileException | ProfileRightsException | DeviceException | RightsException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    public void activate(final String token, final String profileId, @NonNull final String profileType, final ActivateCallback callback) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    activate(token, profileId, profileType);
                    callback.onSuccess();
                } catch (ProviderException e) {
                    callback.onError(e);
                } catch (Exception e) {
                    callback.onError(new ProviderException(e));
                }
            }
        });
    }

    /**
     * Makes the profile of the token current; without loadRights, the rights step is skipped.
     */
    @Override
    public void activate(String token, String profileId, @NonNull String profileType, boolean loadRights) throws ConnectionException, ProfileException, ProfileRightsException, NetworkException, ServerException, AuthException, ProviderException, TokenException, DeviceException, RightsException {
        // A clone of the current profile, so observers keep the old data marked as activating
        // until the new load publishes.
        ProfileImpl activating = profile.clone();
        activating.setState(Profile.ProfileStep.ACTIVATING);
        publish(activating);
        if (loadRights) {
            fetchProfile(token, profileId);
        } else {
            // Without rights, only the user profile is fetched. No login and no failure message
            // are set on this profile, and the failure is thrown with the original exception as
            // its cause.
            ProfileImpl loading = new ProfileImpl();
            loading.setToken(token);
            loading.setState(Profile.ProfileStep.TOKEN_DONE);
            try {
                AccountInfo info = fetchAccountInfo(profileId, token);
                accountInfo = info;
                loading.setDisplayName(info.displayName);
                loading.setId(info.userId);
                loading.setState(Profile.ProfileStep.USER_PROFILE_DONE);
                publish(loading);
            } catch (AccountInfoException e) {
                loading.setState(Profile.ProfileStep.USER_PROFILE_FAILED);
                publish(loading);
                throw new ProfileException(e.error, e);
            }
        }
    }

    @Override
    public void activate(final String token, final String profileId, @NonNull final String profileType, final boolean loadRights, final RightsCallback callback) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    activate(token, profileId, profileType, loadRights);
                    callback.onSuccess();
                } catch (ProfileException e) {
                    callback.onError(e);
                } catch (ProfileRightsException e) {
                    callback.onError(e);
                } catch (Exception e) {
                    callback.onError(new ProviderException(e));
                }
            }
        });
    }

    @Override
    public Profile getCurrentProfile() {
        return profile;
    }

    @Override
    public String getProfile() {
        return profile.getDisplayName();
    }

    @Override
    public void refresh() {
        // Runs loadAccount on the calling thread, network calls included, and waits for any other
        // synchronized load to finish first.
        loadAccount();
    }

    /**
     * Loads the named account of that type, as loadAccount does for the first signed-in one.
     */
    @Override
    public synchronized void activateAccount(String login, String accountType) throws Exception {
        // Holding the provider's lock means the onLogin raised by createToken is skipped, and
        // loadToken (a re-entrant lock) loads the account once. A failed lookup or token call is
        // thrown to the caller.
        AccountResources resources = AccountManager2.getInstance().getAccount(accountType);
        BaseAccount account = resources.getAccountStore().getAccount(login);
        String token = tokenProvider != null
                ? tokenProvider.provideToken(login, accountType)
                : resources.getTokenService().createToken(account).token;
        if (TextUtils.isEmpty(token)) {
            throw new ProviderException(new IllegalStateException("No token for " + login));
        }
        loadToken(login, token);
    }

    /**
     * Loads the profile of that login with its token.
     */
    @WorkerThread
    private synchronized void loadToken(String login, String token) {
        ProfileImpl loading = new ProfileImpl();
        loading.setLogin(login);
        loading.setState(Profile.ProfileStep.LOADING);
        publish(loading);
        loadProfile(loading, login, token);
    }

    @Override
    public void deactivateAccount(String login) {
        // Clears only when the login is the one currently loaded; other logins are ignored.
        if (TextUtils.equals(login, profile.getLogin())) {
            clearCache();
        }
    }

    /**
     * Removes the stored account of that login from every store that holds it, so that no start
     * finds it again; the profile goes through deactivation (what the profile listeners reset on
     * sign-out), then the accounts are loaded again, which leaves it signed out.
     */
    @Override
    public void logout(String login) {
        for (AccountResources resources : AccountManager2.getInstance().getAccounts()) {
            try {
                // Stores without that login are skipped, so removal continues through every store.
                resources.getAccountStore().removeAccount(login);
            } catch (AccountStore.MissingAccountException | AccountStore.AccountExistsException e) {
                LOG.debug("No account of that login in this store", e);
            }
        }
        ProfileImpl leaving = profile.clone();
        leaving.setState(Profile.ProfileStep.DESACTIVATING);
        publish(leaving);
        // Runs synchronously on the caller's thread and picks the next stored account, if any.
        loadAccount();
    }

    @Override
    public void deleteProfile(String profileId) {
        // Compared with the current profile id, which loadProfile sets from the user id.
        if (TextUtils.equals(profileId, profile.getId())) {
            clearCache();
        }
    }

    /**
     * The single profile of an account has no lock.
     */
    @Override
    public boolean isLocked(String profileId) {
        return false;
    }

    @Override
    public void clearCache() {
        accountInfo = null;
        // Publishes an empty profile, the same state the provider starts with.
        publish(new ProfileImpl());
    }

    @Override
    public String getCurrentProfileId() {
        return profile.getId();
    }

    @Override
    public String getUserId() {
        AccountInfo info = accountInfo;
        return info == null ? null : info.userId;
    }

    @Override
    public String getSessionToken() {
        return profile.getToken();
    }

    @Override
    public String getApp() {
        // getApp answers with the client key and getDevice with the client id.
        return getClientKey();
    }

    @Override
    public String getDevice() {
        return getClientId();
    }

    @Override
    public void release() {
        // Stops following logins and drops all listeners; LiveData observers and pending ready
        // callbacks are left as they are.
        disconnect();
        listeners.clear();
    }
}
