package account.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.account.api.data.BaseAccount;

import java.util.List;

/**
 * Interface to store the account
 */
public interface AccountStore {

    /**
     * Throws MissingAccountException rather than returning null when no account matches the id.
     */
    @NonNull
    BaseAccount getAccount(@NonNull String accountId) throws MissingAccountException;

    /**
     * Perform an authentication to account store
     *
     * @param username     username
     * @param userpassword password
     * @return account representation in storage
     * @throws AccountLockedException account locked
     * @throws AccountStoreException  if failed
     */
    @NonNull
    @WorkerThread
    BaseAccount authenticate(@NonNull String username, @NonNull String userpassword) throws AccountLockedException, AccountStoreException;

    /**
     * Allow to add an AccountStoreListener to the AccountStore
     *
     * @param listener listener to notify events
     */
    void setListener(@Nullable AccountStoreListener listener);

    /**
     * get accounts from storage
     *
     * @return accounts
     */
    @NonNull
    List<BaseAccount> getAccounts();

    /**
     * Handles account update in store
     *
     * @param account     account to update
     * @param newUsername new username
     * @param userdata    userdata to store on switch
     */
    void updateAccount(@NonNull BaseAccount account,
                       @NonNull String newUsername,
                       @Nullable String userdata) throws MissingAccountException;

    /**
     * add account to storage
     *
     * @param account account to add in storage
     */
    void addAccount(@NonNull BaseAccount account) throws MissingAccountException, AccountExistsException;

    /**
     * Renames an account in store
     *
     * @param account account to rename
     */
    void renameAccount(@NonNull BaseAccount account, @NonNull String newName) throws MissingAccountException;

    /**
     * Allow to retrieve the AccessToken of an account in storage
     *
     * @param account account to retrieve the token
     * @return AccessToken
     * @throws AccountTokenException if failed
     */
    String getAccessToken(@NonNull BaseAccount account) throws AccountTokenException, MissingAccountException;

    /**
     * Allow to retrieve the credential of a user in storage
     *
     * @param account        user to retrieve the credential
     * @param credentialName credential to retrieve
     * @return credential
     */
    @Nullable
    String getCredential(@NonNull BaseAccount account, @NonNull String credentialName) throws MissingAccountException;

    /**
     * Remove an account in store
     *
     * @param accountId the id of account to remove
     */
    @WorkerThread
    void removeAccount(@NonNull String accountId)
            throws MissingAccountException, AccountExistsException;

    /**
     * Takes the account object itself, whereas removeAccount takes only an id and may also throw
     * AccountExistsException.
     */
    void deleteAccount(@NonNull BaseAccount account) throws MissingAccountException;

    /**
     * AccountManager2 routes every store's events through one shared dispatcher, so
     * implementations see events from all registered accounts.
     */
    interface AccountStoreListener {

        /**
         * Called when the account is updated
         *
         * @param userId    account name
         */
        void onAccountUpdated(@NonNull String accountId, @NonNull String userId);

        /**
         * Called with both the account id and the user id of the removed account.
         */
        void onAccountRemoved(@NonNull String accountId, @NonNull String userId);

    }

    /**
     * Generic store failure. The Throwable constructor keeps the underlying cause.
     */
    class AccountStoreException extends Exception {

        public AccountStoreException() {
            super();
        }

        public AccountStoreException(Throwable t) {
            super(t);
        }

    }

    /**
     * Thrown by addAccount and removeAccount. The message describes the conflict.
     */
    class AccountExistsException extends Exception {

        public AccountExistsException(String msg) {
            super(msg);
        }

    }

    class MissingAccountException extends Exception {
    }

    /**
     * Carries the locked account so the caller can act on it without another lookup. The account
     * may be null, since the constructor does not check it.
     */
    class AccountLockedException extends Exception {

        final BaseAccount account;

        public AccountLockedException(BaseAccount account) {
            this.account = account;
        }

        public BaseAccount getAccount() {
            return account;
        }

    }

    /**
     * Carries the account whose token could not be read. The account may be null, since the
     * constructor does not check it.
     */
    class AccountTokenException extends Exception {

        final BaseAccount account;

        public AccountTokenException(BaseAccount account) {
            this.account = account;
        }

        public BaseAccount getAccount() {
            return account;
        }

    }

}
