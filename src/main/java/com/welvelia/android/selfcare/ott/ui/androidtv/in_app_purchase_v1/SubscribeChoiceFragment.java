/*
 * Runs the first guided step, where the user picks email or SMS to receive the link. It then
 * pushes a contact step for that channel. The offer's icon URL arrives as a fragment argument. It
 * is passed on to the contact step and loaded into the guidance icon once the view exists.
 */
package com.welvelia.android.selfcare.ott.ui.androidtv.in_app_purchase_v1;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.ott.sdk.purchase.androidtv.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class SubscribeChoiceFragment extends GuidedStepSupportFragment {

    /**
     * These ids only need to be distinct within this fragment; they are compared in
     * onGuidedActionClicked().
     */
    private static final int CHOICE_EMAIL = 1;

    private static final int CHOICE_SMS = 2;

    private static final String ICON_URL_ARG = "ic_url";

    private static final Logger LOG = LoggerFactory.getLogger(SubscribeChoiceFragment.class);

    /**
     * Keeping the URL in the arguments bundle lets it survive fragment re-creation. A null URL is
     * stored as is and read back as null.
     */
    public static SubscribeChoiceFragment newInstance(String iconUrl) {
        SubscribeChoiceFragment frag = new SubscribeChoiceFragment();
        Bundle args = new Bundle();
        args.putString(ICON_URL_ARG, iconUrl);
        frag.setArguments(args);
        return frag;
    }

    private String getIconUrl() {
        return getArguments().getString(ICON_URL_ARG, null);
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_InApp_Ott_Subscribe;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        String title = getString(R.string.subscribe_media_choice_title);
        String description = getString(R.string.subscribe_media_choice_desc);

        Drawable badgeTmp = ContextCompat.getDrawable(getActivity(), R.drawable.androidtv_login_sfr_logo);
        // The guidance uses a fixed badge drawable and an empty breadcrumb; the offer icon is set
        // later in onViewCreated.
        return new GuidanceStylist.Guidance(title, description, "", badgeTmp);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        String email = getString(R.string.subscribe_media_choice_action_email);
        String send = getString(R.string.subscribe_media_choice_action_sms);

        addAction(actions, CHOICE_EMAIL, email);
        addAction(actions, CHOICE_SMS, send);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // CHOICE_EMAIL maps to MEDIA_EMAIL and CHOICE_SMS to MEDIA_SMS; any other id does nothing.
        if (action.getId() == CHOICE_EMAIL) {
            GuidedStepSupportFragment.add(getFragmentManager(), SubscribeContactFragment.newInstance(SubscribeContactFragment.MEDIA_EMAIL, getIconUrl()));
        } else if (action.getId() == CHOICE_SMS) {
            GuidedStepSupportFragment.add(getFragmentManager(), SubscribeContactFragment.newInstance(SubscribeContactFragment.MEDIA_SMS, getIconUrl()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the guidance stylist's icon view exists. Glide ties
        // the load to the activity's lifecycle.
        com.bumptech.glide.Glide.with(getActivity()).load(getIconUrl()).into(getGuidanceStylist().getIconView());
    }

    /**
     * The id given here is the value onGuidedActionClicked compares against.
     */
    public void addAction(List<GuidedAction> actions, long id, String label) {
        actions.add(new GuidedAction.Builder(getActivity()).id(id).title(label).build());
    }
}
