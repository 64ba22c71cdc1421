/*
 * Offers a link to this package's store details page, using the same layout as RemoteStatusDialog.
 * onViewCreated sets the fixed title, message and button texts and binds the two buttons;
 * onActivityCreated then attaches their handlers. Cancel registers the kind 1 stage 2
 * DeliveryState, and store registers kind 1 stage 0 before opening the store page. Both handlers
 * dismiss the dialog first and drop the listeners. Back or an outside tap closes it without
 * running either handler.
 */
package com.dalrera.android.services.core.ui.nps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DialogTitle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.services.LoggerAccessor;
import app.base.common.lib.core.res.R;

import com.dalrera.android.services.common.api.data.DeliveryState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteDialog extends DialogFragment {

    private static final Logger LOG = LoggerFactory.getLogger(PromoteDialog.class);

    private Button storeButton;
    private Button cancelButton;

    public static PromoteDialog newInstance() {
        return new PromoteDialog();
    }

    /**
     * Null-checks each button, so it can run before the view exists.
     */
    public void clearButtonListeners() {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }

        if (storeButton != null) {
            storeButton.setOnClickListener(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buttons are bound in onViewCreated, which runs before this, so they are non-null
        // here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                clearButtonListeners();
                LoggerAccessor.getLogger().registerListener(DeliveryState.builder().withKind1Stage2().build());
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                clearButtonListeners();
                // The state is registered before the store intent, so it is recorded even when no
                // app can open the URI.
                LoggerAccessor.getLogger().registerListener(DeliveryState.builder().withKind1Stage0().build());
                // open app store
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext()
                        .getString(R.string.dalrera_common_store_app_details_uri, v.getContext().getPackageName())));
                // The URI is this package id formatted into the store string resource; a missing
                // handler is ignored, so the tap just closes the dialog.
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_Alert_Custom);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dalrera_core_ui_dialog, container, false);
    }

    /**
     * Removes the handlers when the view is torn down, so the buttons keep no reference to this
     * fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        storeButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DialogTitle dialogTitle = view.findViewById(R.id.dalrera_core_ui_dialog_title);
        dialogTitle.setText(R.string.dalrera_core_ui_nps_promote_title);

        TextView messageView1 = view.findViewById(R.id.dalrera_core_ui_dialog_message);
        messageView1.setText(R.string.dalrera_core_ui_nps_promote_message);

        // Lets back and outside taps close the dialog, unlike most RemoteStatusDialog cases.
        setCancelable(true);

        cancelButton = view.findViewById(R.id.dalrera_core_ui_dialog_button_secondary);
        cancelButton.setText(android.R.string.cancel);

        storeButton = view.findViewById(R.id.dalrera_core_ui_dialog_button_primary);
        storeButton.setText(R.string.dalrera_core_ui_nps_promote_store);
    }
}
