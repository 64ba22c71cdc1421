/*
 * Supplies access tokens for stored accounts. provideToken finds the account resources for a type
 * through the AccountManager2 singleton, looks up the account by id, and passes both to
 * getTokenForAccount with a fixed TTL. That static method only acts on a TV box device: it reads a
 * stored JSON credential, extracts a login and password, and asks the AgsClient for a token. Every
 * other path returns null, so callers must handle a missing token.
 */
package app.account.token;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import account.api.AccountStore;
import account.manager.AccountManager2;
import app.account.provider.BaseAccountProvider;

import com.dalrera.android.services.account.api.data.AccountResources;
import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.tv.account.v2.ws.ags.AgsClient;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;

import app.tv.util.TvIntents;

import c.a.a.c.a.account.profile.UserEntryJsonHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenProvider implements BaseAccountProvider.TokenProvider {
    private static final Logger logger = LoggerFactory.getLogger(TokenProvider.class);
    protected final ApplicationProvider provider;
    protected final EventLogger dataSource;

    /**
     * Built once in the constructor from the same provider and event logger, then reused for every
     * provideToken call.
     */
    private AgsClient accountService;

    public TokenProvider(ApplicationProvider provider, EventLogger dataSource) {
        this.provider = provider;
        this.dataSource = dataSource;
        this.accountService = new AgsClient(provider, dataSource);
    }

    @Override
    @Nullable
    public String provideToken(@NonNull String accountId, @NonNull String accountType) throws AccountManager2.AccountNotFoundException, AccountStore.MissingAccountException {
        // Both lookups can fail with the declared exceptions, which reach the caller because
        // nothing is caught here, unlike in getTokenForAccount.
        AccountResources accountResources = AccountManager2.getInstance().getAccount(accountType);
        BaseAccount account = accountResources.getAccountStore().getAccount(accountId);
        // The TTL of 86400 is passed unchanged through requestToken to requestCasToken.
        return getTokenForAccount(accountService, accountResources, account, 86400);
    }

    /**
     * Get the token for an account
     *
     * @param accountService  the client
     * @param accountResources the resources
     * @param account          the account
     * @param tokenTTL           the token TTL
     * @return the TOKEN
     */
    @Nullable
    public static String getTokenForAccount(AgsClient accountService, AccountResources accountResources, BaseAccount account, int tokenTTL) {
        // On any other device no credential is read and the method falls through to null.
        if (TvIntents.isTvBoxDevice()) {
            try {
                String audkString = accountResources.getAccountStore().getCredential(account, "audk");
                final UserEntryJsonHelper.Credentials credentials = UserEntryJsonHelper.fromJson(audkString);
                // A null parse result or an empty login or password skips the request, so the
                // service is never called with blank values.
                if (credentials != null && !TextUtils.isEmpty(credentials.login) && !TextUtils.isEmpty(credentials.password)) {
                    return requestToken(accountService, credentials.login, credentials.password, tokenTTL);
                }
            } catch (AccountStore.MissingAccountException ignored) { }
        }
        return null;
    }

    private static String requestToken(AgsClient accountService, String assistantId, String assistantSecret, int tokenTTL) {
        return accountService.requestCasToken(assistantId, assistantSecret, tokenTTL);
    }
}
