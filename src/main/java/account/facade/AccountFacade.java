/*
 * Static helpers that work across every AccountResources returned by AccountManager2, treating a
 * login as possibly present in several account stores. Results are gathered or searched in the
 * order AccountManager2 returns the resources.
 */
package account.facade;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import account.manager.AccountManager2;
import account.api.AccountStore;

import com.dalrera.android.services.account.api.data.AccountResources;
import com.dalrera.android.services.account.api.data.BaseAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class AccountFacade {

    private static final Logger log = LoggerFactory.getLogger(AccountFacade.class);

    @NonNull
    public static List<BaseAccount> getAccounts() {
        // Concatenates each store's list, keeping duplicates across stores.
        final List<BaseAccount> accounts = new ArrayList<>();
        for (AccountResources resources : AccountManager2.getInstance().getAccounts()) {
            accounts.addAll(resources.getAccountStore().getAccounts());
        }
        return accounts;
    }

    public static void removeAccount(@Nullable final String login) {
        if (login != null) {
            for (AccountResources resources : AccountManager2.getInstance().getAccounts()) {
                try {
                    // Each store that has the login gets deleteAccount. Stores without it throw
                    // MissingAccountException, which is skipped.
                    resources.getAccountStore().deleteAccount(resources.getAccountStore().getAccount(login));
                } catch (AccountStore.MissingAccountException e) {
                    // do nothing
                }
            }
        }
    }

    @Nullable
    public static String getPassword(@Nullable final String login) {
        if (login != null) {
            for (AccountResources resources : AccountManager2.getInstance().getAccounts()) {
                try {
                    // The first store that both has the login and returns a token wins, and later
                    // stores are not queried. The result is null when login is null or no store
                    // yields a token.
                    return resources.getAccountStore().getAccessToken(resources.getAccountStore().getAccount(login));
                } catch (AccountStore.MissingAccountException | AccountStore.AccountTokenException e) {
                    // do nothing : check next account
                }
            }
        }
        return null;
    }

}
