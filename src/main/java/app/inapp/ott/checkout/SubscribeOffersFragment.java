/*
 * Browse-hosted screen that lists subscription offers as image cards and forwards the user's
 * choice to the host activity through OfferListener. onViewCreated wires the views and starts the
 * CMS catalog request, plus a bundle-offer request when the arguments enable it. The catalog
 * result goes to showOffers, which uses a horizontal RecyclerView for more than three offers and a
 * hand-built row of linked cards otherwise. The focus-search and focus-change listeners share
 * focusedView, so the voucher button can hand focus back to the last card. getMainFragmentAdapter
 * lets a BrowseSupportFragment host this fragment and be told when data is ready.
 */
package app.inapp.ott.checkout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import app.ui.spinner.SpinnerHelper;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.OfferListener;
import com.welvelia.android.sfrplay.R;
import app.ott.sdk.util.OttHelper;
import app.ott.ws.api.OttService;
import app.ott.ws.device.DeviceType;
import com.welvelia.android.selfcare.ott.model.ott.OttDevice;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.selfcare.ott.ws.cms.CmsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observer;
import rx.Subscription;

import java.util.Arrays;
import java.util.List;

/**
 * Show the list of subscription offers
 */
public class SubscribeOffersFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String of_bkb_tp = "of_bkb_tp";
    public static final String of_bk_sl = "of_bk_sl";
    public static final String of_bkb_activate_hub = "of_bkb_activate_hub";
    public static final String of_bkb_activate_voucher = "of_bkb_activate_voucher";

    /**
     * A focused card is scaled to 1.1 times its size over 150 ms and returns to 1.0 when it loses
     * focus.
     */
    private static final int ANIMATION_DURATION = 150;
    private static final float FOCUS_SCALE = 1.1f;

    private static final Logger LOG = LoggerFactory.getLogger(SubscribeOffersFragment.class);

    private BrowseFrameLayout browseFrameLayout;
    private FrameLayout offersFrame;
    private RecyclerView recyclerView;
    private LinearLayout linearLayout;

    private boolean tpEnabled;
    private String sourceLabel;

    private boolean activateHub;
    private boolean activateVoucher;
    private Button loginButton;
    private Button trialButton;
    private Button voucherButton;

    /**
     * Overwritten by each onOffer callback from loadBundleOffers, and passed to the host when the
     * trial button is clicked. It is null until an offer arrives.
     */
    private OttOffer selectedOffer;

    private View noProductsView;

    protected BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter;

    private OfferListener listener;

    /**
     * Kept so onDestroyView can cancel both requests, which stops their callbacks from touching
     * views after destruction.
     */
    private Subscription cmsSubscription;
    private Subscription offersSubscription;

    /**
     * Custom focus search listener
     */
    private final BrowseFrameLayout.OnFocusSearchListener focusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(View view, int direction) {
            // When the voucher button has the focus,
            // allows user to go back to the last focused card
            boolean isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;

            // Left and right are swapped for right-to-left layouts, so nextFocusRight always means
            // moving forward along the card row.
            int nextFocusLeft = isRtl ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
            int nextFocusRight = isRtl ? View.FOCUS_LEFT : View.FOCUS_RIGHT;

            if (voucherButton.hasFocus()) {
                // From the voucher button, up or forward returns to the card that last held focus,
                // or to the offers frame when no card has held it. Down returns the current view,
                // so focus does not move.
                if (direction == View.FOCUS_UP || direction == nextFocusRight) {
                    // Swipe Right / Up: Request focus from last selected Offer card
                    return focusedView == null ? offersFrame : focusedView;
                }
                else if (direction == View.FOCUS_DOWN) {
                    // Swipe Down: keep focus
                    return view;
                }
            }
            else if (direction == nextFocusLeft || direction == nextFocusRight) {
                // Only cards in the hand-built row are steered, using the left and right ids
                // chained in showOffers. The first card has no left id, so a left move from it
                // falls through to the default search.
                if (view.getParent() == linearLayout) {
                    if (direction == nextFocusLeft && view.getNextFocusLeftId() > 0) {
                        return linearLayout.findViewById(view.getNextFocusLeftId());
                    }
                    if (direction == nextFocusRight) {
                        // The last card has no right id, so the lookup finds nothing and focus
                        // stays on it instead of leaving the row.
                        View nextView = linearLayout.findViewById(view.getNextFocusRightId());
                        // Check if nextView exists
                        if (nextView != null) {
                            return nextView;
                        }
                        else {
                            return view;
                        }
                    }
                }
            }
            // Returning null leaves the choice to the frame layout's normal focus search.
            return null;
        }
    };

    /**
     * Listener to monitor card focus animation
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The card gaining focus is stored in focusedView and grows. On loss, the view held in
            // focusedView is the one scaled back, not the view passed in.
            if (hasFocus) {
                focusedView = view;
                animateFocus(focusedView, true);
            } else {
                animateFocus(focusedView, false);
            }
        }
    };

    /**
     * Listener for offer card click to start checkout
     */
    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the CmsOffer set by bindCard. It is converted with toOffer and sent to
            // the host to start payment.
            CmsOffer cmsOffer = (CmsOffer) view.getTag();
            listener.showPayment(cmsOffer.toOffer());
        }
    };

    /**
     * Keep last focused card
     */
    private View focusedView = null;

    /**
     * Animate focus, on/off
     *
     * @param view  Which view
     * @param focus Focus value (on or off)
     */
    private static void animateFocus(View view, boolean focus) {
        // For example, focus true gives 1.1 and false gives 1.0. Both axes use the same value, so
        // the card keeps its proportions.
        float endValue = focus ? FOCUS_SCALE : 1.0f;
        view.animate().scaleX(endValue).scaleY(endValue).setDuration(ANIMATION_DURATION).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OfferListener, or attaching fails with
            // IllegalArgumentException.
            this.listener = (OfferListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + OfferListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: without them sourceLabel stays null and the isEmpty call in
        // onViewCreated throws. Missing keys fall back to false and an empty label.
        if (getArguments() != null) {
            tpEnabled = getArguments().getBoolean(of_bkb_tp, false);
            sourceLabel = getArguments().getString(of_bk_sl, "");
            activateHub = getArguments().getBoolean(of_bkb_activate_hub, false);
            activateVoucher = getArguments().getBoolean(of_bkb_activate_voucher, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with a Theme_InApp_Ott wrapper, so the layout takes its styling
        // from that theme rather than from the host's.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_InApp_Ott));
        View view = localInflater.inflate(R.layout.androidtv_login_offers_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cmsSubscription != null) {
            cmsSubscription.unsubscribe();
        }
        if (offersSubscription != null) {
            offersSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assign views
        browseFrameLayout = view.findViewById(R.id.browse_frame_layout);
        offersFrame = view.findViewById(R.id.subscribe_offers_frame);
        recyclerView = view.findViewById(R.id.subscribe_recycler_view);
        linearLayout = view.findViewById(R.id.subscribe_linear_layout);
        loginButton = view.findViewById(R.id.offer_fragment_login_button);
        trialButton = view.findViewById(R.id.offer_fragment_trial_button);
        voucherButton = view.findViewById(R.id.offer_fragment_voucher_button);
        noProductsView = view.findViewById(R.id.subscribe_no_products);

        // The focus search listener reads voucherButton, offersFrame and linearLayout, so it is
        // installed only after they are assigned above.
        browseFrameLayout.setOnFocusSearchListener(focusSearchListener);

        if (tpEnabled) {
            view.findViewById(R.id.browse_dummy).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.transparent)
            );
        }

        // Initialize recycler view
        recyclerView.setHasFixedSize(true);
        // The RecyclerView is shown by showOffers only for more than three offers.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Download product list
        loadCmsOffers();

        // An empty sourceLabel selects the already-subscribed text; any other label selects the
        // connect-another-account text.
        loginButton.setText(sourceLabel.isEmpty() ?
                            R.string.offers_already_subscribed_btn : R.string.offers_connect_other_account_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onDone();
            }
        });

        // With activateHub, the trial button is made visible by onOffer in loadBundleOffers;
        // otherwise it is removed from the layout at once. The voucher button is likewise removed
        // unless activateVoucher is set.
        if(activateHub){
            loadBundleOffers();
        }
        else
            trialButton.setVisibility(View.GONE);
        if(!activateVoucher){
            voucherButton.setVisibility(View.GONE);
        }
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the last bundle offer received, or null if none has arrived yet.
                if(listener != null)
                    listener.showOfferInfo(selectedOffer);
            }
        });
        voucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.showIntro();
            }
        });
    }

    /**
     * Shows the spinner and requests the CMS catalog for Android TV devices, then passes the
     * response's offers to showOffers.
     */
    private void loadCmsOffers(){
        SpinnerHelper.show(this);
        cmsSubscription = OttSdk.getInstance().getService().loadCmsCatalog(DeviceType.ANDROID_TV, new Observer<CmsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request hides the spinner, and the host gets a generic verify error
                // with the cause's message.
                SpinnerHelper.hide(SubscribeOffersFragment.this);
                if(listener != null) {
                    listener.showVerifyError(PurchaseDelegate.PurchaseError.OTHER, "getOffersFromCms - onError() "+e.getMessage());
                }
            }

            @Override
            public void onNext(CmsResponse cmsResponse) {
                // Any exception while reading the response or building the cards is reported to
                // the host as a verify error instead of escaping the observer.
                try {
                    SpinnerHelper.hide(SubscribeOffersFragment.this);
                    showOffers(cmsResponse.getData().getOffers());
                }
                catch (Exception e){
                    if(listener != null) {
                        listener.showVerifyError(PurchaseDelegate.PurchaseError.OTHER, "getOffersFromCms - onNext() " + e.getMessage());
                    }
                }
            }
        });
    }

    public void loadBundleOffers(){
        // Requests the three listed offer ids with this device's details. This method does not
        // show the spinner itself, but each callback hides it.
        OttDevice device = OttHelper.buildDeviceDetails();

        String[] ids = { "SFRSPORT", "BEIN", "SFRSPORT_BEIN"};

        offersSubscription = OttSdk.getInstance().getService().loadOffersByIds(device, Arrays.asList(ids),
                new OttService.OfferListCallback() {
            @Override
            public void onOffer(OttOffer ottOffer) {
                // Each delivered offer reveals the trial button and replaces selectedOffer, so
                // when several ids resolve, the last one delivered wins.
                SpinnerHelper.hide(SubscribeOffersFragment.this);
                trialButton.setVisibility(View.VISIBLE);
                selectedOffer = ottOffer;
            }

            @Override
            public void onOffersLoaded(OttDevice deviceInfo) {
                SpinnerHelper.hide(SubscribeOffersFragment.this);
            }

            @Override
            public void onError(Throwable e) {
                // Errors only hide the spinner; nothing is reported to the host.
                SpinnerHelper.hide(SubscribeOffersFragment.this);
            }
        });
    }

    /**
     * Populate card data
     *
     * @param view           View of card
     * @param imageView      Image view of card
     * @param cmsOffer       Offer
     * @param focusListener  Listener to monitor focus
     * @param initialFocused By default, put focus on first card.
     */
    private static void bindCard(View view, ImageView imageView, CmsOffer cmsOffer, View.OnFocusChangeListener focusListener, boolean initialFocused) {
        // Apply image
        loadImage(imageView, cmsOffer.getImageUrl());

        // Bind all card data to card view
        view.setTag(cmsOffer);

        // This listener drives the scale animation and records focusedView. The tag set above is
        // what cardClickListener reads back.
        view.setOnFocusChangeListener(focusListener);

        if (initialFocused) {
            view.requestFocus();
        }
    }

    public static SubscribeOffersFragment newInstance(@NonNull String sourceLabel, boolean tpEnabled, boolean activateHub) {
        // Passes activateVoucher as false, so the voucher button stays hidden.
        return newInstance(sourceLabel, tpEnabled, activateHub, false);
    }

    public static SubscribeOffersFragment newInstance(@NonNull String sourceLabel, boolean tpEnabled, boolean activateHub, boolean activateVoucher) {
        SubscribeOffersFragment fragment = new SubscribeOffersFragment();
        Bundle args = new Bundle();
        args.putString(of_bk_sl, sourceLabel);
        args.putBoolean(of_bkb_tp, tpEnabled);
        args.putBoolean(of_bkb_activate_hub, activateHub);
        args.putBoolean(of_bkb_activate_voucher, activateVoucher);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adapter for the case of more than three offers. It binds each CmsOffer to a card view and
     * shares the fragment's click and focus listeners.
     */
    public static class OfferCardAdapter extends RecyclerView.Adapter<OfferCardAdapter.OfferCardViewHolder> {

        private List<CmsOffer> offers;
        private Activity activity;
        private final View.OnClickListener clickListener;
        private View.OnFocusChangeListener focusListener;

        public OfferCardAdapter(Activity activity, View.OnClickListener clickListener, View.OnFocusChangeListener focusListener) {
            this.activity = activity;
            this.clickListener = clickListener;
            this.focusListener = focusListener;
        }

        /**
         * Replaces the list without notifying observers, which is why showOffers sets it before
         * attaching the adapter.
         */
        public void setOffers(List<CmsOffer> offers) {
            this.offers = offers;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return offers == null ? 0 : offers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull OfferCardViewHolder viewHolder, int position) {

            CmsOffer cmsOffer = offers.get(position);
            // Because isTvDevice always returns true, the card at position 0 requests focus every
            // time it is bound, including rebinds after scrolling back to it.
            bindCard(viewHolder.itemView, viewHolder.image, cmsOffer, focusListener, isTvDevice(activity) && position == 0);

            viewHolder.itemView.setOnFocusChangeListener(focusListener);
            viewHolder.itemView.setOnClickListener(clickListener);
        }

        @NonNull
        @Override
        public OfferCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.androidtv_card_ott_product_view, parent, false);
            return new OfferCardViewHolder(view);
        }

        public static class OfferCardViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public OfferCardViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.product_image);
            }
        }
    }

    /**
     * Show card in a scrollable list
     *
     * @param offers List of offer to display
     */
    private void showOffers(List<CmsOffer> offers) {
        Activity activity = getActivity();

        // Add product detail for each item
        if (offers != null && offers.size() > 0)
        {
            // More than three offers go into the scrollable RecyclerView. One to three offers
            // become cards inflated straight into linearLayout.
            if (offers.size() > 3) {
                linearLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Set the adapter
                OfferCardAdapter offerAdapter = new OfferCardAdapter(activity, cardClickListener, focusListener);
                offerAdapter.setOffers(offers);
                recyclerView.setAdapter(offerAdapter);

            } else {
                recyclerView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);

                LayoutInflater inflater = LayoutInflater.from(activity);

                View backItem = null;
                for (CmsOffer cmsOffer : offers) {

                    View cardItem = inflater.inflate(R.layout.androidtv_card_ott_product_view, linearLayout, false);
                    // A generated id is needed because the focus chaining below and the focus
                    // search listener find cards by id.
                    cardItem.setId(View.generateViewId());

                    ImageView image = cardItem.findViewById(R.id.product_image);

                    // True only while focusedView is still null. Once a card's focus listener
                    // records a view, later cards do not request focus.
                    boolean initialFocused = isTvDevice(getActivity()) && focusedView == null;
                    bindCard(cardItem, image, cmsOffer, focusListener, initialFocused);

                    cardItem.setOnClickListener(cardClickListener);

                    // Add view to linear layout
                    linearLayout.addView(cardItem);

                    // Setup next focus between items
                    if (backItem != null) {
                        // Each card is linked to the previous one in both directions. With offers
                        // A, B and C, this sets A right to B, B left to A, B right to C and C left
                        // to B, leaving A without a left id and C without a right id.
                        backItem.setNextFocusRightId(cardItem.getId());
                        cardItem.setNextFocusLeftId(backItem.getId());
                    }

                    backItem = cardItem;
                }

            }
            noProductsView.setVisibility(View.GONE);
        }
        else {
            // A null or empty list hides the RecyclerView and shows the no-products view.
            // linearLayout keeps its current visibility.
            recyclerView.setVisibility(View.GONE);
            noProductsView.setVisibility(View.VISIBLE);
        }

        // Notify the browse host
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            // The host is notified in every case, including an empty list, but only once a host is
            // attached to the adapter.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    public static void loadImage(ImageView imageView, String url) {
        // A null or empty URL leaves the image view untouched. Glide is bound to the application
        // context, so the load is not tied to the fragment's lifecycle.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(imageView.getContext().getApplicationContext())
                .load(url)
                .into(imageView);
        }
    }

    // Always treated as a TV device
    private static boolean isTvDevice(Activity activity) {
        return true;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Created lazily once and reused, so the browse host and the notifyDataReady call in
        // showOffers always see the same adapter instance.
        if (mainFragmentAdapter == null) {
            mainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<Fragment>(this) {
                @Override
                public void setAlignment(int resID) {
                    // Not supported
                }
            };
        }
        return mainFragmentAdapter;
    }

}
