/*
 * Obtains an authentication token for a user from a CAS web service and serves related account
 * calls: sending a password reset by SMS or email, listing the reset media of a login, changing a
 * password and fetching a light profile. Each network method runs a synchronous Retrofit request,
 * so it must be called off the main thread. The requests share two Retrofit instances, each built
 * on first use. getSecret picks the second one when the configured account type is nonzero, and
 * every other call uses the first. Most outcomes are reported as analytics events through
 * AccountManager2, then turned into exceptions or result objects carrying an int code.
 */
package sfr.cas.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import account.manager.AccountManager2;
import account.api.ProfileService;
import account.api.ResetRepository;
import account.api.SecretService;
import account.error.WrappedException;
import account.error2.ContactType;
import com.operator.android.services.account.sfr.R;
import c.a.a.c.a.account.ups.UpsLightContentProvider;
import com.operator.android.services.account.sfr.server.ServerUrls;

import com.dalrera.android.services.account.api.data.ResetMedia;
import com.dalrera.android.services.account.sfr.remote.api.ServiceEndPointInterface;
import com.dalrera.android.services.account.sfr.remote.data.CasAuthError;
import com.dalrera.android.services.account.sfr.remote.data.ChangePasswordRequest;
import com.dalrera.android.services.account.sfr.remote.data.ChangePasswordResponse;
import com.dalrera.android.services.account.sfr.remote.data.CreateToken;
import com.dalrera.android.services.account.sfr.remote.data.CreateTokenResponse;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordEmailContent;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordEmailRequest;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordEmailResponse;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordSmsRequest;
import com.dalrera.android.services.account.sfr.remote.data.ResetPasswordSmsResponse;
import com.dalrera.android.services.account.sfr.remote.data.UpsLightContent;
import com.dalrera.android.services.account.sfr.remote.data.UpsLightResponse;
import com.dalrera.android.services.account.sfr.remote.data.VerifyLoginContent;
import com.dalrera.android.services.account.sfr.remote.data.VerifyLoginRequest;
import com.dalrera.android.services.account.sfr.remote.data.VerifyLoginResponse;
import com.dalrera.android.services.common.api.data.Event;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Authentifiqueur CAS.
 * Le secret étant obtenu par un token. Le service peut être configurer de multiple façon:
 * * Version 2 ou 3 de CAS
 * * Type de compte
 *
 * L'obtention de token nécessite une connexe HTTP. Celle-ci peut être réaliser soit par la lib 'Account'
 * soit sinon, il faut que l'application propriété un client OkHttp
 */
public class CasAuthService
        implements SecretService, UpsLightContentProvider, ResetRepository {

    /**
     * Source-only marker grouping the result values passed to Event.Builder.setResult.
     * STATUS_SERVER_CODE is also used as the value type when a server error code is attached to an
     * event.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventKind{
        int STATUS_SUCCESS = 0;
        int STATUS_FAILURE = 1;
        int STATUS_SERVER_CODE = 2;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType{
        int TYPE_SERVER_ERROR = 1, TYPE_INVALID_DATA = 2, TYPE_NETWORK_ERROR = 3;
    }

    /**
     * Liste des codes potentiels que l'on peut retourner
     */
    private static final int
            ERROR_GENERIC = -1,
            ERROR_UNAUTHORIZED = -2,
            ERROR_EMPTY_RESPONSE = -3,
            ERROR_NO_BODY = -4,
            ERROR_PARSE = -5;

    /**
     * Implemented by CasConfig. getSecret and encodePassword read CasConfig's package fields
     * secretLogin and secretPassword directly rather than calling these getters.
     */
    public interface CasCredentials{
        /**
         * Retourne le login secret de l'application.
         */
        @Nullable
        String getSecretLogin();

        /**
         * Retourne le mot de passe secret de l'application.
         */
        @Nullable
        String getSecretPassword();
    }

    /*
    Codes d'erreur du changement de mot de passe.
     */
    private static final String INVALID_OLD_PASSWORD = "InvalidOldPasswordException";
    /**
     * These three codes are matched exactly, as switch cases in requestReset, against
     * CasAuthError.getCode(). The old-password code maps to result 1, this one to 5 and the next
     * one to 6; any other code maps to 4.
     */
    private static final String INVALID_NEW_PASSWORD = "InvalidNewPasswordException";
    private static final String ALREADY_USED_PASSWORD = "AlreadyUsedPasswordException";

    /**
     * Code HTTP d'erreur interne du serveur.
     */
    private static final int HTTP_INTERNAL_ERROR = 500;
    /**
     * Key under which the events of getSecret and the reset methods record the login;
     * fetchUpsLightContent does not add it.
     */
    private static final String LOGIN_KEY = "login";

    /**
     * Returned by getKey.
     */
    public static final String SERVICE_NAME = "sfr_cas";

    private static final Logger LOG = LoggerFactory.getLogger(CasAuthService.class);

    /**
     * Mapping for the error to a status code
     */
    private static final HashMap<String, Integer> ERROR_CODES_BY_NAME = new HashMap<String, Integer>(){
        // The anonymous HashMap subclass is Serializable, so it declares its own id.
        private static final long serialVersionUID = 1L;

        {
        // Used only by getSecret, which acts on -55, -51 and -50. Both AUTHENTICATION_EXCEPTION
        // and TECHNICAL_EXCEPTION map to -54, so they end, like unknown names, in
        // InvalidInputException.
        put("ACCOUNT_LOCKED_EXCEPTION", -51);
        put("BAD_CREDENTIALS_EXCEPTION", -50);
        put("AUTHENTICATION_EXCEPTION", -54);
        put("TECHNICAL_EXCEPTION", -54);
        put("BAD_COUNTRY_EXCEPTION", -55);
        }
    };

    /**
     * Each is built once by its getter, on first use, and kept for the life of this instance, so
     * later calls reuse the same OkHttp client.
     */
    protected Retrofit retrofitDefault = null, retrofitVip = null;

    /**
     * Holds the application context taken in the constructor; it is only used to resolve event tag
     * strings.
     */
    @NonNull
    protected final Context appContext;

    /**
     * When null, the getters fall back to AccountManager2's token provider builder, then to a new
     * default builder.
     */
    @Nullable
    protected final OkHttpClient.Builder httpClientBuilder;

    /**
     * Read on every call to choose the Retrofit instance, the CAS version, the request flag and
     * the credentials.
     */
    protected CasConfig config;


    /**
     * Constructeur avec configuration par défaut
     */
    public CasAuthService(@NonNull Context context){
        // Passes a null builder, so the default CasConfig (account type 0, CAS version 2, no
        // secrets) is used with the fallback HTTP client.
        this(context, (OkHttpClient.Builder) null);
    }

    /**
     * Constructeur avec configuration par défaut
     */
    public CasAuthService(@NonNull Context context, @Nullable OkHttpClient.Builder httpClientBuilder){
        // The default CasConfig uses version 2, so the version 3 secret check in the full
        // constructor never throws here.
        this(context, new CasConfig(), httpClientBuilder);

    }

    /**
     * Constructeur complet
     */
    public CasAuthService(@NonNull Context context, CasConfig config, @Nullable OkHttpClient.Builder httpClientBuilder){
        // Keeping the application context rather than the given one keeps the service from holding
        // a shorter-lived context.
        appContext = context.getApplicationContext();
        this.httpClientBuilder = httpClientBuilder;
        this.config = config;

        //Vérification que les crédentials nécessaire soit ok
        if( config.casVersion == 3){
            // TextUtils.isEmpty is true for both null and "", so version 3 needs a non-empty
            // secret login and password, or construction fails with IllegalArgumentException.
            if( TextUtils.isEmpty( config.secretLogin))
                throw new IllegalArgumentException("Secret login is needed for Cas v3");
            if(TextUtils.isEmpty( config.secretPassword))
                throw new IllegalArgumentException("Secret pwd is needed for Cas v3");
        }
    }



    /**
     * Builds a Basic authorization value. With CAS version 3 and both secret fields set, it
     * encodes the application's secret pair and ignores the user's login and password. In every
     * other case it encodes the user's pair. Example: version 3 with a secret pair gives
     * Credentials.basic(secretLogin, secretPassword).
     */
    private String encodePassword(String login, String password) {
        if( config.casVersion ==  3){
            String secretLogin = config.secretLogin;
            String secretPwd = config.secretPassword;
            if( secretLogin != null && secretPwd != null){
                return Credentials.basic( secretLogin, secretPwd);
            }
        }

        return Credentials.basic( login, password);

    }

    /**
     * Builds the Retrofit instance on base URL index 0 the first time, then returns the cached
     * one.
     */
    @NonNull
    private Retrofit getDefaultRetrofit(){
        if( retrofitDefault == null){
            // A builder given to the constructor wins over the token provider; if both are null,
            // the next step supplies a plain builder.
            OkHttpClient.Builder builder = null != httpClientBuilder ? httpClientBuilder : AccountManager2.getInstance().getTokenProvider();

            // On s'assure qu'on ait un builder
            if( builder == null)
                builder = new OkHttpClient.Builder();

            // Index 0 is the default endpoint; getVipRetrofit uses index 1 with the same builder
            // choice.
            String url = ServerUrls.getBaseUrl(0);
            // The Gson converter also parses error bodies later, through responseBodyConverter on
            // this same instance.
            retrofitDefault = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(url)
                    .client(builder.build())
                    .build();
        }

        return retrofitDefault;
    }


    /**
     * Same construction as getDefaultRetrofit, but on base URL index 1 and cached separately, so
     * both instances can exist at once.
     */
    @NonNull
    private Retrofit getVipRetrofit(){
        if( retrofitVip == null){
            OkHttpClient.Builder builder = null != httpClientBuilder ? httpClientBuilder : AccountManager2.getInstance().getTokenProvider();

            // On s'assure qu'on ait un builder
            if( builder == null)
                builder = new OkHttpClient.Builder();

            String url = ServerUrls.getBaseUrl(1);
            retrofitVip = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(url)
                    .client(builder.build())
                    .build();
        }

        return retrofitVip;
    }



    /**
     * Returns the token string on a 2xx response carrying a non-empty token. A 401, a missing
     * token or an unrecognised error body gives InvalidInputException. Mapped server codes give
     * ServerErrorException, ServiceUnavailableException or ClientErrorException, and an
     * IOException is rethrown as WrappedException. One analytics event is sent per outcome, except
     * for a known server code that is not in the map: that path logs the code but then throws
     * InvalidInputException without a second event.
     */
    @WorkerThread
    @Override
    @NonNull
    public String getSecret(@NonNull String login, @NonNull String password)
            throws InvalidInputException, ServiceUnavailableException, ClientErrorException, WrappedException, ServerErrorException{

        // An empty password is rejected with ClientErrorException before any event or request.
        if( password.length() == 0)
            throw new ClientErrorException("");

        Retrofit retrofit = null;

        final int type = config.accountType;
        final int version = config.casVersion;

        // Any nonzero account type, such as 1 or 2, uses the second Retrofit instance.
        if( type != 0){
            retrofit = getVipRetrofit();
        } else {
            retrofit = getDefaultRetrofit();
        }


        // The event tag depends on the account type and is formatted with the CAS version number.
        Event.Builder eventBuilder = Event
                .builder()
                .setWsType(appContext.getString(type != 0 ? R.string.dalrera_account_sfr_tag_create_token_vip : R.string.dalrera_account_sfr_tag_create_token, version))
                .putKeyValue(LOGIN_KEY, login);

        try {
            // En CAS v3, les identifiants de l'utilisateur sont transmis à part
            String secretPwd = version == 3 ? Credentials.basic(login, password) : null;

            // Appel au service
            String encodedPassword;
            // Version 2 always encodes the user's pair. Version 3 goes through encodePassword, so
            // with secrets set, the first argument carries the secret pair and secretPwd carries
            // the user's pair.
            if( version != 3){
                encodedPassword = Credentials.basic(login, password);
            } else {
                encodedPassword = encodePassword(login, password);
            }
            ServiceEndPointInterface remoteService = retrofit.create(ServiceEndPointInterface.class);
            // execute() blocks until the response arrives. The flag is true only for account type
            // 2 and null otherwise, and the version is sent as text, for example 3 becomes "3.0".
            Response<CreateTokenResponse> ret = remoteService.createToken(encodedPassword,
                    secretPwd,
                    (type == 2) ? true : null,
                    version+".0",
                    86400L).execute();

            // Requête HTTP saine
            if( ret.isSuccessful()){
                // Présence du body
                CreateTokenResponse body = ret.body();
                // A 2xx response leaves this block only by returning the token or by throwing.
                if( body != null){
                    // Présence du token
                    CreateToken token = body.getCreateToken();
                    if( token != null){
                        String val = token.getToken();

                        // Définition du token
                        if( !TextUtils.isEmpty(val)){
                            // Success event, followed by returning the token string.
                            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_SUCCESS).build());
                            return val;
                        } else {    // Réponse invalide
                            // The token object is present but its value is null or "", so the
                            // generic error code is logged.
                            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_GENERIC).build());
                            throw new InvalidInputException("");
                        }
                    }
                }
                // La réponse n'est pas celle attendue
                    AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_UNAUTHORIZED).build());
                // Reached for a 2xx response with no body or no token object; it is logged with
                // ERROR_UNAUTHORIZED.
                throw new InvalidInputException("");
            }

            // HTTP: 401 => Invalide password
            if( ret.code() == 401){
                // A 401 is handled before the error body is read, so its body is never parsed.
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_UNAUTHORIZED).build());
                throw new InvalidInputException("");
            }

            // Obtention de l'erreur retourner par le service
            final ResponseBody errorBody = ret.errorBody();
            // With no error body, the raw HTTP status is logged as value type 0, for example 503.
            if (errorBody == null) {
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(0, ret.code()).build());
                throw new InvalidInputException("");
            }


            // The error body is parsed with the same response type as a success. An IOException
            // thrown by convert goes to the catch below and becomes a WrappedException.
            final Converter<ResponseBody, CreateTokenResponse> converter =
                    retrofit.responseBodyConverter(CreateTokenResponse.class, new Annotation[] {});
            final CreateTokenResponse errorResponse = converter.convert(errorBody);

            String errorMessage;
            if( errorResponse != null){
                CreateToken token = errorResponse.getCreateToken();
                final String errorCode;

                // The code is assigned inside the condition, so a null token or a null code both
                // end here.
                if( token == null || (errorCode = token.getCode()) == null) {    // Le service a retourné une erreur inconnue
                    AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_NO_BODY).build());
                    throw new InvalidInputException("");
                }

                errorMessage = token.getMessage();
                // The server's error code string is logged before it is mapped, so unknown codes
                // are recorded too.
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(EventKind.STATUS_SERVER_CODE, errorCode).build());

                // Example: "BAD_CREDENTIALS_EXCEPTION" gives -50 and then ClientErrorException;
                // "TECHNICAL_EXCEPTION" gives -54 and then the final InvalidInputException.
                Integer error = ERROR_CODES_BY_NAME.get(errorCode);
                if( error == null){ // Le service a retourné une erreur inconnue
                    throw new InvalidInputException(errorMessage);
                }

                // Comparaison de l'erreur avec les différents code connu
                final int name = error;
                // -55 maps to ServerErrorException, -51 to ServiceUnavailableException and -50 to
                // ClientErrorException; each carries the server's message.
                if( name == -55)
                    throw new ServerErrorException(errorMessage);

                if( name == -51)
                    throw new ServiceUnavailableException(errorMessage);

                if( name == -50)
                    throw new ClientErrorException(errorMessage);

                // On a un code d'erreur connu mais non attendu
                throw new InvalidInputException(errorMessage);
            }

            // Le service n'a pas su retourner une erreur parsable
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_NO_BODY).build());
            // The error body converted to null.
            throw new InvalidInputException("");
        } catch (IOException exception){
            // Network or conversion failures are logged with the exception stack and rethrown
            // wrapped.
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(Event.VALUE_TYPE_NETWORK, 0).setStack(exception).build());
            throw new WrappedException(exception);
        }
    }

    /**
     * Requests a reset through SMS for the login and never throws for network errors. A
     * notification in the body gives a default, successful result. An error object gives result 4
     * with its code as message. A 2xx response without either gives result 4. A non-2xx status or
     * an IOException gives result 3.
     */
    @WorkerThread @NonNull
    public MediaResetResult resetPasswordBySms(@NonNull String login){
        Event.Builder eventBuilder = Event.builder().setWsType(appContext.getString(R.string.dalrera_account_sfr_tag_reset_password)).putKeyValue(LOGIN_KEY, login);
        try {
            // The request carries the login and the name of the SMS contact type.
            Response<ResetPasswordSmsResponse> response = getDefaultRetrofit().create(ServiceEndPointInterface.class).resetPasswordThroughSms(new ResetPasswordSmsRequest(login, ContactType.SMS.getName())).execute();
            if (response.isSuccessful()) {
                ResetPasswordSmsResponse resetPasswordSmsResponse = response.body();
                if (resetPasswordSmsResponse != null) {
                    // The notification is checked first, so a body with both a notification and an
                    // error counts as success.
                    if (resetPasswordSmsResponse.getNotification() != null) {
                        AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_SUCCESS).build());
                        return new MediaResetResult();
                    }

                    CasAuthError casAuthError = resetPasswordSmsResponse.getError();
                    if( casAuthError != null) {
                        AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_GENERIC).setInfo(casAuthError.getCode()).build());
                        // The server's error code becomes the exception message, so callers can
                        // read it from the result.
                        return new MediaResetResult(4, new Exception(casAuthError.getCode()));
                    }
                    AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_EMPTY_RESPONSE).build());
                }
                // Reached for a 2xx response with no body, or with a body that has neither a
                // notification nor an error.
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_NO_BODY).build());
                return new MediaResetResult(4, new Exception());
            }
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(0, response.code()).build());
            // The exception message is the status as text, for example 404 gives "404".
            return new MediaResetResult(3, new Exception(Integer.toString(response.code())));
        } catch (IOException exception) {
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(Event.VALUE_TYPE_NETWORK, 0).setStack(exception).build());
            return new MediaResetResult(3, exception);
        }
    }

    /**
     * Requests a reset through email for the login. It succeeds only when the body's content code
     * is 0. A nonzero code gives result 4 with that code as message, a missing body or content
     * gives result 4, and a non-2xx status or an IOException gives result 3.
     */
    @WorkerThread @NonNull
    public MediaResetResult resetPasswordByEmail( @NonNull String login){
        Event.Builder eventBuilder = Event.builder().setWsType(appContext.getString(R.string.dalrera_account_sfr_tag_creer_token)).putKeyValue(LOGIN_KEY, login);
        try {
            // The EMAIL contact type name is sent as the second request field, with true as the
            // third.
            final String forceResetPassword = ContactType.EMAIL.getName();
            final Response<ResetPasswordEmailResponse> response = getDefaultRetrofit().create(ServiceEndPointInterface.class).resetPasswordThroughEmail(new ResetPasswordEmailRequest(login, forceResetPassword, true)).execute();
            if (response.isSuccessful()) {
                ResetPasswordEmailResponse resetPasswordEmailResponse = response.body();
                if (resetPasswordEmailResponse != null) {
                    ResetPasswordEmailContent resetPasswordEmailContent = resetPasswordEmailResponse.getResetPasswordContent();
                    if( resetPasswordEmailContent != null) {
                        final Integer code = resetPasswordEmailContent.getCode();
                        // Example: a content code of 12 logs 12 as a server code and returns
                        // result 4 with message "12".
                        if (code == 0) {
                            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_SUCCESS).build());
                            return new MediaResetResult();
                        } else {
                            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(EventKind.STATUS_SERVER_CODE, code).build());
                            return new MediaResetResult(4, new Exception(Integer.toString(code)));
                        }
                    }
                }

                // A 2xx response with no body, or with a body whose reset content is null.
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_NO_BODY).build());
                return new MediaResetResult(4, new Exception());
            } else {
                // The non-2xx status is logged and also returned as the exception message.
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(0, response.code()).build());
                return new MediaResetResult(3, new Exception(Integer.toString(response.code())));
            }
        } catch (IOException exception) {
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(Event.VALUE_TYPE_NETWORK, 0).setStack(exception).build());
            return new MediaResetResult(3, exception);
        }
    }

    /**
     * Asks the server which reset media exist for the login. Content code 0 returns the server's
     * media list. A nonzero code returns result 4 carrying the server's exception text. HTTP 500
     * gives result 1, any other non-2xx status gives result 4, and an IOException gives result 3.
     */
    @WorkerThread @NonNull
    @Override
    public MediaListResult getResetMedia(@NonNull String login) {
        Event.Builder eventBuilder = Event.builder().setWsType(appContext.getString(R.string.dalrera_account_sfr_tag_verifier_login)).putKeyValue(LOGIN_KEY, login);
        try {
            Response<VerifyLoginResponse> response = getDefaultRetrofit().create(ServiceEndPointInterface.class).verifyResetPasswordNotification(new VerifyLoginRequest(login)).execute();
            if (response.isSuccessful()) {
                VerifyLoginResponse verifyLoginResponse = response.body();
                if (verifyLoginResponse != null) {
                    VerifyLoginContent verifyLoginResponseMessage = verifyLoginResponse.getVerifyLoginContent();
                    if( verifyLoginResponseMessage != null) {
                        final Integer code = verifyLoginResponseMessage.getCode();
                        if (code == 0) {
                            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_SUCCESS).build());
                            // The list is passed as returned by the server.
                            return new MediaListResult(verifyLoginResponseMessage.getResetMediaList());
                        } else {
                            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(EventKind.STATUS_SERVER_CODE, code).build());
                            return new MediaListResult(4, new Exception(verifyLoginResponseMessage.getException()));
                        }
                    }
                }

                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_UNAUTHORIZED).build());
                // A 2xx response with no body or no content; it is logged with ERROR_UNAUTHORIZED.
                return new MediaListResult(4, new Exception());
            } else {
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(0, response.code()).build());
                // Only 500 is set apart: a 500 returns result 1, while a 404 returns result 4;
                // both log the status first.
                if (response.code() == HTTP_INTERNAL_ERROR) {
                    return new MediaListResult(1, new Exception(Integer.toString(response.code())));
                }
                return new MediaListResult(4, new Exception(Integer.toString(response.code())));
            }
        } catch (IOException exception) {
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(Event.VALUE_TYPE_NETWORK, 0).setStack(exception).build());
            return new MediaListResult(3, exception);
        }
    }

    /**
     * Only the type field of resetMedia is read; SMS and mail delegate to the matching reset
     * method with the same login.
     */
    @WorkerThread @NonNull
    @Override
    public MediaResetResult sendResetMedia( @NonNull String login, @NonNull ResetMedia resetMedia){
        // Any type other than SMS and email is refused with result 4 without calling the server.
        switch (resetMedia.type){
            case ResetMedia.TYPE_SMS: {
                return resetPasswordBySms(login);
            }
            case ResetMedia.TYPE_MAIL: {
                return resetPasswordByEmail(login);
            }
            default: {
                return new MediaResetResult(4, new Exception());
            }
        }
    }

    /**
     * Changes the password and returns a default result on any 2xx response. An error body with a
     * known code gives result 1, 5 or 6, any other code gives 4, and an IOException gives 3.
     * Events are sent only when a parsed body has no error object and on network failure.
     */
    @Override
    @WorkerThread
    public ResetResult requestReset(@NonNull String login, @NonNull String oldPassword, @NonNull String newPassword) {
        Event.Builder eventBuilder = Event.builder().setWsType(appContext.getString(R.string.dalrera_account_sfr_tag_change_password)).putKeyValue(LOGIN_KEY, login);

        final Response<ResponseBody> response;
        try {
            // The success body is taken as a raw ResponseBody and never read; only the status
            // decides success.
            response = getDefaultRetrofit().create(ServiceEndPointInterface.class).changePassword(new ChangePasswordRequest(login, oldPassword, newPassword)).execute();

            // Requête HTTP saine
            if( response.isSuccessful()){
                return new ResetResult();
            }

            final ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // Reuses the default instance's Gson converter; an IOException from convert falls
                // to the catch and gives result 3.
                final Converter<ResponseBody, ChangePasswordResponse> converter = getDefaultRetrofit().responseBodyConverter(ChangePasswordResponse.class, new Annotation[] {});
                final ChangePasswordResponse errorResponse = converter.convert(errorBody);

                if( errorResponse != null){
                    final CasAuthError error = errorResponse.getError();
                    if( error != null){
                        final String errorCode = error.getCode();
                        // A switch on a String compares with equals, so the codes must match the
                        // constants exactly, case included.
                        switch (errorCode) {
                            case INVALID_OLD_PASSWORD:
                                return new ResetResult(1, new Exception(error.getMessage()));
                            case INVALID_NEW_PASSWORD:
                                return new ResetResult(5, new Exception(error.getMessage()));
                            case ALREADY_USED_PASSWORD:
                                return new ResetResult(6, new Exception(error.getMessage()));
                            default:
                                return new ResetResult(4, new Exception(error.getMessage()));
                        }
                    }

                    // A parsable error body without an error object is reported and returned as
                    // result 4.
                    AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_NO_BODY).build());
                    return new ResetResult(4, new Exception(response.message()));
                }
            }

            // Reached when there is no error body or it converted to null; the message is the HTTP
            // reason phrase from response.message().
            return new ResetResult(4, new Exception(response.message()));
        } catch (IOException exception){
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(Event.VALUE_TYPE_NETWORK, 0).setStack(exception).build());
            return new ResetResult(3, exception);
        }
    }

    /**
     * Fetches the profile for the login and returns its content. A non-2xx status, a missing body
     * or missing content each throw ProfileException after an event. Malformed JSON also gives
     * ProfileException, while other IOExceptions are rethrown as WrappedException.
     */
    @NonNull @WorkerThread
    @Override
    public UpsLightContent fetchUpsLightContent(@NonNull String login) throws ProfileService.ProfileException, WrappedException {
        Event.Builder eventBuilder = Event.builder().setWsType(appContext.getString(R.string.dalrera_account_sfr_tag_user_profile_account));
        try{
            Response<UpsLightResponse> response = getDefaultRetrofit().create(ServiceEndPointInterface.class).fetchUserProfile(login).execute();
            if (!response.isSuccessful()) {
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(0, response.code()).build());
                // The HTTP reason phrase becomes the exception message.
                throw new ProfileService.ProfileException(response.message());
            }

            UpsLightResponse upsLightResponse = response.body();
            if( upsLightResponse == null){
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_UNAUTHORIZED).build());
                throw new ProfileService.ProfileException("");
            }

            // The profile content sits in this field of the response; a null value is handled as a
            // failure below.
            UpsLightContent content = upsLightResponse.getFicheAccountManagerAndroid();
            if( content == null){
                AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_GENERIC).build());
                throw new ProfileService.ProfileException("");
            }

            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setWsType(appContext.getString(R.string.dalrera_account_sfr_tag_user_profile_account)).setResult(EventKind.STATUS_SUCCESS).build());
            return content;
        }catch(com.google.gson.stream.MalformedJsonException jsonException){
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(3, ERROR_PARSE).build());
            throw new ProfileService.ProfileException("");
        }catch(IOException exception){
            AccountManager2.getInstance().getAnalytics().onEvent(eventBuilder.setResult(EventKind.STATUS_FAILURE).setValueType(Event.VALUE_TYPE_NETWORK, 0).setStack(exception).build());
            throw new WrappedException(exception);
        }
    }

    @NonNull
    @Override
    public String getKey() {
        // A constant name identifying this service, independent of configuration.
        return SERVICE_NAME;
    }
}
