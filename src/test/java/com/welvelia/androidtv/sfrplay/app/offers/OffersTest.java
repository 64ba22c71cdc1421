/*
 * Drives the offers activity and the guided-step checkout it hosts under Robolectric, against one
 * back end that is started before the first test of the class and stopped after the last. Each
 * test signs in, builds the activity, then moves through the steps by calling
 * onGuidedActionClicked with action ids, and waits with await until the step returned by current
 * changes. The back end's request log shows which calls were made, and its fail switch forces
 * errors on the account calls. The fail switch is always reset in a finally block, so the tests
 * after it get normal answers.
 */
package com.welvelia.androidtv.sfrplay.app.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedDatePickerAction;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inapp.ott.checkout.CardPaymentFragment;
import app.inapp.ott.checkout.ConfirmationFragment;
import app.inapp.ott.checkout.IdentityConfirmationFragment;
import app.inapp.ott.checkout.InAppBasketFragment;
import app.inapp.ott.checkout.InAppRecapFragment;
import app.inapp.ott.checkout.VoucherCodeFragment;
import app.ui.spinner.SpinnerHelper;
import backend.Backend;
import backend.LauncherStart;
import backend.SystemPart;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The offers screen that a locked channel opens, and the purchase flow it hosts, against the
 * stand-in's purchase servers (ott.json: no valid promo code, voucher or card).
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Static because it is created once per class in startBackend; every test reads its request
     * log and may switch its failures.
     */
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    @Before
    public void application() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemPart.forgetViewModelFactory();
    }

    @Test
    public void lockedChannelsOffersScreenListsTheStandInsOffers() throws Exception {
        LauncherStart.signIn(app);
        // The channel that an offer sells (CINE_PREMIUM of catalog.json) stays locked to the signed-in
        // account: the players' rights check (Channel.isHidden) sends it to SelfcareIntents.
        ContentProvider2 catalog = ((PlayApplication) app).getProvider(ContentProvider2.class);
        // Emptied first so the loop below reads the catalogue the back end serves now.
        catalog.clearCatalog();
        Channel locked = null;
        // The catalogue is read on a separate thread and awaited for at most 60 seconds; a timeout
        // throws and fails the test.
        for (Content content : Executors.newSingleThreadExecutor().submit(() -> catalog.getCatalogContents(false)).get(60, TimeUnit.SECONDS)) {
            // Keeps the last content whose id is CINE_PREMIUM; if there is none, locked stays null
            // and the next line throws.
            locked = "CINE_PREMIUM".equals(content.getId()) ? (Channel) content : locked;
        }
        assertFalse(locked.isHidden());

        Activity player = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelfcareIntents.startSelfcare(player, false);
        // Robolectric records the started intent instead of running it, so the test reads it here
        // and builds the activity itself with it.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent so that its extras reach the offers screen.
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, next).setup().get();
        LinearLayout cards = offers.findViewById(R.id.subscribe_linear_layout);
        // The cards are added after the offers arrive from the server, hence the wait; there are
        // two offers.
        await(() -> cards.getChildCount() == 2);
        // Each card carries its CmsOffer as a view tag, in the order the cards were added.
        assertEquals("CINE_PREMIUM_MONTHLY", ((CmsOffer) cards.getChildAt(0).getTag()).getProductId());
        assertEquals("SPORT_DIRECT_YEARLY", ((CmsOffer) cards.getChildAt(1).getTag()).getProductId());
    }

    @Test
    public void voucherCodeIsCheckedThenRefusedByTheStandIn() throws Exception {
        LauncherStart.signIn(app);
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        offers.findViewById(R.id.offer_fragment_voucher_button).performClick();
        await(() -> current(offers) instanceof VoucherCodeFragment);
        GuidedStepSupportFragment voucher = current(offers);
        TextView error = voucher.getView().findViewById(R.id.guidance_error);

        // Action 2 submits while action 1 is still empty; the error is checked without waiting, so
        // the empty code is refused before any request.
        voucher.onGuidedActionClicked(voucher.findActionById(2));
        assertEquals(app.getString(R.string.tv_inapp_voucher_code_offer_error), error.getText().toString());

        // The description of action 1 holds the typed code.
        voucher.findActionById(1).setDescription("NOPE2024");
        voucher.onGuidedActionClicked(voucher.findActionById(2));
        // This refusal comes after a server round trip, so the test waits for the text.
        await(() -> app.getString(R.string.tv_inapp_basket_promo_code_does_not_exists).equals(error.getText().toString()));
        // Log entries read as method, path, then status after an arrow.
        assertTrue(backend.requests().contains("GET /ott/vouchers/NOPE2024 -> 404"));
        // A refused code keeps the user on the voucher step.
        assertTrue(current(offers) instanceof VoucherCodeFragment);
    }

    /** Signs in, opens the offers and picks the first one: its recap shows. */
    private OffersActivity openFirstOfferRecap() throws Exception {
        LauncherStart.signIn(app);
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        LinearLayout cards = offers.findViewById(R.id.subscribe_linear_layout);
        await(() -> cards.getChildCount() == 2);
        cards.getChildAt(0).performClick();
        // Waits for the recap step and for its step-2 text to be shown, so that callers only click
        // once the recap's view is filled.
        await(() -> current(offers) instanceof InAppRecapFragment && texts(offers).contains("2. " + app.getString(R.string.tv_inapp_step_create_payment)));
        return offers;
    }

    @Test
    public void offerGoesThroughRecapAndBasketToTheUnpaidCardPayment() throws Exception {
        OffersActivity offers = openFirstOfferRecap();
        // Action 1 of the recap leads on to the basket.
        current(offers).onGuidedActionClicked(current(offers).findActionById(1));

        // The price text shows that the basket has loaded, not just that it is the current step.
        await(() -> current(offers) instanceof InAppBasketFragment && texts(offers).contains("9,99 €"));
        GuidedStepSupportFragment basket = current(offers);
        // This option is checked on the action itself, with no view involved.
        basket.findActionById(InAppBasketFragment.ACTION_THREE).setChecked(true);
        // The terms action is clicked through its row view instead, so the check below proves that
        // the view's checkmark follows the click.
        View terms = basket.getGuidedActionsStylist().getActionsGridView().getLayoutManager()
                .findViewByPosition(basket.findActionPositionById(InAppBasketFragment.ACTION_FOUR));
        terms.performClick();
        assertTrue(((Checkable) terms.findViewById(R.id.guidedactions_item_checkmark)).isChecked());
        // ACTION_TWO moves from the basket to payment.
        basket.onGuidedActionClicked(basket.findActionById(InAppBasketFragment.ACTION_TWO));

        await(() -> current(offers) instanceof CardPaymentFragment);
        GuidedStepSupportFragment card = current(offers);
        // The first sub-action of action 1 is one choice of payment method;
        // onSubGuidedActionClicked then tells the step that it was picked.
        GuidedAction cb = card.findActionById(1).getSubActions().get(0);
        cb.setChecked(true);
        card.onSubGuidedActionClicked(cb);
        // Action 2 is the card number, 3 the expiry date, 4 the code and 5 the submit action.
        card.findActionById(2).setDescription("4111111111111112");
        card.findActionById(4).setDescription("123");
        card.onGuidedActionClicked(card.findActionById(5));
        // The number is refused on screen right away, with no wait, and the flow stays on this
        // step.
        assertTrue(texts(offers).contains(app.getString(R.string.tv_inapp_cb_invalid_card_number)));

        card.findActionById(2).setDescription("4111111111111111");
        // An expiry two years from the test's own clock always lies in the future.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 2);
        ((GuidedDatePickerAction) card.findActionById(3)).setDate(expiry.getTimeInMillis());
        card.onGuidedActionClicked(card.findActionById(5));

        // The back end refuses the payment, so the flow ends on the failure confirmation.
        await(() -> current(offers) instanceof ConfirmationFragment);
        assertTrue(texts(offers).contains(app.getString(R.string.tv_inapp_confirmation_failure_msg)));
        String requests = backend.requests().toString();
        // (?s) lets .* run across the line breaks of the log's text; the approval request is
        // answered with 402.
        assertTrue(requests, requests.matches("(?s).*POST /slimpay/user-approvals\\?token=[-0-9a-f]+ -> 402.*"));
        // No subscription request got a 2xx answer.
        assertFalse(requests, requests.matches("(?s).*POST /ott/accounts/[^/ ]+/subscriptions -> 2.*"));
    }

    @Test
    public void theTermsLinkOfABasketThatFailedToLoadLeavesTheBasketOpen() throws Exception {
        OffersActivity offers = openFirstOfferRecap();
        // Account requests now get 500, so the basket cannot load and the flow goes to the
        // confirmation step.
        backend.fail("/ott/accounts/", 500);
        try {
            current(offers).onGuidedActionClicked(current(offers).findActionById(1));
            await(() -> current(offers) instanceof ConfirmationFragment);
            // Popping the back stack returns to the basket that failed to load.
            offers.getSupportFragmentManager().popBackStackImmediate();
            GuidedStepSupportFragment basket = current(offers);
            // The first sub-action of ACTION_THREE is the terms link; clicking it must not remove
            // the basket.
            basket.onSubGuidedActionClicked(basket.findActionById(InAppBasketFragment.ACTION_THREE).getSubActions().get(0));
            assertTrue(basket.isAdded());
        } finally {
            backend.fail("/ott/accounts/", 0);
        }
    }

    @Test
    public void anOrderThatFailsAfterTheIdentityConfirmationHidesTheSpinner() throws Exception {
        OffersActivity offers = openFirstOfferRecap();
        // Jumps straight from the recap to the subscription step for the offer that the recap
        // holds.
        offers.showSubscriptionStep(offers.getDelegate().getOffer());
        await(() -> current(offers) instanceof IdentityConfirmationFragment);
        GuidedStepSupportFragment identity = current(offers);
        // The description of action 1 holds the typed password; action 2 submits it.
        identity.findActionById(1).setDescription("secret-one");
        backend.fail("/ott/accounts/", 500);
        try {
            identity.onGuidedActionClicked(identity.findActionById(2));
            await(() -> current(offers) instanceof ConfirmationFragment);
            // Even when the order fails, the spinner fragment must be gone once the confirmation
            // step shows.
            assertFalse(SpinnerHelper.isShowing(offers.getSupportFragmentManager()));
        } finally {
            backend.fail("/ott/accounts/", 0);
        }
    }

    /**
     * The guided step currently on top in the activity's support fragment manager.
     */
    private static GuidedStepSupportFragment current(FragmentActivity activity) {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    private static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Only TextViews that are shown add their text, each followed by a line break, so hidden
        // steps do not match contains checks.
        StringBuilder out = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "");
        // Children are walked depth-first in child order; for a view that is not a ViewGroup the
        // loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds: each runs the pending main-looper tasks, through which background
        // results reach the views, then sleeps 10 ms, about 10 s in all.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final check after the loop, so a condition still false fails with this message.
        assertTrue("condition not reached", done.call());
    }
}
