package app.ott.api;

import android.support.annotation.g0;

import c.d.c.g_2;

import com.welvelia.android.selfcare.ott.ws.ott.cart.CartResponse;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model.SubscriptionResponse;

import h.b.d_2;

import java.io.IOException;

import retrofit2.Response;

public class ErrorMessages {

    private static final h.b.c_2 log = d_2.a(ErrorMessages.class);

    @g0
    public static String parseErrorMessage(Response response) {

        try {
            String errorBody = response.errorBody().string();
            CartResponse cartResponse = new g_2().a().a(errorBody, CartResponse.class);
            return cartResponse.getResult().getError().getMessage();
        } catch (IOException e) {
            return null;
        }

    }

    @g0
    public static String parseSubscriptionError(Response response) {

        try {
            String errorBody = response.errorBody().string();
            SubscriptionResponse subscriptionRes = new g_2().a().a(errorBody, SubscriptionResponse.class);
            if (subscriptionRes.getError() != null) {
                return subscriptionRes.getError().getMessage();
            } else {
                return subscriptionRes.getMessage();
            }

        } catch (IOException e) {
            return null;
        }

    }

}
