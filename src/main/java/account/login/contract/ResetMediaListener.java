package account.login.contract;

import com.dalrera.android.services.account.api.data.ResetMedia;

/**
 * Events from the reset media step: cancel, a media chosen for a login, a new request for a login,
 * and a failure message.
 */
public interface ResetMediaListener {

    void onResetMediaCanceled();

    void onResetMediaSelected(ResetMedia media, String login);

    void onResetRequested(String accountType, String login);

    void onMediaError(String errorMessage);
}
