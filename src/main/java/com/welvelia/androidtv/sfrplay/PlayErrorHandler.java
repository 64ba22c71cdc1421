/*
 * Turns playback and account errors into user-facing actions. Non-null errors are first forwarded
 * to the inherited error listener, then dispatched on their error code: rights and channel errors
 * open selfcare or authentication screens, device-limit errors open connected-device settings, and
 * identification or password errors show a dialog whose OK button redirects. Any other code falls
 * back to either a local dialog or the inherited generic error display. Dialog styling depends on
 * whether the profile was a kids profile when the handler was built.
 */
package com.welvelia.androidtv.sfrplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.FragmentLoaderActivitySettings;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.error.ErrorHandler;
import com.welvelia.androidtv.exoplayer.ui.MediaPlayerOverlayActivity;
import com.welvelia.androidtv.sfrplay.app.authentication.AuthenticationHelper;
import com.welvelia.androidtv.sfrplay.app.offers.SelfcareIntents;
import com.welvelia.androidtv.sfrplay.app.replay.ReplayByChannelActivity;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;

/**
 * Extension of {@link ErrorHandler} in order to customize the process of handling error.
 */
public class PlayErrorHandler extends ErrorHandler {

    /**
     * Logger
     */
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PlayErrorHandler.class);

    /**
     * True if the current profile is a kids profile
     */
    private final boolean isKids;

    /**
     * Constructor
     *
     * @param context     the context
     * @param application the application for retrieving helper objects
     */
    public PlayErrorHandler(FragmentActivity context, PlayApplication application) {
        super(context, application);
        // Evaluated once here, so the dialog style chosen in createDialogBuilder follows the
        // profile active at construction, not any profile switched to later.
        this.isKids = KidsModeHelper.isKidsProfile(application);
    }

    /**
     * Handle an error depending of it's context with a custom dialog box for user authentication issues
     *
     * @param error the error to be handled ({@code null} is ignored).
     */
    @Override
    public void handleError(@Nullable final TvError error) {
        if (error != null) {
            // Runs for every non-null error before the switch, so the listener is notified even
            // when the code below redirects or finishes the activity.
            errorListener.onError(error);
            switch (error.getErrorCode()) {

                case OPTIONAL_CHANNEL:

                    // The application context must implement GridFragmentHost, otherwise this cast
                    // throws ClassCastException.
                    final ProfileProvider profileProvider = ((GridFragmentHost) getActivity().getApplicationContext()).getProvider(ProfileProvider.class);
                    // Selfcare is opened only when a current profile exists and it is a kids
                    // profile; a null current profile or an adult profile takes the
                    // login-or-create path instead.
                    if (profileProvider.getCurrentProfile() != null && KidsModeHelper.isKidsProfile(application)) {
                        // Redirect to SelfCare
                        SelfcareIntents.startSelfcare(getActivity(), false);

                    } else {

                        SelfcareIntents.startSelfcareLoginOrCreate(getActivity());
                    }
                    break;
                case CONTENT_WITH_NO_RIGHT:

                    // Same kids-profile test as the optional channel case, but the non-kids branch
                    // asks for authentication rather than going straight to selfcare.
                    final ProfileProvider profileProvider2 = ((GridFragmentHost) getActivity().getApplicationContext()).getProvider(ProfileProvider.class);
                    if (profileProvider2.getCurrentProfile() != null && KidsModeHelper.isKidsProfile(application)) {
                        // Redirect to SelfCare
                        SelfcareIntents.startSelfcare(getActivity(), false);

                    } else {

                        // Profile not kids
                        // Start the authentication screen and wait for its result
                        final Intent i = AuthenticationHelper.buildIntent(
                                getActivity(),
                                false,
                                true,
                                false);

                        // Request code 1 means the authentication result returns through the
                        // current activity's onActivityResult.
                        getActivity().startActivityForResult(i, 1);
                    }
                    break;

                case MAX_DEVICES:
                    //Open connected devices settings
                    Intent intent = new Intent(getActivity(), FragmentLoaderActivitySettings.class);
                    // The settings host receives the connected-devices layout resource under its
                    // fragment key and loads that screen.
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.androidtv_settings_connected_devices_activity);
                    getActivity().startActivity(intent);

                    // Only the player overlay is closed, so playback stops behind the settings
                    // screen; any other host activity stays open.
                    if (getActivity() instanceof MediaPlayerOverlayActivity) {
                        getActivity().finish();
                    }
                    break;

                // These four codes share one dialog whose OK button leads to the selfcare
                // login-or-create flow.
                case ACCOUNT_LOCKED:
                case GET_TOKEN_ERROR:
                case ACCOUNT_NOT_AVAILABLE:
                case BAD_CREDENTIAL:
                    // Identification error

                    String title = error.getCode();
                    // The error code doubles as the dialog title; an empty or null code falls back
                    // to the default title.
                    if (TextUtils.isEmpty(title)) {
                        title = getActivity().getString(R.string.androidtv_error_default_title);
                    }
                    // The message is always the default authentication text; the error's own
                    // message is not shown for these codes.
                    final String message = getActivity().getString(R.string.androidtv_error_default_authent_message);

                    // Display personalized dialog box
                    // which redirect to Selfcare connexion page on click
                    final AlertDialog.Builder dialogBuilder = createDialogBuilder();
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(R.string.androidtv_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Dismiss current dialog
                            dismissDialog();

                            // Redirect to Selfcare connect or create
                            SelfcareIntents.startSelfcareLoginOrCreate(getActivity());

                            if (getActivity() instanceof MediaPlayerOverlayActivity) {
                                getActivity().finish();
                            }
                        }
                    });

                    // The builder is fully configured before this call, so the title, message and
                    // button set above all appear in the shown dialog.
                    showDialog(message, dialogBuilder);
                    break;

                // Built like the identification dialog above, with the same title fallback and
                // default message, but OK starts the password reset screen.
                case PASSWORD_RESET:
                    // Password reset error

                    String title2 = error.getCode();
                    if (TextUtils.isEmpty(title2)) {
                        title2 = getActivity().getString(R.string.androidtv_error_default_title);
                    }
                    final String message2 = getActivity().getString(R.string.androidtv_error_default_authent_message);

                    // Display personalized dialog box
                    // which redirect to password change page on click
                    final AlertDialog.Builder dialogBuilder2 = createDialogBuilder();
                    dialogBuilder2.setTitle(title2);
                    dialogBuilder2.setMessage(message2);
                    dialogBuilder2.setPositiveButton(R.string.androidtv_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Dismiss current dialog
                            dismissDialog();

                            // Redirect to password reset
                            AuthenticationHelper.startPasswordReset(getActivity());

                            // As in the other dialogs, the player overlay is finished after
                            // redirecting so the user does not return to a failed playback.
                            if (getActivity() instanceof MediaPlayerOverlayActivity) {
                                getActivity().finish();
                            }
                        }
                    });

                    showDialog(message2, dialogBuilder2);
                    break;

                default:

                    // On the replay-by-channel screen the local dialog is used, whose OK closes
                    // that screen; elsewhere the inherited generic error display is used.
                    if (getActivity() instanceof ReplayByChannelActivity) {
                        showErrorDialog(error);

                    } else {

                        // Other
                        showGenericError(error);
                    }
                    break;
            }
        }
    }

    /**
     * Create the builder for the show dialog
     *
     * @return the builder
     */
    @Override
    @NonNull
    protected AlertDialog.Builder createDialogBuilder() {
        // Picks the kids dialog theme when the profile was a kids profile at construction,
        // otherwise the standard theme.
        if (isKids) {

            return new AlertDialog.Builder(getActivity(), R.style.AndroidtvDialog_Kids);
        }

        return new AlertDialog.Builder(getActivity(), R.style.AndroidtvDialog);
    }

    /**
     * Generic error popup
     *
     * @param error the error instance
     */
    private void showErrorDialog(@Nullable final TvError error) {

        // A null error shows nothing.
        if (error != null) {
            String title = error.getCode();
            if (TextUtils.isEmpty(title)) {
                title = getActivity().getString(R.string.androidtv_error_default_title);
            }

            // Unlike the authentication dialogs, the error's own message is shown when present.
            // For example, an error with an empty code and a null message gets the default title
            // and the generic message.
            String message = error.getMessage();

            if (TextUtils.isEmpty(message)) {

                message = getActivity().getString(R.string.androidtv_error_generic_message);
            }

            final AlertDialog.Builder dialogBuilder = createDialogBuilder();
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(R.string.androidtv_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismissDialog();
                    // Dismissing alone would leave the host activity open; it is finished as well
                    // so the user leaves the screen that failed.
                    getActivity().finish();
                }
            });

            showDialog(message, dialogBuilder);
        }
    }
}
