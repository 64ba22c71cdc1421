/*
 * Declares the account operations a UI layer calls: login, password reset and change, and account
 * lookup. Methods marked for the UI thread return LiveData that delivers an OperationResult or a
 * ResetRepository result. The worker-thread methods block and return lists directly, and
 * getAccountIds and getAccounts pair with observeAccountIds and observeAccounts. Results carry an
 * int status drawn from the STATUS_ constants.
 */
package account.api;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.account.api.data.ResetMedia;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public interface AccountRepository {

    /**
     * Status values stored in OperationResult.statusCode; 4 means success, and ResetRepository's
     * result classes write the literal 4 for the same case.
     */
    int STATUS_NONE = 0;
    int STATUS_LOADING = 1;
    int STATUS_ERROR_SERVER = 2;
    int STATUS_ERROR_NETWORK = 3;
    int STATUS_SUCCESS = 4;
    int STATUS_ERROR_AUTH = 5;
    int STATUS_ERROR_INVALID = 6;
    int STATUS_ERROR_UNKNOWN = 7;

    /**
     * Returns at once; the outcome arrives later through the LiveData, so callers observe it
     * rather than read a return value.
     */
    @NonNull
    @UiThread
    LiveData<OperationResult> login(@NonNull String username,
                                    @NonNull String password);

    @NonNull
    @UiThread
    LiveData<ResetRepository.MediaResetResult> resetPassword(@NonNull String contact,
                                                             @NonNull String contactChoice,
                                                             @NonNull ResetMedia value);

    @NonNull
    @UiThread
    LiveData<OperationResult> changePassword(@NonNull String username,
                                             @NonNull String oldPassword,
                                             @NonNull String newPassword);

    /**
     * Blocks the calling thread; observeAccountIds takes the same argument and delivers the same
     * list type through LiveData.
     */
    @NonNull
    @WorkerThread
    List<String> getAccountIds(@NonNull String username);

    @NonNull
    @WorkerThread
    List<StringPair> getAccounts(@NonNull ArrayList<String> accountIds);

    @NonNull
    @UiThread
    LiveData<List<String>> observeAccountIds(@NonNull String username);

    @NonNull
    @UiThread
    LiveData<ResetRepository.MediaListResult> observeResetMedia(@NonNull String contact,
                                                                @NonNull String contactChoice);

    @NonNull
    @UiThread
    LiveData<OperationResult> observeChangePassword(@NonNull String accountType,
                                                    @NonNull String accountDisplayName,
                                                    @NonNull String oldPassword);

    @NonNull
    @UiThread
    LiveData<List<StringPair>> observeAccounts(@NonNull ArrayList<String> accountIds);

    /**
     * Generic key/value pair
     */
    class KeyValue<T> {

        @NonNull
        final String key;

        @NonNull
        final T value;

        public KeyValue(@NonNull String key, @NonNull T value) {
            this.key = key;
            this.value = value;
        }

        @NonNull
        public T getValue() {
            return value;
        }

        @NonNull
        public String getKey() {
            return key;
        }

    }

    /**
     * Used for the account entries returned by getAccounts and observeAccounts.
     */
    class StringPair extends KeyValue<String> {

        public StringPair(@NonNull String key, @NonNull String value) {
            super(key, value);
        }

    }

    /**
     * Source retention only, and no allowed values are listed, so it marks int status fields
     * without limiting them to the STATUS_ range.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StatusCode {
    }

    class OperationResult {

        @NonNull
        public final String accountId;
        @NonNull
        public final String userId;
        @NonNull
        public final String secret;

        @StatusCode
        public final int statusCode;
        public final Exception error;

        /**
         * Success result: statusCode becomes STATUS_SUCCESS and error stays null.
         */
        public OperationResult(@NonNull String accountId,
                               @NonNull String userId,
                               @NonNull String secret) {
            this.accountId = accountId;
            this.userId = userId;
            this.secret = secret;
            this.error = null;
            this.statusCode = STATUS_SUCCESS;
        }

        /**
         * Failure result: account fields are set to null, so read accountId, userId and secret
         * only when statusCode is STATUS_SUCCESS.
         */
        public OperationResult(@StatusCode int statusCode, @NonNull Exception error) {
            this.statusCode = statusCode;
            this.error = error;
            this.accountId = null;
            this.userId = null;
            this.secret = null;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns an empty string, so logging a result shows none of its fields, including
            // secret.
            return "";
        }

    }

}
