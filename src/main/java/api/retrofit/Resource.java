/*
 * Builds a call outcome either from a thrown error or from a Retrofit response. Callers test
 * isSuccessful before reading body, which is null on every failure.
 */
package api.retrofit;

import android.support.annotation.Nullable;

import java.io.IOException;

import retrofit2.Response;

/**
 * Outcome of a web service call: the HTTP code with the body of a successful answer, or the error
 * message of a failed one.
 */
public class Resource<T> {

    /**
     * HTTP code of the answer; 500 when the call failed before any answer.
     */
    public final int code;

    @Nullable
    public final T body;

    @Nullable
    public final String errorMessage;

    public Resource(Throwable error) {
        code = 500;
        body = null;
        errorMessage = error.getMessage();
    }

    public Resource(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            errorMessage = null;
        } else {
            String message = null;
            if (response.errorBody() != null) {
                try {
                    message = response.errorBody().string();
                } catch (IOException ignored) {
                }
            }
            // When the error body is absent, blank or unreadable, the HTTP status message is used
            // instead. An IOException while reading leaves message null and lands here.
            if (message == null || message.trim().length() == 0) {
                message = response.message();
            }
            errorMessage = message;
            body = null;
        }
    }

    public boolean isSuccessful() {
        // Only 200 to 299 count as success, so an outcome built from a Throwable (code 500) is
        // never successful.
        return code >= 200 && code < 300;
    }
}
