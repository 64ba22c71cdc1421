/*
 * Builds four Retrofit services, one per server address from a UrlConfig, on a shared OkHttp
 * client, and exposes each remote call as a method that mostly just builds the request body and
 * forwards it. getInstance keeps a single client and rebuilds it when the configuration or HTTP
 * client object changes. No request is sent until the returned Observable is subscribed, and each
 * subscription sends it again.
 */
package app.ott.api;

import app.net.tls.UrlConfig;
import app.ott.ws.device.DeviceType;

import com.welvelia.android.selfcare.ott.model.ott.OttProduct;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.selfcare.ott.ws.cms.CmsResponse;
import com.welvelia.android.selfcare.ott.ws.ott.account.OttAccount;
import com.welvelia.android.selfcare.ott.ws.ott.account.OttIdentifier;
import com.welvelia.android.selfcare.ott.ws.ott.account.Person;
import com.welvelia.android.selfcare.ott.ws.ott.account.PersonHolder;
import com.welvelia.android.selfcare.ott.ws.ott.cart.CartRequest;
import com.welvelia.android.selfcare.ott.ws.ott.cart.CartResponse;
import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;
import com.welvelia.android.selfcare.ott.ws.ott.common.ServiceProduct;
import com.welvelia.android.selfcare.ott.ws.ott.subscribelink.SendSubscribeLinkBody;
import com.welvelia.android.selfcare.ott.ws.ott.subscribelink.SubscribeLinkResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.SubscriptionOptions;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.SubscriptionsResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.SubscriptionRequest;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.SubscriptionResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.p.PaymentResponse;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.DeviceIdentifierBody;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.DeviceIdentifierRequest;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherDetails;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherEligibilityResponse;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherSelection;
import com.welvelia.android.selfcare.ott.ws.selfcare.CheckOttUserIdService;
import com.welvelia.android.selfcare.ott.ws.selfcare.LoginRequest;
import com.welvelia.android.selfcare.ott.ws.selfcare.LoginResponse;
import com.welvelia.android.selfcare.ott.ws.slimpay.CardDetails;
import com.welvelia.android.selfcare.ott.ws.slimpay.CardPayload;
import com.welvelia.android.selfcare.ott.ws.slimpay.ErrorResponse;
import com.welvelia.android.selfcare.ott.ws.slimpay.SlimPayService;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the purchase servers (offers CMS, OTT accounts, carts, orders and vouchers, selfcare
 * login check, card payment). Every call returns a cold Observable that fails with
 * retrofit2.HttpException on a non-2xx reply.
 */
public class OttApiClient {

    /**
     * Used only by the optional interceptor that logs each request's method, URL and status code.
     */
    private static final Logger logger = LoggerFactory.getLogger(OttApiClient.class);

    /**
     * Last built client; it is read and replaced only inside the synchronized getInstance.
     */
    private static OttApiClient instance;

    /**
     * Paths are relative, so they resolve under the CMS base address; for example offers becomes
     * the CMS URL followed by offers.
     */
    interface CmsApi {
        @GET("offers")
        rx.Observable<CmsResponse> getOffers(@Query("device") String device);

        @GET("offers/rmc")
        rx.Observable<CmsResponse> getRmcOffers(@Query("device") String device);
    }

    interface OttApi {
        @GET("accounts/{login}")
        rx.Observable<OttAccount> getAccount(@Path("login") String login);

        @POST("accounts")
        rx.Observable<OttIdentifier> createAccount(@Body PersonHolder person);

        @GET("accounts/{login}/possible-subscriptions")
        rx.Observable<SubscriptionOptions> getPossibleSubscriptions(@Path("login") String login);

        @GET("accounts/{login}/subscriptions")
        rx.Observable<SubscriptionsResponse> getSubscriptions(@Path("login") String login);

        @POST("accounts/{login}/carts")
        rx.Observable<CartResponse> getCart(@Path("login") String login, @Body CartRequest cart);

        @POST("accounts/{login}/subscriptions/prepare")
        rx.Observable<SubscriptionResponse> prepareSubscription(@Path("login") String login, @Body SubscriptionRequest request);

        @POST("accounts/{login}/subscriptions")
        rx.Observable<SubscriptionResponse> createSubscription(@Path("login") String login, @Body SubscriptionRequest request);

        /**
         * accountName goes in the query string, not the body; this is the call that cancelOrder2
         * makes.
         */
        @POST("accounts/{login}/payments")
        rx.Observable<PaymentResponse> requestPayment(@Path("login") String login, @Query("accountName") String accountName);

        /**
         * campaigns takes one comma-separated string, built by getVoucherData2.
         */
        @POST("voucher-eligibilities")
        rx.Observable<VoucherEligibilityResponse> getEligibility(@Query("campaigns") String campaignIds, @Body DeviceIdentifierBody device);

        @POST("device-vouchers/{issuer}")
        rx.Observable<VoucherSelection> getDeviceVoucher(@Path("issuer") String issuerCode, @Body DeviceIdentifierRequest device);

        @GET("vouchers/{code}")
        rx.Observable<VoucherDetails> getVoucher(@Path("code") String voucherCode);

        @POST("subscribe-links")
        rx.Observable<SubscribeLinkResponse> sendSubscribeLink(@Body SendSubscribeLinkBody body);
    }

    private final CmsApi cmsApi;
    private final OttApi ottApi;
    private final CheckOttUserIdService loginApi;
    private final SlimPayService paymentApi;
    /**
     * urlConfig and httpClient keep the objects passed in, not the logging client, so getInstance
     * can compare them against later arguments.
     */
    private final UrlConfig urlConfig;
    private final OkHttpClient httpClient;

    private OttApiClient(UrlConfig urlConfig, OkHttpClient httpClient, boolean logs) {
        this.urlConfig = urlConfig;
        this.httpClient = httpClient;
        // Without logs, the services share the caller's client as it is.
        OkHttpClient client = httpClient;
        if (logs) {
            // newBuilder shares the original's connection pool and dispatcher, so adding the
            // interceptor opens no separate pool; the log line is written after the response
            // arrives, so a request that throws is not logged.
            client = httpClient.newBuilder().addInterceptor(chain -> {
                okhttp3.Response response = chain.proceed(chain.request());
                logger.debug("{} {} -> {}", chain.request().method(), chain.request().url(), response.code());
                return response;
            }).build();
        }
        // Each service gets its own Retrofit with its own base address, but all of them use the
        // same client.
        this.cmsApi = create(urlConfig.getCmsUrl(), client, CmsApi.class);
        this.ottApi = create(urlConfig.getOttUrl(), client, OttApi.class);
        this.loginApi = create(urlConfig.getSelfcareUrl(), client, CheckOttUserIdService.class);
        this.paymentApi = create(urlConfig.getPaymentUrl(), client, SlimPayService.class);
    }

    /**
     * Gson reads and writes the bodies and the RxJava adapter lets service methods return
     * rx.Observable; the Retrofit builder rejects a base URL that does not end in a slash, which
     * UrlConfig ensures.
     */
    private static <T> T create(String baseUrl, OkHttpClient client, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * One client per server configuration: the last one is kept and made again when the
     * configuration or the HTTP client changes.
     */
    public static synchronized OttApiClient getInstance(UrlConfig urlConfig, OkHttpClient httpClient, boolean logs) {
        // The comparison is by reference: a new UrlConfig with the same address still rebuilds the
        // client, while a change of only the logs flag keeps the old instance with its old logging
        // choice.
        if (instance == null || instance.urlConfig != urlConfig || instance.httpClient != httpClient) {
            instance = new OttApiClient(urlConfig, httpClient, logs);
        }
        return instance;
    }

    public rx.Observable<CmsResponse> getOffers2(DeviceType deviceType) {
        // The device type's label is sent as the device query parameter.
        return cmsApi.getOffers(deviceType.label);
    }

    public rx.Observable<CmsResponse> getRmcOffers(DeviceType deviceType) {
        return cmsApi.getRmcOffers(deviceType.label);
    }

    public rx.Observable<LoginResponse> checkOttUserId2(String login, String idApClient) {
        return loginApi.checkOttUserId(new LoginRequest(login, idApClient));
    }

    public rx.Observable<OttAccount> getOttAccount2(String login) {
        return ottApi.getAccount(login);
    }

    public rx.Observable<OttIdentifier> createOttAccount2(String firstName, String lastName, String email, String password, String msisdn) {
        // The five fields are wrapped as a Person inside a PersonHolder, which is the body the
        // accounts endpoint takes.
        return ottApi.createAccount(new PersonHolder(new Person(firstName, lastName, email, password, msisdn)));
    }

    public rx.Observable<SubscriptionOptions> getPossibleSubscriptions2(String login) {
        return ottApi.getPossibleSubscriptions(login);
    }

    public rx.Observable<SubscriptionsResponse> getUserSubscriptions2(String login) {
        return ottApi.getSubscriptions(login);
    }

    public rx.Observable<VoucherEligibilityResponse> getVoucherData2(List<String> campaignIds, DeviceInfo deviceInfo) {
        // The ids are joined with commas, so a and b become a,b; an empty list sends an empty
        // campaigns value.
        return ottApi.getEligibility(android.text.TextUtils.join(",", campaignIds), new DeviceIdentifierBody(deviceInfo));
    }

    public rx.Observable<VoucherSelection> getVoucherCode2(DeviceInfo deviceInfo, String issuerCode) {
        return ottApi.getDeviceVoucher(issuerCode, new DeviceIdentifierRequest(deviceInfo));
    }

    public rx.Observable<SubscribeLinkResponse> sendSubscribeLink2(String email, String msisdn, CmsOffer offer, DeviceInfo deviceInfo) {
        return ottApi.sendSubscribeLink(new SendSubscribeLinkBody(email, msisdn, offer, deviceInfo));
    }

    public rx.Observable<VoucherDetails> resolveVoucherCode2(String voucherCode) {
        return ottApi.getVoucher(voucherCode);
    }

    /**
     * Cart of the one product, with the promo code when there is one.
     */
    public rx.Observable<CartResponse> getCart2(String login, OttProduct product, String promoCode) {
        // No promo code gives a null list rather than an empty one; Gson's default settings leave
        // null fields out of the JSON body.
        List<String> promoCodes = promoCode != null ? Collections.singletonList(promoCode) : null;
        // The cart always holds exactly this one product, identified by its service and product
        // ids; the third constructor argument is null.
        CartRequest request = new CartRequest(Collections.singletonList(new ServiceProduct(product.getServiceId(), product.getProductId())), promoCodes, null);
        return ottApi.getCart(login, request);
    }

    public rx.Observable<SubscriptionResponse> prepareOrder2(String login, String catalogId, String serviceId, String productId,
                                                             String saleMethod, String saleLocation, String saleEmployee, String promoCode) {
        // Same request body as createOrder2; only the path differs, ending in
        // subscriptions/prepare.
        return ottApi.prepareSubscription(login, new SubscriptionRequest(catalogId, serviceId, productId, saleMethod, saleLocation, saleEmployee, promoCode));
    }

    public rx.Observable<SubscriptionResponse> createOrder2(String login, String catalogId, String serviceId, String productId,
                                                            String saleMethod, String saleLocation, String saleEmployee, String promoCode) {
        return ottApi.createSubscription(login, new SubscriptionRequest(catalogId, serviceId, productId, saleMethod, saleLocation, saleEmployee, promoCode));
    }

    public rx.Observable<PaymentResponse> cancelOrder2(String login, String accountName) {
        // Posts to the account's payments path with accountName as a query parameter and no body.
        return ottApi.requestPayment(login, accountName);
    }

    /**
     * Sends the card to the payment server under the payment token.
     */
    public rx.Observable<ErrorResponse> finishOrder2(String token, String cardNumber, String expirationDate, String cvv) {
        // The card goes to the payment server, not the OTT server, and the reply is read as an
        // ErrorResponse.
        return paymentApi.finishOrder(token, new CardPayload(new CardDetails(cardNumber, expirationDate, cvv)));
    }
}
