/*
 * Fans out token events (login, logout, error) and account-store events (updated, removed) to
 * every registered listener of the matching kind. It implements both listener interfaces, so one
 * instance can be passed where either listener is expected. Listeners are held through
 * SoftReferences in two lists, and each list is guarded by synchronizing on itself. Registration
 * and removal hold that lock. Dispatch iterates over a snapshot copy, skips cleared references and
 * swallows whatever a listener throws, so later listeners still run.
 */
package account.facade;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import account.api.AccountStore;
import account.api.TokenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AccountEventDispatcher implements TokenService.TokenListener, AccountStore.AccountStoreListener {

    private static final Logger log = LoggerFactory.getLogger(AccountEventDispatcher.class);

    /**
     * Because the references are soft, a listener with no other strong reference may be cleared by
     * the garbage collector. Its entry then stays in the list and is skipped at dispatch.
     */
    @NonNull
    private final ArrayList<SoftReference<AccountStore.AccountStoreListener>> accountListeners = new ArrayList<>();

    /**
     * Holds the TokenListener entries used by onLogin, onLogout and onError.
     */
    @NonNull
    private final ArrayList<SoftReference<TokenService.TokenListener>> logListeners = new ArrayList<>();

    @NonNull
    private static <T> ArrayList<T> snapshot(@NonNull ArrayList<T> list) {
        // The copy is taken while holding the same lock that add and remove use, so it is never
        // built in the middle of a change.
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    public void addTokenListener(@NonNull TokenService.TokenListener tokenListener) {
        synchronized (logListeners) {
            // Duplicates are checked by identity (==), not equals. Re-adding the same instance
            // does nothing, while a distinct but equal instance is added again.
            boolean isAlreadyRegistered = false;
            for (SoftReference<TokenService.TokenListener> listenerSoftReference : logListeners) {
                TokenService.TokenListener storedListener = listenerSoftReference.get();
                if (storedListener == tokenListener) {
                    isAlreadyRegistered = true;
                    break;
                }
            }
            if (!isAlreadyRegistered) {
                logListeners.add(new SoftReference<>(tokenListener));
            }
        }
    }

    public void removeTokenListener(@NonNull TokenService.TokenListener tokenListener) {
        synchronized (logListeners) {
            // Iterator.remove avoids the ConcurrentModificationException that removing inside a
            // for-each would raise. Every entry pointing at this instance is removed, and entries
            // that are already cleared are left in place.
            Iterator<SoftReference<TokenService.TokenListener>> listenerIterator = logListeners.iterator();
            while (listenerIterator.hasNext()) {
                SoftReference<TokenService.TokenListener> listenerSoftReference = listenerIterator.next();
                TokenService.TokenListener storedListener = listenerSoftReference.get();
                if (storedListener == tokenListener) {
                    listenerIterator.remove();
                }
            }
        }
    }

    /**
     * Uses the same identity-based duplicate check as addTokenListener, applied to
     * accountListeners.
     */
    public void addAccountListener(@NonNull AccountStore.AccountStoreListener accountListener) {
        synchronized (accountListeners) {
            boolean isAlreadyRegistered = false;
            for (SoftReference<AccountStore.AccountStoreListener> listenerSoftReference : accountListeners) {
                AccountStore.AccountStoreListener storedListener = listenerSoftReference.get();
                if (storedListener == accountListener) {
                    isAlreadyRegistered = true;
                    break;
                }
            }
            if (!isAlreadyRegistered) {
                accountListeners.add(new SoftReference<>(accountListener));
            }
        }
    }

    /**
     * Removes by identity, as removeTokenListener does.
     */
    public void removeAccountListener(@NonNull AccountStore.AccountStoreListener accountListener) {
        synchronized (accountListeners) {
            Iterator<SoftReference<AccountStore.AccountStoreListener>> listenerIterator = accountListeners.iterator();
            while (listenerIterator.hasNext()) {
                SoftReference<AccountStore.AccountStoreListener> listenerSoftReference = listenerIterator.next();
                AccountStore.AccountStoreListener storedListener = listenerSoftReference.get();
                if (storedListener == accountListener) {
                    listenerIterator.remove();
                }
            }
        }
    }

    @Override
    public void onLogout(@NonNull String accountType) {
        // This loop runs over a copy of logListeners taken under its lock, so an add or remove
        // from another thread during dispatch does not affect it.
        for (SoftReference<TokenService.TokenListener> listenerSoftReference : snapshot(logListeners)) {
            TokenService.TokenListener listener = listenerSoftReference.get();
            // A null here means the SoftReference has been cleared.
            if (listener != null) {
                try {
                    listener.onLogout(accountType);
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    @Override
    public void onLogin(@NonNull String accountType, @NonNull String login) {
        // Same snapshot-and-skip dispatch as onLogout.
        for (SoftReference<TokenService.TokenListener> listenerSoftReference : snapshot(logListeners)) {
            TokenService.TokenListener listener = listenerSoftReference.get();
            if (listener != null) {
                try {
                    listener.onLogin(accountType, login);
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    @Override
    public void onError(@NonNull String accountType, @NonNull Exception e) {
        for (SoftReference<TokenService.TokenListener> listenerSoftReference : snapshot(logListeners)) {
            TokenService.TokenListener listener = listenerSoftReference.get();
            if (listener != null) {
                try {
                    listener.onError(accountType, e);
                } catch (Throwable e2) {
                    // ignored
                }
            }
        }
    }

    @Override
    public void onAccountUpdated(@NonNull String accountType, @NonNull String login) {
        // Iterates over a copy of accountListeners taken under its lock, the same as the token events above.
        for (SoftReference<AccountStore.AccountStoreListener> listenerSoftReference : snapshot(accountListeners)) {
            AccountStore.AccountStoreListener listener = listenerSoftReference.get();
            if (listener != null) {
                try {
                    listener.onAccountUpdated(accountType, login);
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    @Override
    public void onAccountRemoved(@NonNull String accountType, @NonNull String login) {
        // Same dispatch as onAccountUpdated, forwarding the removal.
        for (SoftReference<AccountStore.AccountStoreListener> listenerSoftReference : snapshot(accountListeners)) {
            AccountStore.AccountStoreListener listener = listenerSoftReference.get();
            if (listener != null) {
                try {
                    listener.onAccountRemoved(accountType, login);
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

}
