/*
 * Mirrors a stored advertising-id record from the session DAO and compares it with the device's
 * current advertising id from Google Play services. Reads go straight to the DAO. The observe and
 * write paths move to the disk executor because the id lookup blocks. observeOnline re-runs the
 * comparison each time the stored record changes and posts the result. setOnline stores a new
 * record that captures the current id only when its flag is true, and getAdvertisingId returns the
 * stored label only while it still matches the device id and ad tracking is not limited.
 */
package app.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.cache.service.SessionSource;

import com.dalrera.android.services.common.api.data.Record;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * This class is the default implementation of ADID source.
 */
public class AdvertisingIdRepository implements SessionSource {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(AdvertisingIdRepository.class);

    /**
     * Supplies the Android context for the Play services calls and the disk executor used by
     * observeOnline and setOnline.
     */
    private final CacheConfig dependencies;
    public final SunDatabaseHolder databaseProvider;

    public AdvertisingIdRepository(@NonNull CacheConfig dependencies, @NonNull SunDatabaseHolder databaseProvider) {
        this.dependencies = dependencies;
        this.databaseProvider = databaseProvider;
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<Record> observeSessionState() {
        return databaseProvider.getDatabase().getSessionDao().getLiveGoogleAdId();
    }

    @NonNull
    @WorkerThread
    @Override
    public Record getSession() {
        final Record record = databaseProvider.getDatabase().getSessionDao().getGoogleAdId();
        // A missing row becomes a default Record, so isOnline and the update task can read its
        // fields without null checks.
        return record == null ? new Record() : record;
    }

    @UiThread
    @Override
    public LiveData<Boolean> observeOnline() {

        // The mediator is filled asynchronously: no value exists until the first non-null record
        // arrives and the worker task posts its comparison.
        final MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();

        liveData.addSource(observeSessionState(), new Observer<Record>() {
            @Override
            public void onChanged(@Nullable Record record) {
                // Null emissions from the DAO are skipped, so observers get no value while no
                // record is stored.
                if (record != null) {
                    // the advertising id lookup blocks, so the check runs on a worker thread
                    dependencies.executors.getDiskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean online = isOnline();
                            // postValue is required because this runs on an executor thread;
                            // setValue is only allowed on the main thread.
                            liveData.postValue(online);
                        }
                    });
                }
            }
        });
        return liveData;
    }

    @WorkerThread
    @Override
    public boolean isOnline() {
        final Record session = getSession();
        // True only when the stored record is primary and active with a label that differs from
        // the device id. For example, a stored label "a" against a device id "b" gives true, and
        // the same pair with active false gives false.
        return hasAdvertisingIdChanged(session);
    }

    @NonNull
    @WorkerThread
    private AdvertisingIdClient.Info fetchAdvertisingIdInfo() {
        AdvertisingIdClient.Info adInfo = null;

        try {
            // The id is requested only when Play services reports SUCCESS; every other
            // availability state leaves adInfo null.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(dependencies.context) == ConnectionResult.SUCCESS) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(dependencies.context);
            }
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException |
                GooglePlayServicesRepairableException e) {
            // silently ignore
        }

        if (adInfo == null) {
            // Failure or unavailability yields an Info with the limit-tracking flag set, so
            // callers always receive a non-null object.
            adInfo = new AdvertisingIdClient.Info("", true);
        }

        return adInfo;
    }

    @WorkerThread
    private boolean hasAdvertisingIdChanged(@NonNull Record session) {

        AdvertisingIdClient.Info adInfo = fetchAdvertisingIdInfo();

        // A record that is not both primary and active, or that has no label, never counts as
        // changed, whatever the device id is.
        if (session.primary && session.active && session.label != null) {
            return !session.label.equals(adInfo.getId());
        } else {
            return false;
        }
    }

    @Override
    @android.support.annotation.AnyThread
    public void setOnline(boolean online) {
        // Returns before the record is written; the read-modify-insert happens later on the disk
        // executor.
        dependencies.executors.getDiskExecutor().execute(new UpdateAdvertisingIdTask(online));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Nullable
    public String getAdvertisingId() {
        // Three outcomes: null when no record is stored or it is not primary; an empty string when
        // it is inactive, the user limits ad tracking, or the label no longer matches the device
        // id; the stored label otherwise.
        final Record session = databaseProvider.getDatabase().getSessionDao().getGoogleAdId();
        if (session != null && session.primary) {
            final AdvertisingIdClient.Info info = fetchAdvertisingIdInfo();
            if (session.active && !info.isLimitAdTrackingEnabled() && session.label != null && session.label.equals(info.getId())) {
                return session.label;
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    /**
     * Rewrites the stored record with primary set to true and active set to the flag it was built
     * with.
     */
    private class UpdateAdvertisingIdTask implements Runnable {

        private final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UpdateAdvertisingIdTask.class);

        private final boolean trackingEnabled;

        public UpdateAdvertisingIdTask(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
        }

        @Override
        public void run() {

            final Record session = getSession();

            AdvertisingIdClient.Info info = fetchAdvertisingIdInfo();

            // With the flag false the previous label is kept rather than cleared; localId is
            // always carried over from the stored record. For example, flag false over a stored
            // label "x" stores Record(true, false, "x", localId).
            final Record updated = new Record(true, trackingEnabled,
                    trackingEnabled ? info.getId() : session.label, session.localId);

            databaseProvider.getDatabase().getSessionDao().insertGoogleAdId(updated);
        }
    }
}
