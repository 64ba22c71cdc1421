package account.api;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import account.error.WrappedException;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.services.account.api.data.BaseToken;

/**
 * Token manager to retrieve a token
 */
public interface TokenService {

    /**
     * Gets a token for account
     *
     * @param account account to use
     * @return the token
     */
    @NonNull
    @WorkerThread
    BaseToken createToken(@NonNull BaseAccount account) throws SecretService.ClientErrorException, SecretService.ServerErrorException, SecretService.ServiceUnavailableException, SecretService.InvalidInputException, AccountStore.MissingAccountException, AccountStore.AccountTokenException, WrappedException;

    /**
     * Launch the login process
     *
     * @param username username used to login
     * @param password password used to login
     * @return the token
     */
    @NonNull
    @WorkerThread
    BaseToken login(@NonNull String username, @NonNull String password) throws SecretService.ClientErrorException, SecretService.ServiceUnavailableException, SecretService.InvalidInputException, WrappedException, SecretService.ServerErrorException;

    /**
     * Sets the listener notified of token events
     */
    void setListener(@Nullable TokenListener listener);

    /**
     * logout tokenservice
     */
    @AnyThread
    void logout(@Nullable String tokenId);

    /**
     * logout tokenservice
     */
    @AnyThread
    void logoutAccount(@Nullable BaseAccount account);

    /**
     * A listener to get login callback
     */
    interface TokenListener {

        /**
         * called if success
         *
         * @param username user logged in
         * @param token    token returned
         */
        void onLogin(@NonNull String username, @NonNull String token);

        /**
         * Receives the id of the token that was logged out, matching the id passed to logout.
         */
        void onLogout(@NonNull String tokenId);

        /**
         * Reports a failure for the named user. Registered listeners receive this through the
         * shared dispatcher in AccountManager2.
         */
        void onError(@NonNull String username, @NonNull Exception exception);

    }

}
