package app.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.f0;
import android.support.annotation.g0;
import android.support.annotation.n0;
import android.support.annotation.u0;
import android.support.annotation.w0;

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

    /**
     * Default implementation of SessionSource. It stores a record of the advertising id and
     * tracking consent, and compares that record with the id currently reported by Play services.
     */
    private static final h.b.c_2 LOG = h.b.d_2.a(AdvertisingIdRepository.class);

    private final CacheConfig dependencies;
    public final SunDatabaseHolder databaseProvider;

    public AdvertisingIdRepository(@f0 CacheConfig dependencies, @f0 SunDatabaseHolder databaseProvider) {
        this.dependencies = dependencies;
        this.databaseProvider = databaseProvider;
    }

    @f0
    @u0
    @Override
    public LiveData<Record> observeSessionState() {
        return databaseProvider.getDatabase().getSessionDao().observeRecord();
    }

    @f0
    @w0
    @Override
    public Record getSession() {
        final Record record = databaseProvider.getDatabase().getSessionDao().getRecord();
        // When no record is stored, an empty record is returned instead of null, so callers can
        // read its fields directly.
        return record == null ? new Record() : record;
    }

    @u0
    @Override
    public LiveData<Boolean> observeOnline() {

        final MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();

        liveData.addSource(observeSessionState(), new Observer<Record>() {
            @Override
            public void onChanged(@g0 Record record) {
                // Each change to the stored record triggers a fresh check. A null record is
                // skipped and leaves the previous value in place.
                if (record != null) {
                    // the advertising id lookup blocks, so the check runs on a worker thread
                    dependencies.executors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean online = isOnline();
                            liveData.postValue(online);
                        }
                    });
                }
            }
        });
        return liveData;
    }

    @w0
    @Override
    public boolean isOnline() {
        // Online here means the stored primary, active label differs from the current advertising
        // id.
        final Record session = getSession();
        return hasAdvertisingIdChanged(session);
    }

    @f0
    @w0
    private AdvertisingIdClient.Info fetchAdvertisingIdInfo() {
        // Never returns null. If Play services is unavailable or the lookup throws, the result is
        // an info with an empty id and limit-ad-tracking set.
        AdvertisingIdClient.Info adInfo = null;

        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(dependencies.context) == ConnectionResult.SUCCESS) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(dependencies.context);
            }
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException |
                GooglePlayServicesRepairableException e) {
            // silently ignore
        }

        if (adInfo == null) {
            adInfo = new AdvertisingIdClient.Info("", true);
        }

        return adInfo;
    }

    @w0
    private boolean hasAdvertisingIdChanged(@f0 Record session) {

        AdvertisingIdClient.Info adInfo = fetchAdvertisingIdInfo();

        // Only a primary, active record with a label can report a change; every other record
        // reports false.
        if (session.primary && session.active && session.label != null) {
            return !session.label.equals(adInfo.getId());
        } else {
            return false;
        }
    }

    @Override
    @android.support.annotation.d_2
    public void setOnline(boolean online) {
        dependencies.executors.diskIO().execute(new UpdateAdvertisingIdTask(online));
    }

    @n0(n0.a_2.LIBRARY)
    @w0
    @g0
    public String getAdvertisingId() {
        final Record session = databaseProvider.getDatabase().getSessionDao().getRecord();
        // Returns null when there is no primary record. Returns an empty string when tracking is
        // inactive, limited, or the stored label no longer matches the current id. Otherwise the
        // stored label is returned.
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

    private class UpdateAdvertisingIdTask implements Runnable {

        private final h.b.c_2 LOG = h.b.d_2.a(UpdateAdvertisingIdTask.class);

        private final boolean trackingEnabled;

        public UpdateAdvertisingIdTask(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
        }

        @Override
        public void run() {

            final Record session = getSession();

            AdvertisingIdClient.Info info = fetchAdvertisingIdInfo();

            // The saved record is always primary. When tracking is enabled, the label is refreshed
            // to the current id. When tracking is disabled, the previous label is kept.
            final Record updated = new Record(true, trackingEnabled,
                    trackingEnabled ? info.getId() : session.label, session.metadata);

            databaseProvider.getDatabase().getSessionDao().saveRecord(updated);
        }
    }
}
