/*
 * Holds a single process-wide manager built through Builder: build() checks that settings and at
 * least one account set are present, then initialize() creates the instance that getInstance()
 * returns. On construction every account set's token service and account store get the same
 * AccountEventDispatcher as listener, so addAccountListener and removeAccountListener register
 * callers for events from all accounts at once. The manager also exposes the settings, an
 * analytics listener, an optional OkHttp builder and a lazily created AccountRepository.
 */
package account.manager;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;

import account.api.AccountRepository;
import account.api.AccountStore;
import account.api.TokenService;
import account.facade.AccountEventDispatcher;
import app.cache.CacheConfig;
import app.cache.service.CacheEventListener;

import com.dalrera.android.services.account.api.data.AccountResources;
import com.dalrera.android.services.common.api.data.Event;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main Application class to hold all information used and started with the library and or used by the library modules
 *
 */
public class AccountManager2 {

    private static final Logger log = LoggerFactory.getLogger(AccountManager2.class);

    /**
     * Null until Builder.build() runs; getInstance() throws IllegalStateException before that.
     */
    @SuppressLint("StaticFieldLeak")
    private static AccountManager2 instance;

    /**
     * Shared by all account sets so one set of listeners sees events from each of them.
     */
    private final AccountEventDispatcher listener = new AccountEventDispatcher();

    private final CacheConfig settings;

    @NonNull
    private final Map<String, AccountResources> accounts;

    /**
     * Returned as is by getTokenProvider; null when setTokenProvider was not called or was given
     * null.
     */
    @Nullable
    private final OkHttpClient.Builder tokenProvider;

    private final CacheEventListener analytics;

    @Nullable
    private AccountRepository repository;

    private AccountManager2(@NonNull CacheConfig settings,
                            @NonNull Map<String, AccountResources> accounts,
                            @Nullable CacheEventListener analytics,
                            @Nullable OkHttpClient.Builder tokenProvider) {
        this.settings = settings;
        this.accounts = accounts;

        // every account set reports its events to the shared dispatcher
        for (AccountResources manager : accounts.values()) {
            manager.getTokenService().setListener(listener);
            manager.getAccountStore().setListener(listener);
        }

        this.tokenProvider = tokenProvider;
        // A null analytics argument is replaced by a listener that ignores every event, so
        // getAnalytics never returns null.
        this.analytics = analytics == null ? new CacheEventListener() {
            @Override
            public void onEvent(@NonNull Event event) {
            }
        } : analytics;
    }

    /**
     * Each call replaces any earlier instance; listeners registered through the old instance stay
     * with its dispatcher.
     */
    private static void initialize(@NonNull Builder builder) {
        instance = new AccountManager2(builder.settings,
                builder.accounts,
                builder.analytics,
                builder.tokenProvider);
    }

    @NonNull
    public static AccountManager2 getInstance() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("DalreraAccount not initialized");
        }
        return instance;
    }

    @NonNull
    @UiThread
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public CacheConfig getSettings() {
        return settings;
    }

    @NonNull
    public CacheEventListener getAnalytics() {
        return analytics;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public OkHttpClient.Builder getTokenProvider() {
        return tokenProvider;
    }

    /**
     * Looks up by the id given to Builder.addAccount; an unknown id throws
     * AccountNotFoundException instead of returning null.
     */
    @NonNull
    public AccountResources getAccount(@NonNull String id) throws AccountNotFoundException {
        AccountResources resources = accounts.get(id);

        if (resources == null) {
            throw new AccountNotFoundException();
        }

        return resources;
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public List<AccountResources> getAccounts() {
        // Returns a new list each call, so callers may change it without touching the manager's
        // map.
        return new ArrayList<>(accounts.values());
    }

    public void addAccountListener(@NonNull TokenService.TokenListener consumer) {
        listener.addTokenListener(consumer);
    }

    public void addAccountListener(@NonNull AccountStore.AccountStoreListener listener) {
        this.listener.addAccountListener(listener);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    @NonNull
    public AccountRepository getRepository() {
        if (repository == null) {
            repository = new account.credentials.storage.AccountRepositoryImpl();
        }
        return repository;
    }

    public void removeAccountListener(@NonNull TokenService.TokenListener consumer) {
        listener.removeTokenListener(consumer);
    }

    public void removeAccountListener(@NonNull AccountStore.AccountStoreListener listener) {
        this.listener.removeAccountListener(listener);
    }

    public static class Builder {

        private final Map<String, AccountResources> accounts;
        private CacheConfig settings;
        @Nullable private OkHttpClient.Builder tokenProvider;
        /**
         * Left null unless setAnalytics is called; the constructor then substitutes a no-op
         * listener.
         */
        private CacheEventListener analytics = null;

        private Builder() {
            this.accounts = new HashMap<>();
        }

        public Builder setSettings(@NonNull CacheConfig settings) {
            this.settings = settings;
            return this;
        }

        public Builder setTokenProvider(@Nullable OkHttpClient.Builder tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        public Builder setAnalytics(@NonNull CacheEventListener analytics) {
            this.analytics = analytics;
            return this;
        }

        /**
         * Adding the same id twice keeps only the later resources, since the map replaces the
         * entry.
         */
        public Builder addAccount(@NonNull String id, @NonNull AccountResources managers) {
            accounts.put(id, managers);
            return this;
        }

        /**
         * Throws IllegalStateException if setSettings was never called or no account was added;
         * tokenProvider and analytics may stay unset.
         */
        public void build() {
            if (settings == null) {
                throw new IllegalStateException("DalreraApplicationSettings should be set");
            }
            if (accounts.isEmpty()) {
                throw new IllegalStateException("At least one AccountSet should be added");
            }

            AccountManager2.initialize(this);
        }

    }

    public static class AccountNotFoundException extends Exception {

    }

}
