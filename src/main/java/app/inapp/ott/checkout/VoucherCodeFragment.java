package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.f0;
import android.support.v17.leanback.widget.i0;
import android.support.v17.leanback.widget.j0;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tv.ott.sdk.common.ui.progress.ProgressOverlay;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.ott.purchase.callback.OfferPriceListener;
import app.ott.purchase.androidtv.ActionFragment;
import app.ott.purchase.androidtv.InAppResourceIds;
import app.ott.ws.api.OttService;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;

import h.b.c_2;
import h.b.d_2;

import i.p;

import java.util.List;

/**
 * Guided step that asks for a voucher or trial code, looks up the matching offer and hands the
 * result to the host activity through OfferPriceListener.
 */
public class VoucherCodeFragment extends ActionFragment {

    private static final c_2 LOGGER = d_2.a(VoucherCodeFragment.class);
    private static final int ACTION_CODE = 1;
    private static final int ACTION_SUBMIT = 2;

    /**
     * Listener notified of the offer found for the voucher code, or of an error
     */
    private OfferPriceListener listener;
    private p subscription;

    private TextView errorText;

    @Override
    public void e(j0 action) {
        // Only the submit action triggers a lookup; edits to the code field and the separator are
        // ignored here.
        if (action.b() == ACTION_SUBMIT) {
            // An empty code never reaches the service; the same error text is shown in place of a
            // request.
            if (!getActionText(ACTION_CODE).isEmpty()) {
                ProgressOverlay.show(this);
                requestOffer(getActionText(ACTION_CODE));
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(InAppResourceIds.StringIds.tv_inapp_voucher_code_offer_error));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OfferPriceListener; any other host fails at attach
            // with IllegalArgumentException.
            listener = (OfferPriceListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + OfferPriceListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // Used by every error branch, so the layout from v() must contain this id.
        errorText = ret.findViewById(InAppResourceIds.IdRes.guidance_error);
        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public i0 v() {
        return new i0() {
            @Override
            public int f() {
                // Swaps in a guidance layout that has room for the error text.
                return InAppResourceIds.LayoutIds.androidtv_inapp_error_guidance_fragment;
            }
        };
    }

    /**
     * Retrieve offer details.
     *
     * @param voucher voucher code (or trial code) that is used to retrieve offer details.
     */
    private void requestOffer(String voucher) {
        // The subscription is kept so onDestroyView can cancel it; a second submit overwrites the
        // reference, so only the latest request is cancelled there.
        subscription = OttSdk.getInstance().getService().purchaseOffer(OttService.OfferType.VOUCHER_OR_TRIAL, voucher, new OttService.OfferDetailsCallback() {
            @Override
            public void onOffer(OttOffer offer) {
                // Every callback hides the progress overlay first, so no outcome leaves the screen
                // blocked.
                ProgressOverlay.hide(VoucherCodeFragment.this);
                // The listener is null after onDetach, so a reply arriving after detach is dropped
                // here.
                if (listener != null) {
                    listener.showRenewal(offer);
                }
            }

            @Override
            public void onPurchased(OttOffer offer) {
                ProgressOverlay.hide(VoucherCodeFragment.this);
                // Purchased, conflict, text and details outcomes stay on this screen: they show a
                // message and clear the code so the user can retype.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(InAppResourceIds.StringIds.tv_inapp_basket_promo_code_expired));
                clearActionText(ACTION_CODE);
            }

            @Override
            public void onConflict(OttOffer offer) {
                ProgressOverlay.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(InAppResourceIds.StringIds.tv_inapp_basket_promo_code_already_used));
                clearActionText(ACTION_CODE);
            }

            @Override
            public void onText(String s) {
                ProgressOverlay.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(InAppResourceIds.StringIds.tv_inapp_basket_promo_code_does_not_exists));
                clearActionText(ACTION_CODE);
            }


            @Override
            public void onMessage(String s) {
                ProgressOverlay.hide(VoucherCodeFragment.this);
                if (listener != null) {
                    // Message and error outcomes are handed to the activity as
                    // PurchaseError.OTHER, and the field is not cleared.
                    listener.showPriceError(PurchaseError.OTHER, "getOttOfferForVoucherCode - onNoVoucherFound() code :" + s);
                }
            }

            @Override
            public void onDetails(OttService.OfferType offerType, String s, OttProduct ottProduct) {
                ProgressOverlay.hide(VoucherCodeFragment.this);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(InAppResourceIds.StringIds.tv_inapp_basket_promo_code_not_voucher_code));
                clearActionText(ACTION_CODE);
            }

            @Override
            public void onError(Throwable t) {
                ProgressOverlay.hide(VoucherCodeFragment.this);
                if (listener != null) {
                    listener.showPriceError(PurchaseError.OTHER, "getOttOfferForVoucherCode - onFailure " + t.getMessage());
                }
            }
        });
    }

    @Override
    public
    @f0
    i0.a_2 a(Bundle savedInstanceState) {
        // Title and description only; the breadcrumb is empty and there is no icon.
        return new i0.a_2(
                getString(InAppResourceIds.StringIds.tv_inapp_voucher_code_offer_title),
                getString(InAppResourceIds.StringIds.tv_inapp_voucher_code_offer_description),
                "",
                null);
    }

    @Override
    public void a(List<j0> actions, Bundle savedInstanceState) {
        // Editable code entry; its text is read back by id through getActionText.
        actions.add(new j0.a_2(getActivity())
                .b(ACTION_CODE)
                .j(InAppResourceIds.StringIds.tv_inapp_voucher_code_offer_action_code)
                .g(InAppResourceIds.StringIds.tv_inapp_voucher_code_offer_action_code)
                .c(true)
                .b()
        );
        // navigation separator
        actions.add(new j0.a_2(getActivity())
                .e(false)
                .f(false)
                .b());
        // navigation actions
        actions.add(new j0.a_2(getActivity())
                .b(ACTION_SUBMIT)
                .j(InAppResourceIds.StringIds.tv_inapp_voucher_code_offer_submit)
                .d(false)
                .b()
        );
    }
}
