/*
 * Declares a service exposing a key and a blocking call that turns a username and authentication
 * token into a secret string, with a distinct checked exception for each failure kind.
 */
package account.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import account.error.WrappedException;

public interface SecretService {

    @NonNull
    String getKey();

    /**
     * Must run off the UI thread; callers handle five checked exceptions, four of them declared
     * below, each carrying only a message.
     */
    @NonNull
    @WorkerThread
    String getSecret(@NonNull String username, @NonNull String authenticationtoken) throws InvalidInputException,
            ServiceUnavailableException, ClientErrorException, WrappedException, ServerErrorException;

    class InvalidInputException extends Exception {

        public InvalidInputException(String message) {
            super(message);
        }

    }

    class ClientErrorException extends Exception {

        public ClientErrorException(String message) {
            super(message);
        }

    }

    class ServerErrorException extends Exception {

        public ServerErrorException(String message) {
            super(message);
        }
    }

    class ServiceUnavailableException extends Exception {

        public ServiceUnavailableException(String message) {
            super(message);
        }

    }

}
