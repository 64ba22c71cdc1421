/*
 * Declares access to identities: a main list that can be observed, read, added to and removed
 * from, and a pending list that can only be read and added to. It also exposes observable active
 * identities and the user id. The write methods take varargs and are marked callable from any
 * thread.
 */
package app.cache.service;

import android.arch.lifecycle.LiveData;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Identity;

import java.util.List;

public interface IdentitySource {

    /**********************
     * Identities
     **********************/

    @NonNull
    @UiThread
    LiveData<List<Identity>> observeIdentities();

    @AnyThread
    void addIdentities(Identity... identities);

    @NonNull
    @WorkerThread
    List<Identity> getIdentities();

    @AnyThread
    void removeIdentities(Identity... identities);

    /**
     * The pending list has no remove method and no observable form here.
     */
    @NonNull
    @WorkerThread
    List<Identity> getPendingIdentities();

    @AnyThread
    void addPendingIdentities(Identity... identities);

    @NonNull
    @UiThread
    LiveData<List<Identity>> observeActiveIdentities();

    @NonNull
    @UiThread
    LiveData<String> observeUserId();
}
