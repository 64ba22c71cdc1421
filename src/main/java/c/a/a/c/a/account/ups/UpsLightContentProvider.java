package c.a.a.c.a.account.ups;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.account.sfr.remote.data.UpsLightContent;
import account.api.ProfileService;
import account.error.WrappedException;

/**
 * Callers have to handle both checked exceptions, since both are declared for a failed fetch.
 */
public interface UpsLightContentProvider {

    /**
     * Fetch UPS light content based on token
     *
     * @param ottToken User token
     * @return A {@link UpsLightContent} instance
     * @throws ProfileService.ProfileException If an error occurs when fetching UPS light content
     * @throws WrappedException                If an error occurs when fetching UPS light content
     */
    @NonNull
    @WorkerThread
    UpsLightContent fetchUpsLightContent(@NonNull String ottToken) throws ProfileService.ProfileException, WrappedException;

}
