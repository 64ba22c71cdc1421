/*
 * Turns a login and password into a BaseToken by requesting a secret from the SecretService and
 * pairing it with the service key, telling an optional listener about logout, error and login
 * along the way. createToken reuses login with the access token read from the AccountStore, and
 * deletes the stored account when the service refuses it. Both logout methods have no effect.
 */
package account.credentials.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.annotation.AnyThread;

import account.api.AccountStore;
import account.api.SecretService;
import account.api.TokenService;
import account.error.WrappedException;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.services.account.api.data.BaseToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple token provider. We only request the token by asking the secret service for the secret
 * and then we generate a token with the secret.
 */
public class TokenProvider implements TokenService {

    private static final Logger LOG = LoggerFactory.getLogger(TokenProvider.class);
    @NonNull
    private final SecretService service;


    /**
     * Callbacks are skipped while this is null; setListener replaces or clears it.
     */
    @Nullable
    private TokenService.TokenListener mTokenListener;

    @AnyThread
    public TokenProvider(@NonNull SecretService service, @NonNull AccountStore store) {
        this.service = service;
        this.accountManager = store;
    }

    @WorkerThread
    @NonNull
    @Override
    public BaseToken login(@NonNull String login, @NonNull String password) throws SecretService.ClientErrorException, SecretService.ServiceUnavailableException, SecretService.InvalidInputException, WrappedException, SecretService.ServerErrorException {
        String secret;

        // onLogout fires before every attempt, even for a login that was never signed in.
        if (mTokenListener != null) {
            mTokenListener.onLogout(login);
        }

        try {
            secret = service.getSecret(login, password);
        } catch (SecretService.ClientErrorException | SecretService.ServerErrorException | SecretService.ServiceUnavailableException | SecretService.InvalidInputException | WrappedException e) {
            // The listener sees the failure, then the same exception is rethrown to the caller.
            if (mTokenListener != null) {
                mTokenListener.onError(login, e);
            }
            throw e;
        }

        if (mTokenListener != null) {
            mTokenListener.onLogin(login, secret);
        }

        // The key is read from the service only after the secret has been obtained.
        return new BaseToken(secret, service.getKey());
    }

    @WorkerThread
    @NonNull
    @Override
    public BaseToken createToken(@NonNull BaseAccount account) throws SecretService.ClientErrorException, SecretService.ServerErrorException, SecretService.ServiceUnavailableException, SecretService.InvalidInputException, AccountStore.MissingAccountException, AccountStore.AccountTokenException, WrappedException {

        // Store read errors propagate from here before any service call and delete nothing.
        String password = accountManager.getAccessToken(account);

        try {
            return login(account.login, password);

        } catch (SecretService.ClientErrorException | SecretService.ServiceUnavailableException e) {
            // The service refused to provide a token: drop the local account.
            accountManager.deleteAccount(account);
            // After a client error or unavailable service the account is deleted, then the
            // original exception is rethrown; server, input and wrapped errors keep the account.
            throw e;
        }
    }

    @Override
    public void setListener(@Nullable TokenListener listener) {
        this.mTokenListener = listener;
    }

    @AnyThread
    @Override
    public void logout(@Nullable String login) {
        // Nothing to do.
    }

    @AnyThread
    @Override
    public void logoutAccount(@Nullable BaseAccount account) {
        // Nothing to do.
    }

    /**
     * Store used by createToken to read access tokens and to delete refused accounts.
     */
    @NonNull
    private final AccountStore accountManager;
}
