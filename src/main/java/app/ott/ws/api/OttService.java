/*
 * Declares the asynchronous OTT operations: catalog loading, subscription queries and changes,
 * offer lookup and purchase, account activation, and password and contact updates. Each method
 * takes either a callback interface declared here or an RxJava Observer and returns an
 * rx.Subscription, which the caller can unsubscribe to stop receiving results. The nested enums
 * are the values passed through those callbacks.
 */
package app.ott.ws.api;

import android.content.Context;
import android.support.annotation.NonNull;

import app.ott.ws.device.DeviceType;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.TvError;
import com.welvelia.android.selfcare.ott.model.ott.OttDevice;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;
import com.welvelia.android.selfcare.ott.model.ott.OttSummary;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.selfcare.ott.ws.cms.CmsResponse;
import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;
import com.welvelia.android.selfcare.ott.ws.ott.subscribelink.SubscribeLinkResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.Subscription;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.SubscriptionItem;

import rx.Observer;

import java.util.List;

public interface OttService {

    /**
     * Unlike the other loaders, results arrive in one method as an Either that holds either the
     * CMS data or a TvError.
     */
    rx.Subscription loadCatalog(@NonNull DeviceType deviceType, CatalogCallback callback);

    /**
     * Both CMS loaders deliver CmsResponse through an RxJava Observer, so data comes through
     * onNext and failures through onError.
     */
    rx.Subscription loadCmsCatalog(@NonNull DeviceType deviceType, Observer<CmsResponse> callback);

    rx.Subscription loadSecondaryCmsCatalog(@NonNull DeviceType deviceType, Observer<CmsResponse> callback);

    interface CatalogCallback {
        void onResult(Either<CmsResponse.CmsData, TvError> result);
    }

    rx.Subscription loadUserSubscriptions(String userId, SubscriptionsCallback callback);

    /**
     * Reports the subscriptions and their items together in onStatusLoaded; a server text goes to
     * onMessage, which is declared non-null.
     */
    rx.Subscription loadSubscriptions(String userguid, SubscriptionStatusCallback callback);

    rx.Subscription cancelSubscription(OttDevice ottDevice, String reference, PurchaseCallback callback);

    rx.Subscription subscribeProduct(String accountId, OttProduct product, String optionByMac, OfferCallback callback);

    /**
     * The OfferType and offer id given here are the ones handed back in
     * OfferDetailsCallback.onDetails along with the product.
     */
    rx.Subscription purchaseOffer(OfferType cmsCatalog, String offerId, OfferDetailsCallback callback);

    rx.Subscription loadOffersByIds(OttDevice ottDevice, List<String> selectedIds, OfferListCallback callback);

    /**
     * The account status check and the credential check both answer with a single Boolean through
     * an Observer.
     */
    rx.Subscription checkAccountStatus(String accountNumber, Observer<Boolean> callback);

    rx.Subscription requestActivationCode(String accountNumber, String mode, ResultCallback callback);

    /**
     * Progress comes through StatusCallback: onStarted, onState with a SubscriptionState, or
     * onError.
     */
    rx.Subscription activateOffer(String accountNumber, String activationCode, StatusCallback callback);

    /**
     * Needs an Android Context and reports through VerificationCallback whether the link was sent
     * or failed, or which ContactChannel and destination were rejected.
     */
    rx.Subscription launchOfferFlow(String accountNumber, String offerId, CmsOffer offer, Context context, VerificationCallback callback);

    rx.Subscription loadOfferDetails(String accountNumber, String offerId, CmsOffer cmsOffer, DeviceInfo deviceInfo, Observer<SubscribeLinkResponse> callback);

    rx.Subscription verifyCredentials(String accountNumber, String customerId, String mobileNumber, String email, Observer<Boolean> callback);

    rx.Subscription changePassword(String password, String accountNumber, String customerId, String email, String passwordConfirmation, SuccessCallback callback);

    /**
     * The five string arguments are positional, so callers must pass them in the order the
     * implementation expects.
     */
    rx.Subscription changeContact(String first, String second, String third, String fourth, String fifth, ValueCallback callback);

    rx.Subscription updateContact(String mobileNumber, String email, String customerId, String contactInfo, String accountNumber, TextCallback callback);

    interface StatusCallback {
        void onStarted();

        void onState(SubscriptionState state);

        void onError(Throwable throwable);
    }

    interface ResultCallback {
        void onResult(String result);

        void onError(Throwable throwable);
    }

    interface TextCallback {
        void onText(String email);

        void onError(Throwable throwable);

        void onTextDone(String email);
    }

    interface SuccessCallback {
        void onError(Throwable throwable);

        void onMessage(String message);

        void onSuccess();
    }

    interface ValueCallback {
        void onValue(String email);

        void onError(Throwable throwable);

        void onMessage(String message);
    }

    interface PurchaseCallback {
        void onText(String message);

        void onError(Throwable throwable);

        void onMessage(String message);
    }

    interface OfferCallback {
        void onOfferLoaded(OttSummary summary);

        void onError(Throwable throwable);
    }

    interface SubscriptionStatusCallback {
        void onError(Throwable throwable);

        void onStatusLoaded(List<Subscription> subs, List<SubscriptionItem> items);

        void onMessage(@NonNull String message);
    }

    interface SubscriptionsCallback {
        void onError(Throwable throwable);

        void onSubscriptionsLoaded(List<Subscription> subs);
    }

    interface OfferListCallback {
        void onOffer(OttOffer offer);

        void onOffersLoaded(OttDevice ottDevice);

        void onError(Throwable throwable);
    }

    /**
     * Has no error callback taking a Throwable; every failure arrives as onLinkFailed or
     * onInvalidContact.
     */
    interface VerificationCallback {
        void onLinkSent();

        void onInvalidContact(ContactChannel channel, String destination);

        void onLinkFailed();
    }

    /**
     * The widest callback: details, the offer, a purchase, a conflict, plain text, a message or an
     * error each have their own method.
     */
    interface OfferDetailsCallback {
        void onDetails(OfferType cmsCatalog, String offerId, OttProduct product);

        void onOffer(OttOffer ottOffer);

        void onText(String offerId);

        void onError(Throwable throwable);

        void onPurchased(OttOffer ottOffer);

        void onMessage(String message);

        void onConflict(OttOffer ottOffer);
    }

    /**
     * Selects which offer source purchaseOffer uses and is echoed back in onDetails.
     */
    enum OfferType {
        CMS_CATALOG,
        VOUCHER_OR_TRIAL,
    }

    /**
     * Tells onInvalidContact which kind of destination was rejected.
     */
    enum ContactChannel {
        EMAIL,
        SMS
    }

    /**
     * UNKNOWN covers a state reported through onState that is neither active nor inactive.
     */
    enum SubscriptionState {
        ACTIVE,
        INACTIVE,
        UNKNOWN
    }

    enum SubscribeResult {
        SUCCESS,
        FAILURE,
        ALREADY_SUBSCRIBED,
        SUBSCRIPTION_CONFLICT,
    }

}
