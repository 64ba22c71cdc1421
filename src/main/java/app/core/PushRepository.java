/*
 * Keeps a single push configuration row keyed by the "firebase" type and exposes it as LiveData,
 * as a PushConfiguration summary, or as the raw DbPushConfiguration. When no row exists, a default
 * is built in memory: enabled, no client token or push id, and the current system notification
 * state. That default is stored only when a write first inserts it. Each write runs on the disk
 * executor as read, modify and insert inside one transaction, and syncNotificationState, removeTag
 * and setFilterEnabled may call changeListener.onStop.
 */
package app.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationManagerCompat;

import app.cache.CacheConfig;
import app.cache.service.TagSource;

import com.dalrera.android.services.common.api.data.PushConfiguration;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.remote.api.ServiceCallbacks;

import java.util.ArrayList;
import java.util.List;

public class PushRepository implements TagSource {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PushRepository.class);
    /**
     * Type key of the only configuration row this class reads or writes.
     */
    private static final String FIREBASE_TYPE = "firebase";

    private final CacheConfig dependencies;
    public final SunDatabaseHolder databaseProvider;
    @Nullable
    private ServiceCallbacks changeListener;

    public PushRepository(@NonNull CacheConfig dependencies, @NonNull SunDatabaseHolder databaseProvider) {
        this.dependencies = dependencies;
        this.databaseProvider = databaseProvider;
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<List<String>> observeTags() {
        return new MutableLiveData<>();
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<PushConfiguration> observeCurrent() {
        // No default is substituted here, unlike getSelected.
        return databaseProvider.getDatabase().getDbIdentityDao().getPushConfigurationLive(FIREBASE_TYPE);
    }

    @NonNull
    @WorkerThread
    @Override
    public List<String> getTags() {
        final List<String> tags = new ArrayList<>();
        return tags;
    }

    @NonNull
    @WorkerThread
    @Override
    public PushConfiguration getSelected() {
        PushConfiguration info = databaseProvider.getDatabase().getDbIdentityDao().getPushConfigurationSummary(FIREBASE_TYPE);
        // The default summary is returned without being saved, and its connector stays unset
        // because createDefaultConfiguration never sets connectorIdentifier.
        if (info == null) {
            info = toPushInfo(createDefaultConfiguration());
        }
        return info;
    }

    @NonNull
    @WorkerThread
    private DbPushConfiguration createDefaultConfiguration() {
        final DbPushConfiguration entity = new DbPushConfiguration(FIREBASE_TYPE);
        entity.enabled = true;
        entity.clientToken = null;
        entity.pushId = null;
        // Captures the system notification setting at the moment the default is built.
        entity.systemNotificationEnabled = NotificationManagerCompat.from(dependencies.context).areNotificationsEnabled();
        return entity;
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public DbPushConfiguration getStoredConfiguration() {
        // Every write method starts from this, so a missing row becomes the default and is created
        // by that method's insert.
        DbPushConfiguration configuration = databaseProvider.getDatabase().getDbIdentityDao().getPushConfiguration(FIREBASE_TYPE);
        if (configuration == null) {
            configuration = createDefaultConfiguration();
        }
        return configuration;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @android.support.annotation.AnyThread
    public void syncNotificationState() {
        dependencies.executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Read before the transaction begins, so the comparison uses the system state at
                // task start.
                final boolean notificationEnabled = NotificationManagerCompat.from(dependencies.context).areNotificationsEnabled();
                final SunDatabase database = databaseProvider.getDatabase();
                boolean changed = false;
                database.beginTransaction();
                try {
                    final DbPushConfiguration configuration = getStoredConfiguration();
                    // Writes and notifies only when the system setting differs from the stored
                    // one. For example, stored true and now false saves false and calls onStop;
                    // equal values change nothing.
                    changed = notificationEnabled != configuration.systemNotificationEnabled;
                    if (changed) {
                        configuration.systemNotificationEnabled = notificationEnabled;
                        database.getDbIdentityDao().insertPushConfiguration(configuration);

                        if (changeListener != null) {
                            // Fires inside the transaction, before it commits; an exception skips
                            // setTransactionSuccessful and endTransaction rolls the write back.
                            changeListener.onStop();
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    public void setChangeListener(@Nullable ServiceCallbacks listener) {
        this.changeListener = listener;
    }

    @NonNull
    @android.support.annotation.AnyThread
    private PushConfiguration toPushInfo(@NonNull DbPushConfiguration entity) {
        final PushConfiguration info = new PushConfiguration();
        // The client token is exposed as the token; pushId is not copied into the summary.
        info.token = entity.clientToken;
        info.connector = entity.connectorIdentifier;
        info.enabled = entity.enabled;
        info.systemEnabled = entity.systemNotificationEnabled;

        return info;
    }

    @Override
    @android.support.annotation.AnyThread
    public void addTag(@Nullable final String token) {
        dependencies.executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final SunDatabase database = databaseProvider.getDatabase();
                database.beginTransaction();
                try {
                    final DbPushConfiguration configuration = getStoredConfiguration();
                    // A null token clears the stored push id; this path never notifies the
                    // listener.
                    configuration.pushId = token;

                    database.getDbIdentityDao().insertPushConfiguration(configuration);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    @android.support.annotation.AnyThread
    public void removeTag(@NonNull final String type) {
        dependencies.executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final SunDatabase database = databaseProvider.getDatabase();
                database.beginTransaction();
                try {
                    final DbPushConfiguration configuration = getStoredConfiguration();
                    // The parameter is stored as the client token only when it differs from the
                    // stored one, so repeating the same value writes nothing and skips onStop. It
                    // must be non-null because equals is called on it.
                    if (!type.equals(configuration.clientToken)) {
                        configuration.clientToken = type;
                        database.getDbIdentityDao().insertPushConfiguration(configuration);
                        if (changeListener != null) {
                            changeListener.onStop();
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        });

    }

    @Override
    @android.support.annotation.AnyThread
    public void setTags(@NonNull List<String> connectorIds) {
    }

    @Override
    @android.support.annotation.AnyThread
    public void setFilterEnabled(final boolean enabled) {
        dependencies.executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final SunDatabase database = databaseProvider.getDatabase();
                database.beginTransaction();
                try {
                    final DbPushConfiguration configuration = getStoredConfiguration();
                    // Unlike removeTag, this always writes and calls onStop, even when the value
                    // is unchanged.
                    configuration.enabled = enabled;
                    database.getDbIdentityDao().insertPushConfiguration(configuration);
                    if (changeListener != null) {
                        changeListener.onStop();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        });
    }
}
