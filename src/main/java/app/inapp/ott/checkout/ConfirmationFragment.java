/*
 * Shows the final outcome of a purchase, either success with the offer picture and product name or
 * failure with an error message. The two factories write the status, offer, login and optional
 * error data into the arguments. onViewCreated reads them back through restoreArguments() and
 * switches between the two layouts based on the status. The single OK action passes the status,
 * offer and login to the host activity's ResultListener.
 */
package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.ott.purchase.PurchaseDelegate.PurchaseResult;
import app.ott.purchase.callback.ResultListener;
import com.welvelia.android.sfrplay.R;
import app.ott.sdk.util.ErrorMessages;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ConfirmationFragment extends GuidedStepSupportFragment {

    /** Constants *****************************************************************************************************/

    private static final Logger LOG = LoggerFactory.getLogger(ConfirmationFragment.class);
    /**
     * Bundle keys shared by the factories and restoreArguments().
     */
    private static final String ARG_STATUS = "sh_bks_status";
    private static final String ARG_ERROR_TYPE = "sh_bks_error_type";
    private static final String ARG_OFFER = "sh_bks_ott_offer";
    private static final String ARG_LOGIN = "sh_bks_login";
    private static final String ARG_DEBUG_MESSAGE = "sh_bks_debug_message";
    /**
     * Id of the only action, created in onCreateActions() and matched in onGuidedActionClicked().
     */
    private static final int ACTION_OK = 1;

    /** Properties ****************************************************************************************************/

    private ResultListener listener;
    /**
     * Filled from the arguments in onViewCreated(). Neither factory leaves it unset, and
     * onViewCreated dereferences it.
     */
    private PurchaseResult status;
    private PurchaseError errorType;
    private OttOffer offer;
    private String login;
    private String debugMessage;
    private ImageView offerImage;
    private TextView title;
    private TextView pictureDescription;
    private TextView littleDescription;
    private TextView stepTitle;
    private TextView errorView;

    /** Constructor ***************************************************************************************************/

    /**
     * New instance in case of failure
     *
     * @param offer that we want set up
     * @param login of the current user
     * @param errorType to display (can be null)
     * @param debugMessage this message may be displayed if error type is not specified
     * @return a new instance
     */
    public static ConfirmationFragment newFailureInstance(@NonNull final OttOffer offer, @Nullable final String login,
                                                          @Nullable final PurchaseError errorType,
                                                          @Nullable final String debugMessage) {
        final Bundle args = new Bundle();
        // The status is always FAILURE here. Null optional values are left out of the Bundle, so
        // restoreArguments() leaves the matching fields null.
        args.putSerializable(ARG_STATUS, PurchaseResult.FAILURE);
        if(offer != null) {
            args.putParcelable(ARG_OFFER, offer);
        }
        if(login != null) {
            args.putString(ARG_LOGIN, login);
        }
        if(errorType != null) {
            args.putSerializable(ARG_ERROR_TYPE, errorType);
        }
        if (debugMessage != null) {
            args.putString(ARG_DEBUG_MESSAGE, debugMessage);
        }

        final ConfirmationFragment fragment = new ConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * New instance
     *
     * @param offer offer that we want set up
     * @param login of the current user
     * @return a new instance
     */
    public static ConfirmationFragment newSuccessInstance(@NonNull final OttOffer offer, @NonNull final String login) {
        final Bundle args = new Bundle();
        // The status is SUCCESS, and no error type or debug message is stored. Each null check
        // leaves its key out of the Bundle.
        args.putSerializable(ARG_STATUS, PurchaseResult.SUCCESS);
        if(offer != null) {
            args.putParcelable(ARG_OFFER, offer);
        }
        if(login != null) {
            args.putString(ARG_LOGIN, login);
        }

        final ConfirmationFragment fragment = new ConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Actions *******************************************************************************************************/

    /**
     * Handle item click.
     *
     * @param action Clicked action
     */
    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        super.onGuidedActionClicked(action);
        int itemId = (int) action.getId();
        switch (itemId) {
            case ACTION_OK:
                // The listener is null after onDetach, and in that case the click does nothing.
                if (null !=  this.listener) {
                    listener.handleResult(status, offer, login);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onAttach(final Context context) {
        // The host activity must implement ResultListener. Any other host fails with
        // IllegalArgumentException when the fragment attaches.
        super.onAttach(context);
        try {
            this.listener = (ResultListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + ResultListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These ids are looked up in the view built from the guidance layout given by
        // onCreateGuidanceStylist().
        pictureDescription = (TextView) view.findViewById(R.id.description_picture);
        littleDescription = (TextView) view.findViewById(R.id.description_little);
        stepTitle = (TextView) view.findViewById(R.id.inapp_step_title);
        title = (TextView) view.findViewById(R.id.inapp_title);
        stepTitle = (TextView) view.findViewById(R.id.inapp_step_title);
        errorView = (TextView) view.findViewById(R.id.error);

        // Both views start hidden, and only the success branch shows the step title again.
        errorView.setVisibility(View.GONE);
        stepTitle.setVisibility(View.GONE);

        // Reads arguments and displays the purchase result.
        this.restoreArguments(getArguments());

        // A failure shows a generic title and a message from ErrorMessages for the stored error
        // type, which may be null. Every other status takes the success branch.
        if(status.equals(PurchaseResult.FAILURE)) {
            stepTitle.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.inapp_error_information));
            pictureDescription.setText(ErrorMessages.getFailureMessage(requireContext(), errorType));
            pictureDescription.setVisibility(View.VISIBLE);
            littleDescription.setVisibility(View.GONE);
        } else {
            // Shows the offer picture
            offerImage = (ImageView) view.findViewById(R.id.image_offer);
            // Glide is given the application context. The success branch also requires the offer
            // argument, because the offer is dereferenced here.
            com.bumptech.glide.Glide.with(offerImage.getContext().getApplicationContext()).load(offer.getProduct().getImageUrl())
                    .into(offerImage);
            stepTitle.setVisibility(View.VISIBLE);
            stepTitle.setText(getString(R.string.tv_inapp_confirmation_success_msg_title));
            offerImage.setVisibility(View.VISIBLE);
            // A null login is shown as an empty string. Two line breaks follow the message.
            pictureDescription.setText(getString(R.string.tv_inapp_confirmation_success_msg,
                    offer.getProduct().getProductName(),(login != null) ? login : "") + "\n\n");
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Create the guidance of the fragment (in all cases here)
     *
     * @return new instance of stylist
     */
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.androidtv_inapp_generic_guidance_fragment;
            }
        };
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_InApp_Ott_Confirmation;
    }

    /**
     * Perhaps restore arguments
     *
     * @param savedInstanceState Saved instance state
     */
    public void restoreArguments(Bundle savedInstanceState) {
        // Takes the fragment arguments despite the parameter name. Each field is set only when its
        // key is present, so absent keys leave the earlier value in place.
        if (null != savedInstanceState) {
            if(savedInstanceState.containsKey(ARG_STATUS)) {
                this.status = (PurchaseResult) savedInstanceState.getSerializable(ARG_STATUS);
            }
            if(savedInstanceState.containsKey(ARG_ERROR_TYPE)) {
                this.errorType = (PurchaseError) savedInstanceState.getSerializable(ARG_ERROR_TYPE);
            }
            if (savedInstanceState.containsKey(ARG_OFFER)) {
                this.offer = savedInstanceState.getParcelable(ARG_OFFER);
            }
            if (savedInstanceState.containsKey(ARG_LOGIN)) {
                this.login = savedInstanceState.getString(ARG_LOGIN);
            }
            if (savedInstanceState.containsKey(ARG_DEBUG_MESSAGE)) {
                this.debugMessage = savedInstanceState.getString(ARG_DEBUG_MESSAGE);
            }
        }
    }

    /**
     * Display the sufficient information
     *
     * @param actions Actions to display in the information fragment
     */
    @Override
    public void onCreateActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {

        // Only one action is shown, and its id routes the click to the listener.
        actions.add(new GuidedAction.Builder(getActivity())
                .id((long) ACTION_OK)
                .title(R.string.tv_inapp_confirmation_ok_button)
                .build());
    }}
