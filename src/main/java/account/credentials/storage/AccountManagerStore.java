/*
 * Stores accounts of one type in Android's AccountManager, keeping an encoded token in the
 * password slot and JSON-wrapped values in per-account user data. Writes go through encodePassword
 * or encodeUserData, and reads go through resolvePassword or decodeOrNull, which undo the same
 * encodings. The AES key for the hex scheme comes from the login bytes, so an account's login must
 * stay the same between write and read. Password reads send an analytics event naming which stored
 * form was found, and adds, updates and removals notify the optional listener.
 */
package account.credentials.storage;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.services.common.api.data.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import account.api.AccountStore;
import account.manager.AccountManager2;
import com.welvelia.android.sfrplay.R;
import app.storage.prefs.AesCrypto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements an {@link AccountStore} based on Android {@link AccountManager} API.
 * <p>
 * In addition to {@link AccountStore} capabilities this class adds a layer of protection:
 * credentials are stored encrypted, user data inside a JSON encapsulation.
 * <p>
 * This class is using the account 'username' to deduce the key which is then used to encrypt the password.
 *
 * @see AccountManager
 */
public class AccountManagerStore implements AccountStore {

    /**
     * Scheme numbers, written as the "v" field of a JSON payload: 0 stores the value as is, 1 as
     * hex AES keyed by the login (encryptPayload), and 2 through AesCrypto's default-key methods.
     */
    private static final int VERSION_PLAIN = 0;
    private static final int VERSION_KEYED = 1;
    private static final int VERSION_ENCRYPTED = 2;
    /**
     * Not a stored version: it selects the JSON wrapping in encodePassword and is added to a
     * payload's version in analytics, so a version-2 payload reports as 12.
     */
    private static final int USER_DATA_MODE = 10;
    /**
     * Analytics levels for password slots without a JSON wrapper: -1 for an empty value, 0 when
     * the value could not be decrypted and is returned as stored.
     */
    private static final int LEVEL_EMPTY = -1;
    private static final int LEVEL_FALLBACK = 0;
    /**
     * JSON field names of a wrapped value; a payload must carry both to be decoded, for example
     * {"v":1,"p":"9f..."}.
     */
    private static final String VERSION_KEY = "v";
    private static final String PAYLOAD_KEY = "p";
    private static final Logger LOG = LoggerFactory.getLogger(AccountManagerStore.class);

    /**
     * Encrypts with the 16-byte key from deriveKey; the cipher is built from the bare "AES" name,
     * so mode and padding are the provider's defaults and must match aesDecrypt.
     */
    @SuppressLint("TrulyRandom")
    private static byte[] aesEncrypt(byte[] key, byte[] clear) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Reverses aesEncrypt; a null key makes the SecretKeySpec constructor throw, so an empty login
     * ends as an exception that the callers' catch blocks turn into their fallback value.
     */
    private static byte[] aesDecrypt(@Nullable byte[] key, byte[] encrypted) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Builds a 16-byte AES-128 key by repeating the input bytes cyclically; null or empty input
     * gives null.
     */
    @Nullable
    private static byte[] deriveKey(@Nullable byte[] keyValue) {
        if (keyValue == null || keyValue.length <= 0) {
            return null;
        } else {
            int keyLength = 16;
            int dataLength = keyValue.length;
            byte[] rawKey = new byte[keyLength];
            // Example: login "bob" gives b,o,b,b,o,b,... up to 16 bytes, while a 20-byte login
            // keeps only its first 16 bytes, so logins sharing those 16 bytes share a key.
            for (int i = 0; i < keyLength; i++) {
                rawKey[i] = keyValue[i % dataLength];
            }
            return rawKey;
        }
    }

    /**
     * Encrypts an given string using the username.
     *
     * @param plainTextPassword The value to encrypt. If {@code null}, then it is returned. If an empty string then an
     *                          empty string is returned.
     * @param username          The username used to encrypt given value.
     * @return If successful, returns the clear text value now encrypted. If unsuccessful, returns the same value.
     * @see #decryptPasswordSafe(String, String)
     */
    public static String encryptPasswordSafe(String username, String plainTextPassword) {
        if (plainTextPassword == null) {
            return null;
        }
        try {
            if (plainTextPassword.length() <= 0) {
                return "";
            }
            return encryptPayload(username, plainTextPassword);
        } catch (Exception e) {
            // On failure the input comes back unchanged, so callers cannot tell an encrypted
            // result from clear text.
            return plainTextPassword;
        }
    }

    /**
     * Decrypts an given string using the username.
     *
     * @param encryptedPassword The value to decrypt. If an empty string then an empty string is returned.
     * @param username          The username used to decrypt given value.
     * @return If successful, returns the clear text value. If unsuccessful, returns {@code null}.
     * @see #encryptPasswordSafe(String, String)
     */
    public static String decryptPasswordSafe(@NonNull String username, @NonNull String encryptedPassword) {
        if (encryptedPassword.length() <= 0) {
            return "";
        }
        try {
            String plainPassword = decryptPayload(username, encryptedPassword);
            return plainPassword;
        } catch (Exception e) {
            // Unlike encryptPasswordSafe, a failure gives null, which is what a level-1 payload
            // decodes to when its hex or key is bad.
            return null;
        }
    }

    /**
     * Expects the hex form written by encryptPayload; bad hex or a wrong key throws, and the
     * String constructor uses the platform default charset, as getBytes does when encrypting.
     */
    private static String decryptPayload(@NonNull String username, @Nullable String password) throws Exception {
        byte[] aesKeyData = deriveKey(username.getBytes());
        byte[] encryptedData = AesCrypto.hexToBytes(password);
        byte[] clearData = aesDecrypt(aesKeyData, encryptedData);
        return new String(clearData);
    }

    private static String encryptPayload(String username, String plainTextPassword) throws Exception {
        byte[] aesKeyData = deriveKey(username.getBytes());
        byte[] encryptedData = aesEncrypt(aesKeyData, plainTextPassword.getBytes());
        String encryptedString = AesCrypto.bytesToHex(encryptedData);
        return encryptedString;
    }

    /**
     * The account type scopes every query and every Account built here; all accounts of other
     * types are invisible to this store.
     */
    private final Context context;
    private final String accountType;
    private final AccountManager accountManager;

    /**
     * Optional and replaceable at any time; each notification checks it for null.
     */
    private AccountStoreListener listener;


    public AccountManagerStore(@NonNull Context context, @NonNull String accountType) {
        this.context = context;
        this.accountType = accountType;
        this.accountManager = AccountManager.get(context);
    }

    /**
     * Builds an Account handle from login and type without checking that the account exists.
     */
    private Account toAccount(@NonNull String accountLogin) {
        return new Account(accountLogin, accountType);
    }

    @Override
    public void setListener(@Nullable AccountStoreListener listener) {
        this.listener = listener;
    }

    @Override
    public String getAccessToken(@NonNull BaseAccount baseAccount) throws MissingAccountException, AccountTokenException {
        // Looks the account up first so a missing account fails with MissingAccountException, not
        // with a null password from AccountManager.
        BaseAccount account = findAccount(baseAccount.login);
        if (account == null) {
            throw new MissingAccountException();
        }
        Account androidAccount = toAccount(account.login);
        String token = accountManager.getPassword(androidAccount);
        if (token != null) {
            token = resolvePassword(account.login, token);
        } else {
            // A present account with no stored password, such as after deleteAccount, is reported
            // as a token error, not as a missing account.
            throw new AccountTokenException(baseAccount);
        }
        return token;
    }

    /**
     * Decodes a password-slot value by trying each stored form in turn: empty, JSON payload, hex
     * AES keyed by login, and finally clear text; each path reports its level to analytics before
     * returning.
     */
    private String resolvePassword(@NonNull String username, @NonNull String password) {
        if (password.length() <= 0) {
            // empty string password
            AccountManager2.getInstance().getAnalytics().onEvent(Event.builder()
                    .setType(context.getString(R.string.dalrera_account_stat_type_account_manager))
                    .setKey(context.getString(R.string.dalrera_account_stat_key_password_lvl))
                    .setValue(String.format(Locale.US,
                            context.getString(R.string.dalrera_account_stat_value_password_lvl),
                            LEVEL_EMPTY))
                    .setExplicitReport(true)
                    .build());
            return "";
        }

        try {
            // Non-JSON text, JSON without both "v" and "p", or an unknown version all throw
            // JSONException and fall through to the hex attempt.
            return parsePasswordAndLog(username, password);
        } catch (JSONException e) {
            // password without JSON wrapper
            try {
                // This is the form authenticate writes: encodePassword with version 0 and fallback
                // 1 produces bare hex, which is not a JSON object and lands here.
                String decryptedPassword = decryptPayload(username, password);
                AccountManager2.getInstance().getAnalytics().onEvent(Event.builder()
                        .setType(context.getString(R.string.dalrera_account_stat_type_account_manager))
                        .setKey(context.getString(R.string.dalrera_account_stat_key_password_lvl))
                        .setValue(String.format(Locale.US,
                                context.getString(R.string.dalrera_account_stat_value_password_lvl),
                                VERSION_KEYED))
                        .setExplicitReport(true)
                        .build());
                return decryptedPassword;
            } catch (Exception ignore) {
                // Any decryption failure, including an odd hex length or padding error, means the
                // value is treated as clear text and returned as stored.
                AccountManager2.getInstance().getAnalytics().onEvent(Event.builder()
                        .setType(context.getString(R.string.dalrera_account_stat_type_account_manager))
                        .setKey(context.getString(R.string.dalrera_account_stat_key_password_lvl))
                        .setValue(String.format(Locale.US,
                                context.getString(R.string.dalrera_account_stat_value_password_lvl),
                                LEVEL_FALLBACK))
                        .setExplicitReport(true)
                        .build());
                // password is plain text
                return password;
            }
        }
    }

    /**
     * Decodes a {"v":n,"p":...} payload and logs level 10+n before dispatching on n; the event is
     * sent even when n is unknown and the method then throws.
     */
    private String parsePasswordAndLog(@NonNull String username, @NonNull String password) throws JSONException {
        JSONObject payload = new JSONObject(password);
        if (payload.has(VERSION_KEY) && payload.has(PAYLOAD_KEY)) {
            int level = payload.getInt(VERSION_KEY);
            String encodedPassword = payload.getString(PAYLOAD_KEY);
            AccountManager2.getInstance().getAnalytics().onEvent(Event.builder()
                    .setType(context.getString(R.string.dalrera_account_stat_type_account_manager))
                    .setKey(context.getString(R.string.dalrera_account_stat_key_password_lvl))
                    .setValue(String.format(Locale.US,
                            context.getString(R.string.dalrera_account_stat_value_password_lvl),
                            USER_DATA_MODE + level))
                    .setExplicitReport(true)
                    .build());
            if (level == VERSION_PLAIN) {
                return encodedPassword;
            } else if (level == VERSION_KEYED) {
                return decryptPasswordSafe(username, encodedPassword);
            } else if (level == VERSION_ENCRYPTED) {
                // Version 2 values are decoded through AesCrypto.decryptWithDefaultKey, the
                // counterpart of encryptWithKey used when writing.
                return encryptStringSafe(username, encodedPassword);
            }
        }
        // The empty message only signals "not a usable payload" to the caller's catch block.
        throw new JSONException("");
    }

    /**
     * Returns null for null and "" for empty, and on any AesCrypto failure returns the input
     * unchanged.
     */
    private static String encryptStringSafe(String username, String plainTextPassword) {
        if (plainTextPassword == null) {
            return null;
        }
        if (plainTextPassword.length() <= 0) {
            return "";
        }
        try {
            return AesCrypto.decryptWithDefaultKey(username, plainTextPassword);
        } catch (Exception e) {
            return plainTextPassword;
        }
    }

    /**
     * Clears only the stored password; the account and its user data stay, and the listener is not
     * called.
     */
    @Override
    public void deleteAccount(@NonNull BaseAccount baseAccount) throws MissingAccountException {
        BaseAccount account = findAccount(baseAccount.login);
        if (account == null) {
            throw new MissingAccountException();
        }
        Account androidAccount = toAccount(account.login);
        accountManager.setPassword(androidAccount, null);
    }

    @Override
    @NonNull
    public List<BaseAccount> getAccounts() {
        ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        // Queries AccountManager on every call, so the list reflects accounts added or removed by
        // other code; the returned list is new and owned by the caller.
        Account[] accounts = accountManager.getAccountsByType(accountType);
        List<BaseAccount> baseAccounts = new ArrayList<BaseAccount>();
        for (Account account : accounts) {
            baseAccounts.add(new BaseAccount(account.name, accountType));
        }
        return baseAccounts;
    }

    /**
     * Linear, case-sensitive search by exact login; each call runs a fresh getAccounts query.
     */
    @Nullable
    private BaseAccount findAccount(@NonNull String accountLogin) {
        List<BaseAccount> accounts = getAccounts();
        for (BaseAccount account : accounts) {
            if (account.login.equals(accountLogin)) {
                return account;
            }
        }
        return null;
    }

    @Override
    @WorkerThread
    public void removeAccount(@NonNull String accountLogin) throws MissingAccountException, AccountExistsException {
        BaseAccount account = findAccount(accountLogin);
        if (account == null) {
            throw new MissingAccountException();
        }
        Account androidAccount = toAccount(account.login);
        // From API 22 removal is synchronous and its result is checked; a false result throws
        // before the listener is told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean removed = accountManager.removeAccountExplicitly(androidAccount);
            if (!removed) {
                throw new AccountExistsException("removeAccountExplicitly (" + androidAccount + ") failure");
            }
            if (listener != null) {
                listener.onAccountRemoved(accountType, accountLogin);
            }
        } else {
            // The older call is asynchronous with no callback or handler, so the listener is
            // notified without knowing whether removal succeeded.
            accountManager.removeAccount(androidAccount, null, null);
            if (listener != null) {
                listener.onAccountRemoved(accountType, accountLogin);
            }
        }
    }

    /**
     * Creates a new account with the encoded password and empty user data; an account with the
     * same login already present is refused with AccountLockedException, not overwritten.
     */
    @Override
    @NonNull
    @WorkerThread
    public BaseAccount authenticate(@NonNull String accountLogin, @NonNull String password) throws AccountLockedException, AccountStoreException {
        Account androidAccount = toAccount(accountLogin);
        Bundle userdata = new Bundle();

        BaseAccount existingAccount = findAccount(accountLogin);
        if (existingAccount != null) {
            throw new AccountLockedException(existingAccount);
        } else {
            // Version 0 skips the JSON wrapper, so the password is stored as bare hex from
            // encryptPasswordSafe, or as clear text if encryption failed.
            String encodedPassword = encodePassword(accountLogin, password, VERSION_PLAIN, VERSION_KEYED);
            boolean added = accountManager.addAccountExplicitly(androidAccount, encodedPassword, userdata);
            if (!added) {
                // On API 22+ a failed add is followed by an attempt to remove any account with
                // that name before failing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(androidAccount);
                }
                throw new AccountStoreException();
            }
            try {
                // Reads the account back so the returned object comes from AccountManager; a
                // lookup miss right after a successful add is wrapped as a store error.
                BaseAccount updatedAccount = getAccount(accountLogin);
                if (listener != null) {
                    listener.onAccountUpdated(accountType, accountLogin);
                }
                return updatedAccount;
            } catch (MissingAccountException exception) {
                throw new AccountStoreException(exception);
            }
        }
    }

    /**
     * Chooses between a bare encoding and a JSON payload; only version USER_DATA_MODE produces
     * JSON, and fallbackVersion picks the scheme in either case.
     */
    private String encodePassword(@NonNull String accountLogin, @NonNull String password, int version, int fallbackVersion) {
        // only the user data mode wraps the value in JSON
        if (version != USER_DATA_MODE) {
            return encryptByVersion(accountLogin, password, fallbackVersion);
        }
        return buildPayload(accountLogin, password, fallbackVersion);
    }

    /**
     * Builds {"v":fallbackVersion,"p":encoded}; versions other than 0 and 2 use the login-keyed
     * hex scheme, so a version-1 payload round-trips through parsePassword.
     */
    private String buildPayload(@NonNull String accountLogin, @NonNull String password, int fallbackVersion) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(VERSION_KEY, fallbackVersion);
            String encodedPassword;
            if (fallbackVersion == VERSION_PLAIN) {
                encodedPassword = password;
            } else if (fallbackVersion == VERSION_ENCRYPTED) {
                encodedPassword = encryptWithKey(accountLogin, password);
            } else {
                // generic encryption mode as fallback
                encodedPassword = encryptPasswordSafe(accountLogin, password);
            }
            // With a non-null password the encoders never return null, so "p" is normally present;
            // without it the payload would fail decoding.
            if (encodedPassword != null) {
                payload.put(PAYLOAD_KEY, encodedPassword);
            }
        } catch (JSONException e) {
            // If JSON building fails, the value is stored without the wrapper, which readers then
            // treat by the non-JSON paths.
            return encryptByVersion(accountLogin, password, fallbackVersion);
        }
        return payload.toString();
    }

    /**
     * Encrypt using {@link AesCrypto#encryptWithDefaultKey(String, byte[])}.
     *
     * @param username          The account or context information.
     * @param plainTextPassword The value to encrypt.
     * @return The encrypted value or the plain text value in case of error.
     * @see AesCrypto#encryptWithDefaultKey(String, byte[])
     */
    private static String encryptWithKey(String username, String plainTextPassword) {
        if (plainTextPassword == null) {
            return null;
        }
        try {
            // Empty input short-circuits before AesCrypto is called, so an empty value is stored
            // empty inside the payload.
            if (plainTextPassword.length() <= 0) {
                return "";
            }
            return AesCrypto.encryptWithDefaultKey(username, plainTextPassword.getBytes());
        } catch (Exception e) {
            return plainTextPassword;
        }
    }

    /**
     * Bare encoding with no JSON: version 0 is clear text, anything else is login-keyed hex.
     */
    private String encryptByVersion(@NonNull String accountLogin, @NonNull String password, int fallbackVersion) {
        if (fallbackVersion == VERSION_PLAIN) {
            return password;
        } else {
            return encryptPasswordSafe(accountLogin, password);
        }
    }

    /**
     * Registers the login with no password and no user data, so getAccessToken on it throws
     * AccountTokenException until a password is set.
     */
    @Override
    @WorkerThread
    public void addAccount(@NonNull BaseAccount account) throws MissingAccountException, AccountExistsException {
        if (!accountManager.addAccountExplicitly(toAccount(account.login), null, null)) {
            throw new AccountExistsException("addAccountExplicitly (" + account.login + ") failure");
        }
        if (listener != null) {
            listener.onAccountUpdated(accountType, account.login);
        }
    }

    /**
     * Returns null when the credential is absent, empty, or not a decodable payload; values
     * written by updateAccount decode through the version-2 path.
     */
    @Override
    @Nullable
    public String getCredential(@NonNull BaseAccount baseAccount, @NonNull String credentialName) throws MissingAccountException {
        BaseAccount account = findAccount(baseAccount.login);
        if (account == null) {
            throw new MissingAccountException();
        }
        Account androidAccount = toAccount(account.login);
        String userData = accountManager.getUserData(androidAccount, credentialName);
        // Decoding uses the caller's login string, which equals the stored one because findAccount
        // matched it exactly.
        return decodeOrNull(baseAccount.login, userData);
    }

    /**
     * Non-JSON or unversioned user data yields null, unlike resolvePassword, which falls back to
     * clear text.
     */
    @Nullable
    private String decodeOrNull(@NonNull String username, @Nullable String userData) {
        if (TextUtils.isEmpty(userData)) {
            return null;
        }
        try {
            return parsePassword(username, userData);
        } catch (JSONException ignore) {
        }
        return null;
    }

    /**
     * Same dispatch as parsePasswordAndLog but without analytics; an unknown version throws.
     */
    private String parsePassword(@NonNull String username, @NonNull String userData) throws JSONException {
        JSONObject payload = new JSONObject(userData);
        if (payload.has(VERSION_KEY) && payload.has(PAYLOAD_KEY)) {
            int level = payload.getInt(VERSION_KEY);
            String encodedPassword = payload.getString(PAYLOAD_KEY);
            if (level == VERSION_PLAIN) {
                return encodedPassword;
            } else if (level == VERSION_KEYED) {
                return decryptPasswordSafe(username, encodedPassword);
            } else if (level == VERSION_ENCRYPTED) {
                return encryptStringSafe(username, encodedPassword);
            }
        }
        throw new JSONException("");
    }

    @Override
    @NonNull
    public BaseAccount getAccount(@NonNull String accountLogin) throws MissingAccountException {
        // Throws rather than returning null so callers can rely on a non-null account.
        BaseAccount account = findAccount(accountLogin);
        if (account == null) {
            throw new MissingAccountException();
        }
        return account;
    }

    @Override
    public void renameAccount(@NonNull BaseAccount baseAccount, @NonNull String accountNewName) throws MissingAccountException {
        BaseAccount account = findAccount(baseAccount.login);
        if (account == null) {
            throw new MissingAccountException();
        }
        Account androidAccount = toAccount(account.login);
        String encodedPassword = encodePassword(account.login, accountNewName, VERSION_PLAIN, VERSION_KEYED);
        accountManager.setPassword(androidAccount, encodedPassword);
    }

    /**
     * Each value is stored as a version-2 JSON payload; a null value is passed through to
     * setUserData, clearing that credential.
     */
    @Override
    public void updateAccount(@NonNull BaseAccount baseAccount, @NonNull String credentialName, @Nullable String credentialValue) throws MissingAccountException {
        BaseAccount account = findAccount(baseAccount.login);
        if (account == null) {
            throw new MissingAccountException();
        }
        Account androidAccount = toAccount(account.login);
        String encoded = null;
        if (credentialValue != null) {
            encoded = encodeUserData(account.login, credentialValue, USER_DATA_MODE, VERSION_ENCRYPTED);
        }
        accountManager.setUserData(androidAccount, credentialName, encoded);
    }

    private String encodeUserData(@NonNull String accountLogin, @NonNull String userData, int version, int fallbackVersion) {
        return buildVersionedPayload(accountLogin, userData, fallbackVersion);
    }

    /**
     * Same layout as buildPayload; with version 2, an encryptWithKey failure stores the clear
     * value inside the payload, which decoding then returns unchanged if AesCrypto cannot decrypt
     * it.
     */
    private String buildVersionedPayload(@NonNull String accountLogin, @NonNull String userData, int fallbackVersion) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(VERSION_KEY, fallbackVersion);
            String encodedUserData;
            if (fallbackVersion == VERSION_PLAIN) {
                encodedUserData = userData;
            } else if (fallbackVersion == VERSION_ENCRYPTED) {
                encodedUserData = encryptWithKey(accountLogin, userData);
            } else {
                // generic encryption mode as fallback
                encodedUserData = encryptPasswordSafe(accountLogin, userData);
            }
            if (encodedUserData != null) {
                payload.put(PAYLOAD_KEY, encodedUserData);
            }
        } catch (JSONException e) {
            return encryptByVersion(accountLogin, userData, fallbackVersion);
        }
        return payload.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
