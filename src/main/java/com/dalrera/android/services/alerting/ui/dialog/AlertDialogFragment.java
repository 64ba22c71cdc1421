/*
 * Shows an alert as a dialog-style fragment. newInstance stores the alert intent in the arguments,
 * and onActivityCreated turns it into AlertData. The big picture and then the large icon are
 * fetched one after the other before the title, images, message, image click and buttons are
 * bound. Each clickable element gets an IntentLaunchClickListener, which dispatches a callback
 * intent through AlertService and finishes the host activity. The view fields are set only in
 * onViewCreated, so the setters and hasVisibleButtons need the view to exist. The host activity is
 * finished when nothing visible ends up bound or when a bitmap fetch throws IllegalStateException.
 */
package com.dalrera.android.services.alerting.ui.dialog;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DialogTitle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.service.AlertService;
import com.dalrera.android.services.alerting.ui.DalreraAlertingUi;
import com.dalrera.android.services.alerting.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;

public class AlertDialogFragment extends Fragment {

    /**
     * Marks int parameters that hold one of the ACTION_* values below. It has source retention and
     * carries no list of allowed values, so nothing checks what is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonRole {}
    /**
     * ACTION_NONE is used for the image click listener; the other three choose which button
     * setupButton binds.
     */
    protected static final int ACTION_NONE = 0;
    protected static final int ACTION_PRIMARY = 1;
    protected static final int ACTION_SECONDARY = 2;
    protected static final int ACTION_NEUTRAL = 3;

    /**
     * Bundle key under which newInstance stores the alert intent and onActivityCreated reads it
     * back.
     */
    private static final String ALERT_INTENT_KEY = "af_bkp_ai";
    private static final Logger LOG = LoggerFactory.getLogger(AlertDialogFragment.class);

    private View imageLayout;
    private ImageView contentIcon;
    private DialogTitle titleView;
    private SFRConstantRatioImageView imageView;
    private ImageView playIcon;
    private TextView messageView;
    private View imageInteractionView;
    private Button primaryButton;
    private Button secondaryButton;
    private Button neutralButton;

    /**
     * Resolved in onActivityCreated; it stays null when the arguments or the stored intent are
     * missing, and then nothing is loaded.
     */
    protected AlertData alertData;
    /**
     * Set to true by setImages for a big picture and by setMessage for any message, and never
     * reset here; hasContent combines it with button visibility.
     */
    protected boolean contentShown = false;


    /**
     * The fragment framework recreates fragments through this no-argument constructor, so it must
     * stay public even though callers are expected to use newInstance.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public AlertDialogFragment() {
    }

    /**
     * Only the intent is stored, as a parcelable argument, so it survives recreation; turning it
     * into AlertData is left to onActivityCreated.
     */
    public static AlertDialogFragment newInstance(@NonNull Intent alertIntent) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(ALERT_INTENT_KEY,  alertIntent);

        fragment.setArguments(arguments);
        return fragment;

    }

    /**
     * Last step of the loading chain, called from loadLargeIcon once both bitmaps are settled;
     * subclasses can override it to change how the alert is bound.
     */
    protected void showAlert(@NonNull AlertData alertData, @Nullable Bitmap bigPicture, @Nullable Bitmap largeIcon) {
        bindAlert(alertData, bigPicture, largeIcon);
    }

    /**
     * Reads the visibility that bindButton leaves on each button, so it needs onViewCreated to
     * have run first.
     */
    public boolean hasVisibleButtons() {
        return (primaryButton.getVisibility() == View.VISIBLE
                || secondaryButton.getVisibility() == View.VISIBLE
                || neutralButton.getVisibility() == View.VISIBLE);
    }

    /**
     * bindAlert finishes the activity when this is false, meaning no big picture, no message and
     * no visible button.
     */
    public boolean hasContent() {
        return contentShown || hasVisibleButtons();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view already exists here because onViewCreated runs before onActivityCreated, so the
        // loading chain can bind straight into the view fields.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Intent alertData =  arguments.getParcelable(ALERT_INTENT_KEY);
            if (alertData != null) {
                this.alertData = AlertService.getAlertData(alertData);
            }
        }
        if (this.alertData != null) {
            loadBigPicture(this.alertData);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dalrera_alerting_ui_alert, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listeners so the destroyed buttons no longer hold IntentLaunchClickListener
        // instances.
        primaryButton.setOnClickListener(null);
        secondaryButton.setOnClickListener(null);
        neutralButton.setOnClickListener(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These references are used by every setter below and must be set before bindAlert runs.
        titleView = view.findViewById(R.id.dalrera_alerting_alert_title);
        imageLayout = view.findViewById(R.id.dalrera_alerting_alert_image_layout);
        imageView = view.findViewById(R.id.dalrera_alerting_alert_image);
        playIcon = view.findViewById(R.id.dalrera_alerting_alert_image_play);
        imageInteractionView = view.findViewById(R.id.dalrera_alerting_alert_image_interaction);
        contentIcon = view.findViewById(R.id.dalrera_alerting_alert_content_icon);
        messageView = view.findViewById(R.id.dalrera_alerting_alert_content_message);
        primaryButton = view.findViewById(R.id.dalrera_alerting_alert_button_primary);
        neutralButton = view.findViewById(R.id.dalrera_alerting_alert_button_neutral);
        secondaryButton = view.findViewById(R.id.dalrera_alerting_alert_button_secondary);
    }


    /**
     * A null or empty title hides the title view instead of showing a blank line.
     */
    public void setTitleText(@Nullable CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The big picture takes precedence: when it is present the large icon is hidden even if one
     * was given. A large icon on its own does not set contentShown.
     */
    public void setImages(@Nullable Bitmap largeIcon, @Nullable Bitmap bigPicture) {
        // manage big picture / large icon
        if (bigPicture != null) {
            // Also switches the image view's measuring ratio to the bitmap's proportions.
            imageView.setImageBitmapAndRatio(bigPicture);
            imageLayout.setVisibility(View.VISIBLE);
            contentShown = true;
            contentIcon.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.GONE);
            if (largeIcon != null) {
                contentIcon.setImageBitmap(largeIcon);
                contentIcon.setVisibility(View.VISIBLE);
            } else {
                contentIcon.setImageDrawable(null);
                contentIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * HTML wins when both are given. When both are null the content icon is hidden too, which also
     * hides a large icon set earlier, because bindAlert calls setImages before this method.
     */
    public void setMessage(@Nullable String messageHtml, @Nullable String message) {
        if (messageHtml == null) {
            if (message == null) {
                messageView.setVisibility(View.GONE);
                contentIcon.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
                contentShown = true;
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(Html.fromHtml(messageHtml));
            contentShown = true;
        }
    }

    /**
     * A null listener hides both the play overlay and the interaction view; a non-null one shows
     * both.
     */
    public void setImageClickListener(@Nullable View.OnClickListener clickListener) {
        if (clickListener == null) {
            playIcon.setVisibility(View.GONE);
            imageInteractionView.setOnClickListener(null);
            imageInteractionView.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);
            imageInteractionView.setOnClickListener(clickListener);
            imageInteractionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the button was shown. A null title hides the button. An empty title would
     * still show it, but setupButton filters out empty labels before calling this.
     */
    private static boolean bindButton(@NonNull Button button, @Nullable CharSequence actionTitle, @Nullable View.OnClickListener clickListener) {
        if (actionTitle != null) {
            button.setText(actionTitle);
            button.setOnClickListener(clickListener);
            button.setVisibility(View.VISIBLE);
            return true;
        } else {
            button.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * First link of the chain. An empty URL goes straight to loadLargeIcon with no picture.
     * Otherwise the first value emitted by the fetcher, possibly null, is passed on. If the fetch
     * throws IllegalStateException, the activity is finished and the alert is not shown.
     */
    protected void loadBigPicture(@NonNull final AlertData alertData) {
        String bigPictureUrl = alertData.getBigPictureUri();
        if (TextUtils.isEmpty(bigPictureUrl)) {
            loadLargeIcon(alertData, null);
        } else {
            try {
                final LiveData<Bitmap> bigPictureContent = DalreraAlertingUi.getInstance().getBitmapContentFetcher().loadBitmap(bigPictureUrl);
                // observeForever is not tied to a lifecycle, so the observer removes itself on the
                // first value; without that it would keep firing and rebinding the alert.
                bigPictureContent.observeForever(new Observer<Bitmap>() {
                    @Override
                    public void onChanged(@Nullable Bitmap bitmap) {
                        bigPictureContent.removeObserver(this);
                        loadLargeIcon(alertData, bitmap);
                    }
                });
            } catch (IllegalStateException e) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Same one-shot fetch pattern as loadBigPicture. It carries bigPicture forward so that
     * showAlert receives both bitmaps.
     */
    protected void loadLargeIcon(@NonNull final AlertData alertData, @Nullable final Bitmap bigPicture) {
        String largeIconUrl = alertData.getLargeIconUri();
        if (TextUtils.isEmpty(largeIconUrl)) {
            showAlert(alertData, bigPicture, null);
        } else {
            try {
                final LiveData<Bitmap> largeIconContent = DalreraAlertingUi.getInstance().getBitmapContentFetcher().loadBitmap(largeIconUrl);
                largeIconContent.observeForever(new Observer<Bitmap>() {
                    @Override
                    public void onChanged(@Nullable Bitmap bitmap) {
                        largeIconContent.removeObserver(this);
                        showAlert(alertData, bigPicture, bitmap);
                    }
                });
            } catch (IllegalStateException e) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    protected void bindAlert(@NonNull AlertData alertData, @Nullable Bitmap bigPicture, @Nullable Bitmap largeIcon) {
        // A detached fragment skips binding, because the title lookup and the callback intents
        // need the activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String title = alertData.getNotificationTitle();
        // The fallback title is used only when the notification title is empty and the alert asks
        // for a built title. It is the host activity's label from its manifest entry, or the
        // default title string if the component can't be found.
        if (TextUtils.isEmpty(title) && alertData.buildDialogTitle()) {
            try {
                title = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                        PackageManager.GET_META_DATA).loadLabel(activity.getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                title = getResources().getString(R.string.dalrera_alerting_dialog_title_def);
            }
        }

        setTitleText(title);
        setImages(largeIcon, bigPicture);
        setMessage(alertData.getMessageHtml(), alertData.getMessage());

        // The play action comes from the video URL with request code 2; a null intent means the
        // image gets no play overlay or click handling.
        Intent playIntent = AlertService.buildCallbackIntent(activity, alertData, alertData.getVideoUrl(), 2);
        setImageClickListener(playIntent != null
                ? createClickListener(this, playIntent, ACTION_NONE, alertData)
                : null);


        // |= does not short-circuit, so all three buttons are set up even after one succeeds; this
        // local tracks only the buttons bound here.
        boolean hasContent = setupButton(alertData, ACTION_NEUTRAL, alertData.getButton3Label(), alertData.getButton3Action());
        hasContent |= setupButton(alertData, ACTION_SECONDARY, alertData.getButton2Label(), alertData.getButton2Action());
        hasContent |= setupButton(alertData, ACTION_PRIMARY, alertData.getButton1Label(), alertData.getButton1Action());

        // When none of the three buttons bound, two defaults are offered: a secondary button
        // pointing at the local "/_close" action and a primary button pointing at the alert URI.
        // Either can still fail if no callback intent is built for it.
        if (!hasContent) {
            setupButton(alertData, ACTION_SECONDARY, getString(R.string.dalrera_alerting_dialog_secondary_def),
                    alertData.buildLocalActionUri("/_close"));
            setupButton(alertData, ACTION_PRIMARY, getString(R.string.dalrera_alerting_dialog_primary_def),
                    alertData.getUri());
        }

        // Unlike the local flag, this also counts the big picture, the message and the fallback
        // buttons.
        if (!hasContent()) {
            getActivity().finish();
        }
    }

    /**
     * Returns false when the label is empty, there is no context, or no callback intent is built;
     * in those cases the button's visibility is left as it was. An unknown role throws
     * IllegalArgumentException only after the intent is built.
     */
    public boolean setupButton(@NonNull AlertData alertData, @ButtonRole int role, @Nullable String actionLabel, @Nullable String actionUri) {
        Context context = getContext();
        if (!TextUtils.isEmpty(actionLabel) && context != null) {
            Intent secondaryIntent = AlertService.buildCallbackIntent(context, alertData, actionUri, 2);
            if (secondaryIntent != null) {
                Button button;
                switch (role) {
                    case ACTION_NEUTRAL:
                        button = neutralButton;
                        break;
                    case ACTION_SECONDARY:
                        button = secondaryButton;
                        break;
                    case ACTION_PRIMARY:
                        button = primaryButton;
                        break;
                    default:
                        throw new IllegalArgumentException("Action type not handled");
                }
                return bindButton(button, actionLabel,
                        createClickListener(this, secondaryIntent, ACTION_NEUTRAL, alertData));
            }
        }
        return false;
    }

    /**
     * Overridable hook; the role value becomes the listener's requestCode.
     */
    @NonNull
    protected IntentLaunchClickListener  createClickListener(@NonNull AlertDialogFragment fragment, @NonNull Intent intent, @ButtonRole int role, @NonNull AlertData alertData) {
        return new IntentLaunchClickListener(fragment, intent, role, alertData);
    }


    /**
     * The fragment is held through a SoftReference so that a listener still attached to a view
     * does not keep the fragment strongly reachable; once the reference is cleared, clicks do
     * nothing.
     */
    public static class IntentLaunchClickListener implements View.OnClickListener {

        protected final AlertData alertData;
        private final Logger LOG = LoggerFactory.getLogger(IntentLaunchClickListener.class);

        private final Intent intent;
        private final SoftReference<Fragment> fragmentRef;
        private final int requestCode;

        public IntentLaunchClickListener(@Nullable Fragment fragment, @NonNull Intent intent, int requestCode, @NonNull AlertData alertData) {
            this.fragmentRef = new SoftReference<>(fragment);
            this.intent = intent;
            this.requestCode = requestCode;
            this.alertData = alertData;
        }

        /**
         * Each click dispatches the intent and then finishes the activity, so any click on the
         * image or a button closes the alert. A cleared or detached fragment makes the click a
         * no-op.
         */
        @Override
        public void onClick(View view) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    AlertService.dispatchIntent(activity, intent);
                    activity.finish();
                }
            }
        }
    }
}
