/*
 * Implements OttService by starting an OttApiClient request for each call, subscribing to the
 * returned Rx observable, and turning results and failures into calls on the caller's callback.
 * Two threading setups are used. The catalog and subscribe-link methods run on the RxJava io
 * scheduler and deliver on the Android main thread. The account, voucher, cart and order methods
 * use the scheduler pair built from the CacheConfig executors. Several handlers treat one HTTP
 * status (500, 409, 404 or 403) as an expected outcome with its own callback, and 403 bodies are
 * parsed through ErrorMessages. Each method returns the rx Subscription so the caller can
 * unsubscribe, though some paths return null.
 */
package app.ott.data.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.cache.CacheConfig;
import app.net.tls.UrlConfig;
import app.ott.api.ErrorMessages;
import app.ott.api.OttApiClient;
import app.ott.sdk.util.OttHelper;
import app.ott.ws.api.OttService;
import app.ott.ws.device.DeviceType;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.TvError;
import com.welvelia.android.selfcare.ott.model.ott.OttDevice;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;
import com.welvelia.android.selfcare.ott.model.ott.OttSummary;
import com.welvelia.android.selfcare.ott.model.ott.OttValidity;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.selfcare.ott.ws.cms.CmsResponse;
import com.welvelia.android.selfcare.ott.ws.ott.account.OttAccount;
import com.welvelia.android.selfcare.ott.ws.ott.account.OttIdentifier;
import com.welvelia.android.selfcare.ott.ws.ott.cart.Cart;
import com.welvelia.android.selfcare.ott.ws.ott.cart.CartItem;
import com.welvelia.android.selfcare.ott.ws.ott.cart.CartResponse;
import com.welvelia.android.selfcare.ott.ws.ott.cart.ItemSummary;
import com.welvelia.android.selfcare.ott.ws.ott.cart.PriceTotal;
import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;
import com.welvelia.android.selfcare.ott.ws.ott.subscribelink.SubscribeLinkResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.SubscriptionOptions;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.SubscriptionsResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.SubscriptionResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.p.PaymentResponse;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherDetails;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherEligibilityResponse;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherSelection;
import com.welvelia.android.selfcare.ott.ws.selfcare.LoginResponse;
import com.welvelia.android.selfcare.ott.ws.slimpay.ErrorResponse;

import okhttp3.OkHttpClient;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.schedulers.Schedulers;

/**
 * The client, the scheduler pair and the catalog mode are set only in the constructor, and no
 * method writes to them afterwards.
 */
public class OttRemoteRepository implements OttService {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(OttRemoteRepository.class);

    /**
     * Fixed values passed as the app name and platform arguments of prepareOrder2 and
     * createOrder2, so every order request carries the same two strings.
     */
    private static final String APP_NAME = "APP MOBILE";
    private static final String PLATFORM = "android";
    /**
     * The four-letter text "null", not a null reference; it is passed as a string argument to both
     * order requests.
     */
    private static final String NULL_VALUE = "null";


    /**
     * Shared client obtained from OttApiClient.getInstance; every request in this class starts
     * from it.
     */
    private OttApiClient remoteDataSource;

    private rx.Scheduler subscribeScheduler;

    private rx.Scheduler observeScheduler;

    /**
     * Catalog switch read only by loadCmsCatalog: 1 selects the RMC offer list, and any other
     * value selects getOffers2.
     */
    private int mode;


    /**
     * logs is forwarded only to the client, and concurrent only supplies the two executors behind
     * the scheduler pair.
     */
    public OttRemoteRepository(UrlConfig urlConfig, OkHttpClient httpClient, CacheConfig concurrent, boolean logs,int mode){
        this.remoteDataSource = OttApiClient.getInstance(urlConfig,httpClient,logs);
        // Each repository builds its own scheduler pair around these executors, so work from every
        // call made through this instance shares those executors.
        // The chains below call observeOn(subscribeScheduler).subscribeOn(observeScheduler), so
        // the request runs on the network executor and results come back on the main thread.
        this.subscribeScheduler = Schedulers.from(concurrent.executors.getMainThreadExecutor());
        this.observeScheduler = Schedulers.from(concurrent.executors.getNetworkExecutor());
        this.mode = mode;

    }





    /**
     * Always loads the RMC offers, whatever mode is set, and hands the raw response to the given
     * observer. The observer is passed straight to subscribe.
     */
    @Override
    public rx.Subscription loadSecondaryCmsCatalog(@NonNull DeviceType deviceType, rx.Observer<CmsResponse> cmsResponseO) {
        return remoteDataSource.getRmcOffers(deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(cmsResponseO);
    }

    /**
     * Uses the same threading as loadSecondaryCmsCatalog, so with mode 1 the two methods make the
     * same request.
     */
    @Override
    public rx.Subscription loadCmsCatalog(@NonNull DeviceType deviceType, rx.Observer<CmsResponse> cmsResponseO) {
        // mode 1 loads the RMC offers
        if (mode == 1) {
            return remoteDataSource.getRmcOffers(deviceType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(cmsResponseO);
        } else {
            return remoteDataSource.getOffers2(deviceType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(cmsResponseO);
        }

    }

    /**
     * Wraps the RMC offer request into an Either: the left side carries the response data, the
     * right side a TvError. A left result needs a non-empty offer list; a missing data block, a
     * missing list and an empty list all produce the same error message.
     */
    @Override
    public rx.Subscription loadCatalog(@NonNull DeviceType deviceType, CatalogCallback callback) {
        return remoteDataSource.getRmcOffers(deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<CmsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An HTTP failure becomes a message made of the status code, a slash and
                        // the error body's string form; for a 503 it starts with "503/". Any other
                        // failure is wrapped as the error's cause.
                        if (e instanceof HttpException) {
                            retrofit2.Response<?> response = ((HttpException) e).response();
                            if (callback != null)
                                callback.onResult(Either.ofRight(TvError.builder().withMessage(response.code() + "/" + response.errorBody()).build()));
                        } else if (callback != null)
                            callback.onResult(Either.ofRight(TvError.builder().withCause(e).build()));
                    }

                    @Override
                    public void onNext(CmsResponse cmsResponse) {
                        // With a null callback the response is still fetched, but nothing is
                        // reported.
                        if (callback != null) {
                            if (cmsResponse.getData() != null && cmsResponse.getData().getOffers() != null && cmsResponse.getData().getOffers().size() > 0)
                                callback.onResult(Either.ofLeft(cmsResponse.getData()));
                            else
                                callback.onResult(Either.ofRight(TvError.builder().withMessage("getOffersForRmcSport: empty response").build()));
                        }
                    }
                });
    }

    /**
     * Checks the ciphered login and password and reports the login verifier status through
     * onState.
     */
    @Override
    public rx.Subscription activateOffer(String cipheredLogin, String cipheredPwd, final StatusCallback callback) {

        return remoteDataSource.checkOttUserId2(cipheredLogin, cipheredPwd)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            retrofit2.Response<?> response = ((HttpException)throwable).response();

                            // A 500 answer is not treated as a failure: it calls onStarted instead
                            // of onError. Every other HTTP status, and every non-HTTP failure,
                            // goes to onError.
                            if (response.code() != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                if(callback != null)
                                    callback.onError(throwable);
                            } else {
                                if(callback != null)
                                    callback.onStarted();
                            }
                        } else {
                            if(callback != null)
                                callback.onError(throwable);
                        }

                    }

                    @Override
                    public void onNext(LoginResponse loginInformation) {
                        if(callback != null)
                            callback.onState(loginInformation.getVerifierLogin().getStatus());
                    }

                });
    }

    /**
     * Emits true only when the account's billing card has an expiration date later than the
     * current time. The observer is used without a null check, so callers must pass one;
     * completion and errors are forwarded to it unchanged.
     */
    @Override
    public rx.Subscription checkAccountStatus(String cipheredLogin, final rx.Observer<Boolean> callback) {

        return remoteDataSource.getOttAccount2(cipheredLogin)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<OttAccount>() {
                    @Override
                    public void onCompleted() {
                        callback.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onError(throwable);
                    }

                    @Override
                    public void onNext(OttAccount ottAccount) {

                        // Any exception while reading the billing, the card or the parsed date,
                        // for example a null card or a date that cannot be parsed, yields false
                        // instead of an error. The observer therefore receives a value for each
                        // account emitted.
                        try {
                            Date expirationDate = ottAccount.getBilling().getCard().parseExpirationDate();

                            Date now = new Date();

                            // after() is strict, so an expiration date equal to the current
                            // instant counts as expired and gives false.
                            if (expirationDate.after(now)) {
                                callback.onNext(true);
                            } else {
                                callback.onNext(false);
                            }

                        } catch (Exception e) {
                            callback.onNext(false);
                        }

                    }
                });
    }

    /**
     * Sends the five contact fields to createOttAccount2 and reports the returned OTT identifier
     * through onValue.
     */
    @Override
    public rx.Subscription changeContact(String firstName, String lastName, final String email, String phone, String birthDate, final ValueCallback callback) {

        return remoteDataSource.createOttAccount2(firstName, lastName, email, phone, birthDate)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<OttIdentifier>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            retrofit2.Response<?> response = ((HttpException) e).response();

                            // A 409 conflict is reported through onMessage with the email that was
                            // sent, not as an error. Any other status, or a non-HTTP failure, goes
                            // to onError.
                            if (response.code() != HttpURLConnection.HTTP_CONFLICT) {
                                if (callback != null)
                                    callback.onError(e);
                            } else {
                                if (callback != null)
                                    callback.onMessage(email);
                            }
                        } else {
                            if (callback != null)
                                callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(OttIdentifier ottIdentifier) {
                        if (callback != null)
                            callback.onValue(ottIdentifier.getIdOtt());
                    }
                });
    }

    /**
     * Loads the possible subscriptions and up-sells for the login and hands both lists to
     * onStatusLoaded in a single call.
     */
    @Override
    public rx.Subscription loadSubscriptions(String cipheredLogin, final SubscriptionStatusCallback subscriptionStatusCallback) {

        return remoteDataSource.getPossibleSubscriptions2(cipheredLogin)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<SubscriptionOptions>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            retrofit2.Response<?> response = ((HttpException) e).response();
                            // Only a 403 is inspected further:
                            // ErrorMessages.parseSubscriptionError reads its body, and a non-empty
                            // message goes to onMessage. A 403 whose message is null or empty
                            // falls back to onError, as do all other statuses.
                            if (response.code() != HttpURLConnection.HTTP_FORBIDDEN) {
                                if (subscriptionStatusCallback != null)
                                    subscriptionStatusCallback.onError(e);
                            } else {
                                String message = ErrorMessages.parseSubscriptionError(response);
                                if (!TextUtils.isEmpty(message)) {
                                    if (subscriptionStatusCallback != null)
                                        subscriptionStatusCallback.onMessage(message);
                                } else {
                                    if (subscriptionStatusCallback != null)
                                        subscriptionStatusCallback.onError(e);
                                }
                            }
                        } else {
                            if (subscriptionStatusCallback != null)
                                subscriptionStatusCallback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(SubscriptionOptions subscriptionOptions) {
                        new com.google.gson.Gson().toJson(subscriptionOptions);
                        if(subscriptionStatusCallback != null)
                            subscriptionStatusCallback.onStatusLoaded(subscriptionOptions.getPossibleSubscriptions(),subscriptionOptions.getPossibleUpSells());
                    }
                });
    }

    /**
     * Chains two requests. The first checks voucher eligibility for the offer ids and device; when
     * eligibility is present, the second fetches the voucher for that device's campaign. The
     * callback then gets either one built OttOffer or, when no voucher is found, onOffersLoaded
     * with the device.
     */
    @Override
    public rx.Subscription loadOffersByIds(final OttDevice device, List<String> offerIds, final OfferListCallback callback) {

        // Built once and captured by the flatMap function, so both requests carry the same device
        // data.
        final DeviceInfo deviceInfo = DeviceInfo.fromDevice(device);

        return remoteDataSource.getVoucherData2(offerIds,deviceInfo)
                .flatMap(new rx.functions.Func1<VoucherEligibilityResponse, rx.Observable<VoucherSelection>>() {
                    @Override
                    public rx.Observable<VoucherSelection> call(VoucherEligibilityResponse eligibilityResponse) {
                        // Without eligibility the chain emits a single null instead of completing
                        // empty. onNext therefore still runs and takes the onOffersLoaded branch.
                        if (eligibilityResponse.getVoucherEligibility() != null) {
                            // The campaign id is read through getDeviceVoucherCampaign() and
                            // becomes the issuer code of the second request.
                            String issuerCode = eligibilityResponse.getVoucherEligibility().getDeviceVoucherCampaign().getDeviceVoucherCampaignId();
                            return remoteDataSource.getVoucherCode2(deviceInfo, issuerCode);
                        } else {
                            return rx.Observable.just(null);
                        }

                    }
                })
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<VoucherSelection>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null)
                            callback.onError(e);
                    }

                    @Override
                    public void onNext(VoucherSelection voucherSelection) {

                        // A selection without a voucher is handled like the null emitted above;
                        // both end in onOffersLoaded.
                        if (voucherSelection != null && voucherSelection.getVoucher() != null) {
                            OttOffer ottOffer = OttHelper.buildOffer(voucherSelection.getProduct(), voucherSelection.getVoucherCampaign(), voucherSelection.getDeviceVoucherCampaign(), voucherSelection.getVoucher());
                            if (callback != null)
                                callback.onOffer(ottOffer);
                        } else {
                            if (callback != null)
                                callback.onOffersLoaded(device);
                        }
                    }
                });
    }

    /**
     * Requests a subscribe link for the offer and contact details. When the client returns no
     * observable, nothing is subscribed and null is returned, so callers must accept a null
     * Subscription.
     */
    @Override
    public rx.Subscription loadOfferDetails(String email, String phoneNumber, CmsOffer offer, DeviceInfo deviceInfo, rx.Observer<SubscribeLinkResponse> subscribeLinkResponseCallback) {

        rx.Observable<SubscribeLinkResponse> observable = remoteDataSource.sendSubscribeLink2(email, phoneNumber, offer, deviceInfo);

        if(null != observable){
            return observable.subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(subscribeLinkResponseCallback);
        }
       return null;
    }

    /**
     * Validates the contact details before any request is made. An empty email or phone skips its
     * own check. A non-empty value must pass OttHelper's check; otherwise the channel and value go
     * to onInvalidContact and null is returned.
     */
    @Override
    public rx.Subscription launchOfferFlow(String email, String phoneNumber, CmsOffer offer, Context context, VerificationCallback callback) {

        // Check the e-mail address
        if (!TextUtils.isEmpty(email) && !OttHelper.isValidEmail(email)) {
            if (callback != null) callback.onInvalidContact(ContactChannel.EMAIL, email);
            return null;
        }

        // Check the phone number
        if (!TextUtils.isEmpty(phoneNumber) && !OttHelper.isValidFrenchMobile(phoneNumber)) {
            if (callback != null) callback.onInvalidContact(ContactChannel.SMS, phoneNumber);
            return null;
        }
        // The phone number goes through OttHelper.toFrenchPhone, and device info is built from the
        // context. The result of loadOfferDetails, including a possible null, is returned as is.
        // Any failure gives onLinkFailed and each response gives onLinkSent; the response body is
        // not read.
        return loadOfferDetails(email, OttHelper.toFrenchPhone(phoneNumber),offer, OttHelper.buildDeviceInfo(context), new rx.Observer<SubscribeLinkResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.onLinkFailed();
            }

            @Override
            public void onNext(SubscribeLinkResponse subscribeLinkResponse) {
                if (callback != null) callback.onLinkSent();
            }
        });
    }

    /**
     * Resolves a voucher code and picks one callback from the returned details. The offer type and
     * the voucher flag decide whether the CMS catalog path applies.
     */
    @Override
    public rx.Subscription purchaseOffer(final OfferType offertype, final String voucherCode, final OfferDetailsCallback callback) {

        return remoteDataSource.resolveVoucherCode2(voucherCode)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<VoucherDetails>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            Response response = ((HttpException) e).response();
                            // A 404 means the code was not found and is reported through onText
                            // carrying the submitted code; all other failures go to onError.
                            if (response.code() != HttpURLConnection.HTTP_NOT_FOUND) {
                                if (callback != null) callback.onError(e);
                            } else {
                                if (callback != null) callback.onText(voucherCode);
                            }
                        } else {
                            if (callback != null) callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(VoucherDetails voucherDetails) {
                        if (voucherDetails != null) {
                            // No device voucher campaign is known at this point, so null is passed
                            // in that position.
                            OttOffer offer = OttHelper.buildOffer(voucherDetails.getProduct(), voucherDetails.getVoucherCampaign(), null, voucherDetails.getVoucher());

                            // The checks run in this order. No product gives onMessage. A disabled
                            // catalog path gives onDetails. An inactive validity gives
                            // onPurchased. Conflicts give onConflict, and otherwise onOffer. For
                            // example, a product with one conflict and an active validity on the
                            // catalog path ends in onConflict.
                            if (offer.getProduct() != null) {

                                // A missing voucher leaves validity null, and the voucher flag
                                // passed to isCmsCatalogEnabled is then false.
                                OttValidity validity = offer.getVoucher() != null ? offer.getVoucher().getValidity() : null;

                                if (OttHelper.isCmsCatalogEnabled(offertype, offer.getVoucher() != null && offer.getVoucher().isVoucher())) {

                                    if (OttHelper.isValidityActive(validity)) {

                                        // Conflicts are read from the response product, not from
                                        // the built offer; a null list and an empty list both
                                        // count as no conflict.
                                        if (voucherDetails.getProduct().getConflicts() != null && !voucherDetails.getProduct().getConflicts().isEmpty()) {
                                            if(callback != null)
                                                callback.onConflict(offer);
                                        } else {
                                            if (callback != null)
                                                callback.onOffer(offer);
                                        }
                                    } else {
                                        if(callback != null)
                                            callback.onPurchased(offer);
                                    }
                                } else {
                                    if(callback != null)
                                        callback.onDetails(offertype, voucherCode, offer.getProduct());
                                }
                            } else {
                                if(callback != null)
                                    callback.onMessage(voucherCode);
                            }
                        } else {
                            if(callback != null)
                                callback.onMessage(voucherCode);
                        }
                    }
                });
    }

    /**
     * Looks up the voucher for the device, using the given code as the issuer code, and reports
     * the voucher's own code through onText.
     */
    @Override
    public rx.Subscription cancelSubscription(final OttDevice device, final String voucherCode, final PurchaseCallback callback) {

        final DeviceInfo deviceInfo = DeviceInfo.fromDevice(device);

        return remoteDataSource.getVoucherCode2(deviceInfo, voucherCode)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<VoucherSelection>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            Response response = ((HttpException) e).response();
                            // A 404 becomes onMessage with the submitted code, the same result as
                            // an empty selection below.
                            if (response.code() != HttpURLConnection.HTTP_NOT_FOUND) {
                                if (callback != null)
                                    callback.onError(e);
                            } else {
                                if(callback != null)
                                    callback.onMessage(voucherCode);
                            }
                        } else {
                            if(callback != null)
                                callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(VoucherSelection voucherSelection) {
                        // A selection is reported only when it carries a voucher. A null
                        // selection, or one without a voucher, ends in onMessage with the
                        // submitted code.
                        if (voucherSelection != null && voucherSelection.getVoucher() != null) {
                            if(callback != null)
                                callback.onText(voucherSelection.getVoucher().getCode());
                        } else {
                            if (callback != null)
                                callback.onMessage(voucherCode);
                        }
                    }

                });
    }

    /**
     * Fetches a cart for the product and token, then copies its first cart item and price total
     * into an OttSummary for onOfferLoaded.
     */
    @Override
    public rx.Subscription subscribeProduct(String cipheredLogin, OttProduct product, String subscriptionToken, final OfferCallback callback) {

        return remoteDataSource.getCart2(cipheredLogin, product, subscriptionToken)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<CartResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null)
                            callback.onError(e);
                    }

                    @Override
                    public void onNext(CartResponse cartResponse) {
                        // Every getter chain below runs inside this try. A null cart, an empty
                        // item list, or a null summary or total therefore ends in onError with
                        // that exception.
                        try {

                            OttSummary ottSummary = new OttSummary();
                            Cart cart = cartResponse.getCart();
                            // Only the first cart item is read; any further items do not reach the
                            // summary.
                            CartItem cartItem = cart.getCartItems().get(0);
                            ItemSummary item = cartItem.getSummary();
                            PriceTotal pricetotal = cart.getTotal();

                            ottSummary.catalogId = item.getCatalogId();
                            ottSummary.serviceId = item.getServiceId();
                            ottSummary.productId = item.getProductId();
                            ottSummary.productName = item.getProductName();
                            ottSummary.productDescription = item.getProductDescription();
                            ottSummary.productInitialAmountText = item.getInitialAmount();
                            ottSummary.discountName = item.getDiscount();
                            ottSummary.discountAmountText = item.getDiscountAmount();
                            ottSummary.promoName = item.getPromo();
                            ottSummary.promoAmountText = item.getPromoRelativeAmount();
                            // The amount due today comes from the cart total, while the product,
                            // discount and promo texts come from the item summary.
                            ottSummary.totalTodayAmountText = pricetotal.getTodayPayment();
                            ottSummary.cguUrl = cartItem.getCguLink();

                            // The monthly next payment takes precedence over the yearly one. The
                            // two values of a pair are always taken together.
                            if (pricetotal.getNextPaymentMonthly() != null) {
                                ottSummary.nextPaymentText = pricetotal.getNextPaymentMonthly();
                                ottSummary.nextPaymentAmountText = pricetotal.getNextPaymentMonthlyAmount();
                               if(callback != null)
                                   callback.onOfferLoaded(ottSummary);
                            } else if (pricetotal.getNextPaymentYearly() != null) {
                                ottSummary.nextPaymentText = pricetotal.getNextPaymentYearly();
                                ottSummary.nextPaymentAmountText = pricetotal.getNextPaymentYearlyAmount();
                                if(callback != null)
                                    callback.onOfferLoaded(ottSummary);
                            } else {
                                // With neither payment pair present, onError is called with null,
                                // so error handlers must accept a null throwable.
                                if(callback != null)
                                    callback.onError(null);
                            }
                        } catch (Exception e) {
                            if(callback != null)
                                callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Prepares an order from the contact and credential data plus the fixed app, platform and
     * "null" values. On success it returns a token taken from the approvals URL of the response.
     */
    @Override
    public rx.Subscription updateContact(String lastName, String firstName, String login, String confirmLogin, String cipheredPwd, final TextCallback purchaseCallback) {

        return remoteDataSource.prepareOrder2(lastName, firstName, login, confirmLogin, APP_NAME, PLATFORM, NULL_VALUE, cipheredPwd)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<SubscriptionResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            Response response = ((HttpException) e).response();
                            // 403 handling matches loadSubscriptions, except that a parsed message
                            // goes to onTextDone. This keeps it apart from the token, which is
                            // delivered through onText.
                            if (response.code() != HttpURLConnection.HTTP_FORBIDDEN) {
                                if (purchaseCallback != null)
                                    purchaseCallback.onError(e);
                            } else {
                                String message = ErrorMessages.parseSubscriptionError(response);
                                if (!TextUtils.isEmpty(message)) {
                                    if (purchaseCallback != null)
                                        purchaseCallback.onTextDone(message);
                                } else {
                                    if (purchaseCallback != null)
                                        purchaseCallback.onError(e);
                                }
                            }
                        } else {
                            if (purchaseCallback != null)
                                purchaseCallback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(SubscriptionResponse subscriptionResponse) {
                        // A missing subscription or client confirmation, or a failure inside
                        // extractToken, is caught and reported through onError.
                        try {
                            // Retrieve the token
                            subscriptionResponse.getSubscription().getClientConfirmation();
                            // The token is cut from the user approvals URL; its format is left to
                            // OttHelper.extractToken.
                            String extractedToken = OttHelper.extractToken(subscriptionResponse.getSubscription().getClientConfirmation().getUserApprovalsUrl());

                            if (purchaseCallback != null)
                                purchaseCallback.onText(extractedToken);
                        } catch (Exception e) {
                            if (purchaseCallback != null)
                                purchaseCallback.onError(e);
                        }
                    }

                });
    }

    /**
     * Sends the same arguments as updateContact, but to createOrder2. Success is reported through
     * onSuccess without reading the response.
     */
    @Override
    public rx.Subscription changePassword(String lastName, String firstName, String login, String confirmLogin, String cipheredPwd, final SuccessCallback callback) {
        return remoteDataSource.createOrder2(lastName, firstName, login, confirmLogin, APP_NAME, PLATFORM, NULL_VALUE, cipheredPwd)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<SubscriptionResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            Response response = ((HttpException) e).response();
                            // 403 handling matches updateContact, with the parsed message going to
                            // onMessage.
                            if (response.code() != HttpURLConnection.HTTP_FORBIDDEN) {
                                if (callback != null)
                                    callback.onError(e);
                            } else {
                                String message = ErrorMessages.parseSubscriptionError(response);
                                if (!TextUtils.isEmpty(message)) {
                                    if (callback != null)
                                        callback.onMessage(message);
                                } else {
                                    if (callback != null)
                                        callback.onError(e);
                                }
                            }
                        } else {
                            if (callback != null)
                                callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(SubscriptionResponse subscriptionResponse) {
                        if (callback != null)
                            callback.onSuccess();
                    }

                });
    }

    /**
     * Calls cancelOrder2 with the ciphered login and password. It passes the contents of the
     * nested Slimpay response to onResult, or null when that nested response is absent.
     */
    @Override
    public rx.Subscription requestActivationCode(String cipheredLogin, String cipheredPwd, final ResultCallback callback) {
        return remoteDataSource.cancelOrder2(cipheredLogin, cipheredPwd)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<PaymentResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null)
                            callback.onError(e);
                    }

                    @Override
                    public void onNext(PaymentResponse paymentResponse) {
                        if (callback != null)
                            callback.onResult(paymentResponse.getSlimpayResponse() != null ? paymentResponse.getSlimpayResponse().getContents() : null);
                    }

                });
    }

    /**
     * Calls finishOrder2 and turns each emitted response into true, whatever it contains; errors
     * and completion are forwarded unchanged. The observer is used without a null check.
     */
    @Override
    public rx.Subscription verifyCredentials(String lastName, String firstName, String login, String password, final rx.Observer<Boolean> observer) {
        return remoteDataSource.finishOrder2(lastName, firstName, login, password)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<ErrorResponse>() {
                    @Override
                    public void onCompleted() {
                        observer.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onNext(ErrorResponse errorResponse) {
                        observer.onNext(true);
                    }

                });
    }

    /**
     * Passes the list from the user subscriptions response to onSubscriptionsLoaded; failures go
     * to onError unchanged.
     */
    @Override
    public rx.Subscription loadUserSubscriptions(String cipheredLogin, final SubscriptionsCallback callback) {

        return remoteDataSource.getUserSubscriptions2(cipheredLogin)
                .observeOn(this.subscribeScheduler)
                .subscribeOn(this.observeScheduler)
                .subscribe(new rx.Observer<SubscriptionsResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null)
                            callback.onError(e);
                    }

                    @Override
                    public void onNext(SubscriptionsResponse subscriptionsResponse) {
                        if(callback != null)
                            callback.onSubscriptionsLoaded(subscriptionsResponse.getSubscriptions());
                    }
                });
    }


}
