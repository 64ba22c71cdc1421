/*
 * Declares one callback, onAccountProviderSelected, which is handed a LoginAccountProviderTv
 * instance.
 */
package account.login.contract;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;

public interface ProviderListener {

    void onAccountProviderSelected(LoginAccountProviderTv accountProvider);
}
