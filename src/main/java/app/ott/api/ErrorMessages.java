/*
 * Pulls a human-readable service error out of a failed Retrofit response by parsing its error body
 * with Gson, either as a cart response or as a subscription response. Both methods follow
 * requestError, then serviceException, then text, and return null when any link in that chain is
 * missing or reading the body fails.
 */
package app.ott.api;

import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;

import com.welvelia.android.selfcare.ott.ws.ott.cart.CartResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.SubscriptionResponse;

import org.slf4j.LoggerFactory;

import java.io.IOException;

import retrofit2.Response;

public class ErrorMessages {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(ErrorMessages.class);

    @Nullable
    public static String parseErrorMessage(Response response) {

        try {
            // An OkHttp response body can be read only once, so each response can go through only
            // one of these parsers.
            String errorBody = response.errorBody().string();
            // An empty body makes Gson return null, which the check below handles; malformed JSON
            // throws JsonSyntaxException, which this catch does not cover.
            CartResponse cartResponse = new GsonBuilder().create().fromJson(errorBody, CartResponse.class);
            if (cartResponse != null && cartResponse.getRequestError() != null && cartResponse.getRequestError().getServiceException() != null) {
                return cartResponse.getRequestError().getServiceException().getText();
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

    }

    @Nullable
    public static String parseSubscriptionError(Response response) {

        try {
            String errorBody = response.errorBody().string();
            // Same chain as parseErrorMessage, but using the subscription response model.
            SubscriptionResponse subscriptionRes = new GsonBuilder().create().fromJson(errorBody, SubscriptionResponse.class);
            if (subscriptionRes != null && subscriptionRes.getRequestError() != null && subscriptionRes.getRequestError().getServiceException() != null) {
                return subscriptionRes.getRequestError().getServiceException().getText();
            } else {
                return null;
            }

        } catch (IOException e) {
            return null;
        }

    }

}
