/*
 * Shows a leanback guided step that lists the login account providers passed in through the
 * fragment arguments, one action per provider, and reports the chosen provider to the hosting
 * activity. newInstance stores the list in the arguments bundle. onCreateActions reloads the list
 * into accountTypes and builds actions whose ids are the list indexes, so onGuidedActionClicked
 * can map an id straight back to a list entry. The host activity must implement ProviderListener,
 * and the reference is held only between onAttach and onDetach.
 */
package account.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import com.app.android.common.account.ui.tv.R;
import account.login.contract.ProviderListener;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class AccountTypeStep extends GuidedStepSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(AccountTypeStep.class);

    /**
     * Bundle key that newInstance writes and loadAccountTypes reads, so both sides must use this
     * same constant.
     */
    private final static String ARG_ACCOUNT_TYPES = "sa_bkpa_account_types";

    private final int firstActionId = 1;
    private final int secondActionId = 2;
    private final int thirdActionId = 3;

    private ArrayList<LoginAccountProviderTv> accountTypes;
    private ProviderListener listener;

    public static AccountTypeStep newInstance(ArrayList<LoginAccountProviderTv> loginAccountProviderList) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ACCOUNT_TYPES, loginAccountProviderList);
        AccountTypeStep fragment = new AccountTypeStep();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null bundle leaves accountTypes unchanged.
     */
    public void loadAccountTypes(Bundle bundle) {
        if (bundle != null) {
            this.accountTypes = bundle.getParcelableArrayList(ARG_ACCOUNT_TYPES);
        }
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Leanback_GuidedStep_LoginAccount_SelectType;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.dalrera_account_tv_select_account_type_title),
                getString(R.string.dalrera_account_tv_select_account_type_description),
                "",
                null
        );
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        Bundle arguments = getArguments();
        loadAccountTypes(arguments);

        // The action id is the list index, so the third provider gets id 2; onGuidedActionClicked
        // relies on this to look the provider up again.
        for (int index = 0; index < accountTypes.size(); index++) {
            final LoginAccountProviderTv item = accountTypes.get(index);
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(index)
                    .title(getString(item.getBrandResId()))
                    .icon(item.getBigLogoResId())
                    .editable(false)
                    .build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (listener != null) {
            // Narrows the long id back to int to index accountTypes, which holds because ids were
            // assigned as indexes 0 to size-1 in onCreateActions.
            listener.onAccountProviderSelected(accountTypes.get((int) action.getId()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ProviderListener makes onAttach throw
            // IllegalArgumentException rather than ClassCastException.
            listener = (ProviderListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + ProviderListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, clicks that arrive after detach are ignored by the null check
        // in onGuidedActionClicked.
        this.listener = null;
    }

}
