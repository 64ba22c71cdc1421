/*
 * Declares the Retrofit HTTP contract for account operations: one token call, four password calls
 * and one user-profile call, each returning a Call that the caller must execute or enqueue. The
 * Retrofit instance's converter serializes the request classes from the data package and parses
 * each reply into its matching response class, except changePassword, which returns the raw body.
 * Every endpoint sends the same three fixed headers.
 */
package com.dalrera.android.services.account.sfr.remote.api;

import com.dalrera.android.services.account.sfr.remote.data.ChangePasswordRequest;
import com.dalrera.android.services.account.sfr.remote.data.CreateTokenResponse;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordEmailRequest;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordEmailResponse;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordSmsRequest;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordSmsResponse;
import com.dalrera.android.services.account.sfr.remote.data.UpsLightResponse;
import com.dalrera.android.services.account.sfr.remote.data.VerifyLoginRequest;
import com.dalrera.android.services.account.sfr.remote.data.VerifyLoginResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL's own path, which must
 * end in a slash.
 */
public interface ServiceEndPointInterface {

    String AUTHORIZATION_HEADER = "Authorization";
    String CONTENT_TYPE_JSON_HEADER = "Content-Type: application/json";
    String ACCEPT_JSON_HEADER = "Accept: application/json; charset=utf-8";
    String CACHE_CONTROL_HEADER = "Cache-Control: no-cache";
    String CAS_AUTH_TOKEN_HEADER = "casauthenticationtoken";
    String SECRET_HEADER = "secret";
    /**
     * For createToken, mb is sent as true or false and left out entirely by Retrofit when null,
     * while the primitive duration query parameter is always sent.
     */
    String MB_HEADER = "mb";


    //----------------------------------------------------------------------------------------------
    // CAS RELATED ENDPOINTS
    //----------------------------------------------------------------------------------------------

    @GET("cas/services/rest/{casVersion}/createToken.json")
    @Headers({CONTENT_TYPE_JSON_HEADER, ACCEPT_JSON_HEADER, CACHE_CONTROL_HEADER})
    Call<CreateTokenResponse> createToken(@Header(AUTHORIZATION_HEADER) String realAuthToken,
                                          @Header(SECRET_HEADER) String secret,
                                          @Header(MB_HEADER) Boolean mb,
                                          @Path("casVersion") String casVersion,
                                          @Query("duration") long duration);


    //----------------------------------------------------------------------------------------------
    // RESET PASSWORD RELATED ENDPOINTS
    //----------------------------------------------------------------------------------------------

    @POST("webservices/token/rest/public/v1/creerToken.json")
    @Headers({CONTENT_TYPE_JSON_HEADER, ACCEPT_JSON_HEADER, CACHE_CONTROL_HEADER})
    Call<ResetPasswordEmailResponse> resetPasswordThroughEmail(@Body ResetPasswordEmailRequest body);

    /**
     * The reply may hold either a wsPasswordError or a notification, so callers check both fields.
     */
    @POST("webservices/password/rest/public/v1/resetPassword.json")
    @Headers({CONTENT_TYPE_JSON_HEADER, ACCEPT_JSON_HEADER, CACHE_CONTROL_HEADER})
    Call<ResetPasswordSmsResponse> resetPasswordThroughSms(@Body ResetPasswordSmsRequest body);

    /**
     * Returns the unconverted ResponseBody, which the caller must close and parse itself.
     */
    @POST("webservices/password/rest/public/v1/changePassword.json")
    @Headers({CONTENT_TYPE_JSON_HEADER, ACCEPT_JSON_HEADER, CACHE_CONTROL_HEADER})
    Call<ResponseBody> changePassword(@Body ChangePasswordRequest body);

    /**
     * The reply's VerifyLoginContent exposes the login state and the available reset channels
     * through isValidResponse and getResetMediaList.
     */
    @POST("webservices/password/rest/public/v1/verifierLogin.json")
    @Headers({CONTENT_TYPE_JSON_HEADER, ACCEPT_JSON_HEADER, CACHE_CONTROL_HEADER})
    Call<VerifyLoginResponse> verifyResetPasswordNotification(@Body VerifyLoginRequest body);


    //----------------------------------------------------------------------------------------------
    // USERPROFILE RELATED ENDPOINTS
    //----------------------------------------------------------------------------------------------

    @GET("webservices/userprofile/rest/AccountManagerAndroid/14")
    @Headers({CONTENT_TYPE_JSON_HEADER, ACCEPT_JSON_HEADER, CACHE_CONTROL_HEADER})
    Call<UpsLightResponse> fetchUserProfile(@Header(CAS_AUTH_TOKEN_HEADER) String casAuthenticationToken);
}
