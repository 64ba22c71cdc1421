package c.e.a.b.b.model;

import android.arch.lifecycle.MutableLiveData;

/**
 * Source interface that provide access to the User Profile
 */
public interface UserProfileSource {

    /**
     * Returns a live data posted once, from a background thread, with the profile or its failure.
     */
    MutableLiveData<UserProfileResponse> getUserProfile(String login);
}
