/*
 * Base activity that receives line-selection, line-confirmation, account and purchase-result
 * callbacks. The line and account callbacks are passed straight to the delegate returned by
 * getDelegate, so a subclass must return a non-null delegate before any of them fires. Of the
 * purchase results, only a failure has an effect, and it is turned into showError. Showing errors,
 * logging and supplying the delegate are left to subclasses.
 */
package app.hub;

import android.support.v4.app.FragmentActivity;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

import c.e.a.b.b.callback.ConfirmLineCallback;
import c.e.a.b.b.callback.NotAuthenticatedCallback;
import c.e.a.b.b.callback.SelectLineCallback;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.ResultListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base activity for all hub functions
 */

public abstract class BaseHubActivity extends FragmentActivity implements NotAuthenticatedCallback, SelectLineCallback, ConfirmLineCallback, ResultListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseHubActivity.class);

    @Override
    public void onLogin() {
        // Nothing todo
    }

    /**
     * Only a FAILURE result reaches showError, and the offer and message are ignored here. A null
     * result throws on the equals call.
     */
    @Override
    public void handleResult(PurchaseDelegate.PurchaseResult result, OttOffer offer, String message) {
        if (result.equals(PurchaseDelegate.PurchaseResult.FAILURE)) {
            showError();
        }
    }

    public abstract void showError();

    public abstract void logError(String tag, String message);

    public abstract BaseDelegate getDelegate();

    public abstract void logWarning(String tag, String message);

    public abstract void logInfo(String tag, String message);

    @Override
    public void onSelectLine(String ctn, String clientId) {
        getDelegate().onSelectLine(ctn, clientId);
    }

    @Override
    public void onConfirmLine(String ctn, String clientId) {
        getDelegate().onConfirmLine(ctn, clientId);
    }

    @Override
    public void onNoClientAccount() {
         getDelegate().onNoClientAccount();
    }

    @Override
    public void onSelectChangeAccount() {
        getDelegate().onSelectChangeAccount();
    }

    @Override
    public void onConfirmChangeAccount() {
        getDelegate().onConfirmChangeAccount();
    }
}
