/*
 * Runs an Android TV guided-step flow that asks a service to send a subscription link for one
 * offer by email or SMS. onCreate reads the login, msisdn and serialized offer from the intent
 * extras and, only when an offer is present, shows the choice step as root. The contact step then
 * calls setEmail or setMsisdn, which clear the other contact field and submit. submitSubscription
 * shows a spinner, calls the SDK service with the current email, msisdn, offer and device info,
 * and its observer builds the text for a result step. The steps read login and msisdn back through
 * the getters, so these fields are state shared with the fragments.
 */
package com.welvelia.android.selfcare.ott.ui.androidtv.in_app_purchase_v1;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;
import com.welvelia.android.selfcare.ott.ws.ott.subscribelink.SubscribeLinkResponse;

import app.ott.sdk.OttSdk;
import app.ott.sdk.purchase.androidtv.R;
import app.ott.sdk.util.OttHelper;
import app.ui.spinner.SpinnerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observer;

/**
 * Subscribe activity
 */
public class SubscribeActivity extends FragmentActivity {

    private static final Logger LOG = LoggerFactory.getLogger(SubscribeActivity.class);

    /**
     * Login given by user
     */
    public static final String LOGIN_EXTRA = "s_bks_login";

    /**
     * Msisdn given by user
     */
    public static final String MSISDN_EXTRA = "s_bks_msisdn";

    /**
     * CMS Offer extra
     */
    public static final String OFFER_EXTRA = "s_bks_offer";

    /**
     * Login
     */
    private String login;
    /**
     * Email
     */
    private String email;
    /**
     * Msisdn to use
     */
    private String msisdn;
    /**
     * Offer to subscribe
     */
    private CmsOffer offer = null;


    /**
     * Yields an empty string, not null, when the intent, its extras or the key is missing, so
     * callers can test the login with isEmpty.
     */
    private String extractLoginFromIntent() {
        String res = "";

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(LOGIN_EXTRA)) {
                res = getIntent().getStringExtra(LOGIN_EXTRA);
            }
        }

        return res;
    }

    private String extractMsisdnFromIntent() {
        String res = "";

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(MSISDN_EXTRA)) {
                res = getIntent().getStringExtra(MSISDN_EXTRA);
            }
        }

        return res;
    }

    /**
     * Yields null when the extra is absent, and onCreate then adds no step at all.
     */
    private CmsOffer extractOfferFromIntent() {
        CmsOffer res = null;

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(OFFER_EXTRA)) {
                // Get extra offer from intent if any
                res = (CmsOffer) getIntent().getSerializableExtra(OFFER_EXTRA);
            }
        }

        return res;
    }

    /**
     * The spinner shown here is hidden only in showResult, which every onNext and onError path
     * reaches. The anonymous observer uses that to call setResult on the activity.
     */
    private void submitSubscription() {
        SpinnerHelper.show(this);
        final SubscribeActivity that = this;

        // Build device info
        DeviceInfo deviceInfo = OttHelper.buildDeviceInfo(this);

        // After setEmail or setMsisdn exactly one of email and msisdn is non-null, so the service
        // gets one contact channel; resubmit sends whatever the last of those calls left.
        OttSdk.getInstance().getService().loadOfferDetails(email, msisdn, offer, deviceInfo, new Observer<SubscribeLinkResponse>() {
            @Override
            public void onNext(SubscribeLinkResponse response) {
                // A null response is treated like an error: default failure text and no resend
                // label.
                if (response != null) {
                    that.setResult(Activity.RESULT_OK);

                    String text;
                    String resendText;
                    if (TextUtils.isEmpty(msisdn)) {
                        text = getString(R.string.subscribe_ott_result_desc_ok_email, email);
                        resendText = getString(R.string.subscribe_result_btn_send_again_email);
                    } else {
                        text = getString(R.string.subscribe_ott_result_desc_ok_sms, msisdn);
                        resendText = getString(R.string.subscribe_result_btn_send_again_sms);
                    }

                    // An intent without a login gives "" from extractLoginFromIntent, which takes
                    // the disconnected branch.
                    if (getLogin() != null && !getLogin().isEmpty()) {
                        text = text.concat(getString(R.string.app_subscribe_ott_result_desc_ok_common_connected));
                    } else {
                        text = text.concat(getString(R.string.app_subscribe_ott_result_desc_ok_common_disconnected));
                    }

                    // The resend label becomes a button only on success.
                    showResult(true, text, resendText);
                } else {
                    String text = getString(R.string.subscribe_result_desc_ko_default);
                    showResult(false, text, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Errors show the same default failure as a null response and do not call
                // setResult.
                String text = getString(R.string.subscribe_result_desc_ko_default);
                showResult(false, text, null);
            }

            @Override
            public void onCompleted() {
                // Do nothing
            }
        });
    }

    private void showChoiceFragment() {
        // Needs offer to be non-null, which onCreate checks first. addAsRoot puts the step in the
        // window's content view.
        GuidedStepSupportFragment.addAsRoot(this, SubscribeChoiceFragment.newInstance(this.offer.getIconUrl()), android.R.id.content);
    }

    public String getLogin() {
        return login;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Called by the result step's resend action. It reuses the email or msisdn from the last
     * submission.
     */
    public void resubmit() {
        submitSubscription();
    }

    /**
     * Clearing msisdn makes both the request and the result wording treat this as an email
     * submission.
     */
    public void setEmail(String email) {
        this.email = email;
        this.msisdn = null;

        submitSubscription();
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        this.email = null;
        submitSubscription();
    }

    @Override
    public void onBackPressed() {
        // While the result step is current, back is ignored, so the user leaves through the OK
        // action.
        GuidedStepSupportFragment lastFrag = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
        // Do not allow back if result is on
        if ((lastFrag != null) && (lastFrag instanceof SubscribeResultFragment)) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get login and offer
        setContentView(R.layout.androidtv_subscribe_activity);
        login = extractLoginFromIntent();
        offer = extractOfferFromIntent();
        // This msisdn only pre-fills the SMS step; the number actually sent comes from setMsisdn.
        msisdn = extractMsisdnFromIntent();
        if (offer != null) {
            showChoiceFragment();
        }
    }

    /**
     * Hides the spinner that submitSubscription showed.
     */
    private void showResult(boolean success, String msg, String resendText) {
        SpinnerHelper.hide(this);

        // If result is already on, pop it first
        GuidedStepSupportFragment lastFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
        if ((lastFragment != null) && (lastFragment instanceof SubscribeResultFragment)) {
            getFragmentManager().popBackStackImmediate();
        }

        GuidedStepSupportFragment newFrag = SubscribeResultFragment
                .newInstance(success, msg, resendText);
        // Pushes the result step onto the support fragment back stack above the contact step.
        GuidedStepSupportFragment.add(this.getSupportFragmentManager(), newFrag);
    }
}
