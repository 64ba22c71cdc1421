/*
 * A two-stage forgotten-password form. On the first submit, the typed login is sent to the account
 * repository to fetch its reset media, which are then shown as radio buttons. On a second submit
 * with the same login and a chosen media, the reset is requested and a success message replaces
 * the form. Any edit to the input forgets the loaded login and hides the choices, so the next
 * submit starts a new lookup. onViewCreated binds the views and onActivityCreated wires the
 * listeners and restores the arguments, in that order. The host activity must implement
 * LoginCallbacks, which receives the notices and errors raised by the login links.
 */
package account.login.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import account.manager.AccountManager2;
import account.api.ResetRepository;
import com.welvelia.android.sfrplay.R;
import account.login.dialog.LoginLinkHelper;
import account.login.listener.LoginCallbacks;
import account.login.listener.LoginLinkListener;

import com.dalrera.android.services.account.api.data.ResetMedia;
import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordFragment extends Fragment implements LoginLinkListener {

    /**
     * Argument key for the optional prefilled login; buildArguments writes it only when a login is
     * given.
     */
    public static final String KEY_LOGIN_STATE = "fpf_kbs_l";

    private static final String KEY_PROVIDER = "fpf_kbp_ap";

    private static final Logger LOG = LoggerFactory.getLogger(ForgotPasswordFragment.class);

    /**
     * View references bound in onViewCreated; they are null until then.
     */
    private TextInputLayout userLayout;
    private EditText userInput;
    private TextView introText;
    private TextView callbackMessage;
    private Button submitButton;
    private ProgressBar progressBar;
    private RadioGroup choicesGroup;
    private View choiceHeader;
    private TextView forgotLoginLink;

    /**
     * The host activity, set in onAttach and cleared in onDetach; onLinkSelected ignores links
     * while it is null.
     */
    @Nullable
    private LoginCallbacks listener;

    /**
     * The login whose reset media are currently shown. showResetMedias sets it, the text watcher
     * clears it to null, and restoreArguments sets it to the argument value or to an empty string.
     * The submit handler compares the input against it to choose between a lookup and a reset.
     */
    @Nullable
    protected String login = null;
    @Nullable
    protected LoginAccountProvider loginAccountProvider;

    /**
     * Kept in display order: radio button id i maps to element i - 1.
     */
    private List<ResetMedia> resetMedias = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and removed in removeListeners when the view is destroyed.
        userInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String username = userInput.getText().toString();
                        // An empty input only shows an error; no request is sent.
                        if (TextUtils.isEmpty(username)) {
                            userLayout.setError(getString(R.string.dalrera_account_error_login_missing));
                        } else if (choicesGroup.getVisibility() == View.VISIBLE && username.equals(login)) {
                            // Button ids start at 1 (see showResetMedias), and RadioGroup returns
                            // -1 when nothing is checked. For example, with two media and the
                            // second checked, the id is 2 and resetMedias.get(1) is sent.
                            int mediaIdx = choicesGroup.getCheckedRadioButtonId();
                            if (mediaIdx > 0 && !resetMedias.isEmpty() && mediaIdx <= resetMedias.size()) {
                                resetPasswordOnMedia(username, resetMedias.get(mediaIdx - 1));
                            } else {
                                userLayout.setError(getString(R.string.dalrera_account_forgot_password_choice_missing));
                            }
                        } else {
                            requestResetMedias(username);
                        }
                    }
                });

        // Arguments are restored after the click listener is set, before the intro text and links
        // are built from the provider.
        restoreArguments(getArguments());

        if (loginAccountProvider != null) {
            // The intro string is formatted with the provider's brand name.
            introText.setText(getString(R.string.dalrera_account_forgot_password_intro, getString(loginAccountProvider.getBrandResId())));

            List<LoginAccountProvider.LoginLink> crossLinks = new ArrayList<>();
            for (LoginAccountProvider.LoginLink crossLink : loginAccountProvider.getLoginLinkList()) {
                // Forgot-password links are left out of this screen.
                if (crossLink.interaction != LoginAccountProvider.INTERACTION_FORGOT_PASSWORD) {
                    crossLinks.add(crossLink);
                }
            }

            // Hands this fragment, a LoginLinkListener, to LoginLinkHelper together with the link
            // view and the filtered links.
            LoginLinkHelper.bindLoginLinks(this,forgotLoginLink,crossLinks);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement LoginCallbacks.
        if (!(context instanceof LoginCallbacks)) {
            throw new IllegalArgumentException("Activity should implements " + LoginCallbacks.class.getName());
        }

        listener = (LoginCallbacks) context;
    }

    @Override
    public
    @Nullable
    View onCreateView(final
                      @NonNull
                      LayoutInflater inflater,
                      final
                      @Nullable
                      ViewGroup container,
                      final
                      @Nullable
                      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dalrera_account_forgot_password, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // removeListeners touches the view fields, so it runs here while they still refer to this
        // view.
        removeListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(final
                              @NonNull
                              View view, final
                              @Nullable
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        introText = view.findViewById(R.id.dalrera_account_forgot_password_intro);
        userLayout = view.findViewById(R.id.dalrera_account_forgot_password_user_layout);
        userInput = view.findViewById(R.id.dalrera_account_forgot_password_user);
        callbackMessage = view.findViewById(R.id.dalrera_account_forgot_password_callback_message);
        progressBar = view.findViewById(R.id.dalrera_account_forgot_password_progress);
        submitButton = view.findViewById(R.id.dalrera_account_forgot_password_submit);
        forgotLoginLink = view.findViewById(R.id.dalrera_account_forgot_password_forgot_login);
        choiceHeader = view.findViewById(R.id.dalrera_account_forgot_password_choice_header);
        choicesGroup = view.findViewById(R.id.dalrera_account_forgot_password_choices_radio_group);

        // The radio choices slide in one by one in reverse order; showResetMedias plays this with
        // scheduleLayoutAnimation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dalrera_account_anim_slide_in_top);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
        choicesGroup.setLayoutAnimation(lac);
    }

    /**
     * Holds the textWatcher to handle onChanged event on provided {@link EditText}
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Any edit makes the shown choices stale: it clears the error, forgets the login, and
        // hides the choices and their header, so the next submit runs a new lookup.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            userLayout.setError(null);
            ForgotPasswordFragment.this.login = null;
            if (choicesGroup != null) {
                choicesGroup.setVisibility(View.GONE);
            }
            if (choiceHeader != null) {
                choiceHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Show or hide the progress bar, disabling the input while in progress
     *
     * @param showProgress - True to show progress bar and hide the submit button
     */
    private void showProgress(final boolean showProgress) {
        // Starting progress also clears any previous input error; the input is disabled until
        // progress ends.
        if (showProgress) {
            userLayout.setError(null);
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            userInput.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            userInput.setEnabled(true);
        }
    }

    /**
     * Detaches every listener set on the views, including the text watcher.
     */
    public void removeListeners() {
        userInput.setOnFocusChangeListener(null);
        userInput.removeTextChangedListener(textWatcher);
        submitButton.setOnClickListener(null);
        forgotLoginLink.setOnClickListener(null);
    }

    private void requestResetMedias(final @NonNull String login) {
        showProgress(true);

        if (loginAccountProvider == null) {
            return;
        }

        // Each lookup registers a new observer tied to this fragment's lifecycle; null emissions
        // are ignored and leave the progress shown.
        AccountManager2.getInstance().getRepository().observeResetMedia(getString(loginAccountProvider.getAccountType()), login).observe(ForgotPasswordFragment.this, new Observer<ResetRepository.MediaListResult>() {
            @Override
            public void onChanged(@Nullable ResetRepository.MediaListResult result) {
                if (result != null) {
                    showProgress(false);
                    if (result.media != null) {
                        // Showing the media also stores this login, which enables the reset branch
                        // on the next submit with unchanged text.
                        showResetMedias(login, result.media);
                    } else {
                        // With no media list, the status code is turned into an input error by
                        // getErrorMessage.
                        userLayout.setError(getErrorMessage(result.statusCode, loginAccountProvider));
                    }
                }
            }
        });
    }

    public static ForgotPasswordFragment newInstance(@NonNull LoginAccountProvider accountProvider, @Nullable final String login) {

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(buildArguments(accountProvider, login));
        return fragment;
    }

    /**
     * The login is stored only when it is non-null; restoreArguments turns a missing or empty
     * login into an empty string.
     */
    public static Bundle buildArguments(@NonNull LoginAccountProvider accountProvider, @Nullable String login) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PROVIDER, accountProvider);
        if (login != null) {
            args.putString(KEY_LOGIN_STATE, login);
        }
        return args;
    }

    @Override
    public void onLinkSelected(@NonNull final LoginAccountProvider.LoginLink link) {

        if (listener != null) {
            // A browser link shows a notice from the URL resource, a help link shows an error,
            // and other interactions do nothing.
            switch (link.interaction) {
                case LoginAccountProvider.INTERACTION_BROWSER:
                    listener.showNotice(getString(link.urlRes));
                    break;
                case LoginAccountProvider.INTERACTION_HELP:
                    listener.showError(link.linkRes, link.arrayTextRes);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null arguments leave loginAccountProvider unchanged but still set login to an empty string.
     */
    protected void restoreArguments(@Nullable final Bundle arguments) {
        String login = null;

        if (arguments != null) {
            if (arguments.containsKey(KEY_LOGIN_STATE)) {
                login = arguments.getString(KEY_LOGIN_STATE);
            }

            loginAccountProvider = arguments.getParcelable(KEY_PROVIDER);
        }

        this.login = TextUtils.isEmpty(login) ? "" : login;
    }

    /**
     * Shows the message and locks the form: it disables the input and hides the submit button, the
     * link and the choices. resetPasswordOnMedia calls it with its success text.
     */
    public void showError(@NonNull CharSequence message){
        callbackMessage.setText(message);
        callbackMessage.setVisibility(View.VISIBLE);

        userInput.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        forgotLoginLink.setVisibility(View.GONE);

        choicesGroup.setVisibility(View.GONE);
        choiceHeader.setVisibility(View.GONE);
    }

    /**
     * Set the current login and build radio buttons based on provided resets medias
     *
     * @param mediaMsisdn - login value
     * @param resetMedias - List of {@link ResetMedia}
     */
    public void showResetMedias(@NonNull String mediaMsisdn, @NonNull List<ResetMedia> resetMedias) {
        // Stores the login and the list that the submit handler reads, then rebuilds the buttons
        // from scratch.
        this.login = mediaMsisdn;
        this.resetMedias = resetMedias;

        choicesGroup.removeAllViews();

        int index = 1;
        for (ResetMedia media : resetMedias) {

            RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.dalrera_account_forgot_password_radio, choicesGroup, false);
            // Ids run from 1 to n, matching list position plus one, as the submit handler expects.
            button.setId(index++);

            // Types other than email and SMS get a button with no text.
            switch (media.type) {
                case ResetMedia.TYPE_MAIL:
                    button.setText(getString(R.string.dalrera_account_forgot_password_choice_email, media.value));
                    break;

                case ResetMedia.TYPE_SMS:
                    button.setText(getString(R.string.dalrera_account_forgot_password_choice_sms, media.value));
                    break;

                default:
                    break;
            }

            // A single media is pre-checked, so submitting needs no extra selection.
            if (resetMedias.size() == 1) {
                button.setChecked(true);
            }

            choicesGroup.addView(button);
        }

        // Plays the slide-in animation set up in onViewCreated, then reveals the choices and their
        // header.
        choicesGroup.scheduleLayoutAnimation();
        choicesGroup.setVisibility(View.VISIBLE);
        choiceHeader.setVisibility(View.VISIBLE);
    }


    /**
     * Start reset password request for provided media
     *
     * @param accountMsisdn - Current login
     * @param selectedMedia - {@link ResetMedia} selected by the user to reset password
     */
    private void resetPasswordOnMedia(final @NonNull String accountMsisdn,
                                      final @NonNull ResetMedia selectedMedia) {

        // Returns before showing progress when there is no provider.
        if (loginAccountProvider == null) {
            return;
        }
        showProgress(true);

        AccountManager2.getInstance().getRepository().resetPassword(getString(loginAccountProvider.getAccountType()),
                accountMsisdn,selectedMedia).observe(ForgotPasswordFragment.this, new Observer<ResetRepository.MediaResetResult>() {
            @Override
            public void onChanged(@Nullable ResetRepository.MediaResetResult mediaResetResult) {
                // Null emissions are ignored and leave the progress shown.
                if (mediaResetResult != null) {
                    showProgress(false);
                    if (mediaResetResult.error == null) {
                        // Success text depends on the media type: SMS uses the SMS message, and any
                        // other type uses the email message.
                        showError(getString((selectedMedia.type == ResetMedia.TYPE_SMS)?
                                R.string.dalrera_account_forgot_password_sms_success:
                                R.string.dalrera_account_forgot_password_email_success, selectedMedia.value));
                    } else {
                        // On error the form stays editable and the status code becomes an input
                        // error.
                        userLayout.setError(getErrorMessage(mediaResetResult.statusCode, loginAccountProvider));
                    }
                }
            }
        });
    }

    /**
     * Map a business error code to a user friendly message.
     *
     * @param statusCode - The business status code
     * @return The formatted message
     */
    private @NonNull
    CharSequence getErrorMessage(final int statusCode,
                                 final @NonNull LoginAccountProvider provider) {

        CharSequence text;

        // Status codes 3, 7 and 1 each select their own string, and code 1 is formatted with the
        // provider brand; any other code falls back to the unavailable-service text.
        switch (statusCode) {
            case 3:
                text = getString(R.string.dalrera_common_ui_error_network);
                break;

            case 7:
                text = getString(R.string.dalrera_account_error_bad_country);
                break;

            case 1:
                text = getString(R.string.dalrera_account_error_forgot_password_bad_login, getString(provider.getBrandResId()));
                break;

            default:
                text = getString(R.string.dalrera_account_error_unavailable_service);
                break;
        }

        return text;
    }
}
