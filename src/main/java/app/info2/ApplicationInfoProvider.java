/*
 * Builds the Application record that describes the host app. The id is the package name, and the
 * version name and long version code come from the package manager. The push variant adds the
 * connector, token, settings flag and push id from an optional PushRepository.
 * buildApplicationWithPush first calls buildApplication and then adds the push fields on top, so
 * both variants share the same base values. The repository is supplied after construction through
 * setConfigurationProvider; while it is null, no push fields are filled.
 */
package app.info2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.RestrictTo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.pm.PackageInfoCompat;

import app.core.PushRepository;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates / updates the application object
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ApplicationInfoProvider {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationInfoProvider.class);

    /**
     * Fallback version name and code, used when the package manager cannot find this app's own
     * package.
     */
    private static final String EMPTY_STRING = "";
    private static final long ZERO_LONG = 0L;
    /**
     * Push settings value sent only when the configuration is both enabled and allowed to show
     * system notifications; otherwise PUSH_SETTINGS_OFF is sent.
     */
    private static final String PUSH_SETTINGS_ON = "7";
    private static final String PUSH_SETTINGS_OFF = "0";


    /**
     * Stays null until setConfigurationProvider is called; buildApplicationWithPush then returns
     * the base record without push data.
     */
    @Nullable
    private PushRepository configurationProvider;

    @NonNull
    private final Context context;

    /**
     * constructor
     *
     * @param context Application context
     */
    public ApplicationInfoProvider(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Setup the push configuration provider
     * @param configurationProvider configuration provider
     */
    public void setConfigurationProvider(@Nullable PushRepository configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    /**
     * Build the application information
     *
     * @return application information
     */
    @NonNull
    @WorkerThread
    public Application buildApplication() {
        final String packageName = context.getPackageName();
        final Application application = new Application();
        application.setId(packageName);
        try {
            // Flags 0 request the basic PackageInfo only, which is enough for versionName and the
            // version code.
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            application.setVersionName(packageInfo.versionName);
            // PackageInfoCompat folds the major version into the long code on platforms that have
            // one, and returns the plain versionCode on older ones.
            application.setVersionCode(PackageInfoCompat.getLongVersionCode(packageInfo));
        } catch (PackageManager.NameNotFoundException e) {
            application.setVersionName(EMPTY_STRING);
            application.setVersionCode(ZERO_LONG);
        }
        return application;
    }

    /**
     * Build the application information with push data from the stored push configuration
     *
     * @return application information
     */
    @NonNull
    @WorkerThread
    public Application buildApplicationWithPush(boolean pushIdEnabled) {
        final Application application = buildApplication();
        // Copied to a local so the null check and the calls below use one reference, even if
        // setConfigurationProvider replaces the field meanwhile.
        final PushRepository provider = configurationProvider;
        if (provider != null) {
            final DbPushConfiguration pushConfig = provider.getStoredConfiguration();
            // Connector, token and settings are written together, and only when a client token
            // exists. The push id is checked separately, so it can be sent without a token.
            if (pushConfig.clientToken != null) {
                application.setPushConnector(pushConfig.connectorIdentifier);
                application.setPushToken(pushConfig.clientToken);
                // Example: enabled true with systemNotificationEnabled false gives
                // PUSH_SETTINGS_OFF; both flags must be true for PUSH_SETTINGS_ON.
                application.setPushSettings(pushConfig.enabled && pushConfig.systemNotificationEnabled ? PUSH_SETTINGS_ON : PUSH_SETTINGS_OFF);
            }
            if(pushIdEnabled && pushConfig.pushId != null) {
                application.setPushId(pushConfig.pushId);
            }
        }
        return application;
    }

}
