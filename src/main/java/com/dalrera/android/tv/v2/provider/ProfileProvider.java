package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.TvError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.tv.connection.annotation.Retryable;

public interface ProfileProvider extends Provider, Connectable {

    /**
     * Source-only constants, so they leave no trace at runtime and plain ints are accepted
     * wherever a mode is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ProfileMode {
        int NONE = 0;
        int CREATE = 1;
        int ACTIVATE = 2;
        int FULL = 10;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ProfileType {
        String KIDS = "kids";
        String ADULT = "adult";
    }

    interface ProfileReadyCallback {

        /**
         * Called when profile is ready and usable
         */
        void onSuccess();

        /**
         * Called when profile could not get ready
         */
        void onFailure();
    }

    /**
     * Profile and its initialization progress
     */
    interface Profile {

        /**
         * State of an initialization step
         */
        enum ProfileState {

            /**
             * This step has not started yet
             */
            NOT_DONE,

            /**
             * This step is waiting to happen
             */
            WAITING,

            /**
             * This step has successfully be executed
             */
            DONE_SUCCESS,

            /**
             * This step has failed
             */
            DONE_FAILURE
        }

        /**
         * Possible steps that can be be executed
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface ProfileStep {
            /**
             * setState reacts to these values. NONE is the starting state and FULLY_DONE is the
             * final one.
             */
            int NONE = -1;
            int LOADING = 0;
            int CREATING = 1;
            int ACTIVATING = 2;
            int DESACTIVATING = 3;
            int TOKEN_DONE = 4;
            int TOKEN_FAILED = 5;
            int USER_PROFILE_DONE = 6;
            int USER_PROFILE_FAILED = 7;
            int USER_RIGHTS_DONE = 8;
            int USER_RIGHTS_FAILED = 9;
            /**
             * Has the same value as Phase-style lookups use in getStateValue, which accepts
             * FULLY_DONE as a phase.
             */
            int FULLY_DONE = 10;
        }

        /**
         * Possible codes of a profile
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Code {
            int NONE = -1;
            int ZERO = 0;
            int ONE = 1;
            int TWO = 2;
            int THREE = 3;
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface Phase {
            int ZERO = 0;
            int ONE = 1;
            int TWO = 2;
            int THREE = 3;
            int FOUR = 4;
        }

        /**
         * Returns current creation state
         */
        int getState();

        /**
         * Returns message associated to a phase
         */
        String getMessage(int phase);

        @Nullable
        String getToken();

        boolean hasId();

        Rights getRights();

        boolean isStateDone(int phase);

        ProfileState getStateValue(int phase);

        String getDisplayName();

        String getId();

        Profile clone();

        String getImageUrl();

        boolean isFullyDone();

        boolean isReady();

        /**
         * A profile is logged in once it holds a session token.
         */
        default boolean isLoggedIn() {
            return getToken() != null;
        }

        default boolean isConnected() {
            return isLoggedIn();
        }

        /**
         * Login of the signed-in account, null when none is
         */
        String getLogin();

        default String getUserId() {
            return getId();
        }
    }

    interface Rights {

        @Retention(RetentionPolicy.SOURCE)
        @interface Status {
            int MINUS_ONE = -1;
            int ZERO = 0;
            int ONE = 1;
            int TWO = 2;
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface Availability {
            int ZERO = 0;
            int ONE = 1;
            int TWO = 2;
            int THREE = 3;
            int FOUR = 4;
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface AccessState {
            int ZERO = 0;
            int ONE = 1;
            int TWO = 2;
            int THREE = 3;
            int FOUR = 4;
        }

        boolean isNpvr();

        boolean isStartover();

        int getCode();

        int getRank();

        int getLevel();

        int getMode();

        long getLastUpdateMs();

        Rights clone();
    }

    /**
     * Defaults: code -1, lastUpdateMs -1, and both flags false until set.
     */
    class RightsImpl implements Rights {

        private boolean npvr = false;
        private boolean startover = false;
        private int code = -1;
        private int rank = 0;
        private int level = 0;
        private int mode = 0;
        private long lastUpdateMs = -1;

        public void setNpvr(boolean npvr) {
            this.npvr = npvr;
        }

        public void setStartover(boolean startover) {
            this.startover = startover;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean isNpvr() {
            return npvr;
        }

        @Override
        public boolean isStartover() {
            return startover;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public int getRank() {
            return rank;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public long getLastUpdateMs() {
            return lastUpdateMs;
        }

        public void setLastUpdateMs(long lastUpdateMs) {
            this.lastUpdateMs = lastUpdateMs;
        }

        @Override
        public RightsImpl clone() {
            RightsImpl clone = new RightsImpl();
            clone.code = code;
            clone.rank = rank;
            clone.startover = startover;
            clone.npvr = npvr;
            clone.level = level;
            clone.mode = mode;
            clone.lastUpdateMs = lastUpdateMs;
            return clone;
        }

        /**
         * lastUpdateMs takes part in equality but not in hashCode. This is allowed because equal
         * objects still get equal hashes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || RightsImpl.class != o.getClass()) return false;

            RightsImpl rights = (RightsImpl) o;

            if (npvr != rights.npvr) return false;
            if (startover != rights.startover) return false;
            if (code != rights.code) return false;
            if (rank != rights.rank) return false;
            if (mode != rights.mode) return false;
            if (lastUpdateMs != rights.lastUpdateMs) return false;
            return level == rights.level;
        }

        @Override
        public int hashCode() {
            int result = (npvr ? 1 : 0);
            result = 31 * result + (startover ? 1 : 0);
            result = 31 * result + code;
            result = 31 * result + rank;
            result = 31 * result + level;
            result = 31 * result + mode;
            return result;
        }

        @Override
        public String toString() {
            // Returns the default Object form, the class name and identity hash.
            return super.toString();
        }
    }

    /**
     * Tracks the token, profile and rights steps separately. The waiting flag hides them while a
     * new process runs.
     */
    class ProfileImpl implements Profile {

        /**
         * Profile id
         */
        public @Nullable String id;

        /**
         * Profile display name
         */
        public @Nullable String displayName;

        /**
         * Avatar url
         */
        public @Nullable String imageUrl;

        /**
         * Login of the account
         */
        public @Nullable String login;

        /**
         * Profile token
         */
        public @Nullable String token;

        /**
         * Rights of the profile
         */
        public @Nullable RightsImpl rights;

        /**
         * Messages related of the progression of the profile initialization
         */
        public Map<Integer, String> messages = new HashMap<>();

        /**
         * Profile initialization step
         */
        public int state = ProfileStep.NONE;

        /**
         * Token state
         */
        private ProfileState tokenState = ProfileState.NOT_DONE;

        /**
         * Profile id state
         */
        private ProfileState profileState = ProfileState.NOT_DONE;

        /**
         * Rights state
         */
        private ProfileState rightsState = ProfileState.NOT_DONE;

        /**
         * Is a new process waiting
         */
        private boolean waiting = false;

        /**
         * Starts with state NONE and every step NOT_DONE.
         */
        public ProfileImpl() {
        }

        public void setToken(@Nullable String token) {
            this.token = token;
        }

        /**
         * Get rights of the profile, creating them if needed
         */
        public RightsImpl getOrCreateRights() {
            if (rights == null) {
                rights = new RightsImpl();
            }
            return rights;
        }

        /**
         * Fills displayName from the id only when no name is set, so an explicit name is never
         * overwritten.
         */
        public void setId(@Nullable String id) {
            this.id = id;
            if (TextUtils.isEmpty(displayName)) {
                displayName = id;
            }
        }

        public void removeMessage(int progressId) {
            this.messages.remove(progressId);
        }

        /**
         * Records the step and updates the matching per-step state. LOADING, CREATING and NONE
         * change nothing besides state.
         */
        public void setState(int state) {
            this.state = state;
            switch (state) {
                case ProfileStep.LOADING:
                    break;
                case ProfileStep.CREATING:
                    break;
                case ProfileStep.ACTIVATING:
                    // From here getStateValue reports WAITING for every phase until state becomes
                    // FULLY_DONE.
                    waiting = true;
                    break;
                case ProfileStep.DESACTIVATING:
                    // Deactivation resets all three steps so a later activation starts from
                    // NOT_DONE.
                    tokenState = ProfileState.NOT_DONE;
                    profileState = ProfileState.NOT_DONE;
                    rightsState = ProfileState.NOT_DONE;
                    waiting = true;
                    break;
                case ProfileStep.TOKEN_DONE:
                    tokenState = ProfileState.DONE_SUCCESS;
                    break;
                case ProfileStep.TOKEN_FAILED:
                    tokenState = ProfileState.DONE_FAILURE;
                    break;
                case ProfileStep.USER_PROFILE_DONE:
                    profileState = ProfileState.DONE_SUCCESS;
                    break;
                case ProfileStep.USER_PROFILE_FAILED:
                    profileState = ProfileState.DONE_FAILURE;
                    break;
                case ProfileStep.USER_RIGHTS_DONE:
                    rightsState = ProfileState.DONE_SUCCESS;
                    break;
                case ProfileStep.USER_RIGHTS_FAILED:
                    rightsState = ProfileState.DONE_FAILURE;
                    break;
            }
        }

        /**
         * Checks only the size of the messages map, so equal-sized maps with different texts still
         * compare equal. displayName and step states are not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ProfileImpl.class != o.getClass()) return false;

            ProfileImpl profile = (ProfileImpl) o;

            if (state != profile.getState()) return false;
            if (!TextUtils.equals(token, profile.getToken())) return false;
            if (!TextUtils.equals(id, profile.getId())) return false;
            if (!TextUtils.equals(imageUrl, profile.getImageUrl())) return false;
            // Throws NullPointerException if the other profile's messages map is null.
            if (messages.size() != profile.getMessages().size()) return false;
            if (rights == null) {
                if (profile.getRights() != null) return false;
            } else {
                if (profile.rights == null) return false;
                if (!rights.equals(profile.rights)) return false;
            }
            return true;
        }

        public void putMessage(int progressId, String message) {
            messages.put(progressId, message);
        }

        @Override
        public @Nullable String getToken() {
            return token;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(@Nullable String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getLogin() {
            return login;
        }

        public void setLogin(@Nullable String login) {
            this.login = login;
        }

        public Map<Integer, String> getMessages() {
            return messages;
        }

        public boolean isWaiting() {
            return waiting;
        }

        @Override
        public String getMessage(int phase) {
            return messages.get(phase);
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Shallow copy: the messages map and the rights object are shared with the source, so
         * changes through either show in both. The waiting flag is copied as well.
         */
        @Override
        public ProfileImpl clone() {
            final ProfileImpl clone = new ProfileImpl();
            clone.id = id;
            clone.displayName = displayName;
            clone.login = login;
            clone.imageUrl = imageUrl;
            clone.token = token;
            clone.messages = messages;
            clone.rights = rights;
            clone.state = state;
            clone.tokenState = tokenState;
            clone.profileState = profileState;
            clone.rightsState = rightsState;
            clone.waiting = waiting;
            return clone;
        }

        @Override
        public boolean hasId() {
            return !TextUtils.isEmpty(id);
        }

        public void setRights(RightsImpl rights) {
            this.rights = rights;
        }

        @Override
        public @Nullable Rights getRights() {
            return rights;
        }

        /**
         * Failure counts as done, so true means the step has finished, not that it succeeded.
         */
        @Override
        public boolean isStateDone(int phase) {
            switch (getStateValue(phase)) {
                case NOT_DONE:
                case WAITING:
                    return false;
                case DONE_FAILURE:
                case DONE_SUCCESS:
                    return true;
            }

            // Only reachable if ProfileState gains a value this switch does not handle.
            throw new RuntimeException("Implementation issue : case not supported");
        }

        /**
         * phase must be ZERO, ONE, TWO or ProfileStep.FULLY_DONE; any other value throws.
         */
        @Override
        public ProfileState getStateValue(int phase) {
            ProfileState stateProfileResult;

            // While waiting, every phase reads as WAITING, including FULLY_DONE, until state
            // becomes FULLY_DONE.
            if (waiting && state != ProfileStep.FULLY_DONE) {
                stateProfileResult = ProfileState.WAITING;
            } else {
                switch (phase) {
                    case Phase.ZERO:
                        stateProfileResult = tokenState;
                        break;
                    case Phase.ONE:
                        stateProfileResult = profileState;
                        break;
                    case Phase.TWO:
                        stateProfileResult = rightsState;
                        break;
                    case ProfileStep.FULLY_DONE:
                        // The final phase depends only on the current state, not on the three step
                        // states.
                        stateProfileResult = state == ProfileStep.FULLY_DONE ? ProfileState.DONE_SUCCESS : ProfileState.NOT_DONE;
                        break;
                    default:
                        throw new RuntimeException("Implementation issue : case not supported");
                }
            }

            return stateProfileResult;
        }

        @Override
        public boolean isFullyDone() {
            return isStateDone(ProfileStep.FULLY_DONE);
        }

        /**
         * Readable name of a step for logs; unknown values come back as their number.
         */
        public static String stateName(int stateProfile) {
            String stateName;
            switch (stateProfile) {
                case ProfileStep.LOADING:
                    stateName = "LOADING";
                    break;
                case ProfileStep.CREATING:
                    stateName = "CREATING";
                    break;
                case ProfileStep.ACTIVATING:
                    stateName = "ACTIVATING";
                    break;
                case ProfileStep.DESACTIVATING:
                    stateName = "DESACTIVATING";
                    break;
                case ProfileStep.USER_PROFILE_DONE:
                    stateName = "USER_PROFILE_DONE";
                    break;
                case ProfileStep.USER_PROFILE_FAILED:
                    stateName = "USER_PROFILE_FAILED";
                    break;
                case ProfileStep.USER_RIGHTS_DONE:
                    stateName = "USER_RIGHTS_DONE";
                    break;
                case ProfileStep.USER_RIGHTS_FAILED:
                    stateName = "USER_RIGHTS_FAILED";
                    break;
                case ProfileStep.TOKEN_DONE:
                    stateName = "TOKEN_DONE";
                    break;
                case ProfileStep.TOKEN_FAILED:
                    stateName = "TOKEN_FAILED";
                    break;
                case ProfileStep.FULLY_DONE:
                    stateName = "FULLY_DONE";
                    break;
                case ProfileStep.NONE:
                    stateName = "NONE";
                    break;
                default:
                    stateName = "" + stateProfile;
                    break;

            }
            return stateName;
        }

        /**
         * Always returns an empty string, so logging a profile shows none of its fields.
         */
        @Override
        public String toString() {
            return "";
        }

        /**
         * Ready means the token step has finished, successfully or not, and no wait is pending.
         */
        @Override
        public boolean isReady() {
            return isStateDone(Phase.ZERO);
        }
    }

    /**
     * Profile entry returned in a profile list
     */
    class ProfileInfo {
        public String id;
        public String name;

        public ProfileInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Get value of a remote key
     */
    interface ValueCallback {

        /**
         * Called when value is available
         */
        void onValue(boolean value);

        /**
         * Called when a network error occurred
         */
        void onError(NetworkException exception);

        /**
         * Called when a non readable error occurred
         */
        void onError(ProviderException exception);

        /**
         * Called when an authorization issue occurred
         */
        void onError(AuthException exception);
    }

    /**
     * Get a value on backend
     */
    @AnyThread
    void getValue(String key, ProfileProvider.ValueCallback callback);

    interface SuccessCallback {

        /**
         * Called upon success
         */
        void onSuccess();

    }

    /**
     * Remove value from backend
     */
    @AnyThread
    void removeValue(String key, SuccessCallback callback);

    class ProviderException extends Exception {

        public ProviderException(Exception exception) {
            super(exception);
        }
    }

    class TokenException extends Exception {

        public TokenException(Exception exception) {
            super(exception);
        }
    }

    class NetworkException extends Exception {

        public NetworkException(Exception exception) {
            super(exception);
        }
    }

    class AuthException extends Exception {

        public AuthException() {
        }

        public AuthException(Exception exception) {
            super(exception);
        }
    }

    class ServerException extends Exception {

        public ServerException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Exception triggered in case of profile request
     */
    class ProfileException extends Exception {

        /**
         * Error detail carried next to the wrapped cause.
         */
        public TvError error;

        public ProfileException(TvError error, Exception exception) {
            super(exception);
            this.error = error;
        }
    }

    /**
     * Exception triggered in case of profile request
     */
    class ProfileRightsException extends Exception {

        public TvError error;

        public ProfileRightsException(TvError error, Exception exception) {
            super(exception);
            this.error = error;
        }
    }

    class DeviceException extends Exception {

        public DeviceException(Exception exception) {
            super(exception);
        }
    }

    class ConnectionException extends Exception {

        public ConnectionException(Exception exception) {
            super(exception);
        }
    }

    class RightsException extends Exception {

        public RightsException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Callback triggered when profiles are fetched
     */
    interface ProfilesCallback {

        /**
         * Called when operation is success
         */
        void onSuccess(List<ProfileInfo> profiles);

        /**
         * Triggered in case of exception
         */
        void onError(ProviderException exception);
    }

    /**
     * Callback used when fetching a profile
     */
    interface ProfileCallback {

        /**
         * Called when operation is success
         */
        void onSuccess();

        /**
         * Triggered in case of exception
         */
        void onError(ConnectionException exception);

        /**
         * Triggered in case of exception
         */
        void onError(ProviderException exception);

        /**
         * Triggered in case of technical problem
         */
        void onError(ServerException exception);

        /**
         * Triggered in case of unsupported token
         */
        void onError(TokenException exception);

        /**
         * Triggered in case of network issue
         */
        void onError(NetworkException exception);

        /**
         * Triggered in case of authentication problem
         */
        void onError(AuthException exception);

        /**
         * Triggered in case of device failure
         */
        void onError(DeviceException exception);

        /**
         * Triggered in case of profile failure
         */
        void onError(ProfileException exception);

        /**
         * Triggered in case of profile rights failure
         */
        void onError(ProfileRightsException exception);
    }

    /**
     * Callback used when activating a profile
     */
    interface ActivateCallback {

        /**
         * Called when operation is success
         */
        void onSuccess();

        /**
         * Triggered in case of exception
         */
        void onError(ConnectionException exception);

        /**
         * Triggered in case of technical problem
         */
        void onError(ServerException exception);

        /**
         * Triggered in case of exception
         */
        void onError(ProviderException exception);

        /**
         * Triggered in case of unsupported token
         */
        void onError(TokenException exception);

        /**
         * Triggered in case of authentication problem
         */
        void onError(AuthException exception);

        /**
         * Triggered in case of network issue
         */
        void onError(NetworkException exception);
    }

    /**
     * Callback for rights request
     */
    interface RightsCallback {

        /**
         * Called when operation is success
         */
        void onSuccess();

        /**
         * Triggered in case of exception
         */
        void onError(ProviderException exception);

        /**
         * Triggered in case of technical problem
         */
        void onError(ServerException exception);

        /**
         * Triggered in case of unsupported token
         */
        void onError(TokenException exception);

        /**
         * Triggered in case of network issue
         */
        void onError(NetworkException exception);

        /**
         * Triggered in case of connection problem
         */
        void onError(ConnectionException exception);

        /**
         * Triggered in case of authentication problem
         */
        void onError(AuthException exception);

        /**
         * Triggered in case of device failure
         */
        void onError(DeviceException exception);

        /**
         * Triggered in case of profile failure
         */
        void onError(ProfileException exception);

        /**
         * Triggered in case of profile rights failure
         */
        void onError(ProfileRightsException exception);

        /**
         * Triggered in case of rights failure/refusal
         */
        void onError(RightsException exception);
    }

    /**
     * Listener of profiles
     */
    interface ProfileListener extends EventListener {

        /**
         * Called when profile has changed
         */
        @MainThread
        void onProfileChanged(int state, Profile profile);
    }

    /**
     * Execute some callback when profile is ready
     */
    void waitForReady(int mode, ProfileReadyCallback callback);

    /**
     * Wait until profile is ready
     */
    @WorkerThread
    boolean waitForReady(int mode);

    /**
     * Listen to changes applied to a a profile (call to activation,
     * deactivation, creation, deletion, etc...)
     */
    void addListener(ProfileListener profileListener);

    /**
     * Check if this profile is ready or not
     */
    boolean isReady();

    /**
     * Changes mode of the profile
     */
    void setMode(int mode);

    /**
     * Fetch profiles
     */
    @AnyThread
    void fetchProfiles(final ProfilesCallback callback);

    /**
     * Fetch profiles of a token
     */
    @AnyThread
    void fetchProfiles(@NonNull final String token, final ProfilesCallback callback);

    /**
     * List profiles
     */
    @WorkerThread
    List<ProfileInfo> getProfiles() throws ProviderException;

    /**
     * List profiles of a token
     */
    @WorkerThread
    List<ProfileInfo> getProfiles(@NonNull String token) throws ProviderException;

    /**
     * Fetch a profile
     */
    @AnyThread
    void fetchProfile(String token, @NonNull String profileId, final ProfileCallback callback);

    /**
     * Fetch a profile
     */
    @WorkerThread
    void fetchProfile(String token, @NonNull String profileId)
            throws
            ProviderException, NetworkException, AuthException, ServerException, ConnectionException, TokenException, DeviceException, ProfileException, ProfileRightsException;

    /**
     * Makes a listed profile current: loads it and its rights with the session token.
     */
    @WorkerThread
    default void selectProfile(String name, @NonNull String profileId)
            throws
            ProviderException, NetworkException, AuthException, ServerException, ConnectionException, TokenException, DeviceException, ProfileException, ProfileRightsException {
        fetchProfile(getSessionToken(), profileId);
    }

    /**
     * Observe generic profile
     */
    @Retryable
    LiveData<Profile> observeProfile();

    /**
     * Activate a profile
     */
    @WorkerThread
    void activate(final String token, final String profileId, @NonNull String profileType)
            throws
            ProviderException, NetworkException, AuthException, ServerException, ConnectionException, TokenException;

    /**
     * Activate a profile
     */
    @AnyThread
    void activate(final String token, final String profileId, @NonNull String profileType,
                  final ActivateCallback callback);

    /**
     * Activate a profile
     */
    @WorkerThread
    void activate(final String token, final String profileId, @NonNull String profileType,
                  boolean loadRights)
            throws
            ConnectionException, ProfileException, ProfileRightsException, NetworkException, ServerException, AuthException, ProviderException, TokenException, DeviceException, RightsException;

    /**
     * Activate a profile
     */
    @AnyThread
    void activate(final String token, final String profileId, @NonNull String profileType,
                  boolean loadRights, final RightsCallback callback);

    /**
     * Return current profile
     */
    Profile getCurrentProfile();

    /**
     * Returns name of the current profile
     */
    String getProfile();

    /**
     * Load the signed-in account again, blocking until done
     */
    @WorkerThread
    void refresh();

    /**
     * Make the account of that login and account type the current one
     */
    @WorkerThread
    void activateAccount(String login, String accountType) throws Exception;

    /**
     * Drop the current account when it is the one of that login
     */
    void deactivateAccount(String login);

    /**
     * Sign the account of that login out: its stored account is removed
     */
    @WorkerThread
    void logout(String login);

    /**
     * Delete a profile
     */
    @WorkerThread
    void deleteProfile(String profileId);

    /**
     * Check if a profile is locked
     */
    @WorkerThread
    boolean isLocked(String profileId) throws ProviderException, NetworkException, AuthException;

    /**
     * Clear profile information
     */
    @WorkerThread
    void clearCache();

    /**
     * Get current profile id
     */
    String getCurrentProfileId();

    /**
     * Returns current user id loaded with this provider
     */
    String getUserId();

    /**
     * Returns current user session token
     */
    String getSessionToken();

    default String getProfileId() {
        return getCurrentProfileId();
    }

    default String getAccountId() {
        return getUserId();
    }

    default String getAccessToken() {
        return getSessionToken();
    }

    default void addProfileListener(ProfileListener profileListener) {
        addListener(profileListener);
    }

    /**
     * Returns the application name sent in the request headers
     */
    String getApp();

    /**
     * Returns the device name sent in the request headers
     */
    String getDevice();


    /**
     * Release provider
     */
    void release();
}
