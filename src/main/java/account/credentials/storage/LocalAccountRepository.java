/*
 * Keeps a device-local list of account logins, plus a password and free-form key/value data for
 * each login, all read and written through CacheRegistry under the "account" preferences name. The
 * login list is loaded once at construction into an in-memory list. Every call that changes
 * membership (add, remove, authenticate) rewrites the whole list as a JSON array of logins.
 * Passwords go through a HashMap cache keyed by login that sits in front of the store. Add, remove
 * and authenticate report changes to the single listener set through setListener.
 */
package account.credentials.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import account.api.AccountStore;

import app.cache.CacheRegistry;

import com.dalrera.android.services.account.api.data.BaseAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is a storage based on local device.
 */
public class LocalAccountRepository implements AccountStore {

    private static final Logger log = LoggerFactory.getLogger(LocalAccountRepository.class);

    /**
     * The keys below are combined with this name and never include the account type, so
     * repositories of different types read and write the same list key. Example: login "bob" gives
     * the password key "account.a.bob.p", and data key "email" for "bob" gives
     * "account.a.bob.d.email".
     */
    public static final String PREFS_NAME = "account";
    /** key for the list of usernames list. Contains : JSONArray (String[]) */
    public static final String ACCOUNT_LIST_KEY = "account.l";

    /** key for accessing accounts data. Formated with (username : String, key : String) --> (value : String) */
    public static final String DATA_KEY_FORMAT = "account.a.%s.d.%s";

    /** key for accessing accounts passwords. Formated with (username : String) --> (value : String) */
    public static final String PASSWORD_KEY_FORMAT = "account.a.%s.p";

    /**
     * Held only in memory. It is filled by getAccessToken after a store hit and by authenticate,
     * and emptied per login by deleteAccount and removeAccount.
     */
    @NonNull
    private final HashMap<String, String> passwordCache = new HashMap<>();

    /**
     * Loaded once in the constructor. getAccounts returns this same list object, so changes a
     * caller makes to it alter the repository without being saved.
     */
    @NonNull
    private final List<BaseAccount> accounts;

    private final Context context;
    private final String accountType;

    /**
     * May be null. When set, it is called only after the store has been written.
     */
    private AccountStoreListener listener;

    public LocalAccountRepository(@NonNull Context context, @NonNull String accountType) {
        this.context = context.getApplicationContext();
        this.accountType = accountType;
        // The store is read synchronously on the constructing thread.
        accounts = loadAccounts(context, accountType);
    }

    @Override
    public void setListener(@Nullable AccountStoreListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public String getAccessToken(@NonNull BaseAccount account) throws MissingAccountException, AccountTokenException {
        // Linear scan using BaseAccount.equals. An account not in this list raises
        // MissingAccountException even if a password is stored under its login.
        for (BaseAccount acc : accounts) {
            if (acc.equals(account)) {
                String value = passwordCache.get(account.login);
                // TextUtils.isEmpty treats null and "" alike. An empty stored password is
                // therefore reported as AccountTokenException, and only non-empty values are
                // cached.
                if (TextUtils.isEmpty(value)) {
                    value = loadPassword(context, account.login);
                    if (TextUtils.isEmpty(value)) {
                        throw new AccountTokenException(account);
                    } else {
                        passwordCache.put(account.login, value);
                    }
                }
                return value;
            }
        }
        throw new MissingAccountException();
    }

    @Override
    public void deleteAccount(@NonNull BaseAccount account) throws MissingAccountException {
        BaseAccount acc = findAccount(account.login);

        if (acc == null) {
            throw new MissingAccountException();
        } else {
            // Only the password is cleared, both in memory and in the store. The login stays in
            // the list and no listener is notified.
            passwordCache.remove(acc.login);
            removePassword(context, acc.login);
        }
    }

    @NonNull
    @Override
    public List<BaseAccount> getAccounts() {
        return accounts;
    }

    /**
     * Associates a login with the given password.
     */
    protected static void savePassword(@NonNull Context context, @Nullable String login, @Nullable String password) {
        // Locale.US keeps the key independent of the device locale. A null login is formatted as
        // "account.a.null.p".
        CacheRegistry.getService(context)
                .putString(PREFS_NAME, String.format(Locale.US, PASSWORD_KEY_FORMAT, login), password);
    }

    /**
     * @return the password associated with the bound login.
     */
    @Nullable
    protected static String loadPassword(@NonNull Context context, @Nullable String login) {
        return CacheRegistry.getService(context)
                .getStoredString(PREFS_NAME, String.format(Locale.US, PASSWORD_KEY_FORMAT, login), null);
    }

    /**
     * Removes the corresponding password from the store.
     */
    protected static void removePassword(@NonNull Context context, @Nullable String login) {
        // Writes null under the password key through updateString.
        CacheRegistry.getService(context)
                .updateString(PREFS_NAME, String.format(Locale.US, PASSWORD_KEY_FORMAT, login), null);
    }

    @NonNull
    private static List<BaseAccount> loadAccounts(@NonNull Context context, @NonNull String accountType) {
        // A missing list (null) yields an empty result. For example, a stored ["alice","bob"]
        // gives two accounts, both of this repository's accountType.
        String jsonAccounts = CacheRegistry.getService(context).readStringOrDefault(PREFS_NAME, ACCOUNT_LIST_KEY, null);
        List<BaseAccount> accounts = new ArrayList<>();
        if (jsonAccounts != null) {
            try {
                JSONArray array = new JSONArray(jsonAccounts);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    accounts.add(new BaseAccount(array.getString(i), accountType));
                }
            } catch (JSONException e) {
                // malformed list: keep the accounts read so far
            }
        }
        return accounts;
    }

    /**
     * Saves all account logins to the store without checking for added or removed accounts
     */
    protected static void saveAccounts(@NonNull Context context, @NonNull List<BaseAccount> accounts) {

        // Logins are written in list order and replace the previous array as a whole. An empty
        // list stores "[]".
        JSONArray array = new JSONArray();
        for (BaseAccount acc : accounts) {
            array.put(acc.login);
        }

        CacheRegistry.getService(context)
                .updateString(PREFS_NAME, ACCOUNT_LIST_KEY, array.toString());
    }

    @Nullable
    private BaseAccount findAccount(@NonNull String login) {
        // Returns the first account whose login matches by case-sensitive String.equals, or null
        // if none does.
        for (BaseAccount acc : getAccounts()) {
            if (acc.login.equals(login)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Removes the account.
     *
     * @throws MissingAccountException
     */
    @WorkerThread
    @Override
    public void removeAccount(@NonNull String login) throws MissingAccountException {

        BaseAccount toRemove = findAccount(login);
        if (toRemove == null) {
            throw new MissingAccountException();
        } else {
            // The in-memory list and cache change first, then the list is saved, then the password
            // key is cleared, and last the listener gets the login as passed in.
            accounts.remove(toRemove);
            passwordCache.remove(toRemove.login);
        }
        saveAccounts(context, accounts);
        removePassword(context, toRemove.login);

        // The listener is read into a local once, so the null check and the call use the same
        // reference.
        AccountStoreListener listener = this.listener;
        if (listener != null) {
            listener.onAccountRemoved(accountType, login);
        }
    }

    /**
     * @throws MissingAccountException
     */
    @NonNull
    @Override
    public BaseAccount getAccount(@NonNull String login) throws MissingAccountException {
        final BaseAccount account = findAccount(login);

        if (account == null) {
            throw new MissingAccountException();
        } else {
            return account;
        }
    }

    // Adds the login to the account list without a password; an existing login is rejected.
    @WorkerThread
    @Override
    public void addAccount(@NonNull BaseAccount account) throws MissingAccountException, AccountExistsException {
        if (findAccount(account.login) != null) {
            throw new AccountExistsException(account.login);
        }
        // A fresh BaseAccount is built with this repository's accountType, so the caller's type is
        // not kept. No password is written, so getAccessToken throws AccountTokenException for
        // this account unless a password is already stored under its login.
        accounts.add(new BaseAccount(account.login, accountType));
        saveAccounts(context, accounts);

        AccountStoreListener listener = this.listener;
        if (listener != null) {
            // Sends the same onAccountUpdated event that authenticate sends.
            listener.onAccountUpdated(accountType, account.login);
        }
    }

    @NonNull
    @WorkerThread
    @Override
    public BaseAccount authenticate(@NonNull String login, @NonNull String password) throws AccountLockedException {
        BaseAccount account = new BaseAccount(login, accountType);

        // If an equal account is already listed, AccountLockedException is thrown before any state
        // changes.
        if (accounts.contains(account)) {
            throw new AccountLockedException(account);
        }

        // The list and cache are updated first, then the list is saved, then the password is
        // saved, and last the listener is called.
        accounts.add(account);
        passwordCache.put(login, password);
        saveAccounts(context, accounts);
        savePassword(context, login, password);

        AccountStoreListener listener = this.listener;
        if (listener != null) {
            listener.onAccountUpdated(accountType, login);
        }

        return account;
    }

    @Override
    public void renameAccount(@NonNull BaseAccount account, @NonNull String newLogin) throws MissingAccountException {
        BaseAccount acc = findAccount(account.login);
        if (acc == null) {
            throw new MissingAccountException();
        } else {
            passwordCache.remove(acc.login);
            passwordCache.put(acc.login, newLogin);
            savePassword(context, acc.login, newLogin);
        }
    }

    @Nullable
    @Override
    public String getCredential(@NonNull BaseAccount account, @NonNull String key) throws MissingAccountException {
        // Only checks that the login is listed, then reads the per-login data key built from
        // DATA_KEY_FORMAT.
        if (findAccount(account.login) == null) {
            throw new MissingAccountException();
        } else {
            return CacheRegistry.getService(context)
                    .getStoredString(PREFS_NAME, String.format(Locale.US, DATA_KEY_FORMAT, account.login, key), null);
        }
    }

    @Override
    public void updateAccount(@NonNull BaseAccount account, @NonNull String key, @Nullable String value) throws MissingAccountException {
        if (findAccount(account.login) == null) {
            throw new MissingAccountException();
        } else {
            // value may be null and is passed to putString as is.
            CacheRegistry.getService(context)
                    .putString(PREFS_NAME, String.format(Locale.US, DATA_KEY_FORMAT, account.login, key), value);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
