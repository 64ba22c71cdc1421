package c.a.a.c.a.account;

import com.welvelia.android.sfrplay.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.dalrera.android.services.account.api.data.AccountResources;
import account.auth.cache.AccountCacheAdapter;
import sfr.cas.auth.CasAuthService;
import sfr.cas.auth.CasConfig;
import account.credentials.storage.AccountManagerStore;
import account.credentials.storage.TokenProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides factory methods to build {@link AccountResources} instances.
 */
public class AccountDataFactory {

    private static final Logger logger = LoggerFactory.getLogger(AccountDataFactory.class);


    @SuppressLint("StaticFieldLeak")
    private static AccountDataFactory instance = null;

    /**
     * Retrieve instance of {@link AccountDataFactory}
     *
     * @param context A context
     * @return An instance of this class
     */
    @NonNull
    @UiThread
    public static AccountDataFactory getInstance(@NonNull Context context) {
        // The lock covers only the create step, so two first callers cannot build two factories;
        // later reads return the stored instance.
        synchronized (AccountDataFactory.class) {
            if (instance == null) {
                // Keeps the application context so the static singleton never holds on to an
                // Activity.
                instance = new AccountDataFactory(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Constructor
     *
     * @param context An application context
     */
    protected AccountDataFactory(@NonNull Context context) {
        // Turned into the application context again, so subclasses that pass any context still
        // store the long-lived one.
        this.appContext = context.getApplicationContext();
    }

    protected final Context appContext;

    /**
     * Filled lazily by getStandardAccount and then reused; it is separate from the objects the
     * static create methods return.
     */
    protected AccountResources standardAccount = null;
    /**
     * Filled lazily by getRedAccount and then reused, the same as standardAccount.
     */
    protected AccountResources redAccount = null;

    /**
     * Create an {@link AccountResources} instance for the sport account type
     *
     * @param context    A context
     * @param casVersion The required CAS protocol version
     * @return A new instance of {@link AccountResources} for sport accounts
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @NonNull
    public static AccountResources createSportAccount(@NonNull Context context, int casVersion) {
        Context appContext = context.getApplicationContext();
        // The account type string comes from resources, and it selects which AccountManager
        // accounts this store works with.
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_rmc_sport));
        // The store, the token provider and the cache adapter all share this one CAS service, so
        // they work against the same configuration.
        CasAuthService casAuthService = new CasAuthService(appContext, new CasConfig(casVersion), null);
        // Each call builds a new set of objects; nothing is cached, so callers have to keep the
        // result themselves.
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Create an {@link AccountResources} instance for the standard account type
     *
     * @param context    A context
     * @param casVersion The required CAS protocol version
     * @return A new instance of {@link AccountResources} for standard accounts
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @NonNull
    public static AccountResources createStandardAccount(@NonNull Context context, int casVersion) {
        Context appContext = context.getApplicationContext();
        // Uses the same type string as getStandardAccount, so both see the same stored accounts.
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_sfr));
        CasAuthService casAuthService = new CasAuthService(appContext, new CasConfig(casVersion), null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Retrieve an {@link AccountResources} instance for the standard account type
     *
     * @return An instance of {@link AccountResources} for standard accounts
     */
    @Deprecated
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public AccountResources getStandardAccount() {
        // The check and the assignment are not synchronized, so two threads calling this the first
        // time can each build an instance, and the last one stored wins.
        if (standardAccount == null) {
            AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_sfr));
            // Uses the single-argument constructor, so the CAS settings come from CasAuthService's
            // own defaults rather than a version or config given by the caller.
            CasAuthService casAuthService = new CasAuthService(appContext);
            standardAccount = new AccountResources(
                    store,
                    new TokenProvider(casAuthService, store),
                    casAuthService,
                    new AccountCacheAdapter(casAuthService)
            );
        }
        return standardAccount;
    }

    /**
     * Create an {@link AccountResources} instance for the sport account type
     *
     * @param context    A context
     * @param casConfig  The required CAS configuration
     * @return A new instance of {@link AccountResources} for sport accounts
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @NonNull
    public static AccountResources createSportAccount(@NonNull Context context, @NonNull CasConfig casConfig) {
        Context appContext = context.getApplicationContext();
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_rmc_sport));
        // The config object is passed through as given; the int overloads build one from the
        // version number instead.
        CasAuthService casAuthService = new CasAuthService(appContext, casConfig, null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Create an {@link AccountResources} instance for the standard account type
     *
     * @param context    A context
     * @param casConfig  The required CAS configuration
     * @return A new instance of {@link AccountResources} for standard accounts
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @NonNull
    public static AccountResources createStandardAccount(@NonNull Context context, @NonNull CasConfig casConfig) {
        Context appContext = context.getApplicationContext();
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_sfr));
        CasAuthService casAuthService = new CasAuthService(appContext, casConfig, null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Create an {@link AccountResources} instance for the Red account type
     *
     * @param context    A context
     * @param casVersion The required CAS protocol version
     * @return A new instance of {@link AccountResources} for Red accounts
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @NonNull
    public static AccountResources createRedAccount(@NonNull Context context, int casVersion) {
        Context appContext = context.getApplicationContext();
        // The Red type string picks the Red accounts in AccountManager, kept apart from the
        // standard ones.
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_red));
        CasAuthService casAuthService = new CasAuthService(appContext, new CasConfig(casVersion), null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Retrieve an {@link AccountResources} instance for the Red account type
     *
     * @return An instance of {@link AccountResources} for Red accounts
     */
    @Deprecated
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public AccountResources getRedAccount() {
        // Lazy creation that is not synchronized, the same as getStandardAccount.
        if (redAccount == null) {
            AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_red));
            CasAuthService casAuthService = new CasAuthService(appContext);
            redAccount = new AccountResources(
                    store,
                    new TokenProvider(casAuthService, store),
                    casAuthService,
                    new AccountCacheAdapter(casAuthService)
            );
        }
        return redAccount;
    }

    /**
     * Create an {@link AccountResources} instance for the Red account type
     *
     * @param context    A context
     * @param casConfig  The required CAS configuration
     * @return A new instance of {@link AccountResources} for Red accounts
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @NonNull
    public static AccountResources createRedAccount(@NonNull Context context, @NonNull CasConfig casConfig) {
        Context appContext = context.getApplicationContext();
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_red));
        CasAuthService casAuthService = new CasAuthService(appContext, casConfig, null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Create an {@link AccountResources} instance for AccountType Connect TV
     *
     * @param context    A context
     * @param casVersion The required CAS protocol version
     * @return A new instance of {@link AccountResources} for Connect TV
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @NonNull
    public static AccountResources createConnectTvAccount(@NonNull Context context, int casVersion) {
        Context appContext = context.getApplicationContext();
        // The Connect TV type string keeps these accounts apart from the standard, Red and sport
        // ones.
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_connect_tv));
        CasAuthService casAuthService = new CasAuthService(appContext, new CasConfig(casVersion), null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }

    /**
     * Create an {@link AccountResources} instance for AccountType Connect TV
     *
     * @param context    A context
     * @param casConfig  The required CAS configuration
     * @return A new instance of {@link AccountResources} for Connect TV
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @NonNull
    public static AccountResources createConnectTvAccount(@NonNull Context context, @NonNull CasConfig casConfig) {
        Context appContext = context.getApplicationContext();
        AccountManagerStore store = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_sfr_type_connect_tv));
        CasAuthService casAuthService = new CasAuthService(appContext, casConfig, null);
        return new AccountResources(
                store,
                new TokenProvider(casAuthService, store),
                casAuthService,
                new AccountCacheAdapter(casAuthService)
        );
    }
}
