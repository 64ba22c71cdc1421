/*
 * Runs the basket step of an in-app purchase flow on a leanback guided-step screen. newInstance
 * packs the offer, token, step numbering and password flag into arguments, and restoreState reads
 * them back when the actions are created. onViewCreated then binds the price summary views and
 * starts an OfferBasketManager, with this fragment registered for all three of its listener
 * interfaces. The manager's callbacks fill the summary and report promo code results inline. They
 * also pass success, next steps and failures to the host activity through OfferActionListener.
 * Submit stays disabled until both CGU check boxes are checked, and the manager's subscriptions
 * are cancelled in onDestroyView.
 */
package app.inapp.ott.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import app.ui.spinner.SpinnerHelper;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.OfferActionListener;
import app.ott.purchase.androidtv.ActionFragment;
import com.welvelia.android.sfrplay.R;
import app.ott.sdk.util.ErrorMessages;
import app.ott.ws.api.OttService;
import com.welvelia.android.selfcare.ott.helpers.basket.BasketInformation;
import com.welvelia.android.selfcare.ott.helpers.basket.OfferBasketManager;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.androidtv.common.settings.SettingsAboutWebviewActivity;

import java.util.ArrayList;
import java.util.List;

public class InAppBasketFragment extends ActionFragment implements OfferBasketManager.BasketInfoListener,
        OfferBasketManager.BasketCallback, OfferBasketManager.ConfirmationListener {
    /**
     * Bundle keys shared by newInstance, which writes them, and restoreState, which reads them;
     * renaming a key on only one side silently loses that argument.
     */
    private static final String OFFER_KEY = "b_bkp_ottoffer";
    private static final String TOKEN_KEY = "b_bks_token";
    private static final String STEPS_COUNT_KEY = "b_bki_stepscount";
    private static final String STEP_CURRENT_KEY = "b_bki_stepscurrent";
    private static final String CONFIRM_PASSWORD_KEY = "b_bkb_confirmpassword";

    /**
     * Action ids: ONE is the editable promo code entry, TWO the submit action, THREE and FOUR the
     * CGU check boxes, and FIVE and SIX the sub-actions under THREE that open the CGU page or go
     * back to THREE.
     */
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_THREE = 3;
    public static final int ACTION_FOUR = 4;
    public static final int ACTION_FIVE = 5;
    public static final int ACTION_SIX = 6;

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(InAppBasketFragment.class);
    /**
     * Set in onAttach and cleared in onDetach; every manager callback copies it to a local and
     * checks it for null, so results that arrive after detach reach no host.
     */
    private OfferActionListener host;
    private View mainView;
    private AppCompatTextView stepTitle;
    private AppCompatTextView productName;
    private AppCompatTextView productPrice;
    private View discountBlock;
    private AppCompatTextView discountName;
    private AppCompatTextView discountPrice;
    private View promoBlock;
    private AppCompatTextView promoName;
    private AppCompatTextView promoPrice;
    private AppCompatTextView totalPrice;
    private AppCompatTextView nextPayment;
    private AppCompatTextView errorView;
    /**
     * Passed to the basket manager through setAutoRenew; stays true unless the arguments carry the
     * key.
     */
    private boolean confirmPassword = true;
    /**
     * A stepsCount of -1 turns off the numbering, and onViewCreated then shows only the plain
     * basket title.
     */
    private int stepsCurrent;
    private int stepsCount;
    private OttOffer ottOffer;
    private String token;
    /**
     * Created in onViewCreated and used by the click handlers and onDestroyView, so those paths
     * assume the view has been created.
     */
    private OfferBasketManager basketManager;


    /**
     * Written by getItemViewType and read by onProvideItemLayoutId in the actions stylist.
     */
    private boolean customActionEnabled;

    /**
     * Null until the first onBasketInfo, so the CGU link sub-action does nothing before a basket
     * has loaded.
     */
    private BasketInformation basketInformation;

    private void hideError() {
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Also hides the spinner, so each inline promo error ends the wait started when a non-empty
     * code was submitted.
     */
    private void showError(int resId) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(getString(resId));
        SpinnerHelper.hide(this);
    }

    /**
     * Rebuilds the list without the promo action, because buildActions adds only THREE, FOUR and
     * TWO. The rebuilt CGU actions start unchecked, which leaves submit disabled again.
     */
    public void resetActions() {
        List<GuidedAction> actions = getActions();

        actions.clear();
        List<GuidedAction> actions2 = actions;
        List<GuidedAction> actions3 = buildActions(actions2);
        setActions(actions3);
    }

    public void showStepTitle() {
        stepTitle.setText(getString(R.string.tv_inapp_step_basket));
    }


    /**
     * Only keys present in the bundle overwrite fields, so absent ints keep their current values
     * (0 by default for the step fields) and an absent token becomes the empty string. A null
     * bundle changes nothing.
     */
    public void restoreState(final Bundle bundle)
    {
        if (bundle != null)
        {
            if (bundle.containsKey(STEPS_COUNT_KEY))
                stepsCount = bundle.getInt(STEPS_COUNT_KEY);

            if (bundle.containsKey(STEP_CURRENT_KEY))
                stepsCurrent = bundle.getInt(STEP_CURRENT_KEY);

            if (bundle.containsKey(OFFER_KEY))
                ottOffer = bundle.getParcelable(OFFER_KEY);

            if (bundle.containsKey(OFFER_KEY))
                confirmPassword = bundle.getBoolean(CONFIRM_PASSWORD_KEY);

            token = bundle.getString(TOKEN_KEY, "");

        }
    }


    /**
     * Appends to the list it is given and returns that same list. The order added is THREE, FOUR,
     * TWO. It reads ottOffer, so restoreState must already have set it.
     */
    public List<GuidedAction> buildActions(@NonNull final List<GuidedAction> actions) {

        List<GuidedAction> cgus = new ArrayList<>();
        cgus.add(new GuidedAction.Builder(getContext())
                .id(ACTION_FIVE)
                .title(getString(R.string.tv_inapp_basket_cgu_button))
                .build());
        cgus.add(new GuidedAction.Builder(getContext())
                .id(ACTION_SIX)
                .title(getString(R.string.tv_inapp_basket_cgu_back))
                .build());


        // checkSetId(-1) is GuidedAction.CHECKBOX_CHECK_SET_ID, so each CGU action is an
        // independent check box. Its title is built from the offer's product name here and
        // replaced with the basket's product name once the basket loads.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_THREE)
                .multilineDescription(true)
                .checkSetId(-1)
                .title(getString(R.string.tv_inapp_basket_cgu_1,  ottOffer.getProduct().getProductName()))
                .subActions(cgus)
                .checked(false)
                .editable(false)
                .build());


        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_FOUR)
                .multilineDescription(true)
                .checkSetId(-1)
                .title(getString(R.string.tv_inapp_basket_cgu_2, ottOffer.getProduct().getProductName()))
                .checked(false)
                .editable(false)
                .build());


        // Submit starts disabled and unfocusable, and updateSubmitState is the only place in this
        // class that enables it.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_TWO)
                .title(getString(R.string.tv_inapp_basket_submit))
                .editable(false)
                .enabled(false)
                .focusable(false)
                .build());


        return actions;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        super.onGuidedActionClicked(action);

        // Submit state is re-evaluated on every click, so checking or unchecking either CGU box
        // toggles ACTION_TWO at once.
        updateSubmitState();

        // Submitting asks the manager to check the basket. The spinner stays up until a manager
        // callback (onSuccess, onTextReceived, onReady, onError or onBasketError) hides it.
        if (action.getId() == ACTION_TWO) {
            SpinnerHelper.show(this);
            basketManager.checkBasketState();
        }

    }

    // Applies the promo code typed into the promo action
    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {

        if (action.getId() == ACTION_ONE) {
            hideError();
            final String promoCode = action.getEditDescription().toString();
            // Copies the typed text into the shown description, so the code stays visible after
            // editing ends.
            action.setDescription(promoCode);

            // An empty code is still passed to applyPromoCode below, but no spinner is shown for
            // it.
            if (!action.getDescription().toString().isEmpty()) {
                SpinnerHelper.show(this);
            }

            basketManager.applyPromoCode(promoCode);

        }

        return super.onGuidedActionEditedAndProceed(action);


    }

    @Override
    public boolean onSubGuidedActionClicked(final GuidedAction action) {

        if (action.getId() == ACTION_FIVE && basketInformation != null) {
            // This uses the CGU link from the last loaded basket, so it does nothing until a
            // basket has loaded.
            final String url = basketInformation.getCguLink();
            final Intent intent = new Intent(getActivity(), SettingsAboutWebviewActivity.class);
            intent.putExtra(SettingsAboutWebviewActivity.EXTRA_URL, url);
            startActivity(intent);
        }  else if (action.getId() == ACTION_SIX) {
            // The back sub-action moves the selection to its parent, the first CGU action.
            setSelectedActionPosition(findActionPositionById(ACTION_THREE));

        }

        return super.onSubGuidedActionClicked(action);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement OfferActionListener, or attaching fails with an
            // IllegalArgumentException that names the interface.
            this.host = (OfferActionListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + OfferActionListener.class.getName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with basketManager.start in onViewCreated. Each new view creates a new manager, so
        // the old manager's subscriptions are cancelled here.
        basketManager.cancelSubscriptions();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers the wait for the first basket; onBasketInfo or one of the error callbacks hides
        // it.
        SpinnerHelper.show(this);

        mainView = view.findViewById(R.id.main_view);
        stepTitle = (AppCompatTextView) view.findViewById(R.id.inapp_step_title);
        productName = (AppCompatTextView) view.findViewById(R.id.inapp_product_name);
        productPrice = (AppCompatTextView) view.findViewById(R.id.inapp_product_price);
        discountBlock = view.findViewById(R.id.inapp_discount_bloc);
        discountName = (AppCompatTextView) view.findViewById(R.id.inapp_discount_name);
        discountPrice = (AppCompatTextView) view.findViewById(R.id.inapp_discount_price);
        promoBlock = view.findViewById(R.id.inapp_promo_bloc);
        promoName = (AppCompatTextView) view.findViewById(R.id.inapp_promo_name);
        promoPrice = (AppCompatTextView) view.findViewById(R.id.inapp_promo_price);
        totalPrice = (AppCompatTextView) view.findViewById(R.id.inapp_total_price);
        nextPayment = (AppCompatTextView) view.findViewById(R.id.inapp_next_payment);
        errorView = (AppCompatTextView) view.findViewById(R.id.inapp_error);
        // INVISIBLE keeps the error view's space in the layout, so showing an error later does not
        // shift the summary.
        errorView.setVisibility(View.INVISIBLE);

        // Example: with currentStep 2 and stepCount 3, tv_inapp_step_top is formatted with "2",
        // "3" and the basket title. With stepCount -1, only the basket title is shown.
        if (stepsCount != -1) {
            showStep(stepsCurrent, stepsCount);
        } else {
            showStepTitle();
        }


        basketManager = new OfferBasketManager(OttSdk.getInstance().getService(), getContext());
        basketManager.setAutoRenew(confirmPassword);
        // An offer that carries a voucher is loaded as VOUCHER_OR_TRIAL, and any other as
        // CMS_CATALOG. This needs ottOffer to have been restored already.
        basketManager.start(ottOffer.getVoucher()!=null? OttService.OfferType.VOUCHER_OR_TRIAL : OttService.OfferType.CMS_CATALOG
                , ottOffer, token, this, this, this);

    }



    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Both overrides share customActionEnabled. The layout returned by onProvideItemLayoutId
        // follows the flag left by the most recent getItemViewType call, not the actionType it
        // receives.
        return new GuidedActionsStylist() {

            // The two CGU actions use a custom title layout
            @Override
            public int getItemViewType(GuidedAction action) {
                // Returning the layout id as the view type gives THREE and FOUR a view type of
                // their own, apart from the default actions.
                if (action.getId() == ACTION_THREE || action.getId() == ACTION_FOUR) {
                    customActionEnabled = true;
                } else {
                    customActionEnabled = false;
                }
                if (customActionEnabled) {
                    return R.layout.androidtv_inapp_basket_custom_action_title;
                }
                return super.getItemViewType(action);

            }

            @Override
            public int onProvideItemLayoutId(int actionType) {
                if (customActionEnabled) {
                    return R.layout.androidtv_inapp_basket_custom_action_title;
                }

                return super.onProvideItemLayoutId(actionType);
            }
        };
    }


    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                // Replaces the default guidance layout with the basket-specific one.
                return R.layout.androidtv_inapp_basket_guidance_fragment;
            }
        };
    }


    // The submit action is enabled only when both CGU actions are checked
    public void updateSubmitState() {

        // Both branches notify the regular and the button action lists, so the redrawn submit
        // action reflects its new enabled and focusable state.
        if (findActionById(ACTION_THREE).isChecked() && findActionById(ACTION_FOUR).isChecked()) {
            findActionById(ACTION_TWO).setEnabled(true);
            findActionById(ACTION_TWO).setFocusable(true);
            notifyActionChanged(findActionPositionById(ACTION_TWO));
            notifyButtonActionChanged(findButtonActionPositionById(ACTION_TWO));


        } else {
            findActionById(ACTION_TWO).setEnabled(false);
            findActionById(ACTION_TWO).setFocusable(false);
            notifyActionChanged(findActionPositionById(ACTION_TWO));
            notifyButtonActionChanged(findButtonActionPositionById(ACTION_TWO));

        }


    }

    /**
     * Input type 1 is InputType.TYPE_CLASS_TEXT, used for both display and editing. Only
     * onCreateActions adds this action, so resetActions drops it for good.
     */
    public GuidedAction createPromoAction() {
        return new GuidedAction.Builder(getActivity())
                .id(ACTION_ONE)
                .descriptionInputType(1)
                .descriptionEditInputType(1)
                .title(getString(R.string.tv_inapp_basket_do_you_have_promo))
                .editDescription("")
                .descriptionEditable(true)
                .build();


    }


    /**
     * Stores the arguments under the keys that restoreState reads back. Pass -1 as stepCount to
     * hide the step numbering.
     */
    public static InAppBasketFragment newInstance(@NonNull final OttOffer offer,
                                                  @NonNull final String token,
                                                  final int currentStep,
                                                  final int stepCount,
                                                  final boolean confirmPassword)
    {

        InAppBasketFragment fragment = new InAppBasketFragment();

        Bundle args = new Bundle();
        args.putInt(InAppBasketFragment.STEPS_COUNT_KEY, stepCount);
        args.putInt(InAppBasketFragment.STEP_CURRENT_KEY, currentStep);
        args.putParcelable(InAppBasketFragment.OFFER_KEY, offer);
        args.putString(InAppBasketFragment.TOKEN_KEY, token);
        args.putBoolean(InAppBasketFragment.CONFIRM_PASSWORD_KEY, confirmPassword);

        fragment.setArguments(args);
        return fragment;
    }

    private void showBasketInformation(final BasketInformation basketInformation) {
        // Stored first so that the CGU link sub-action uses this basket's link.
        this.basketInformation = basketInformation;

        mainView.setVisibility(View.VISIBLE);

        productName.setText(basketInformation.getProductName());
        productPrice.setText(basketInformation.getProductPriceDisplay());


        if (basketInformation.isShowDiscount()) {
            discountBlock.setVisibility(View.VISIBLE);
            discountName.setText(basketInformation.getDiscountName());
            discountPrice.setText(basketInformation.getDiscountAmountDisplay());
        } else {
            discountBlock.setVisibility(View.GONE);
        }


        totalPrice.setText(basketInformation.getTotalPriceDisplay());


        if (basketInformation.isShowNextPayment()) {
            nextPayment.setVisibility(View.VISIBLE);
            nextPayment.setText(basketInformation.getNextPaymentDisplay());
        } else {
            nextPayment.setVisibility(View.GONE);
        }



        // CGU titles switch from the offer's product name to the basket's, and each change is
        // notified in both action lists.
        findActionById(ACTION_THREE).setTitle(getString(R.string.tv_inapp_basket_cgu_1,  basketInformation.getProductName()));
        notifyActionChanged(findActionPositionById(ACTION_THREE));
        notifyButtonActionChanged(findButtonActionPositionById(ACTION_THREE));

        findActionById(ACTION_FOUR).setTitle(getString(R.string.tv_inapp_basket_cgu_2,  basketInformation.getProductName()));
        notifyActionChanged(findActionPositionById(ACTION_FOUR));
        notifyButtonActionChanged(findButtonActionPositionById(ACTION_FOUR));


        // Sets totalPrice again from the same basket, and may rebuild the action list.
        updatePromoBlock(basketInformation);
    }

    @Override
    public void onGuidedActionFocused(final GuidedAction action) {
        super.onGuidedActionFocused(action);
    }


    public void showStep(final int step, final int stepCount)
    {
        stepTitle.setText(
                getString(
                        R.string.tv_inapp_step_top,
                        Integer.toString(step), Integer.toString(stepCount),
                        getString(R.string.tv_inapp_step_basket)
                )
        );
    }



    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // Arguments must be restored here, before buildActions reads ottOffer.
        restoreState(getArguments());

        // The promo action goes first, so the list reads ONE, THREE, FOUR, TWO.
        actions.add(createPromoAction());
        actions = buildActions(actions);

    }


    @Override
    public void onBasketInfo(BasketInformation basketInformation) {

        showBasketInformation(basketInformation);
        mainView.setVisibility(View.VISIBLE);

        // Ends the wait started in onViewCreated or by a promo code that led to this refresh.
        SpinnerHelper.hide(this);

    }




    @Override
    public void onSuccess(OttOffer offer) {

        // The offer returned by the manager replaces the stored one before the host moves on to
        // confirmation.
        ottOffer = offer;
        SpinnerHelper.hide(this);

        final OfferActionListener parent = host;
        if (parent != null) {
            parent.showConfirmation(offer);
        }


    }

    @Override
    public void onTextReceived(OttOffer offer, String status) {
        // The status string is passed unchanged to the host's price step.
        this.ottOffer = offer;
        SpinnerHelper.hide(this);


        final OfferActionListener parent = host;
        if (parent != null) {
            parent.showPriceStep(offer, status);
        }


    }

    @Override
    public void onError(int errorCode, Throwable error) {
        // Hidden for every code, but only codes 0 to 3 reach the host, and any other code only
        // hides the spinner. Codes 0, 2 and 3 report PurchaseError.OTHER with
        // ErrorMessages.describeError(error) in the text. Code 1 reports PENDING_SUBSCRIPTION with
        // a fixed message.
        SpinnerHelper.hide(this);

        switch (errorCode) {

            case 0:
                final OfferActionListener parent = host;
                if (parent != null) {
                    parent.showRetryError(PurchaseDelegate.PurchaseError.OTHER, getString(R.string.inapp_error_check_valid_cb,
                            ErrorMessages.describeError(error)));
                }
                break;

            case 1:
                final OfferActionListener parent2 = host;
                if (parent2 != null) {
                    parent2.showRetryError(PurchaseDelegate.PurchaseError.PENDING_SUBSCRIPTION,
                            getString(R.string.inapp_error_pending_subscription));
                }
                break;


            case 2:
                final OfferActionListener parent3 = host;
                if (parent3 != null) {
                    parent3.showRetryError(PurchaseDelegate.PurchaseError.OTHER, getString(R.string.inapp_error_prepare_order,
                            ErrorMessages.describeError(error)));
                }
                break;


            case 3:
                final OfferActionListener parent4 = host;
                if (parent4 != null) {
                    parent4.showRetryError(PurchaseDelegate.PurchaseError.OTHER, getString(R.string.inapp_error_create_order,
                            ErrorMessages.describeError(error)));
                }
                break;

        }

    }

    @Override
    public void onBasketError(int status) {
        SpinnerHelper.hide(this);
        // Starts empty, so a status outside 0 to 7 leaves only the "ERROR:" prefix. Example:
        // status 3 gives "ERROR:PRODUCT_NOT_FOUND".
        String errorCode ="";
        switch (status) {
            case 0:     errorCode = "PENDING_SUBSCRIPTION"; break;
            case 1:     errorCode = "NOT_MARKETED_PRODUCT"; break;
            case 2:     errorCode = "RESTRICTED_PRODUCT"; break;
            case 3:     errorCode = "PRODUCT_NOT_FOUND"; break;
            case 4:     errorCode = "PRODUCTS_IN_CONFLICT_IN_BASKET"; break;
            case 5:     errorCode = "PRODUCT_IN_CONFLICT_WITH_ALREADY_SUBSCRIBED_PRODUCT"; break;
            case 6:     errorCode = "ALREADY_SUBSCRIBED_PRODUCT"; break;
            case 7:     errorCode = "UNKNOWN"; break;

        }

        final OfferActionListener parent = host;
        if (parent != null) {
            // Every basket status reaches the host as PurchaseError.OTHER; the label changes only
            // the message text.
            parent.showRetryError(PurchaseDelegate.PurchaseError.OTHER, "ERROR:" + errorCode);
        }

    }

    @Override
    public void onConfirmation(@Nullable String promoCode) {

        // Only clears the inline error; the summary and the actions are left as they are.
        hideError();

    }

    @Override
    public void onReady(OttOffer offer) {

        ottOffer = offer;
        // The host moves on to the subscription step with the offer returned by the manager.
        SpinnerHelper.hide(this);


        final OfferActionListener parent = host;
        if (parent != null) {
            parent.showSubscriptionStep(ottOffer);
        }

    }

    @Override
    public void onConfirmation(String promoCode, int errorCode) {

        // Maps promo rejection codes to inline messages: 0 is a code that does not exist, 1
        // expired, 2 already used and 3 not applicable. Codes outside 0 to 3 show nothing.
        switch (errorCode) {
            case 2: {
                showError(R.string.tv_inapp_basket_promo_code_already_used);

            }
            break;

            case 0: {
                showError(R.string.tv_inapp_basket_promo_code_does_not_exists);

            }
            break;

            case 1: {
                showError(R.string.tv_inapp_basket_promo_code_expired);

            }
            break;

            case 3: {
                showError(R.string.tv_inapp_basket_promo_code_not_applicable);

            }
            break;
        }

    }


    private void updatePromoBlock( BasketInformation basketInformation)
    {
        // Promo block visibility follows isShowPromo, and the total is set again from the same
        // basket.
        if (basketInformation.isShowPromo()) {
            promoBlock.setVisibility(View.VISIBLE);
            promoName.setText(basketInformation.getPromoName());
            promoPrice.setText(basketInformation.getPromoAmountDisplay());
        } else {
            promoBlock.setVisibility(View.GONE);
        }

        totalPrice.setText(basketInformation.getTotalPriceDisplay());


        // When the basket no longer shows a promo code field, the actions are rebuilt without it.
        // This also unchecks both CGU boxes and disables submit again.
        if (!basketInformation.isShowPromoCodeInputField())
        {
           resetActions();
        }
    }
}
