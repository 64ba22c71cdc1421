/*
 * Shows a blocking or optional notice built from a Status passed in through newInstance.
 * onViewCreated binds the title, the message and two buttons from the shared dialog layout.
 * onActivityCreated then reads the Status back from the arguments and fills those views and button
 * handlers according to status.action. Each button handler dismisses the dialog, drops both
 * listeners, may open a link or the store page, and calls incrementDisplayCount on the object from
 * LoggerAccessor.getLogger() cast to PollManager; the mandatory-update and not-compatible paths
 * also finish the host activity. Every dismissal asks the fragment-scoped RemoteStatusViewModel to
 * refresh.
 */
package com.dalrera.android.services.core.ui.config;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DialogTitle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.services.LoggerAccessor;
import app.core.PollManager;
import app.base.common.lib.core.res.R;

import com.dalrera.android.services.common.api.data.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteStatusDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the Status and onActivityCreated reads it back.
     */
    private static final String ARG_STATUS = "rsdf_bkp_s";

    private static final Logger LOG = LoggerFactory.getLogger(RemoteStatusDialog.class);

    /**
     * View references filled in onViewCreated; they stay null until then, so anything that touches
     * them must run after the view exists.
     */
    private DialogTitle titleView;
    private TextView messageView;
    private Button secondaryButton;
    private Button primaryButton;

    /**
     * Obtained in onActivityCreated and used by onDismiss to request a refresh whenever the dialog
     * closes.
     */
    private RemoteStatusViewModel viewModel;

    /**
     * Opens url in whatever app handles ACTION_VIEW. A null url does nothing, and when no app can
     * handle it the ActivityNotFoundException is swallowed, so the tap simply closes the dialog.
     */
    private static void openUrl(@NonNull Context context, @Nullable String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity succeed even when the context given is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    /**
     * Detaches both click handlers so a second tap during dismissal cannot run the same action
     * twice. The buttons are not null-checked, so onViewCreated must have run first.
     */
    public void clearButtonListeners() {
        secondaryButton.setOnClickListener(null);
        primaryButton.setOnClickListener(null);
    }

    /**
     * Runs after onViewCreated, so the views are bound here. With no arguments, no Status, or an
     * action outside the five handled cases, the views stay as inflated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProviders.of(this) keys the model to this fragment, not to the activity.
        viewModel = ViewModelProviders.of(this).get(RemoteStatusViewModel.class);

        Bundle args = getArguments();
        if (args != null) {
            final Status status = args.getParcelable(ARG_STATUS);
            if (status != null) {
                switch (status.action) {
                    case Status.ACTION_OK:
                        // nothing to show
                        dismiss();
                        clearButtonListeners();
                        setCancelable(false);
                        break;
                    case Status.ACTION_SHOULD_WORK:
                        // unknown device
                        titleView.setText(R.string.dalrera_core_ui_dialog_title);

                        // Stays empty when no activity is attached; otherwise it holds the
                        // activity label from getAppLabel, which is formatted into the default
                        // message.
                        CharSequence applicationName = "";
                        if(getActivity() != null) {
                            applicationName = getAppLabel(getActivity());
                        }

                        // A message supplied in the Status wins; the resource text is only the
                        // fallback when status.message is null.
                        messageView.setText(status.message == null ? getString(R.string.dalrera_core_ui_status_message_device_unknown,
                                applicationName) : status.message);

                        primaryButton.setText(android.R.string.ok);

                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                clearButtonListeners();
                                // For this action the link is optional: an empty or null url just
                                // closes the dialog.
                                if (!TextUtils.isEmpty(status.url)) {
                                    openUrl(v.getContext(), status.url);
                                }
                                ((PollManager) LoggerAccessor.getLogger()).incrementDisplayCount();
                            }
                        });
                        // Not cancelable, so back or outside taps cannot skip the button and its
                        // display-count update.
                        setCancelable(false);
                        break;
                    // Optional update: this is the only branch that never calls setCancelable. The
                    // dialog keeps the DialogFragment default and can be cancelled with back or an
                    // outside tap, which runs neither button handler.
                    case Status.ACTION_UPGRADE_MODE_RECOMMENDED:
                        // optional update
                        titleView.setText(R.string.dalrera_core_ui_status_title);

                        // Unlike the other branches, the app label is first wrapped in the
                        // update_app text, and that result is then formatted into the
                        // optional-update message.
                        CharSequence applicationName2 = "";
                        if(getActivity() != null) {
                            applicationName2 = getString(R.string.dalrera_core_ui_status_message_update_app,
                                    getAppLabel(getActivity()));
                        }

                        messageView.setText(status.message == null ? getString(R.string.dalrera_core_ui_status_message_optional,
                                applicationName2) : status.message);

                        primaryButton.setText(R.string.dalrera_core_ui_status_action_install);

                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                clearButtonListeners();
                                ((PollManager) LoggerAccessor.getLogger()).incrementDisplayCount();

                                // With no url, the store details page for this package opens
                                // instead, so the install button always leads somewhere.
                                if (TextUtils.isEmpty(status.url)) {
                                    openStoreAppDetails(v.getContext());
                                } else {
                                    openUrl(v.getContext(), status.url);
                                }
                            }
                        });
                        // Cancel only closes the dialog and counts the display; the activity keeps
                        // running.
                        secondaryButton.setText(android.R.string.cancel);
                        secondaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                clearButtonListeners();
                                ((PollManager) LoggerAccessor.getLogger()).incrementDisplayCount();
                            }
                        });
                        break;
                    // Mandatory update: both buttons end by finishing the host activity, so the
                    // user either leaves to install or quits.
                    case Status.ACTION_UPGRADE_MODE_MANDATORY:
                        // mandatory update
                        titleView.setText(R.string.dalrera_core_ui_status_title);

                        CharSequence applicationName3 = "";
                        if(getActivity() != null) {
                            applicationName3 = getString(R.string.dalrera_core_ui_status_message_update_app,
                                    getAppLabel(getActivity()));
                        }

                        messageView.setText(status.message == null ? getString(R.string.dalrera_core_ui_status_message_mandatory,
                                applicationName3) : status.message);

                        primaryButton.setText(R.string.dalrera_core_ui_status_action_install);

                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                clearButtonListeners();
                                if (TextUtils.isEmpty(status.url)) {
                                    openStoreAppDetails(v.getContext());
                                } else {
                                    openUrl(v.getContext(), status.url);
                                }
                                ((PollManager) LoggerAccessor.getLogger()).incrementDisplayCount();
                                // Runs after the link or store page has been started, so the new
                                // activity is launched before the current one goes away.
                                getActivity().finish();
                            }
                        });

                        secondaryButton.setText(R.string.dalrera_core_ui_status_action_quit);

                        secondaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                clearButtonListeners();
                                ((PollManager) LoggerAccessor.getLogger()).incrementDisplayCount();
                                getActivity().finish();
                            }
                        });

                        setCancelable(false);
                        break;
                    // Device not compatible: the single OK button may open the url, then always
                    // finishes the activity.
                    case Status.ACTION_NOT_COMPATIBLE:
                        // blacklisted
                        titleView.setText(R.string.dalrera_core_ui_dialog_title);

                        CharSequence applicationName4 = "";
                        if(getActivity() != null) {
                            applicationName4 = getAppLabel(getActivity());
                        }

                        messageView.setText(status.message == null ?
                                getString(R.string.dalrera_core_ui_status_message_blacklist, applicationName4) : status.message);

                        primaryButton.setText(android.R.string.ok);

                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                clearButtonListeners();
                                if (!TextUtils.isEmpty(status.url)) {
                                    openUrl(v.getContext(), status.url);
                                }
                                ((PollManager) LoggerAccessor.getLogger()).incrementDisplayCount();
                                getActivity().finish();
                            }
                        });
                        setCancelable(false);
                        break;
                }
            }
        }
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
     * Every close path, including the ACTION_OK auto-dismiss, asks the model to refresh with true
     * once the dialog goes away.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        viewModel.refresh(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        titleView = view.findViewById(R.id.dalrera_core_ui_dialog_title);
        messageView = view.findViewById(R.id.dalrera_core_ui_dialog_message);
        secondaryButton = view.findViewById(R.id.dalrera_core_ui_dialog_button_secondary);
        primaryButton = view.findViewById(R.id.dalrera_core_ui_dialog_button_primary);
    }

    /**
     * Packs status into the arguments Bundle so it survives fragment recreation and is read back
     * in onActivityCreated.
     */
    public static RemoteStatusDialog newInstance(@NonNull Status status) {

        RemoteStatusDialog fragment = new RemoteStatusDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARG_STATUS, status);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the store URI by formatting this package name into a string resource, then opens it
     * the same way as openUrl, ignoring a missing handler.
     */
    private static void openStoreAppDetails(@NonNull Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(context
                .getString(R.string.dalrera_common_store_app_details_uri, context.getPackageName())));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * Returns the label declared for the activity's component, read through PackageManager; if the
     * component cannot be found, it falls back to the activity's current title.
     */
    @Nullable
    public static CharSequence getAppLabel(@NonNull Activity activity) {

        CharSequence label;
        try {
            label = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA).loadLabel(
                    activity.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            label = activity.getTitle();
        }

        return label;
    }
}
