/*
 * Turns failures into user-facing text: HTTP statuses into string resource ids, throwables into a
 * status-and-body string or their message, and purchase errors into localized strings through a
 * Context.
 */
package app.ott.sdk.util;

import android.content.Context;
import android.support.annotation.NonNull;

import app.ott.sdk.R;
import app.ott.purchase.PurchaseDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.HttpException;

public class ErrorMessages {

  private static final Logger logger = LoggerFactory.getLogger(ErrorMessages.class);

  /**
   * Returns a resource id rather than text; only 409 has its own message, and every other status
   * gets the default.
   */
  public static int mapCreateUserError(int httpError) {
    switch(httpError) {
      case 409:
        return R.string.createuser_http_error_409;
      default:
        return R.string.createuser_http_error_default;
    }
  }

  /**
   * For status 404 with body "not found" the result is "404:not found"; an IOException while
   * reading the body yields null.
   */
  public static String describeHttpError(@NonNull HttpException e) {
    final Response httpResponse = e.response();
    try {
      return httpResponse.code() + ":" + httpResponse.errorBody().string();
    }catch(IOException ioe) {
      return null;
    }
  }

  public static String describeError(Throwable t) {
    if(t != null) {
      if(t instanceof HttpException) {
        return describeHttpError((HttpException)t);
      }else {
        return t.getMessage();
      }
    }else {
      return null;
    }
  }

  /**
   * EMPTY_USER_PROFILE shares the not-eligible text, and any value not listed falls back to the
   * same text as CB_NOT_VALIDATED.
   */
  public static String getFailureMessage(Context context, PurchaseDelegate.PurchaseError error) {
    switch(error) {
      case CB_NOT_VALIDATED:
        return context.getString(R.string.tv_inapp_confirmation_failure_msg);
      case PENDING_SUBSCRIPTION:
        return context.getString(R.string.tv_inapp_confirmation_failure_msg_contact_customer_service);
      case EMPTY_USER_PROFILE:
      case USER_NOT_ELLIGIBLE_TO_PRODUCT:
        return context.getString(R.string.tv_inapp_not_eligible_msg);
      default:
        return context.getString(R.string.tv_inapp_confirmation_failure_msg);
    }
  }
}
