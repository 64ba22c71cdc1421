/*
 * Headless fragment that watches the remote status and opens a RemoteStatusDialog for a status
 * that qualifies. Observation starts in onAttach. The first status that passes both checks removes
 * the observer before the dialog is shown, so later updates are ignored until the fragment
 * attaches again.
 */
package com.dalrera.android.services.core.ui.config;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dalrera.android.services.common.api.data.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusDialogFragment extends Fragment {

    private static final String DIALOG_TAG = "dalrera_status_dialog";

    private static final Logger LOG = LoggerFactory.getLogger(StatusDialogFragment.class);

    private RemoteStatusViewModel viewModel;

    public StatusDialogFragment() {
    }

    public static StatusDialogFragment newInstance() {
        StatusDialogFragment fragment = new StatusDialogFragment();

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        viewModel = ViewModelProviders.of(this).get(RemoteStatusViewModel.class);

        viewModel.getStatus().observe(this, statusObserver);
    }

    public Observer<Status> statusObserver = new Observer<Status>() {
        @Override
        public void onChanged(@Nullable Status status) {
            if (status != null) {

                // && binds tighter than ||, so a status is skipped when its action is not 3 and
                // the remote side is ready, or when its action is 0 and its message is empty. For
                // example, action 3 with a message is shown even when ready, and action 0 with no
                // message is skipped even when not ready.
                if (status.action != 3 && viewModel.isRemoteEnabled() || status.action == 0 && TextUtils.isEmpty(status.message)) {
                    return;
                }

                // A count of 0 means no display limit; otherwise the status is skipped once
                // displayCount reaches count, for example count 2 with displayCount 2.
                if (status.count != 0 && status.displayCount >= status.count) {
                    return;
                }

                viewModel.getStatus().removeObserver(this);

                RemoteStatusDialog dialog = RemoteStatusDialog.newInstance(status);

                showDialog(dialog, DIALOG_TAG);
            }
        }
    };

    /**
     * In one transaction it removes any fragment already holding the tag and adds the new dialog
     * to the back stack, so back dismisses it; DialogFragment.show commits the transaction, and
     * nothing happens when there is no fragment manager.
     */
    private void showDialog(@NonNull DialogFragment dialog, @NonNull String tag) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment old = fm.findFragmentByTag(tag);
            if (old != null) {
                ft.remove(old);
            }
            ft.addToBackStack(null);
            dialog.show(ft, tag);
        }
    }
}
