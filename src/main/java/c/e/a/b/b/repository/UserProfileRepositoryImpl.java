/*
 * Loads a user profile off the main thread and hands it back through LiveData. getUserProfile
 * returns an empty MutableLiveData at once, runs the request on the hub's background executor, and
 * posts one UserProfileResponse holding either the profile or the caught exception.
 */
package c.e.a.b.b.repository;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sfr.cas.auth.CasAuthService;
import account.auth.cache.AccountCacheAdapter;
import account.api.ProfileService;
import account.error.WrappedException;
import app.cache.CacheConfig;
import app.hub.HubSelfcare;
import c.e.a.b.b.model.UserProfileResponse;
import c.e.a.b.b.model.UserProfileSource;

import com.dalrera.android.services.account.api.data.BaseToken;
import com.dalrera.android.services.account.api.data.BaseUserProfile;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileRepositoryImpl implements UserProfileSource {

    private static final Logger LOG = LoggerFactory.getLogger(UserProfileRepositoryImpl.class);

    CacheConfig apiClient;

    OkHttpClient session;

    public UserProfileRepositoryImpl(@Nullable OkHttpClient session, @NonNull CacheConfig apiClient) {
        this.apiClient = apiClient;
        this.session = session;
    }

    /**
     * Load User profile for a given Login (msisdn or fxe)
     *
     * @param login login
     * @return Observable to current data
     */
    @Override
    public MutableLiveData<UserProfileResponse> getUserProfile(final String login) {

        // Starts empty; observers see a value only after the background task posts it.
        final MutableLiveData<UserProfileResponse> result = new MutableLiveData<>();

        // use the hub instance to access to the executors
        HubSelfcare.getInstance().getSettings().executors.getBackgroundExecutor().execute(new Runnable()
        {
            // Each call creates its own auth service and cache adapter from the cached context and
            // requests the profile with a token built from the login.
            @Override
            public void run() {

                // create instance of auth adapter
                CasAuthService authService = new CasAuthService(apiClient.context);

                // create instance of profil service
                final AccountCacheAdapter accountService = new AccountCacheAdapter(authService);

                // Building Profile input
                final BaseToken token = new BaseToken(login, "mon_type");

                UserProfileResponse response;

                try {
                    // Get profile
                    final BaseUserProfile profile = accountService.getProfile(token, false);
                    response = new UserProfileResponse(profile, null);
                } catch (ProfileService.ProfileException e) {
                    // Both caught failure kinds become a response with a null profile and the
                    // exception, which the account flow turns into an OTHER error carrying the
                    // exception message.
                    response = new UserProfileResponse(null, e);
                } catch (WrappedException e) {
                    response = new UserProfileResponse(null, e);
                }

                // postValue is needed because this runs on a background thread; it delivers the
                // value on the main thread.
                result.postValue(response);
            }
        });

        // Returned before the request completes.
        return result;
    }
}
