/*
 * Fetches a subscriber's profile and viewing rights from remote services and turns them into the
 * AccountInfo and SessionState objects the base account provider works with. Account lookups run
 * fetchAccountInfo, then getCachedToken (a blocking profile request), then buildAccountFromV2 and
 * createAccount. Rights lookups run fetchToken, which either maps a fresh-enough stored channel
 * row with mapChannelInfo or calls fetchUserRightsV4 and mapRightsV4, then writes the result back
 * to storage as the cache policy mode decides. Every remote call blocks the calling thread and
 * sends a RequestResult to the shared reporter before it returns or throws. The client passed to
 * the constructor serves all requests, and deprecated V1 and V2 variants follow the same request
 * and report flow.
 */
package app.home.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.account.provider.BaseAccountProvider;
import app.account.provider.PremiumChecker;
import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.mapping.ChannelInfo;
import app.tv.mapping.TvRepository;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import com.dalrera.android.tv.gaia.v2.ws.authent.HeimdallAuthentApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.authent.LandLineInfo;
import com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV2;
import com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4;
import com.dalrera.android.tv.gaia.v2.ws.authent.UserProfileV1;
import com.dalrera.android.tv.gaia.v2.ws.authent.UserProfileV1Response;
import com.dalrera.android.tv.gaia.v2.ws.authent.UserProfileV2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.PlaybackSettings;
import com.dalrera.android.tv.v2.provider.RightsUtils;
import com.dalrera.android.tv.v2.provider.content.SettingsProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manage User subscriptions and rights, and provide them to other component.<br/>
 */
public class UserRightsProvider extends BaseAccountProvider {

    private static final Logger LOG2 = LoggerFactory.getLogger(UserRightsProvider.class);

    /**
     * gaia service with users_rights api endpoints
     */
    private GaiaApiClient rightsClient;

    /**
     * heimdall service for user profile requests
     */
    private HeimdallAuthentApiWebService heimdallService;

    /**
     * Create an {@link UserRightsProvider} instance.
     */
    public UserRightsProvider(
            Context context,
            ExecutorProvider executorProvider,
            TvRepository repository,
            SettingsProvider settingsProvider,
            PlaybackSettings playbackSettings,
            ApplicationProvider applicationProvider,
            EventLogger eventLogger,
            ErrorReporter errorReporter,
            GaiaApiClient gaiaClient) {
        // Delegates with a null token provider, so callers without one get the same setup,
        // including the immediate connect().
        this(context, executorProvider, repository, settingsProvider, playbackSettings, applicationProvider, eventLogger, errorReporter, gaiaClient, null);
    }

    /**
     * Create an {@link UserRightsProvider} instance.
     */
    public UserRightsProvider(
            Context context,
            ExecutorProvider executorProvider,
            TvRepository repository,
            SettingsProvider settingsProvider,
            PlaybackSettings playbackSettings,
            ApplicationProvider applicationProvider,
            EventLogger eventLogger,
            ErrorReporter errorReporter,
            GaiaApiClient gaiaClient,
            @Nullable TokenProvider tokenProvider) {
        // Forwards every dependency to the base class with a fixed false flag; the token provider
        // may be null here, as the other constructor passes.
        super(context, executorProvider, repository, settingsProvider, playbackSettings, applicationProvider, eventLogger, errorReporter, false, tokenProvider);

        // Every request in this class goes through this client: it supplies the rights service,
        // the profile service, the server config behind getClientId and getClientKey, and the
        // converter for error bodies.
        this.rightsClient = gaiaClient;

        // Derived from the client just assigned, so this line must stay after the previous one or
        // it would dereference a null field.
        heimdallService = rightsClient.getAuthentApiWebService();

        // Loading starts as soon as construction ends, so every field it may use is assigned
        // above; connecting also follows the logins that hand over their token.
        connect();
    }

    @Override
    public
    @NonNull
    @WorkerThread
    AccountInfo fetchAccountInfo(String tag, String token) throws AccountInfoException {
        return buildAccountFromV2(getCachedToken(token));
    }

    /**
     * Reads the client id from the server config's tertiaryUrl field; fetchUserRightsV4 sends it
     * in the request headers together with the client key.
     */
    @Override
    public String getClientId() {
        return rightsClient.getServerConfig().tertiaryUrl;
    }

    /**
     * Reads the client key from the server config's secondaryUrl field; it is the first argument
     * to RequestHeaders.createHeaders in fetchUserRightsV4.
     */
    @Override
    public String getClientKey() {
        return rightsClient.getServerConfig().secondaryUrl;
    }

    /**
     * Returns rights for the tag, preferring a stored channel row while it is younger than the
     * cache duration, else calling the rights service and then possibly storing what came back.
     * The stored row is what mapChannelInfo reads on later calls, so what the cache mode writes
     * decides what those calls see.
     */
    @Override
    public
    @NonNull
    @WorkerThread
    SessionState fetchToken(String tag, String token) throws SessionException {
        SessionState sessionState;

        // Looks up the row written by an earlier call with the same tag; null when none was
        // stored.
        ChannelInfo channelInfo = accountStorage.getChannel(tag);

        // Age check in milliseconds: a row updated at 1,000,000 with a duration of 60,000 is
        // reused while the clock reads below 1,060,000, and from then on the service is called
        // again.
        if (channelInfo != null && System.currentTimeMillis() - channelInfo.getLastUpdateMs() < cachePolicy.getDurationMs()) {
            return mapChannelInfo(channelInfo);
        }

        // Throws SessionException on an HTTP error or I/O failure, but returns null when a
        // successful response has no body; mapRightsV4 then yields an unfilled SessionState.
        SekaiUserRightsV4 rights = fetchUserRightsV4(token);
        sessionState = mapRightsV4(rights);

        // A final copy so the anonymous callback below can reach the rights.
        final SekaiUserRightsV4 fRights = rights;

        // The cache mode decides whether the fresh rights are written back; modes other than the
        // two below write nothing.
        switch (cachePolicy.getMode()) {
            case ALWAYS:
                // Skipped when the service returned no body. A missing rmcsport block stores null
                // offer and status, which, if read back as null, mapChannelInfo turns into
                // profileId -1.
                if (fRights != null) {
                    accountStorage.insertSettings(tag, fRights.getRmcsport() != null ? fRights.getRmcsport().getOffer() : null, fRights.getRmcsport() != null ? fRights.getRmcsport().getStatus() : null, fRights.getStartover(), fRights.getNpvr(), fRights.getGeolocation(), fRights.getStatus());
                }
                break;

            case RMCSPORT:
                // Stores the rights only when the checker, given the mapped session state
                // converted to user rights, calls onPremium; the other three outcomes leave
                // storage untouched.
                PremiumChecker.checkStatus(BaseAccountProvider.toUserRights(sessionState), new PremiumChecker.PremiumCallback() {
                    @Override
                    public void onPremium() {
                        // Same write as in the ALWAYS branch, but reading offer and status
                        // straight from the rmcsport block.
                        accountStorage.insertSettings(tag, fRights.getRmcsport().getOffer(), fRights.getRmcsport().getStatus(), fRights.getStartover(), fRights.getNpvr(), fRights.getGeolocation(), fRights.getStatus());
                    }

                    @Override
                    public void onNotPremium(@NonNull RightsUtils.Profile profile) {
                        // nothing to do
                    }

                    @Override
                    public void onUnavailable() {
                        // nothing to do
                    }

                    @Override
                    public void onFallback() {
                        // nothing to do
                    }
                });
                break;

            default:
                break;
        }
        // Returned whether or not anything was stored; a write from the premium callback does not
        // alter this value.
        return sessionState;
    }

    /**
     * Performs a blocking request for the V2 user profile and either returns a non-null profile or
     * throws AccountInfoException. Each outcome is reported before the return or throw; a
     * successful status with a null body is reported as success yet still throws.
     */
    @WorkerThread
    public UserProfileV2 getCachedToken(String token) throws AccountInfoException {
        // Get user profile / userId
        UserProfileV2 profileV2 = null;
        // The profile request takes its token as a query parameter; a null or empty token is left
        // out rather than sent blank.
        Map<String, String> queryMap = new HashMap<>();

        if (!TextUtils.isEmpty(token)) {
            queryMap.put("token", token);
        }

        RequestResult.Builder resultBuilder = RequestResult.builder()
                .setTag("heimdall").setRequestId("user_profiles_v2");
        // execute() below blocks the calling thread until a response arrives or I/O fails, which
        // is why the method is marked @WorkerThread.
        Call<UserProfileV2> call = heimdallService.userProfileV2(queryMap);
        try {
            Response<UserProfileV2> response = call.execute();
            // The status code is recorded as the attempt on every response, successful or not.
            resultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                UserProfileV2 result = response.body();

                // Reported as success on the status alone, before the body is checked.
                reporter.report(resultBuilder.withSuccess().build());

                if (result != null) {
                    profileV2 = result;
                } else {
                    throw new AccountInfoException(TvError.builder().withMessage("userProfileV2().onFailure() response is null").build());
                }
            } else {
                // Error path: when a body is present it is converted to ErrorInfo, its internal
                // code becomes the report message, and the ErrorInfo is attached as data to the
                // thrown error.
                ResponseBody errorBody = response.errorBody();
                resultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        // Conversion can itself fail with IOException, caught just below so the
                        // report carries that error and the thrown exception keeps it as cause.
                        ErrorInfo errorInfo = rightsClient.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            resultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                        reporter.report(resultBuilder.withFailure().build());
                        throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onResponse().!isSuccessful()").withData(errorInfo).build());
                    } catch (IOException e) {
                        resultBuilder.setError(e);
                        reporter.report(resultBuilder.withFailure().build());
                        throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onResponse().!isSuccessful()").withCause(e).build());
                    }
                } else {
                    // No body to decode, so the status code goes into the exception message
                    // instead; a 401 gives a message ending in Code=401.
                    reporter.report(resultBuilder.withFailure().build());
                    throw new AccountInfoException(TvError.builder()
                            .withMessage("userProfileV1().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
            }
        } catch (IOException e) {
            // Reached when execute() fails before any response exists, such as on a network error;
            // the report keeps the exception and the thrown error wraps it.
            reporter.report(resultBuilder.withFailure().setError(e).build());

            throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onFailure()").withCause(e).build());
        }

        // Only reached after a successful response with a body, so never null here.
        return profileV2;
    }

    /**
     * Fetch UserRightsV4
     */
    @Nullable
    @WorkerThread
    private SekaiUserRightsV4 fetchUserRightsV4(String token) throws SessionException {

        // Blocking request for V4 rights, with client key, client id and token sent as headers.
        // Returns null only for a successful response without body; HTTP errors and I/O failures
        // are reported and then thrown as SessionException. On success the rights fields become
        // report extras and, when an rmcsport block is present, a second report describes its
        // offer and status.
        Map<String, String> headers = RequestHeaders.createHeaders(getClientKey(), getClientId(), token);
        SekaiUserRightsV4 rights = null;

        RequestResult.Builder resultBuilder = RequestResult.builder()
                .setTag("sekai").setRequestId("users_rights_v4");
        // The extra query argument comes from the app settings inherited from the base class.
        Call<SekaiUserRightsV4> call = rightsClient.getUserRightsApiWebService().userRightsV4(headers, appSettings.getUserRightsParam());

        try {
            Response<SekaiUserRightsV4> response = call.execute();
            resultBuilder.setAttempt(response.code());

            if (response.isSuccessful()) {
                SekaiUserRightsV4 result = response.body();

                if (result != null) {
                    rights = result;

                    // Marked successful now, but only sent after all extras below are added.
                    resultBuilder.withSuccess();
                    ErrorReport.Builder errorBuilder = null;
                    if (rights.getRmcsport() != null) {
                        resultBuilder.putExtra("rmcsport.offer", rights.getRmcsport().getOffer());
                        resultBuilder.putExtra("rmcsport.status", rights.getRmcsport().getStatus());
                        // in case of offer/status fields missing
                        String offer = rights.getRmcsport().getOffer();
                        String status = rights.getRmcsport().getStatus();
                        // Null parts are replaced so the details always have two halves: offer
                        // PREMIUM with no status gives PREMIUM/(missing).
                        if (offer == null) {
                            offer = "(missing)";
                        }
                        if (status == null) {
                            status = "(missing)";
                        }
                        errorBuilder = ErrorReport.builder().setTag("data_sekai_users_rights_v4")
                                .setMessage("rmcsport").setDetails(offer + "/" + status);
                    }

                    if (rights.getStartover() != null) {
                        // Flags are added as text and only when present, so an absent flag leaves
                        // no extra rather than reading false.
                        resultBuilder.putExtra("startover", rights.getStartover() ? "true" : "false");
                    }
                    if (rights.getNpvr() != null) {
                        resultBuilder.putExtra("npvr", rights.getNpvr() ? "true" : "false");
                    }
                    // Status and geolocation are added whatever their value.
                    resultBuilder.putExtra("status", rights.getStatus());
                    resultBuilder.putExtra("geolocation", rights.getGeolocation());

                    // The request result goes out first and the rmcsport data report second.
                    reporter.report(resultBuilder.build());
                    if (errorBuilder != null) {
                        reporter.report(errorBuilder.build());
                    }
                } else {
                    // A successful status with no body is reported as failure but not thrown; the
                    // caller receives null.
                    reporter.report(resultBuilder.withFailure().build());
                    // rights is null
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                resultBuilder.setAttempt(response.code());

                if (errorBody != null) {
                    try {
                        // The decoded error body only labels the report; nothing from it reaches
                        // the exception thrown below.
                        ErrorInfo errorInfo = rightsClient.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            resultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                        reporter.report(resultBuilder.withFailure().build());
                    } catch (IOException e) {
                        resultBuilder.setError(e);
                        reporter.report(resultBuilder.withFailure().build());
                    }
                } else {
                    reporter.report(resultBuilder.withFailure().build());
                }
                // Thrown for every unsuccessful status once the report is sent, with no cause or
                // ErrorInfo attached.
                throw new SessionException(TvError.builder().withMessage("userRightsV4()().onFailure()").build());
            }
        } catch (IOException e) {
            reporter.report(resultBuilder.withFailure().setError(e).build());
            throw new SessionException(TvError.builder().withMessage("userRightsV4()().onFailure()").withCause(e).build());
        }

        return rights;
    }

    /**
     * Deprecated blocking request for the V1 profile, with the token sent as a query parameter
     * only when non-empty. It follows the same report-then-throw flow as getCachedToken, but
     * returns the profile held inside the response wrapper.
     */
    @Deprecated
    @WorkerThread
    private UserProfileV1 removeToken(String token) throws AccountInfoException {
        UserProfileV1 profileV1 = null;
        Map<String, String> queryMap = new HashMap<>();

        if (!TextUtils.isEmpty(token)) {
            queryMap.put("token", token);
        }

        RequestResult.Builder resultBuilder = RequestResult.builder()
                .setTag("heimdall").setRequestId("user_profiles_v1");
        Call<UserProfileV1Response> call = heimdallService.userProfileV1(queryMap);
        try {
            Response<UserProfileV1Response> response = call.execute();
            resultBuilder.setAttempt(response.code());

            if (response.isSuccessful()) {

                UserProfileV1Response result = response.body();

                // As with the V2 profile, success is reported before the body is checked.
                reporter.report(resultBuilder.withSuccess().build());

                if (result != null) {
                    profileV1 = result.getUserProfileV1();
                } else {
                    throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onFailure() response is null").build());
                }
            } else {

                ResponseBody errorBody = response.errorBody();
                resultBuilder.setAttempt(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = rightsClient.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            resultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                        reporter.report(resultBuilder.withFailure().build());

                        throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onResponse().!isSuccessful()").withData(errorInfo).build());

                    } catch (IOException e) {
                        resultBuilder.setError(e);
                        reporter.report(resultBuilder.withFailure().build());

                        throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onResponse().!isSuccessful()").withCause(e).build());
                    }
                } else {
                    reporter.report(resultBuilder.withFailure().build());
                    throw new AccountInfoException(TvError.builder()
                            .withMessage("userProfileV1().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
            }
        } catch (IOException e) {
            reporter.report(resultBuilder.withFailure().setError(e).build());

            throw new AccountInfoException(TvError.builder().withMessage("userProfileV1().onFailure()").withCause(e).build());
        }

        return profileV1;
    }

    /**
     * Deprecated: builds an account from a V1 profile using its declared customer types, checked
     * in the order OTT, mobile, landline. Each type needs its matching data (an OTT id, at least
     * one mobile line, at least one landline); an OTT profile without an id throws rather than
     * falling through to mobile, and an unmatched type also throws AccountInfoException.
     */
    @Deprecated
    @NonNull
    private AccountInfo buildAccountFromV1(@Nullable UserProfileV1 userProfile) throws AccountInfoException {
        AccountInfo account;

        if (userProfile == null) {
            throw new AccountInfoException(TvError.builder().withMessage("HeimdallUserProfileV1 is empty").build());
        }

        if (userProfile.getCustomerTypes() == null) {
            throw new AccountInfoException(TvError.builder().withMessage("No CustomerTypes for account").build());
        }

        if (userProfile.getCustomerTypes().isOtt()) {
            if (TextUtils.isEmpty(userProfile.getOttId())) {
                throw new AccountInfoException(TvError.builder().withMessage("No OttId structure for an OTT account").build());
            } else {
                account = createAccount(null, null,
                        userProfile.getAscId(), userProfile.getOttId(), userProfile.getProcableId(),
                        2, userProfile.getFullName());
            }
        } else if (userProfile.getCustomerTypes().isMobile()) {
            // A null or empty line list is rejected before the first element is read.
            if (userProfile.getMobileLines() == null || userProfile.getMobileLines().size() <= 0) {
                throw new AccountInfoException(TvError.builder().withMessage("No MobileLine structure for a mobile account").build());
            } else {
                // Only the first mobile line is used; its phone number lands in the account's
                // refreshToken through createAccount.
                account = createAccount(null, userProfile.getMobileLines().get(0).getPhoneNumber(),
                        userProfile.getAscId(), null, userProfile.getProcableId(),
                        1, userProfile.getFullName());
            }
        } else if (userProfile.getCustomerTypes().isLandLine()) {
            if (userProfile.getLandLines() == null || userProfile.getLandLines().size() <= 0) {
                throw new AccountInfoException(TvError.builder().withMessage("No LandlLine structure for a landline account").build());
            } else {
                // The first landline's CRM id goes into the account's token field.
                account = createAccount(userProfile.getLandLines().get(0).getCrmId(), null,
                        userProfile.getAscId(), null, userProfile.getProcableId(),
                        0, userProfile.getFullName());
            }
        } else {
            throw new AccountInfoException(TvError.builder().withMessage("CustomerType not managed").build());
        }

        return account;
    }

    /**
     * Chooses the account kind from which data the V2 profile carries rather than from declared
     * types: a non-empty OTT id wins (profileType 2), then the first mobile line's MSISDN (1),
     * then landlines (0). A profile with both an OTT id and mobile lines thus becomes an OTT
     * account with no refreshToken. A null profile, or one with none of the three, throws
     * AccountInfoException.
     */
    @NonNull
    private AccountInfo buildAccountFromV2(@Nullable UserProfileV2 userProfile) throws AccountInfoException {
        AccountInfo account;

        if (userProfile == null) {
            throw new AccountInfoException(TvError.builder().withMessage("HeimdallUserProfileV2 is empty").build());
        }

        if (!TextUtils.isEmpty(userProfile.getOttId())) {
            account = createAccount(null, null,
                    userProfile.getAscId(), userProfile.getOttId(), userProfile.getProcableId(),
                    2, userProfile.getFullName());
        } else if (userProfile.getMobileLines() != null && userProfile.getMobileLines().size() > 0) {
            account = createAccount(null, userProfile.getMobileLines().get(0).getMsisdn(),
                    userProfile.getAscId(), null, userProfile.getProcableId(),
                    1, userProfile.getFullName());
        } else if (userProfile.getLandLines() != null && userProfile.getLandLines().size() > 0) {
            LandLineInfo landLine = userProfile.getLandLines().get(0);
            // The token comes from the profile's Siebel id; the landline list only has to be
            // non-empty.
            account = createAccount(userProfile.getSiebelId(), null,
                    userProfile.getAscId(), null, userProfile.getProcableId(),
                    0, userProfile.getFullName());
        } else {
            throw new AccountInfoException(TvError.builder().withMessage("CustomerType not managed").build());
        }

        return account;
    }

    /**
     * Copies the arguments onto a new AccountInfo under different names: tag becomes token,
     * accessToken becomes refreshToken, ascId becomes userId, ottId becomes sessionId and
     * procableId becomes deviceId. Callers pass arguments by position, so reordering parameters
     * here silently moves data between fields.
     */
    private AccountInfo createAccount(@Nullable String tag, @Nullable String accessToken,
                                      @Nullable String ascId, @Nullable String ottId, @Nullable String procableId,
                                      int profileType, @NonNull String fullName) {
        AccountInfo account = new AccountInfo();
        account.token = tag;
        account.refreshToken = accessToken;
        account.userId = ascId;
        account.sessionId = ottId;
        account.deviceId = procableId;
        account.displayName = fullName;
        account.profileType = profileType;
        return account;
    }

    /**
     * Deprecated blocking V2 rights request, sending the token as a query parameter only when
     * non-empty. Like the V4 request it returns null for a successful empty body, and reports then
     * throws SessionException on HTTP errors or I/O failures.
     */
    @Deprecated
    @Nullable
    @WorkerThread
    private SekaiUserRightsV2 fetchUserRightsV2(String token) throws SessionException {

        Map<String, String> queryMap = new HashMap<>();

        if (!TextUtils.isEmpty(token)) {
            queryMap.put("token", token);
        }

        SekaiUserRightsV2 rights = null;

        RequestResult.Builder resultBuilder = RequestResult.builder()
                .setTag("sekai").setRequestId("users_rights_v2");
        Call<SekaiUserRightsV2> call = rightsClient.getUserRightsApiWebService().userRightsV2(queryMap);
        try {
            Response<SekaiUserRightsV2> response = call.execute();
            resultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {

                SekaiUserRightsV2 result = response.body();

                if (result != null) {
                    rights = result;
                    // On success the raw rmcsport string and the status become report extras.
                    reporter.report(resultBuilder.withSuccess()
                            .putExtra("rmcsport", rights.getRmcsport())
                            .putExtra("status", rights.getStatus()).build());
                } else {
                    reporter.report(resultBuilder.withFailure().build());
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                resultBuilder.setAttempt(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = rightsClient.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            resultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                        reporter.report(resultBuilder.withFailure().build());
                    } catch (IOException e) {
                        resultBuilder.setError(e);
                        reporter.report(resultBuilder.withFailure().build());
                    }
                } else {
                    reporter.report(resultBuilder.withFailure().build());
                }
                // Thrown for any unsuccessful status after reporting, without the decoded
                // ErrorInfo.
                throw new SessionException(TvError.builder().withMessage("userRights().onFailure()").build());
            }
        } catch (IOException e) {
            reporter.report(resultBuilder.withFailure().setError(e).build());
            throw new SessionException(TvError.builder().withMessage("userRights().onFailure()").withCause(e).build());
        }

        return rights;
    }

    /**
     * Deprecated mapping of V2 rights: the rmcsport text gives profileId 0 for PROSPECT, 1 for
     * ACCESS, 2 for PREMIUM and -1 for anything else, null included. A null input returns a fresh
     * SessionState as created.
     */
    @Deprecated
    @NonNull
    private SessionState mapRightsV2(@Nullable SekaiUserRightsV2 userRights) {
        SessionState sessionState = new SessionState();

        if (userRights != null) {
            if (TextUtils.equals(userRights.getRmcsport(), "PROSPECT")) {
                sessionState.profileId = 0;
            } else if (TextUtils.equals(userRights.getRmcsport(), "ACCESS")) {
                sessionState.profileId = 1;
            } else if (TextUtils.equals(userRights.getRmcsport(), "PREMIUM")) {
                sessionState.profileId = 2;
            } else {
                sessionState.profileId = -1;
            }

            // A null startover or npvr flag reads as false.
            sessionState.loggedIn = userRights.getStartover() == null ? false : userRights.getStartover();
            sessionState.kids = userRights.getNpvr() == null ? false : userRights.getNpvr();

            // Status maps ACTIVE to 0, ACTIVATED to 1, PENDING to 2, SUSPENDED to 3 and PROSPECT
            // to 4; any other value, null included, leaves rights as a new SessionState holds it.
            if (TextUtils.equals(userRights.getStatus(), "ACTIVE")) {
                sessionState.rights = 0;
            } else if (TextUtils.equals(userRights.getStatus(), "ACTIVATED")) {
                sessionState.rights = 1;
            } else if (TextUtils.equals(userRights.getStatus(), "PENDING")) {
                sessionState.rights = 2;
            } else if (TextUtils.equals(userRights.getStatus(), "SUSPENDED")) {
                sessionState.rights = 3;
            } else if (TextUtils.equals(userRights.getStatus(), "PROSPECT")) {
                sessionState.rights = 4;
            }
        }
        return sessionState;
    }

    /**
     * Maps V4 rights for fetchToken: the offer inside the rmcsport block gives profileId as in
     * mapRightsV2 (-1 when the block or offer is absent), startover and npvr give loggedIn and
     * kids, status gives rights, and the geolocation status gives profileType. A null input, as
     * after an empty successful response, returns a fresh SessionState untouched.
     */
    @NonNull
    private SessionState mapRightsV4(@Nullable SekaiUserRightsV4 userRights) {
        SessionState sessionState = new SessionState();

        if (userRights != null) {
            // rmcsport may be missing from the response
            String offer = userRights.getRmcsport() != null ? userRights.getRmcsport().getOffer() : null;
            if (TextUtils.equals(offer, "PROSPECT")) {
                sessionState.profileId = 0;
            } else if (TextUtils.equals(offer, "ACCESS")) {
                sessionState.profileId = 1;
            } else if (TextUtils.equals(offer, "PREMIUM")) {
                sessionState.profileId = 2;
            } else {
                sessionState.profileId = -1;
            }

            sessionState.loggedIn = userRights.getStartover() == null ? false : userRights.getStartover();
            sessionState.kids = userRights.getNpvr() == null ? false : userRights.getNpvr();

            // Same status codes as in mapRightsV2; unlisted values leave rights unset.
            if (TextUtils.equals(userRights.getStatus(), "ACTIVE")) {
                sessionState.rights = 0;
            } else if (TextUtils.equals(userRights.getStatus(), "ACTIVATED")) {
                sessionState.rights = 1;
            } else if (TextUtils.equals(userRights.getStatus(), "PENDING")) {
                sessionState.rights = 2;
            } else if (TextUtils.equals(userRights.getStatus(), "SUSPENDED")) {
                sessionState.rights = 3;
            } else if (TextUtils.equals(userRights.getStatus(), "PROSPECT")) {
                sessionState.rights = 4;
            }
            // Case order does not matter in a Java switch: default only takes constants other than
            // the four named, so OK gives 1 and any other constant gives 0.
            switch (userRights.getGeolocationStatus()) {
                default:
                    sessionState.profileType = 0;
                    break;
                case OK:
                    sessionState.profileType = 1;
                    break;
                case FRAUD:
                    sessionState.profileType = 2;
                    break;
                case COUNTRY:
                    sessionState.profileType = 3;
                    break;
                case ANONYM:
                    sessionState.profileType = 4;
                    break;
            }
        }
        return sessionState;
    }

    /**
     * Rebuilds a SessionState from a channel row stored by fetchToken, so cached reads give the
     * same shape as a fresh V4 mapping. Fields are compared as text, and an unrecognised
     * geolocation leaves profileType unset rather than 0 as in mapRightsV4. A null row returns a
     * fresh SessionState; being static, it needs no provider instance.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static SessionState mapChannelInfo(@Nullable ChannelInfo info) {
        SessionState sessionState = new SessionState();

        if (info != null) {
            if (TextUtils.equals(info.getRmcsport(), "PROSPECT")) {
                sessionState.profileId = 0;
            } else if (TextUtils.equals(info.getRmcsport(), "ACCESS")) {
                sessionState.profileId = 1;
            } else if (TextUtils.equals(info.getRmcsport(), "PREMIUM")) {
                sessionState.profileId = 2;
            } else {
                sessionState.profileId = -1;
            }

            // accountId is 0 when the stored rmcsport status is ACTIVE; otherwise it follows the
            // general status with the codes used for rights below, and stays unset when nothing
            // matches.
            if (TextUtils.equals(info.getRmcsportStatus(), "ACTIVE")) {
                sessionState.accountId = 0;
            } else if (TextUtils.equals(info.getStatus(), "ACTIVATED")) {
                sessionState.accountId = 1;
            } else if (TextUtils.equals(info.getStatus(), "PENDING")) {
                sessionState.accountId = 2;
            } else if (TextUtils.equals(info.getStatus(), "SUSPENDED")) {
                sessionState.accountId = 3;
            } else if (TextUtils.equals(info.getStatus(), "PROSPECT")) {
                sessionState.accountId = 4;
            }
            // Null flags read as false, as in the service mappings.
            sessionState.loggedIn = info.getStartover() == null ? false : info.getStartover();
            sessionState.kids = info.getNpvr() == null ? false : info.getNpvr();

            if (TextUtils.equals(info.getStatus(), "ACTIVE")) {
                sessionState.rights = 0;
            } else if (TextUtils.equals(info.getStatus(), "ACTIVATED")) {
                sessionState.rights = 1;
            } else if (TextUtils.equals(info.getStatus(), "PENDING")) {
                sessionState.rights = 2;
            } else if (TextUtils.equals(info.getStatus(), "SUSPENDED")) {
                sessionState.rights = 3;
            } else if (TextUtils.equals(info.getStatus(), "PROSPECT")) {
                sessionState.rights = 4;
            }

            // Geolocation is stored as text, so the names are matched as strings; UNDEF gives 0
            // explicitly.
            if (TextUtils.equals(info.getGeoLocation(), "UNDEF")) {
                sessionState.profileType = 0;
            } else if (TextUtils.equals(info.getGeoLocation(), "OK")) {
                sessionState.profileType = 1;
            } else if (TextUtils.equals(info.getGeoLocation(), "FRAUD")) {
                sessionState.profileType = 2;
            } else if (TextUtils.equals(info.getGeoLocation(), "COUNTRY")) {
                sessionState.profileType = 3;
            } else if (TextUtils.equals(info.getGeoLocation(), "ANONYM")) {
                sessionState.profileType = 4;
            }
        }

        return sessionState;
    }
}
