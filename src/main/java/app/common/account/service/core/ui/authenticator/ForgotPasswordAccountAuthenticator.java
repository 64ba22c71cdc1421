/*
 * An Android account authenticator whose interactive operations do not act directly. addAccount,
 * confirmCredentials and updateCredentials each return a Bundle holding KEY_INTENT with an
 * activity intent, which carries the AccountAuthenticatorResponse and the request details as
 * extras. buildIntent chooses that activity: a component named in the options is used only when it
 * belongs to this app's package; otherwise the class given to the constructor is used, which is
 * ForgotPasswordActivity by default. getAuthToken only returns an error message, hasFeatures
 * always answers true, and editProperties returns a version string.
 */
package app.common.account.service.core.ui.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.common.account.service.core.ui.ForgotPasswordActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Account Authenticator for login account.</p>
 */
public class ForgotPasswordAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Reserved name of extra storing the package and class names of the activity
     * which should be started to process the current request
     */
    public static final String KEY_ACTIVITY_INTENT = "ACTIVITY_INTENT";

    /**
     * Current version of the authenticator.
     */
    private static final String PROPERTY_VERSION = "2.0";
    /**
     * Reserved name of extra storing the version of current authenticator.
     */
    private static final String PROPERTY_CURRENT_VERSION_KEY = "PROPERTY_CURRENT_VERSION";

    private static final Logger LOG = LoggerFactory.getLogger(ForgotPasswordAccountAuthenticator.class);

    /**
     * The context of application.
     */
    private final Context context;

    /**
     * The {@link Class} of the {@link Activity}
     * which should be opened to process the current request.
     */
    private final Class<?> activityClass;

    /**
     * Constructor.
     *
     * @param ctx The context can't be null.
     */
    public ForgotPasswordAccountAuthenticator(@NonNull final Context ctx) {
        // Uses ForgotPasswordActivity as the fallback activity for every request.
        this(ctx, ForgotPasswordActivity.class);
    }

    /**
     * Constructor.
     *
     * @param ctx The context can't be null.
     * @param cls The activity class which should be used to process the request, can't be null.
     */
    public ForgotPasswordAccountAuthenticator(@NonNull final Context ctx,
                                       @NonNull final Class<?> cls) {
        // The superclass receives the context as AbstractAccountAuthenticator requires; the same
        // context is kept for building intents.
        super(ctx);

        this.context = ctx;
        this.activityClass = cls;
    }

    /**
     * Build an intent to open the activity with extras provided.
     *
     * @param extras Extras which should be provided to the {@link Intent}.
     * @return The built {@link Intent}.
     */
    private Intent buildIntent(@Nullable final Bundle extras) {
        // The options may name an activity as a two-element array, package first and class second.
        // The default activity is used when the array is absent, has fewer than 2 entries, has a
        // null class, or names a package other than this app's (a null package also fails the
        // equals check). For example, {own package, "x.Y"} yields an explicit component, while
        // {other package, "x.Y"} yields activityClass.
        String[] componentName = null;
        if (extras != null) {
            componentName = extras.getStringArray(KEY_ACTIVITY_INTENT);
        }

        Intent intent;

        if (componentName == null
                || componentName.length < 2
                || componentName[1] == null
                || !context.getPackageName().equals(componentName[0])) {
            intent = new Intent(context, activityClass);
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName(componentName[0], componentName[1]));
        }

        return intent;
    }

    @Override
    public Bundle addAccount(@NonNull final AccountAuthenticatorResponse response, @NonNull final String accountType,
                             @Nullable final String authTokenType, @Nullable final String[] requiredFeatures,
                             @Nullable final Bundle options) {

        final Intent intent = buildIntent(options);
        // The response object lets the started activity report its result back to the
        // AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.welvelia.android.accounts.accountType", accountType);
        intent.putExtra("com.welvelia.android.accounts.authType", authTokenType);
        intent.putExtra("com.welvelia.android.accounts.requiredFeatures", requiredFeatures);
        intent.putExtra("com.welvelia.android.accounts.options", options);

        final Bundle result = new Bundle();
        // Returning KEY_INTENT tells AccountManager to launch this intent instead of completing
        // the request now.
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }


    @Override
    public Bundle confirmCredentials(@NonNull final AccountAuthenticatorResponse response,
                                     @NonNull final Account account, @Nullable final Bundle options) {

        final Intent intent = buildIntent(options);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.welvelia.android.accounts.username", account.name);
        intent.putExtra("com.welvelia.android.accounts.accountType", account.type);
        intent.putExtra("com.welvelia.android.accounts.options", options);
        // Sets a data path distinct from the one updateCredentials uses.
        intent.setData(Uri.parse("/theme/account/cc2"));

        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }

    @Override
    public Bundle editProperties(@NonNull final AccountAuthenticatorResponse response,
                                 @NonNull final String accountType) {

        final Bundle bundle = new Bundle();
        // Only the version property is returned, under PROPERTY_CURRENT_VERSION_KEY.
        bundle.putString(PROPERTY_CURRENT_VERSION_KEY, PROPERTY_VERSION);

        return bundle;
    }

    @Override
    public String getAuthTokenLabel(@NonNull final String authTokenType) {

        // No label is provided for any token type.
        return null;
    }

    @Override
    public Bundle getAuthToken(@NonNull final AccountAuthenticatorResponse response,
                               @NonNull final Account account, @NonNull final String authTokenType,
                               @Nullable final Bundle options) {

        final Bundle result = new Bundle();
        // No token is ever issued; callers receive only this error message.
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "not supported");

        return result;
    }

    @NonNull
    @Override
    public Bundle hasFeatures(@Nullable final AccountAuthenticatorResponse response,
                              @NonNull final Account account, @NonNull final String[] features) {

        final Bundle result = new Bundle();
        // Every requested feature is reported as present, whatever the list contains.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);

        return result;
    }

    @Override
    public Bundle updateCredentials(@NonNull final AccountAuthenticatorResponse response,
                                    @NonNull final Account account, @NonNull final String authTokenType,
                                    @Nullable final Bundle options) {

        // Built like confirmCredentials, plus the requested token type and a different data path.
        final Intent intent = buildIntent(options);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.welvelia.android.accounts.username", account.name);
        intent.putExtra("com.welvelia.android.accounts.accountType", account.type);
        intent.putExtra("com.welvelia.android.accounts.authType", authTokenType);
        intent.putExtra("com.welvelia.android.accounts.options", options);
        intent.setData(Uri.parse("/theme/account/cp"));

        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }
}
