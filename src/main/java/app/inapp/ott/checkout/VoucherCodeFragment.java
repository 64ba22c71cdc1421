/*
 * Shows a TV guided step where the user types a voucher or trial code and submits it. On submit, a
 * non-empty code starts a spinner and an offer lookup through the OTT service. Each service
 * callback hides the spinner and then does one of two things: it forwards the offer or a general
 * failure to the host activity, or it shows an inline message and clears the typed code. The host
 * must implement OfferPriceListener, which is enforced in onAttach. The pending request is
 * unsubscribed in onDestroyView, and the listener is nulled in onDetach, so late callbacks skip
 * forwarding.
 */
package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.spinner.SpinnerHelper;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.ott.purchase.callback.OfferPriceListener;
import app.ott.purchase.androidtv.ActionFragment;
import com.welvelia.android.sfrplay.R;
import app.ott.ws.api.OttService;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;

import java.util.List;

public class VoucherCodeFragment extends ActionFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(VoucherCodeFragment.class);
    /**
     * ACTION_CODE identifies the editable field: it is read on submit and cleared after each
     * inline error. ACTION_SUBMIT identifies the button that triggers the lookup.
     */
    private static final int ACTION_CODE = 1;
    private static final int ACTION_SUBMIT = 2;

    /**
     * Listener notified of the offer found for the voucher code, or of an error
     */
    private OfferPriceListener listener;
    /**
     * Holds the request of the latest submit; it is null until the first submit and is overwritten
     * by every later one.
     */
    private Subscription subscription;

    private TextView errorText;

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the submit action is handled here; clicks on the code field or the separator do
        // nothing.
        if (action.getId() == ACTION_SUBMIT) {
            // An empty code never reaches the service, so no spinner is shown and the generic
            // offer error appears directly.
            if (!getActionText(ACTION_CODE).isEmpty()) {
                SpinnerHelper.show(this);
                requestOffer(getActionText(ACTION_CODE));
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.tv_inapp_voucher_code_offer_error));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time with
            // IllegalArgumentException instead of failing later, when the first result arrives.
            listener = (OfferPriceListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + OfferPriceListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // Used by every error branch, so the layout from onProvideLayoutId() must contain this id.
        errorText = ret.findViewById(R.id.guidance_error);
        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before any submit, when no request was ever made.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the listener makes the onOffer, onMessage and onError callbacks skip the host
        // once the fragment is detached.
        listener = null;
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.androidtv_inapp_error_guidance_fragment;
            }
        };
    }

    /**
     * Retrieve offer details.
     *
     * @param voucher voucher code (or trial code) that is used to retrieve offer details.
     */
    private void requestOffer(String voucher) {
        // The outcomes split two ways: onOffer, onMessage and onError go to the host, while
        // onPurchased, onConflict, onText and onDetails stay on screen as a specific message with
        // the field cleared so the user can retype. All of them first hide the spinner shown at
        // submit.
        subscription = OttSdk.getInstance().getService().purchaseOffer(OttService.OfferType.VOUCHER_OR_TRIAL, voucher, new OttService.OfferDetailsCallback() {
            @Override
            public void onOffer(OttOffer offer) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                if (listener != null) {
                    // The found offer goes to the host, which continues the purchase flow with it.
                    listener.showRenewal(offer);
                }
            }

            @Override
            public void onPurchased(OttOffer offer) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                // An offer the user has already purchased is shown as an expired code.
                errorText.setText(getString(R.string.tv_inapp_basket_promo_code_expired));
                clearActionText(ACTION_CODE);
            }

            @Override
            public void onConflict(OttOffer offer) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.tv_inapp_basket_promo_code_already_used));
                clearActionText(ACTION_CODE);
            }

            @Override
            public void onText(String s) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.tv_inapp_basket_promo_code_does_not_exists));
                clearActionText(ACTION_CODE);
            }


            @Override
            public void onMessage(String s) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                if (listener != null) {
                    // The service text is appended to the diagnostic string, and the error is
                    // reported as OTHER.
                    listener.showPriceError(PurchaseError.OTHER, "getOttOfferForVoucherCode - onNoVoucherFound() code :" + s);
                }
            }

            @Override
            public void onDetails(OttService.OfferType offerType, String s, OttProduct ottProduct) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                // Details returned for a product mean the code is not a voucher code, so it is
                // rejected inline.
                errorText.setText(getString(R.string.tv_inapp_basket_promo_code_not_voucher_code));
                clearActionText(ACTION_CODE);
            }

            @Override
            public void onError(Throwable t) {
                SpinnerHelper.hide(VoucherCodeFragment.this);
                if (listener != null) {
                    listener.showPriceError(PurchaseError.OTHER, "getOttOfferForVoucherCode - onFailure " + t.getMessage());
                }
            }
        });
    }

    @Override
    public
    @NonNull
    GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The breadcrumb is empty and the icon is null, so only the title and description are
        // shown.
        return new GuidanceStylist.Guidance(
                getString(R.string.tv_inapp_voucher_code_offer_title),
                getString(R.string.tv_inapp_voucher_code_offer_description),
                "",
                null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Builds three rows: the code field, a disabled non-focusable separator, and the
        // non-editable submit button. Because the separator cannot take focus, navigation moves
        // straight from the field to submit.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CODE)
                .title(R.string.tv_inapp_voucher_code_offer_action_code)
                .editTitle(R.string.tv_inapp_voucher_code_offer_action_code)
                .descriptionEditable(true)
                .build()
        );
        // navigation separator
        actions.add(new GuidedAction.Builder(getActivity())
                .enabled(false)
                .focusable(false)
                .build());
        // navigation actions
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_SUBMIT)
                .title(R.string.tv_inapp_voucher_code_offer_submit)
                .editable(false)
                .build()
        );
    }
}
