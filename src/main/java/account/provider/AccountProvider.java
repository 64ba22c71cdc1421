/*
 * Builds the AccountResources bundle. The bundle wires an AccountManagerStore for the account type
 * from R.string.dalrera_account_nc_type_nc to a CasAuthService, a TokenProvider over both, and an
 * AccountCacheAdapter over the same auth service. A process-wide instance keeps one bundle, built
 * on the first getAccountData call. The static createAccountData overloads build a new bundle on
 * each call from a given CAS configuration.
 */
package account.provider;

import com.welvelia.android.sfrplay.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import account.auth.cache.AccountCacheAdapter;
import sfr.cas.auth.CasAuthService;
import sfr.cas.auth.CasConfig;
import account.credentials.storage.AccountManagerStore;
import account.credentials.storage.TokenProvider;

import com.dalrera.android.services.account.api.data.AccountResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountProvider {

    private static final Logger log = LoggerFactory.getLogger(AccountProvider.class);

    /**
     * Holds only the application context, which the constructor takes.
     */
    @SuppressLint("StaticFieldLeak")
    private static AccountProvider instance = null;

    private final Context context;

    private AccountResources accountData = null;

    private AccountProvider(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @UiThread
    @NonNull
    public static AccountProvider getInstance(@NonNull Context context) {
        synchronized (AccountProvider.class) {
            // The first caller's context is used. Later calls return the same instance whatever
            // context they pass.
            if (instance == null) {
                instance = new AccountProvider(context.getApplicationContext());
            }
        }
        return instance;
    }

    @Deprecated
    @NonNull
    public AccountResources getAccountData() {
        // Built on the first call and reused afterwards.
        if (accountData == null) {
            AccountManagerStore accountStore = new AccountManagerStore(context, context.getString(R.string.dalrera_account_nc_type_nc));
            // This path uses the single-argument CasAuthService constructor, unlike
            // createAccountData, which passes a CasConfig and null.
            CasAuthService authService = new CasAuthService(context);
            TokenProvider tokenProvider = new TokenProvider(authService, accountStore);
            accountData = new AccountResources(accountStore, tokenProvider, authService, new AccountCacheAdapter(authService));
        }
        return accountData;
    }

    @NonNull
    public static AccountResources createAccountData(@NonNull Context context, int version) {
        Context appContext = context.getApplicationContext();
        AccountManagerStore accountStore = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_nc_type_nc));
        // version goes only into CasConfig. Each call yields independent store and service
        // objects.
        CasConfig casConfig = new CasConfig(version);
        CasAuthService casAuthService = new CasAuthService(appContext, casConfig, null);
        TokenProvider tokenProvider = new TokenProvider(casAuthService, accountStore);
        return new AccountResources(accountStore, tokenProvider, casAuthService, new AccountCacheAdapter(casAuthService));
    }

    public static @NonNull
    AccountResources createAccountData(@NonNull Context context, CasConfig casConfig) {
        Context appContext = context.getApplicationContext();
        AccountManagerStore accountStore = new AccountManagerStore(appContext, appContext.getString(R.string.dalrera_account_nc_type_nc));
        // Same wiring as the version overload, with the caller's CasConfig used directly.
        CasAuthService casAuthService = new CasAuthService(appContext, casConfig, null);
        TokenProvider tokenProvider = new TokenProvider(casAuthService, accountStore);
        return new AccountResources(accountStore, tokenProvider, casAuthService, new AccountCacheAdapter(casAuthService));
    }

}
