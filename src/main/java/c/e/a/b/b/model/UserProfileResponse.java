/*
 * Pairs a loaded profile with the exception from loading it; the repository sets the exception
 * only on failure, leaving the profile null.
 */
package c.e.a.b.b.model;

import com.dalrera.android.services.account.api.data.BaseUserProfile;

public class UserProfileResponse {

    public BaseUserProfile profile;

    public Exception exception;

    public UserProfileResponse(BaseUserProfile profile, Exception exception) {
        this.profile = profile;
        this.exception = exception;
    }
}
