/*
 * Watches session Dimensions and shows one of two dialogs the first time a value matches.
 * newInstance stores the container id. onAttach gets a fragment-scoped NpsViewModel and observes
 * its LiveData with this fragment as the lifecycle owner. When counter equals width, NpsDialog is
 * shown with that container id; when counter equals height, PromoteDialog is shown.
 */
package com.dalrera.android.services.core.ui.nps;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dalrera.android.services.common.api.data.Dimensions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invisible fragment which observes {@link Dimensions#counter}
 * and shows {@link NpsDialog} or {@link PromoteDialog}.
 */
public class NpsPollFragment extends Fragment {

    private static final String TAG_NPS_DIALOG = "dalrera_poll_nps_dialog";
    private static final String TAG_PROMOTE_DIALOG = "dalrera_poll_promote_dialog";
    /**
     * Bundle key for the container id that is later passed to NpsDialog.
     */
    private static final String ARG_CONTAINER_ID = "a_nbf_fsci";

    private static final Logger LOG = LoggerFactory.getLogger(NpsPollFragment.class);

    @Nullable
    private NpsViewModel viewModel;

    @NonNull
    public Observer<Dimensions> observer = new Observer<Dimensions>() {
        @Override
        public void onChanged(@Nullable Dimensions dimensions) {
            // width is tested first, so when width and height are equal the NPS dialog is chosen.
            // Removing the observer before showing means only the first matching value in this
            // registration opens a dialog.
            if (dimensions != null && dimensions.counter == dimensions.width) {
                viewModel.getNpsLiveData().removeObserver(this);
                Bundle arguments = getArguments();
                showDialog(NpsDialog.newInstanceWithDefaultDelay(arguments != null ? arguments.getInt(ARG_CONTAINER_ID,
                        0) : 0), TAG_NPS_DIALOG);
            } else if (dimensions != null && dimensions.counter == dimensions.height) {
                viewModel.getNpsLiveData().removeObserver(this);
                showDialog(PromoteDialog.newInstance(), TAG_PROMOTE_DIALOG);
            }
        }
    };

    public static NpsPollFragment newInstance(@IdRes int fragmentContentId) {
        NpsPollFragment fragment = new NpsPollFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CONTAINER_ID, fragmentContentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = ViewModelProviders.of(this).get(NpsViewModel.class);
        // Observing with this fragment as owner stops updates once it is destroyed; each new
        // attach registers the observer again.
        viewModel.getNpsLiveData().observe(this, observer);
    }

    /**
     * Removes any fragment already holding the tag in the same transaction, so at most one dialog
     * per tag is added. show commits the transaction, and the transaction is recorded on the back
     * stack.
     */
    private void showDialog(@NonNull DialogFragment dialogFragment, @NonNull String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final Fragment dialog = getFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            transaction.remove(dialog);
        }
        transaction.addToBackStack(null);
        dialogFragment.show(transaction, tag);
    }

}
