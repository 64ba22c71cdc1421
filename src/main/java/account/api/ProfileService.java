/*
 * Declares a blocking profile lookup keyed by a token; failures surface as ProfileException or
 * WrappedException.
 */
package account.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import account.error.WrappedException;

import com.dalrera.android.services.account.api.data.BaseToken;
import com.dalrera.android.services.account.api.data.BaseUserProfile;

public interface ProfileService {

    /**
     * Retrieves the user profile for the given token
     */
    @NonNull
    @WorkerThread
    BaseUserProfile getProfile(@NonNull BaseToken token, boolean force) throws ProfileException, WrappedException;

    class ProfileException extends Exception {

        /**
         * Carries only a message, no cause.
         */
        public ProfileException(String msg) {
            super(msg);
        }
    }

}
