/*
 * Shows the final step with the success or failure text that SubscribeActivity.showResult passes
 * in as arguments. OK finishes the activity. On success with a non-empty resend label, a second
 * action asks the activity to resubmit, and that call produces a fresh result step.
 */
package com.welvelia.android.selfcare.ott.ui.androidtv.in_app_purchase_v1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.TextUtils;

import app.ott.sdk.purchase.androidtv.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Result of subscription
 */
public class SubscribeResultFragment extends GuidedStepSupportFragment {

    private static final String ARG_OK = "ok";

    private static final String ARG_MSG = "msg";

    private static final String ARG_RESEND = "resend";

    private static final int ACTION_OK = 1;

    private static final int ACTION_RESEND = 2;

    private static final Logger LOG = LoggerFactory.getLogger(SubscribeResultFragment.class);

    private boolean isOk() {
        // A missing flag reads as failure.
        return getArguments().getBoolean(ARG_OK, false);
    }

    public static SubscribeResultFragment newInstance(boolean okVal, String msg, String resendText) {
        SubscribeResultFragment frag = new SubscribeResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_OK, okVal);
        args.putString(ARG_MSG, msg);
        args.putString(ARG_RESEND, resendText);
        frag.setArguments(args);
        return frag;
    }

    private String getResendText() {
        // Null arguments give no resend label, so no resend action is added.
        return getArguments() != null ? getArguments().getString(ARG_RESEND) : null;
    }

    private String getMessage() {
        // Null arguments give an empty message instead of null.
        return getArguments() != null ? getArguments().getString(ARG_MSG) : "";
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_OK) {
            // Finishing returns the result code set before, which is RESULT_OK after a non-null
            // response.
            getActivity().finish();
        } else if (action.getId() == ACTION_RESEND) {
            ((SubscribeActivity) getActivity()).resubmit();
        }
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = isOk() ? getString(R.string.subscribe_result_title_ok) : getString(R.string.subscribe_result_title_ko);

        // The title depends only on the flag. The body is the text built by the activity, with no
        // breadcrumb or icon.
        return new GuidanceStylist.Guidance(title, getMessage(), null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        addAction(actions, ACTION_OK, getString(R.string.subscribe_result_btn_ok));
        String resendText = getResendText();
        // Failures never get a resend action. showResult passes a null label for them, and isOk is
        // false anyway.
        if (isOk() && !TextUtils.isEmpty(resendText)) {
            addAction(actions, ACTION_RESEND, resendText);
        }
    }

    public void addAction(List<GuidedAction> actions, long id, String label) {
        actions.add(new GuidedAction.Builder(getActivity()).id(id).title(label).build());
    }
}
