package account.login.contract;

import com.dalrera.android.services.account.api.data.ResetMedia;

/**
 * Events from the reset media step: the user forgot the login, a media to confirm for a login, a
 * reset sent to a login, and a failure message with its source detail.
 */
public interface ResetMediaListener {

    void onForgotLogin();

    void onResetMedia(ResetMedia media, String login);

    void onResetPasswordSent(String login);

    void onResetPasswordError(String errorMessage, String source);
}
