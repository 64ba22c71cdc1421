/*
 * Shows a full-screen, untitled progress dialog with a transparent window and light dimming;
 * SpinnerUtils shows and hides it. When the user cancels it, the optional CancelListener is told.
 * Without a listener, the host activity gets a back press instead.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.common.account.ui.tv.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create a spinner, used to indicate the user that we wait a result from another activity or request
 */
public class SpinnerDialogFragment extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger(SpinnerDialogFragment.class);

    private CancelListener cancelListener;

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must come before onCreateDialog builds the dialog; STYLE_NO_TITLE removes the
        // title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_SFR_ProgressBar_Large);
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The transparent background and full-screen size leave only the inflated spinner visible,
        // and 0.3 dims what lies behind it.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dlg.getWindow().setDimAmount(0.3f);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.androidtv_spinner_fragment, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Callback for a user cancel, set through setCancelListener, which SpinnerUtils calls when
     * showing.
     */
    public interface CancelListener {

        void onCancelled();

    }
}
