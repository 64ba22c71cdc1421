/*
 * Drives the account flow: from the title, message and detail values held by the base delegate, it
 * chooses which leanback guided step to show and reacts to the callbacks those steps raise.
 * refreshAccount takes one of three paths. An NC provider detail opens the confirm step directly.
 * A non-empty message is used as the login to load a profile. Anything else shows the
 * not-authenticated step. A loaded profile leads to an error, confirm or select step, or straight
 * to dispatchLine, which routes the chosen line and its type either to the hosting activity or to
 * the telco account step.
 */
package c.e.a.b.b.flow;

import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;

import app.common.account.service.core.ui.tv.variant.NcProviders;
import app.ui.spinner.SpinnerHelper;
import app.hub.BaseDelegate;
import app.hub.BaseHubActivity;
import app.hub.HubSelfcare;
import c.e.a.b.b.model.UserProfileResponse;
import c.e.a.b.b.flow.fragment.ConfirmLineFragment;
import c.e.a.b.b.flow.fragment.LineNumbers;
import c.e.a.b.b.flow.fragment.NotAuthenticatedFragment;
import c.e.a.b.b.flow.fragment.SelectLineFragment;
import c.e.a.b.b.flow.fragment.TelcoAccountFragment;
import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.inapp.ott.checkout.ConfirmationFragment;

import com.dalrera.android.services.account.api.data.BaseUserProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegate leading the user to the line to use: it loads the user profile of the login
 * and shows the matching guided step (confirm line, select line, not authenticated or error).
 */
public class AccountFlowActivity extends BaseDelegate {
    private static final Logger LOG = LoggerFactory.getLogger(AccountFlowActivity.class);

    public AccountFlowActivity(@NonNull BaseHubActivity activity, int scenario,
                               @Nullable String title, @Nullable String message,
                               @Nullable String detail) {
        super(activity,
          scenario, title, message, detail);
    }


    private void showNotAuthenticated() {
        // isEnabled() becomes the login-or-create flag, so after restartFlow enables it the step
        // shows the login-or-create wording.
        showFragment(NotAuthenticatedFragment.newInstance(isEnabled()));
    }

    public void openTelcoAccount(String line) {
        showFragment(TelcoAccountFragment.newInstance(line));
    }

    public void fetchAccount() {
        // true means a profile with exactly one entry is shown in the confirm step instead of
        // being dispatched at once, unlike configure.
        refreshAccount(true);
    }

    public void retryAccount() {
        // Setting visible before fetching means the confirm or select step built next receives
        // true as its no-right flag and shows the without-right title.
        setVisible(true);
        fetchAccount();
    }

    public void restartFlow() {
        setEnabled(true);
        showNotAuthenticated();
    }

    @Deprecated
    public void showDefaultTelco() {
        // Passes title as the line, so the telco step formats and shows the title value.
        showFragment(TelcoAccountFragment.newInstance(title));
    }


    @Override
    public void onLogin() {
    }

    @Override
    public void onNoClientAccount() {
        activity.logInfo(null, null);
    }

    @Override
    public void onSelectChangeAccount() {
        // A step built without arguments reads its flag as false, so this always shows the plain
        // not-authenticated wording.
        showFragment(new NotAuthenticatedFragment());
    }

    @Override
    public void onConfirmChangeAccount() {
        showFragment(new NotAuthenticatedFragment());
    }

    /**
     * showConfirm only matters when the profile has exactly one entry; the NC provider branch
     * ignores it.
     */
    private void refreshAccount(boolean showConfirm) {

        // test if we have NC provider, in this case we skip the profile service
        if (detail != null && detail.equals(activity.getString(NcProviders.NC_PROVIDER.getAccountType()))) {
            // No profile is loaded here, so the confirm step gets a null profile and, in NC mode,
            // offers only change account.
            showConfirmLines(null, true);

            // test if we have a login, skip the login and read the content
        } else if (message != null && !message.isEmpty()) {
            loadUserProfile(message, showConfirm);

            // otherwise ask for the login to user
        } else {
            showNotAuthenticated();
        }
    }

    @Override
    public void onConfirmLine(String line, String type) {
        dispatchLine(line, type);
    }

    public void configure(
      @Nullable String title,
      @Nullable String message,
      @Nullable String detail) {

        // set the values before using them, we recreate the instance and the value is lost
        this.title = title;
        this.detail = detail;
        this.message = message;
        // false means a single-entry profile is dispatched straight away, skipping the confirm
        // step.
        refreshAccount(false);
    }

    @Override
    public void onSelectLine(String line, String type) {
        dispatchLine(line, type);
    }

    private void showFragment(GuidedStepSupportFragment fragment) {
        // If a guided step is already showing, the new one is added over it; otherwise it becomes
        // the root step inside android.R.id.content.
        final GuidedStepSupportFragment currentFragment =
          GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());

        if (currentFragment != null) {
            GuidedStepSupportFragment.add(activity.getSupportFragmentManager(), fragment);
        } else {
            GuidedStepSupportFragment.addAsRoot(activity,
              fragment, android.R.id.content);
        }
    }

    private void loadUserProfile(String login, final boolean showConfirm) {
        // show the spinner until profile is loaded with success or error
        SpinnerHelper.show(activity);

        // Runs on each value the profile LiveData delivers to the activity. The spinner is hidden
        // first on every outcome. A null response, or a null profile with or without an exception,
        // gives an OTHER error. Zero entries give EMPTY_USER_PROFILE, one entry is confirmed or
        // dispatched, and two or more open the select step.
        final Observer<UserProfileResponse> onUserProfileReceived = new Observer<UserProfileResponse>() {
            @Override
            public void onChanged(@Nullable UserProfileResponse userProfileResponse) {

                SpinnerHelper.hide(activity);

                // check network result
                if (userProfileResponse != null) {

                    // check the result from the profil service
                    final BaseUserProfile userProfile = userProfileResponse.profile;

                    // check which entries we have
                    if (userProfile != null) {
                        if (userProfile.getUserEntries().size() > 0) {

                            // in case of only one entry
                            if (userProfile.getUserEntries().size() == 1) {
                                if (showConfirm) {
                                    showConfirmLines(userProfile, false);
                                } else {
                                    // Example: one MOBILE entry whose msisdn is 0612345678
                                    // dispatches ("0612345678", "MOBILE"). For OTT, the first
                                    // login of the list becomes the line, or an empty string when
                                    // the list is empty.
                                    dispatchLine(
                                      LineNumbers.getLineNumber(userProfile.getUserEntries().get(0),
                                        userProfile.getLoginList().size() > 0 ? userProfile.getLoginList().get(0) : null),

                                      userProfile.getUserEntries().get(0).type);
                                }

                                // otherwise deal with select line
                            } else {
                                showSelectLines(userProfile);
                            }

                            // no entry case
                        } else {
                            showError(PurchaseError.EMPTY_USER_PROFILE,
                              "getUserProfile() : account without entries, no fixe / no mobile lines");
                        }

                        // handle exception in network results
                    } else {

                        if (userProfileResponse.exception != null) {
                            showError(PurchaseError.OTHER,
                              "getUserProfile() exception :" + userProfileResponse.exception.getMessage());

                        } else {
                            showError(PurchaseError.OTHER,
                              "getUserProfile() baseUserProfileResponse.mUserProfile : null baseUserProfileResponse.mException : null");
                        }
                    }
                } else {
                    showError(PurchaseError.OTHER,
                      "getUserProfile(baseUserProfileResponse : null)");
                }
            }
        };

        // load the profile and observe the result

        HubSelfcare.getInstance()
          .getHub().getUserProfile(login)
          .observe(activity, onUserProfileReceived);
    }

    private void showError(PurchaseError error, String message) {
        showFragment(ConfirmationFragment.newFailureInstance(null, null,
          error,
          message));
    }

    private void showConfirmLines(
      BaseUserProfile userProfile,
      boolean ncAccount) {
        // title fills the phone-number slot shown in the step description, and visible fills the
        // no-right flag.
        showFragment(
          ConfirmLineFragment.newInstance(userProfile, title, visible, ncAccount));
    }

    private void showSelectLines(BaseUserProfile profile) {
        // Same mapping as the confirm step: title as the login shown in the description, visible
        // as the no-right flag.
        showFragment(
          SelectLineFragment.newInstance(profile, title, visible));
    }

    public void showTelcoAccount(String line) {
        showFragment(TelcoAccountFragment.newInstance(line));
    }


    private void dispatchLine(String line, String type) {
        // OTT is tested first, so an OTT line goes to logInfo even for an NC provider. The NC
        // check then sends every other type to the telco step. Outside NC mode, MOBILE goes to
        // logWarning and FIXE to logError, and any other type does nothing.
        if (type.equals("OTT")) {
            activity.logInfo(line, message);

            // NC provider: show the telco account screen
        } else if (detail != null && detail.equals(activity.getString(NcProviders.NC_PROVIDER.getAccountType()))) {
            showTelcoAccount(line);
        } else if (type.equals("MOBILE")) {
            activity.logWarning(line, message);
        } else if (type.equals("FIXE")) {
            activity.logError(line, message);
        }

    }


}
