package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.View;

import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.ott.purchase.callback.FlowListener;
import app.ott.purchase.androidtv.OfferGuidanceFragment;
import app.media.android.lib.ott.ui.androidtv.R;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

import java.util.List;

/**
 * Fragment which displays the trial offer of the OTT checkout flow.
 */
public class TrialOfferFragment extends OfferGuidanceFragment {

    /**
     * Logger
     */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(TrialOfferFragment.class);

    /**
     * Argument key: OTT offer
     */
    private static final String ARG_OTT_OFFER = "doo_bkp_ott_offer";

    /**
     * Gui actions constants
     */
    private static final int ACTION_TRIAL_SUBMIT = 1;

    /**
     * Displayed OTT offer
     */
    private OttOffer ottOffer;

    /**
     * Listener for actions
     */
    private FlowListener listener;

    /**
     * Return a new instance of the fragment
     *
     * @param ottOfferVoucher Voucher for an OTT offer
     */
    public static TrialOfferFragment newInstance(OttOffer ottOfferVoucher) {


        final TrialOfferFragment fragment = new TrialOfferFragment();
        final Bundle args = new Bundle();
        // The offer may be null. onViewCreated skips the offer details when it or its parts are missing.
        args.putParcelable(ARG_OTT_OFFER, ottOfferVoucher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // This is the only action, and it leads to the offer chooser.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_TRIAL_SUBMIT)
                .title(R.string.tv_inapp_trial_submit)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_TRIAL_SUBMIT) {
            if (listener != null) {
                listener.showOfferChooser();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement FlowListener, or attaching fails with
            // IllegalArgumentException.
            listener = (FlowListener) context;
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + FlowListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore fragment arguments
        if (getArguments() != null) {
            // Fetch the offer to display
            ottOffer = getArguments().getParcelable(ARG_OTT_OFFER);
            if (ottOffer != null) {
                // A missing voucher or product is reported to the host, and the view is then
                // created without the offer details.
                if (ottOffer.getVoucher() == null || ottOffer.getProduct() == null) {
                    if (listener != null) {
                        // listener is set in onAttach, which runs before onCreate, so it is
                        // normally non-null here.
                        listener.showConnectionError(PurchaseError.OTHER, "DisplayOttOffer : Ott voucher or Ott product is null");
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Offer descriptions
        if (ottOffer != null && ottOffer.getVoucher() != null && ottOffer.getProduct() != null) {
            setStepTitle(ottOffer.getVoucher().getDescription(),
                    ottOffer.getProduct().getProductName() + "\n" + ottOffer.getProduct().getServiceName() +  "\n\n" + ottOffer.getProduct().getDescription() );
            loadOfferImage(ottOffer.getProduct().getImageUrl());
        }
    }
}
