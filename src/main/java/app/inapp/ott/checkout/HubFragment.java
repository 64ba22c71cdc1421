/*
 * Starts the OTT checkout by listing the entry choices: an optional free offer, a code offer, the
 * offer list, login and exit. onCreate shows a spinner and calls loadOffers, which builds the
 * device details and, when they exist, asks the OTT service for offers among three fixed ids; the
 * callbacks append actions to the current list and hide the spinner. onOffer adds the free-offer
 * action ahead of the others and keeps the offer for its click, onOffersLoaded adds only the
 * others, and without device details the others are added at once. Each click is forwarded to the
 * host ViewListener, which the host activity must implement.
 */
package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.ott.purchase.callback.ViewListener;
import app.ott.purchase.androidtv.ActionFragment;
import app.media.android.lib.ott.ui.androidtv.R;
import app.ott.sdk.util.ErrorMessages;
import app.ott.sdk.util.OttHelper;
import app.ott.ws.api.OttService;
import app.ui.spinner.SpinnerHelper;

import com.welvelia.android.selfcare.ott.model.ott.OttDevice;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

import rx.Subscription;

import java.util.Arrays;
import java.util.List;

/**
 * Hub of the OTT checkout flow: lists the actions the user can start the flow with.
 * The free offer action is only shown when an offer is available for the device.
 */
public class HubFragment extends ActionFragment {

    /**
     * Logger
     */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(HubFragment.class);

    /**
     * Gui actions constants
     */
    private static final int ACTION_FREE_OFFER = 1;
    private static final int ACTION_CODE_OFFER = 2;
    private static final int ACTION_SHOW_OFFERS = 3;
    private static final int ACTION_EXIT = 4;
    /**
     * Ids only need to differ; the on-screen order comes from the add methods, which place login
     * (5) before exit (4).
     */
    private static final int ACTION_LOGIN = 5;

    /**
     * Listener for actions
     */
    private ViewListener listener;

    /**
     * Free offer available for the device
     */
    private OttOffer ottOffer;

    /**
     * Subscription
     */
    private Subscription subscription;

    /**
     * Appends the free-offer action and then the rest through addOtherActions, so it appears
     * first; the same list, now longer, is returned for setActions.
     */
    public List<GuidedAction> addFreeOfferAction(List<GuidedAction> actions) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_FREE_OFFER)
                .title(R.string.tv_inapp_hub_action_free_offer)
                .editable(false)
                .build());
        return addOtherActions(actions);
    }

    /**
     * Appends code offer, show offers, login and exit in that order to the given list and returns
     * that list.
     */
    public List<GuidedAction> addOtherActions(List<GuidedAction> actions) {

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CODE_OFFER)
                .title(R.string.tv_inapp_hub_action_code_offer)
                .editable(false)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_SHOW_OFFERS)
                .title(R.string.tv_inapp_hub_action_show_offers)
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_LOGIN)
                .title(R.string.tv_inapp_hub_action_login)
                .editable(false)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_EXIT)
                .title(R.string.tv_inapp_hub_action_exit)
                .editable(false)
                .build());
        return actions;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // Each id maps to one ViewListener call: code offer opens help, login resets the flow and
        // show offers opens the account chooser. After onDetach the null listener makes clicks do
        // nothing, and the parent handler is not called.
        if (action.getId() == ACTION_EXIT) {
            if (listener != null) {
                listener.finishFlow();
            }
        } else if (action.getId() == ACTION_CODE_OFFER) {
            if (listener != null) {
                listener.showHelp();
            }
        } else if (action.getId() == ACTION_FREE_OFFER) {
            if (listener != null) {
                // ottOffer is assigned in onOffer right after this action is added to the list.
                listener.showOfferSummary(ottOffer);
            }
        } else if (action.getId() == ACTION_LOGIN) {
            if (listener != null) {
                listener.resetFlow();
            }
        } else if (action.getId() == ACTION_SHOW_OFFERS) {
            if (listener != null) {
                listener.showAccountChooser();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (ViewListener) context;
        } catch (final ClassCastException e) {
            // Any host not implementing ViewListener fails at attach time with
            // IllegalArgumentException.
            throw new IllegalArgumentException("Activity should implements " + ViewListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The spinner is shown before loading, and every branch of loadOffers hides it.
        SpinnerHelper.show(this);
        loadOffers();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            // Cancels the offers request started in loadOffers.
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        onProvideFragmentTransitions();
    }

    public void loadOffers() {
        // Fetch the device info
        OttDevice deviceInfo = OttHelper.buildDeviceDetails();


        // Without device details no request is made and the free-offer action never appears.
        if (deviceInfo != null) {
            // Only these three fixed offer ids are requested for the device.
            List<String>  offerIdList = Arrays.asList("SFRSPORT", "BEIN", "SFRSPORT_BEIN");
            // The anonymous callback needs the fragment itself for SpinnerHelper, so it is
            // captured here.
            final HubFragment context = this;


            // The subscription is kept so onDestroyView can cancel the request.
            subscription = OttSdk.getInstance().getService().loadOffersByIds(deviceInfo, offerIdList, new OttService.OfferListCallback() {
                @Override
                public void onOffer(OttOffer offer) {
                    SpinnerHelper.hide(context);

                    // add actions to UI
                    List<GuidedAction> actionList = getActions();

                    // The action list is rebuilt from getActions(). If both onOffer and
                    // onOffersLoaded are called, the actions may be added again.
                    setActions(addFreeOfferAction(actionList));
                    // Stored for the free-offer click, which passes it to showOfferSummary.
                    ottOffer = offer;

                }

                @Override
                public void onOffersLoaded(OttDevice ottDevice) {
                    SpinnerHelper.hide(context);

                    // add actions to UI
                    List<GuidedAction> actionList = getActions();

                    // Appends only the non-offer actions to whatever list is currently shown.
                    setActions(addOtherActions(actionList));
                }

                @Override
                public void onError(Throwable t) {
                    SpinnerHelper.hide(context);
                    if (listener != null) {
                        // Failures go to the host as an auth error with PurchaseError.OTHER and a
                        // description built by ErrorMessages.
                        listener.showAuthError(PurchaseError.OTHER, "getVoucherForDevice.onFailure() " + ErrorMessages.describeError(t));
                    }
                }
            });
        } else {
            // With no request to wait for, the spinner is hidden at once and the actions are shown
            // without the free offer.
            SpinnerHelper.hide(this);
            // add actions to UI
            List<GuidedAction> actionList = getActions();
            setActions(addOtherActions(actionList));
        }
    }

    @Override
    public
    @NonNull
    GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The guidance shows the hub title and description, an empty breadcrumb and no icon.
        return new GuidanceStylist.Guidance(getString(R.string.tv_inapp_hub_title),
                getString(R.string.tv_inapp_hub_description),
                "",
                null
                );
    }
}
