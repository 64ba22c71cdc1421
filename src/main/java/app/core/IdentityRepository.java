/*
 * Exposes identities stored in the database in two categories, zero and one, through LiveData and
 * blocking getters, and writes them on the disk executor. Each write runs in one transaction that
 * reads the category-one rows before and after the change and calls changeListener.onStart when
 * the two lists differ. observeUserId turns every category-zero list into a JSON string on a
 * worker thread. Neither write method sets a category itself; rows are inserted as
 * InitAppMapper.toDbIdentities produces them.
 */
package app.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.cache.service.IdentitySource;
import app.remote.InitAppMapper;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.WsIdentity;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;
import com.dalrera.android.services.core.remote.api.ServiceCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of the identity source, backed by the database.
 */
public class IdentityRepository implements IdentitySource {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(IdentityRepository.class);

    public final SunDatabaseHolder databaseProvider;
    /**
     * Read by each write task on the disk executor; while null, the before/after comparison still
     * runs but nobody is notified.
     */
    @Nullable
    public ServiceCallbacks changeListener;
    public final CacheConfig dependencies;

    public IdentityRepository(@NonNull CacheConfig dependencies, @NonNull SunDatabaseHolder databaseProvider) {
        this.databaseProvider = databaseProvider;
        this.dependencies = dependencies;
    }

    @NonNull
    @WorkerThread
    private static String serializeIdentities(@NonNull List<Identity> identities) {
        // Each Identity is wrapped as a WsIdentity before Gson serialises the list, so the JSON
        // has the WsIdentity field layout.
        final List<WsIdentity> t = new ArrayList<>();
        for (Identity i: identities) {
            t.add(new WsIdentity(i));
        }

        final String identitiesJson = new com.google.gson.GsonBuilder().create().toJson(t);
        // Keeps the NonNull contract even if Gson returns null.
        return identitiesJson == null ? "" : identitiesJson;
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<List<Identity>> observeIdentities() {
        // Category zero; getIdentities reads the same rows without LiveData.
        return databaseProvider.getDatabase().getDbIdentityDao().getCategoryZeroIdentitiesLive();
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<List<Identity>> observeActiveIdentities() {
        // Category one, the same rows that getPendingIdentities returns and that every write
        // compares before and after.
        return databaseProvider.getDatabase().getDbIdentityDao().getCategoryOneIdentitiesLive();
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<String> observeUserId() {
        // A null list is skipped, so the string only updates once a list has loaded; each list is
        // serialised off the main thread.
        final MediatorLiveData<String> liveData = new MediatorLiveData<>();

        liveData.addSource(observeIdentities(), new Observer<List<Identity>>() {
            @Override
            public void onChanged(@Nullable final List<Identity> identities) {
                if (identities != null) {
                    // json serialization is done on a worker thread
                    dependencies.executors.getDiskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // If several lists arrive before the main thread runs, postValue
                            // delivers only the latest string.
                            liveData.postValue(serializeIdentities(identities));
                        }
                    });
                }
            }
        });

        return liveData;
    }

    public void setChangeListener(@Nullable ServiceCallbacks listener) {
        this.changeListener = listener;
    }

    @NonNull
    @WorkerThread
    @Override
    public List<Identity> getIdentities() {
        return databaseProvider.getDatabase().getDbIdentityDao().getCategoryZeroIdentities();
    }

    @NonNull
    @WorkerThread
    @Override
    public List<Identity> getPendingIdentities() {
        return databaseProvider.getDatabase().getDbIdentityDao().getCategoryOneIdentities();
    }

    @Override
    @android.support.annotation.AnyThread
    public void addIdentities(final Identity... identities) {
        // A null array schedules nothing; an empty array still schedules the transaction.
        if (identities != null) {
            dependencies.executors.getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    SunDatabase database = databaseProvider.getDatabase();
                    database.beginTransaction();
                    try {
                        // The snapshot taken before the insert is compared with the one after it,
                        // so onStart fires only when DbIdentity.areListEquals reports a difference
                        // in the category-one rows.
                        List<DbIdentity> oldIdentities = database.getDbIdentityDao().getCategoryOneDbIdentities();
                        database.getDbIdentityDao().insertIdentities(InitAppMapper.toDbIdentities(identities));
                        List<DbIdentity> newIdentities = database.getDbIdentityDao().getCategoryOneDbIdentities();
                        if (!DbIdentity.areListEquals(newIdentities, oldIdentities)) {
                            if (changeListener != null) {
                                // Called inside the open transaction, before it commits.
                                changeListener.onStart();
                            }
                        }

                        // Any exception skips this call, so endTransaction rolls back every step;
                        // the exception is swallowed and the caller is not told.
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // ignore
                    } finally {
                        database.endTransaction();
                    }
                }
            });
        }
    }

    @Override
    @android.support.annotation.AnyThread
    public void removeIdentities(final Identity... identities) {
        dependencies.executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SunDatabase database = databaseProvider.getDatabase();
                database.beginTransaction();
                try {
                    List<DbIdentity> oldIdentities = database.getDbIdentityDao().getCategoryOneDbIdentities();
                    // Every category-one row is deleted before the given identities are inserted,
                    // so this replaces the category-one set; with null identities the category is
                    // left empty.
                    database.getDbIdentityDao().deleteIdentitiesByCategory(1);
                    if (identities != null) {
                        database.getDbIdentityDao().insertIdentities(InitAppMapper.toDbIdentities(identities));
                    }
                    List<DbIdentity> newIdentities = database.getDbIdentityDao().getCategoryOneDbIdentities();
                    if (!DbIdentity.areListEquals(newIdentities, oldIdentities)) {
                        if (changeListener != null) {
                            changeListener.onStart();
                        }
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    // ignore
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    @android.support.annotation.AnyThread
    public void addPendingIdentities(final Identity... identities) {
        // Runs the same steps as addIdentities, including the category-one comparison and onStart
        // callback.
        if (identities != null) {
            dependencies.executors.getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    SunDatabase database = databaseProvider.getDatabase();
                    database.beginTransaction();
                    try {
                        List<DbIdentity> oldIdentities = database.getDbIdentityDao().getCategoryOneDbIdentities();
                        database.getDbIdentityDao().insertIdentities(InitAppMapper.toDbIdentities(identities));
                        List<DbIdentity> newIdentities = database.getDbIdentityDao().getCategoryOneDbIdentities();
                        if (!DbIdentity.areListEquals(newIdentities, oldIdentities)) {
                            if (changeListener != null) {
                                changeListener.onStart();
                            }
                        }

                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // ignore
                    } finally {
                        database.endTransaction();
                    }
                }
            });
        }
    }
}
