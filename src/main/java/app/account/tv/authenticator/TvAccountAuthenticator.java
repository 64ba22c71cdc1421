/*
 * Implements the Android account authenticator for this app's account type. Adding an account,
 * confirming credentials and updating credentials do not act directly. Each returns a bundle
 * holding an Intent to a login activity, with the authenticator response and the request details
 * as extras, for AccountManager to launch. Callers may name a different activity through the
 * options, and createIntent accepts it only from this package or from one signed with the same
 * certificate. Token requests report an error, feature queries always answer true, and
 * editProperties returns a fixed version entry.
 */
package app.account.tv.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import account.ui.androidtv.login.BaseLoginActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TvAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Options key whose value is a string array: the package name, then the class name of the
     * activity to launch instead of the default.
     */
    public static final String activityIntentKey = "ACTIVITY_INTENT";
    private static final String propertyCurrentVersionKey = "PROPERTY_CURRENT_VERSION";
    private static final String currentVersion = "2.0";
    private static final Logger LOG = LoggerFactory.getLogger(TvAccountAuthenticator.class);

    private final Context context;
    /**
     * The activity started when the options name none, or name one that is not allowed. The
     * one-argument constructor sets it to BaseLoginActivity.
     */
    private final Class<?> activityClass;

    public TvAccountAuthenticator(@NonNull Context context) {
        this(context, BaseLoginActivity.class);
    }

    public TvAccountAuthenticator(@NonNull Context context, @NonNull Class<?> activityClass) {
        super(context);
        this.context = context;
        this.activityClass = activityClass;
    }

    private Intent createIntent(Bundle options) {
        String[] activityIntent = null;
        if (options != null) {
            // With null options the array stays null and the default activity is used.
            activityIntent = options.getStringArray(activityIntentKey);
        }

        ComponentName component = null;
        // Needs at least two non-null entries, and any further entries are ignored. For example,
        // {pkg, cls} gives ComponentName(pkg, cls), while {pkg} falls back to the default.
        if (activityIntent != null && activityIntent.length >= 2
                && activityIntent[0] != null && activityIntent[1] != null) {
            component = new ComponentName(activityIntent[0], activityIntent[1]);
            // A component that fails the check is dropped, and the default activity is used
            // instead of failing the request.
            if (!isComponentAllowed(component)) {
                component = null;
            }
        }

        Intent intent;
        if (component == null) {
            intent = new Intent(context, activityClass);
        } else {
            intent = new Intent();
            intent.setComponent(component);
        }
        return intent;
    }

    private boolean isComponentAllowed(ComponentName component) {
        String ownPackage = context.getPackageName();
        String targetPackage = component.getPackageName();
        // The same package always passes. Any other package must have signatures that
        // PackageManager.checkSignatures reports as SIGNATURE_MATCH.
        if (ownPackage.equals(targetPackage)) {
            return true;
        }
        return context.getPackageManager().checkSignatures(ownPackage, targetPackage)
                == PackageManager.SIGNATURE_MATCH;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = createIntent(options);
        // The response lets the started activity report its outcome back to AccountManager, and
        // the other extras carry the details of the request.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.welvelia.android.accounts.accountType", accountType);
        intent.putExtra("com.welvelia.android.accounts.authType", authTokenType);
        intent.putExtra("com.welvelia.android.accounts.requiredFeatures", requiredFeatures);
        intent.putExtra("com.welvelia.android.accounts.options", options);

        Bundle bundle = new Bundle();
        // Returning KEY_INTENT makes AccountManager start this activity instead of treating the
        // call as finished.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Intent intent = createIntent(options);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.welvelia.android.accounts.username", account.name);
        intent.putExtra("com.welvelia.android.accounts.accountType", account.type);
        intent.putExtra("com.welvelia.android.accounts.options", options);
        // Sets a fixed data path, different from the one updateCredentials sets.
        intent.setData(Uri.parse("/theme/account/cc2"));


        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        final Bundle result = new Bundle();
        // Returns the fixed version string as a property instead of starting an editor.
        result.putString(propertyCurrentVersionKey, currentVersion);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // No token is issued, and the caller receives an error message in the result bundle.
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "not supported");
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Answers true for any requested features, including an empty list.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Intent intent = createIntent(options);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.welvelia.android.accounts.username", account.name);
        intent.putExtra("com.welvelia.android.accounts.accountType", account.type);
        intent.putExtra("com.welvelia.android.accounts.authType", authTokenType);
        intent.putExtra("com.welvelia.android.accounts.options", options);

        intent.setData(Uri.parse("/theme/account/cp"));

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }
}
