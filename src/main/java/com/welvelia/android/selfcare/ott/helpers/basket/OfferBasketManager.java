/*
 * Drives the purchase flow for one offer over OttService and reports back through three listener
 * interfaces. start stores the offer, session and listeners, then loadOffer requests the basket
 * summary. Success builds a BasketInformation; HTTP errors are parsed, and handleError maps them
 * to error codes or to a reload without the promo code. Once a basket is loaded, checkBasketState
 * uses the offer's voucher to choose between an account check, reporting the offer ready, or going
 * straight to confirmSubscription, with autoRenew also deciding between ready and confirmation.
 * start must run first, since it creates the subscription list and sets the offer that every other
 * method reads.
 */
package com.welvelia.android.selfcare.ott.helpers.basket;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;
import com.welvelia.android.selfcare.ott.model.ott.OttSummary;
import com.welvelia.android.selfcare.ott.ws.ott.cart.CartResponse;

import app.ott.ws.api.OttService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observer;
import rx.Subscription;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import retrofit2.HttpException;
import retrofit2.Response;

public class OfferBasketManager {

    /**
     * Source-only int typedef; its constants are the values passed to
     * BasketInfoListener.onBasketError by the loading error handling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BasketErrorCode {
        int ERROR_0 = 0;
        int ERROR_1 = 1;
        int ERROR_2 = 2;
        int ERROR_3 = 3;
        int ERROR_4 = 4;
        int ERROR_5 = 5;
        int ERROR_6 = 6;
        int ERROR_7 = 7;
    }

    /**
     * Constants passed as the reason to BasketCallback.onError by the account check and the
     * confirmation request.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OfferStatus {
        int STATUS_0 = 0;
        int STATUS_1 = 1;
        int STATUS_2 = 2;
        int STATUS_3 = 3;
    }

    /**
     * Constants passed to the two-argument onConfirmation when a promo code is dropped and the
     * basket is reloaded.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RetryReason {
        int REASON_0 = 0;
        int REASON_1 = 1;
        int REASON_2 = 2;
        int REASON_3 = 3;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(OfferBasketManager.class);
    private static final int DEFAULT_FLAG = 1;

    private OttService service;
    /**
     * Holds one entry per request started by this manager. start creates it anew and nothing
     * empties it, so cancelSubscriptions walks every request made since the last start.
     */
    private ArrayList<Subscription> subscriptions;

    private BasketInfoListener basketInfoListener;
    private ConfirmationListener confirmationListener;

    private BasketCallback callback;

    private String sessionId;

    /**
     * Counts activation-code retries. Only start resets it to 0, so the single retry handleError
     * allows applies per start call, not per load.
     */
    private int retryCount;

    private BasketInformation basketInformation;

    /**
     * Promo code sent with the contact update and the confirmation. It is set only after a load
     * with that code succeeds, and resetAndReload clears it.
     */
    private String promoCode;
    /**
     * Read by handleBasketState: true reports the offer ready, false goes to confirmSubscription.
     */
    private boolean autoRenew = true;

    private OttOffer offer;
    private OttService.OfferType offerSource;
    private boolean running = false;
    private boolean cancelled = false;

    public interface BasketInfoListener {
        void onBasketInfo(BasketInformation basketInformation);

        void onBasketError(@BasketErrorCode int errorReason);
    }

    /**
     * onError's reason is an OfferStatus value, or the literal 1 or 2 sent from subscribe.
     */
    public interface BasketCallback {
        void onTextReceived(OttOffer offer, String text);

        void onSuccess(OttOffer offer);

        void onReady(OttOffer offer);

        void onError(int reason, Throwable error);
    }

    /**
     * The one-argument form reports an accepted promo code; the two-argument form reports a code
     * that was dropped, with a RetryReason.
     */
    public interface ConfirmationListener {
        void onConfirmation(String promoCode);

        void onConfirmation(String promoCode, @RetryReason int reason);
    }

    public OfferBasketManager(OttService service, Context context) {
        this.service = service;
    }

    private String mockOfferJson = "{\n" +
            "            \"catalogId\": \"sfr_ott_v1\",\n" +
            "            \"serviceId\": \"SFRPLAY\",\n" +
            "            \"productId\": \"MENSUEL_PLAY\",\n" +
            "            \"category\": \"PLAY\",\n" +
            "            \"serviceName\": \"Nova Play VOD illimitée\",\n" +
            "            \"productName\": \"Abonnement mensuel Nova Play VOD illimitée\",\n" +
            "            \"description\": \"Regardez en illimité des milliers de programmes pour toute la famille\",\n" +
            "            \"subscriptionInformation\": {\n" +
            "                \"price\": {\n" +
            "                    \"amount\": 9.99,\n" +
            "                    \"currency\": \"EUR\"\n" +
            "                },\n" +
            "                \"discount\": {\n" +
            "                    \"amount\": 0,\n" +
            "                    \"duration\": \"P1M\",\n" +
            "                    \"description\": \"Remise 1er mois Nova Play VOD illimitée\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"subscriptionMetaData\": {\n" +
            "                \"rrule\": {\n" +
            "                    \"freq\": \"MONTHLY\",\n" +
            "                    \"interval\": 1\n" +
            "                }\n" +
            "            },\n" +
            "            \"productInfo\": {\n" +
            "                \"tva\": 20\n" +
            "            },\n" +
            "            \"links\": [\n" +
            "                {\n" +
            "                    \"href\": \"http://play.nova.example\",\n" +
            "                    \"rel\": \"urlAccessService\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"href\": \"http://static.nova.example/media/nova-play-app.png\",\n" +
            "                    \"rel\": \"iconService\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"href\": \"http://www.nova.example/news/nova-play/\",\n" +
            "                    \"rel\": \"urlDiscoverService\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"href\": \"http://www.nova.example/news/nova-play/vodillimitee/cgu.html\",\n" +
            "                    \"rel\": \"cgu_link\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }";

    private String mockSecurityJson = "{\n" +
            "            \"catalogId\": \"sfr_ott_v1\",\n" +
            "            \"serviceId\": \"SFRSECURITE\",\n" +
            "            \"productId\": \"YEAR5DEVICES\",\n" +
            "            \"category\": \"SECURITE\",\n" +
            "            \"serviceName\": \"Nova Sécurité 5 équipements\",\n" +
            "            \"productName\": \"Abonnement annuel Nova Sécurité\",\n" +
            "            \"description\": \"Surfez, achetez, téléchargez en toute sécurité – protection antivirus/antimalware 5 équipements\",\n" +
            "            \"subscriptionInformation\": {\n" +
            "                \"price\": {\n" +
            "                    \"amount\": 60,\n" +
            "                    \"currency\": \"EUR\"\n" +
            "                },\n" +
            "                \"discount\": {\n" +
            "                    \"amount\": 44.99,\n" +
            "                    \"description\": \"Offre promotionnelle Nova Sécurité\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"subscriptionMetaData\": {\n" +
            "                \"rrule\": {\n" +
            "                    \"freq\": \"YEARLY\",\n" +
            "                    \"interval\": 1\n" +
            "                }\n" +
            "            },\n" +
            "            \"productInfo\": {\n" +
            "                \"tva\": 20\n" +
            "            },\n" +
            "            \"links\": [\n" +
            "                {\n" +
            "                    \"href\": \"http://securite.nova.example/\",\n" +
            "                    \"rel\": \"urlAccessService\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"href\": \"http://static.nova.example/media/nova-securite-1.jpg\",\n" +
            "                    \"rel\": \"iconService\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"href\": \"http://www.nova.example/nova-et-moi/vos-services-nova/nova-securite/\",\n" +
            "                    \"rel\": \"urlDiscoverService\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"href\": \"http://www.nova.example/nova-et-moi/vos-services-nova/nova-securite/cgu.html\",\n" +
            "                    \"rel\": \"cgu_link\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }";

    /**
     * Clears the stored promo code before reloading, so the follow-up load and any later
     * confirmation run without it.
     */
    private void resetAndReload() {
        promoCode = null;
        loadOffer(offer.getProduct(), null);
    }

    /**
     * Re-sends the confirmation for the last loaded basket with the current promo code; a basket
     * must already be loaded.
     */
    public void refreshBasket() {
        confirmSubscription(basketInformation);
    }

    /**
     * Turns the voucher into handleBasketState flags. No voucher, or one that needs an account
     * check, forces the account check. A voucher requiring payment gives (false, false), which
     * ends in confirmSubscription. Any other voucher gives (false, true), which reports ready when
     * autoRenew is on.
     */
    public void checkBasketState() {
        if (offer.getVoucher() != null) {
            if (offer.getVoucher().isAccountCheckRequired()) {
                handleBasketState(true, true);
            } else if (offer.getVoucher().requiresPayment()) {
                handleBasketState(false, false);
            } else {
                handleBasketState(false, true);
            }
        } else {
            handleBasketState(true, true);
        }
    }

    /**
     * Called only when the account check returns false. It sends the basket ids and promo code
     * through service.updateContact and forwards each text to onTextReceived. Completion is
     * reported as onError with reason 1 and a null error, and failure as reason 2 with the error.
     */
    private void subscribe(@NonNull BasketInformation information) {
        subscriptions.add(service.updateContact(
                sessionId,
                information.getCatalogId(), information.getServiceId(), information.getProductId(),
                promoCode, new OttService.TextCallback() {
                    @Override
                    public void onText(String text) {
                        if (callback != null) {
                            callback.onTextReceived(offer, text);
                        }
                    }

                    @Override
                    public void onTextDone(String text) {
                        if (callback != null) {
                            callback.onError(1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onError(2, error);
                        }
                    }
                })
        );

    }

    /**
     * Resets the retry count and replaces the subscription list. Requests from an earlier start
     * keep running unless cancelSubscriptions was called first, and once the list is replaced this
     * manager can no longer cancel them.
     */
    public void start(
            @NonNull OttService.OfferType offerSource,
            @NonNull OttOffer offer,
            String sessionId,
            BasketInfoListener basketInfoListener,
            BasketCallback callback,
            ConfirmationListener confirmationListener) {
        this.offerSource = offerSource;
        this.offer = offer;
        this.sessionId = sessionId;
        this.basketInfoListener = basketInfoListener;
        this.callback = callback;
        this.confirmationListener = confirmationListener;
        this.retryCount = 0;
        subscriptions = new ArrayList<>();

        loadOffer(offer.getProduct(), null);
    }

    /**
     * The request always uses the current offer's product; requested is only handed on to
     * handleError. The promoCode parameter shadows the field, and the field is updated only on
     * success, so an error leaves it as it was unless handleError clears it.
     */
    private void loadOffer(@NonNull OttProduct requested, @Nullable String promoCode) {
        subscriptions.add(service.subscribeProduct(sessionId, offer.getProduct(), promoCode, new OttService.OfferCallback() {
            @Override
            public void onOfferLoaded(OttSummary summary) {
                // le champ de code promo n'est affiché que pour les offres du catalogue CMS
                boolean discountSef = (offerSource != null) && (offerSource == OttService.OfferType.CMS_CATALOG);

                basketInformation = new BasketInformation(summary, discountSef);
                if (basketInfoListener != null)
                    basketInfoListener.onBasketInfo(basketInformation);

                // Rebuilds the offer with the product name from the summary, so the offers later
                // passed to onReady, onSuccess and onTextReceived carry that name.
                OttProduct product = OttProduct.toBuilder(offer.getProduct())
                        .setProductName(summary.productName)
                        .build();
                offer = OttOffer.toBuilder(offer)
                        .setProduct(product)
                        .build();

                OfferBasketManager.this.promoCode = promoCode;

                // Only a load made with a promo code is announced. The first load and reloads
                // after resetAndReload pass null and stay silent.
                if (promoCode != null && confirmationListener != null)
                    confirmationListener.onConfirmation(promoCode);
            }

            @Override
            public void onError(Throwable e) {
                // Only HTTP errors are examined: the error body is parsed as a CartResponse and
                // handed to handleError. Any exception while reading, parsing or handling it, and
                // any non-HTTP error, ends as ERROR_7.
                if (e instanceof HttpException) {
                    try {
                        Response<?> response = ((HttpException) e).response();
                        int code = response.code();
                        CartResponse res = new com.google.gson.GsonBuilder().create().fromJson(
                                response.errorBody().string(),
                                CartResponse.class
                        );

                        handleError(code, res, requested, promoCode);

                    } catch (Exception ex) {
                        // l'erreur est imprévue, elle sera donc remontée
                        basketInfoListener.onBasketError(BasketErrorCode.ERROR_7);
                    }
                } else {
                    basketInfoListener.onBasketError(BasketErrorCode.ERROR_7);
                }
            }
        }));
    }

    /**
     * Reloads the summary with the code. Acceptance arrives through the one-argument
     * onConfirmation; rejection arrives through a retry reason or onBasketError.
     */
    public void applyPromoCode(@NonNull String promoCode) {
        loadOffer(offer.getProduct(), promoCode);
    }

    /**
     * Switches on the service message id parsed as an int; a missing or non-numeric id throws and
     * becomes ERROR_7 in loadOffer's catch. Codes 4031, 4032, 4033 and 4043 drop the promo code,
     * reload, and report the failed code with retry reasons 1, 3, 2 and 0. 4034 retries once. The
     * other listed codes map to fixed BasketErrorCode values, and any other code maps to ERROR_7.
     */
    private void handleError(int code, CartResponse res, OttProduct requested, String promoCode) throws Exception {
        int salErrorCode = Integer.parseInt(res.getRequestError().getServiceException().getMessageId());

        switch (salErrorCode) {
            case 4031:
                // The reload is issued before the listener hears why, and the listener gets the
                // code that failed, not the cleared field.
                resetAndReload();
                confirmationListener.onConfirmation(promoCode, RetryReason.REASON_1);
                break;
            case 4032:
                resetAndReload();
                confirmationListener.onConfirmation(promoCode, RetryReason.REASON_3);
                break;
            case 4033:
                resetAndReload();
                confirmationListener.onConfirmation(promoCode, RetryReason.REASON_2);
                break;
            case 4034: {
                // récupération d'un nouveau code d'activation en cas d'échec
                // et on retente la validation du panier une fois (pas plus)
                String accountName = res.getRequestError().getServiceException().getVariables().get(0);
                // The first exception variable is used as the account name. Example: on the first
                // 4034, retryCount is 0, so retryLoad raises it to 1 and reloads; a second 4034
                // before the next start finds 1 and reports ERROR_0.
                if (retryCount < 1) {
                    retryLoad(accountName, promoCode);
                } else if (basketInfoListener != null) {
                    basketInfoListener.onBasketError(BasketErrorCode.ERROR_0);
                }
            }
            break;
            case 4035:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_1);
                break;
            case 4036:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_2);
                break;
            case 4042:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_3);
                break;
            case 4043:
                resetAndReload();
                confirmationListener.onConfirmation(promoCode, RetryReason.REASON_0);
                break;
            case 4091:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_6);
                break;
            case 4092:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_5);
                break;
            case 4093:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_4);
                break;
            default:
                basketInfoListener.onBasketError(BasketErrorCode.ERROR_7);
                break;
        }
    }

    /**
     * The counter is raised before the request is sent. The load is retried with the same promo
     * code whether the activation-code request succeeds or fails.
     */
    private void retryLoad(String accountName, String promoCode) {
        retryCount += 1;

        subscriptions.add(service.requestActivationCode(sessionId, accountName, new OttService.ResultCallback() {
            @Override
            public void onResult(String message) {
                loadOffer(offer.getProduct(), promoCode);
            }

            @Override
            public void onError(Throwable error) {
                loadOffer(offer.getProduct(), promoCode);
            }
        }));
    }

    /**
     * Does nothing until a basket has loaded. With forceAccountCheck, checkAccountStatus decides:
     * true gives onReady if autoRenew is on, or confirmSubscription if it is off; false gives
     * subscribe; an error reports STATUS_0. Otherwise, autoRenew and checkCGU both true give
     * onReady, and any other combination confirms directly.
     */
    private void handleBasketState(boolean forceAccountCheck, boolean checkCGU) {

        if (basketInformation == null)
            return;

        if (forceAccountCheck) {
            subscriptions.add(service.checkAccountStatus(sessionId, new Observer<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(OfferStatus.STATUS_0, e);
                    }
                }

                @Override
                public void onNext(Boolean result) {
                    if (result) {
                        if (autoRenew) {
                            if (callback != null) {
                                callback.onReady(offer);
                            }
                        }
                        else {
                            confirmSubscription(basketInformation);
                        }
                    } else {
                        subscribe(basketInformation);
                    }
                }
            }));
        } else if (autoRenew && checkCGU) {
            if (callback != null)
                callback.onReady(offer);
        } else {
            confirmSubscription(basketInformation);
        }
    }

    /**
     * Sends the basket ids and current promo code through service.changePassword. Success passes
     * the offer to onSuccess, a message reports STATUS_1 with no error, and a failure reports
     * STATUS_3 with the error.
     */
    private void confirmSubscription(@NonNull BasketInformation information) {
        subscriptions.add(service.changePassword(sessionId,
                information.getCatalogId(), information.getServiceId(), information.getProductId(),
                promoCode, new OttService.SuccessCallback() {
                    @Override
                    public void onError(Throwable error) {
                        if (callback != null)
                            callback.onError(OfferStatus.STATUS_3, error);
                    }

                    @Override
                    public void onMessage(String message) {
                        if (callback != null)
                            callback.onError(OfferStatus.STATUS_1, null);
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null)
                            callback.onSuccess(offer);
                    }
                }));
    }

    /**
     * Unsubscribes each request still active and skips those already unsubscribed. The list is
     * kept, so a second call does nothing more, and later requests join the same list.
     */
    public void cancelSubscriptions() {

        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed())
                subscription.unsubscribe();

        }
    }

    /**
     * Takes effect at the next handleBasketState decision, so set it before checkBasketState.
     */
    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }
}
