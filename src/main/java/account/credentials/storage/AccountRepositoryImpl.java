/*
 * Serves account operations for one or more account types: listing stored logins, getting a token
 * for a stored account, logging in with a new password, and listing or sending reset media. Each
 * operation first resolves the type's AccountResources through the AccountManager2 singleton, then
 * uses its account store, token service or reset repository. Observe-style methods run the
 * matching private worker on the settings' network executor and post its result to a fresh
 * LiveData, while getAccountIds and getAccounts run on the caller's thread. Failures come back as
 * results carrying a numeric code and the exception, not as thrown errors.
 */
package account.credentials.storage;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.annotation.UiThread;

import account.manager.AccountManager2;
import account.api.AccountRepository;
import account.api.AccountStore;
import account.api.ResetRepository.MediaListResult;
import account.api.ResetRepository.MediaResetResult;
import account.api.SecretService;
import account.api.TokenService;
import account.error.WrappedException;

import com.dalrera.android.services.account.api.data.AccountResources;
import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.services.account.api.data.BaseToken;
import com.dalrera.android.services.account.api.data.ResetMedia;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class AccountRepositoryImpl implements AccountRepository {

    private static final Logger LOG = LoggerFactory.getLogger(AccountRepositoryImpl.class);

    @NonNull
    @WorkerThread
    private OperationResult fetchToken(@NonNull String login, @NonNull String accountType) {

        AccountResources resources;

        try {

            resources = AccountManager2.getInstance().getAccount(accountType);

        } catch (AccountManager2.AccountNotFoundException e) {
            return new OperationResult(2, e);
        }

        // getAccountStore is the local account store, getTokenService the token service and getResetRepository the
        // reset-media service, as used throughout this class.
        AccountStore store = resources.getAccountStore();

        BaseAccount account;
        try {
            account = store.getAccount(login);
        } catch (AccountStore.MissingAccountException e) {
            return new OperationResult(4, e);
        }

        // Exceptions from createToken map to codes: client or token-read errors to 1, service
        // unavailable to 0, server error to 7, invalid input or missing account to 4, wrapped
        // errors to 3. MissingAccountException is caught again here because createToken itself
        // declares it.
        try {
            BaseToken token = resources.getTokenService().createToken(account);
            return new OperationResult(login, accountType, token.token);
        } catch (SecretService.ClientErrorException | AccountStore.AccountTokenException e) {
            return new OperationResult(1, e);
        } catch (SecretService.ServiceUnavailableException e) {
            return new OperationResult(0, e);
        } catch (SecretService.ServerErrorException e) {
            return new OperationResult(7, e);
        } catch (SecretService.InvalidInputException e) {
            return new OperationResult(4, e);
        } catch (WrappedException e) {
            return new OperationResult(3, e);
        } catch (AccountStore.MissingAccountException e) {
            return new OperationResult(4, e);
        }
    }

    @NonNull
    @WorkerThread
    private OperationResult updateToken(@NonNull String login, @NonNull String accountType, @NonNull String password) {
        AccountResources resources;
        try {
            resources = AccountManager2.getInstance().getAccount(accountType);

        } catch (AccountManager2.AccountNotFoundException e) {
            return new OperationResult(2, e);
        }

        try {
            TokenService tokenService = resources.getTokenService();
            tokenService.logout(login);
            BaseToken baseToken = tokenService.login(login, password);

            AccountStore accountStore = resources.getAccountStore();
            // The store is only touched after login has succeeded, so a failed login leaves the
            // stored credentials unchanged.
            try {
                BaseAccount baseAccount = accountStore.getAccount(login);
                accountStore.renameAccount(baseAccount, password);
            } catch (AccountStore.MissingAccountException e) {

                // The account needs to be created.

                try {
                    // A locked or otherwise failing store is ignored, so the caller still gets the
                    // token even when the password could not be saved.
                    resources.getAccountStore().authenticate(login, password);
                } catch (AccountStore.AccountLockedException accountLockedException) {
                    // Ignore
                } catch (AccountStore.AccountStoreException accountStoreException) {
                    // Ignore
                }
            }

            return new OperationResult(login, accountType, baseToken.token);

        } catch (SecretService.ServerErrorException e) {
            return new OperationResult(7, e);
        } catch (SecretService.InvalidInputException e) {
            return new OperationResult(4, e);
        } catch (WrappedException e) {
            return new OperationResult(3, e);
        } catch (SecretService.ServiceUnavailableException e) {
            return new OperationResult(0, e);
        } catch (SecretService.ClientErrorException e) {
            return new OperationResult(1, e);
        }
    }

    @UiThread
    @NonNull
    @Override
    public LiveData<OperationResult> observeChangePassword(@NonNull String accountType, @NonNull String login, @NonNull String password) {

        final String m_login = login;
        final String m_accountType = accountType;
        final String m_password = password;
        // A fresh LiveData per call, so its observers see exactly one posted result and nothing
        // before the worker finishes.
        final MutableLiveData<OperationResult> liveData = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final OperationResult apiResult = updateToken(m_login, m_accountType, m_password);
                // postValue is needed because the runnable is off the main thread; the value
                // reaches observers on the main thread later.
                liveData.postValue(apiResult);
            }
        });

        return liveData;
    }

    @UiThread
    @NonNull
    @Override
    public LiveData<OperationResult> login(@NonNull String accountType, @NonNull String login) {

        final String m_login = login;
        final String m_accountType = accountType;
        final MutableLiveData<OperationResult> liveData = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final OperationResult apiResult = fetchToken(m_login, m_accountType);
                liveData.postValue(apiResult);
            }
        });

        return liveData;
    }

    @UiThread
    @NonNull
    @Override
    public LiveData<List<String>> observeAccountIds(@NonNull String accountType) {

        final String m_accountType = accountType;
        final MutableLiveData<List<String>> logins = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<String> result = fetchLogins(m_accountType);
                logins.postValue(result);
            }
        });

        return logins;
    }

    @UiThread
    @NonNull
    @Override
    public LiveData<OperationResult> changePassword(@NonNull String accountType, @NonNull String login, @NonNull String password) {

        final String m_login = login;
        final String m_accountType = accountType;
        final String m_password = password;
        final MutableLiveData<OperationResult> liveData = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final OperationResult apiResult = loginAndFetchToken(m_login, m_accountType, m_password);
                liveData.postValue(apiResult);
            }
        });

        return liveData;
    }

    @NonNull
    @Override
    public LiveData<List<StringPair>> observeAccounts(@NonNull ArrayList<String> accountTypes) {

        final ArrayList<String> m_accountTypes = accountTypes;
        final MutableLiveData<List<StringPair>> logins = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<StringPair> result = getAccounts(m_accountTypes);
                logins.postValue(result);
            }
        });

        return logins;
    }

    @NonNull
    @WorkerThread
    @Override
    public List<String> getAccountIds(@NonNull String accountType) {
        // Synchronous counterpart of observeAccountIds; it blocks the calling thread while the
        // store is read.
        return fetchLogins(accountType);
    }


    @NonNull
    @UiThread
    @Override
    public LiveData<MediaListResult> observeResetMedia(@NonNull String accountType, @NonNull String login) {

        final String m_accountType = accountType;
        final String m_login = login;
        final MutableLiveData<MediaListResult> mediaListResults = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaListResult result = fetchResetMedia(m_login, m_accountType);
                mediaListResults.postValue(result);
            }
        });

        return mediaListResults;
    }

    @NonNull
    @Override
    public List<StringPair> getAccounts(@NonNull ArrayList<String> accountTypes) {

        ArrayList<StringPair> accounts = new ArrayList<>();

        for (String accountType : accountTypes) {
            List<String> logins = fetchLogins(accountType);

            for (String login : logins) {
                accounts.add(new StringPair(login, accountType));
            }
        }
        return accounts;
    }

    @WorkerThread
    @NonNull
    private MediaResetResult requestReset(@NonNull String login, @NonNull String type, @NonNull ResetMedia mediaType) {

        AccountResources resources;
        try {
            resources = AccountManager2.getInstance().getAccount(type);

        } catch (AccountManager2.AccountNotFoundException e) {
            return new MediaResetResult(2, e);
        }

        return resources.getResetRepository().sendResetMedia(login, mediaType);
    }

    @NonNull
    @WorkerThread
    private OperationResult loginAndFetchToken(@NonNull String login, @NonNull String accountType, @NonNull String password) {

        AccountResources resources;

        try {

            resources = AccountManager2.getInstance().getAccount(accountType);

        } catch (AccountManager2.AccountNotFoundException e) {
            return new OperationResult(2, e);
        }

        AccountStore store = resources.getAccountStore();

        BaseAccount account;
        try {
            account = store.getAccount(login);
        } catch (AccountStore.MissingAccountException e) {
            return new OperationResult(4, e);
        }

        try {
            TokenService tokenService = resources.getTokenService();
            tokenService.logout(login);
            BaseToken token = tokenService.login(login, password);
            // The stored password is replaced only after login succeeds.
            store.renameAccount(account, password);
            return new OperationResult(login, accountType, token.token);
        } catch (SecretService.ClientErrorException e) {
            // On client error, server error or unavailable service the stored account is deleted
            // before the code is returned, and an account already gone is ignored. Invalid input,
            // missing account and wrapped errors keep it.
            try {
                store.deleteAccount(account);
            } catch (AccountStore.MissingAccountException e1) {
                // ignore
            }
            return new OperationResult(1, e);
        } catch (SecretService.ServerErrorException e) {
            try {
                store.deleteAccount(account);
            } catch (AccountStore.MissingAccountException e1) {
                // ignore
            }
            return new OperationResult(7, e);
        } catch (SecretService.ServiceUnavailableException e) {
            try {
                store.deleteAccount(account);
            } catch (AccountStore.MissingAccountException e1) {
                // ignore
            }
            return new OperationResult(0, e);
        } catch (SecretService.InvalidInputException e) {
            return new OperationResult(4, e);
        } catch (AccountStore.MissingAccountException e) {
            return new OperationResult(4, e);
        } catch (WrappedException e) {
            return new OperationResult(3, e);
        }
    }

    @NonNull
    @WorkerThread
    private MediaListResult fetchResetMedia(@NonNull String login, @NonNull String type) {

        AccountResources resources;
        try {
            resources = AccountManager2.getInstance().getAccount(type);

        } catch (AccountManager2.AccountNotFoundException e) {
            return new MediaListResult(2, e);
        }

        return resources.getResetRepository().getResetMedia(login);
    }


    @UiThread
    @NonNull
    @Override
    public LiveData<MediaResetResult> resetPassword(@NonNull String accountType, @NonNull String login, @NonNull ResetMedia media) {

        final String m_login = login;
        final String m_accountType = accountType;
        final ResetMedia m_mediaType = media;
        final MutableLiveData<MediaResetResult> resetResult = new MutableLiveData<>();

        AccountManager2.getInstance().getSettings().executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaResetResult requestUnused = requestReset(m_login, m_accountType, m_mediaType);
                resetResult.postValue(requestUnused);
            }
        });

        return resetResult;
    }

    @NonNull
    @WorkerThread
    private List<String> fetchLogins(@NonNull String accountType) {

        ArrayList<String> logins = new ArrayList<>();

        try {
            AccountResources resources = AccountManager2.getInstance().getAccount(accountType);
            AccountStore store = resources.getAccountStore();

            for (BaseAccount account : store.getAccounts()) {
                logins.add(account.login);
            }

        } catch (AccountManager2.AccountNotFoundException e) {
            // Ignore
        }

        return logins;
    }

}
