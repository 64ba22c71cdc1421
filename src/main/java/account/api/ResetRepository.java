package account.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.account.api.data.ResetMedia;

import java.util.List;

/**
 * Password reset operations
 */
public interface ResetRepository {

    /**
     * requestReset to request a password reset
     *
     * @param username       username
     * @param contactChoice  contact choice to use
     * @return result of the request
     */
    @WorkerThread
    ResetRepository.ResetResult requestReset(@NonNull String username, @NonNull String contact, @NonNull String contactChoice);

    /**
     * sendResetMedia to perform reset action
     *
     * @param username  username
     * @param resetMedia media choosen
     * @return result of the request
     */
    @NonNull
    @WorkerThread
    ResetRepository.MediaResetResult sendResetMedia(@NonNull String username, @NonNull ResetMedia resetMedia);

    /**
     * requestResetMedia to request a list<ResetMedia>
     *
     * @param username  username
     */
    @NonNull
    @WorkerThread
    ResetRepository.MediaListResult getResetMedia(@NonNull String username);

    /**
     * The no-argument constructor means success, with statusCode 4 (STATUS_SUCCESS) and a null
     * error. The other constructor always carries a non-null error.
     */
    class ResetResult {

        public final int statusCode;
        public final Exception error;

        public ResetResult() {
            this.statusCode = 4;
            this.error = null;
        }

        public ResetResult(int statusCode, @NonNull Exception error) {
            this.statusCode = statusCode;
            this.error = error;
        }

    }

    /**
     * Same success and failure convention as ResetResult: a status of 4 with no error, or a given
     * status with an error.
     */
    class MediaResetResult {

        public final int statusCode;
        public final Exception error;

        public MediaResetResult() {
            this.statusCode = 4;
            this.error = null;
        }

        public MediaResetResult(int statusCode, @NonNull Exception error) {
            this.statusCode = statusCode;
            this.error = error;
        }

    }

    /**
     * media is non-null only on success. The failure constructor sets it to null, so check error
     * or statusCode first.
     */
    class MediaListResult {

        public final int statusCode;
        public final Exception error;
        public final List<ResetMedia> media;

        public MediaListResult(@NonNull List<ResetMedia> media) {
            this.statusCode = 4;
            this.error = null;
            this.media = media;
        }

        public MediaListResult(int statusCode, @NonNull Exception error) {
            this.statusCode = statusCode;
            this.error = error;
            this.media = null;
        }

        /**
         * Returns an empty string regardless of status or media.
         */
        @NonNull
        @Override
        public String toString() {
            return "";
        }

    }

}
