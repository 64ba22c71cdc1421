/*
 * Callback that receives the login link a user picked.
 */
package account.login.listener;

import android.support.annotation.NonNull;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

public interface LoginLinkListener {

    void onLinkSelected(@NonNull LoginAccountProvider.LoginLink link);
}
