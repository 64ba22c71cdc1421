/*
 * Builds the Os record: an OS name chosen by the TV resource flag, plus the release string and SDK
 * level taken from Build.
 */
package app.info2;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.core.services.R;

import com.dalrera.android.services.core.internal.data.Os;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates / updates the OS object
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OsInfoProvider {

    private static final Logger logger = LoggerFactory.getLogger(OsInfoProvider.class);

    private static final String ANDROID_OS_NAME = "android";
    private static final String ANDROID_TV_OS_NAME = "androidtv";

    @NonNull
    private final Context context;

    /**
     * constructor
     *
     * @param context Application context
     */
    public OsInfoProvider(@NonNull Context context) {
        // Keeps the application context, so holding this provider does not keep a passed Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Build the OS information
     *
     * @return OS Information
     */
    @NonNull
    @WorkerThread
    public Os buildOs() {
        final Os os = new Os();

        // Example: with the resource flag true the name is "androidtv"; otherwise it is "android".
        os.setName(context.getResources().getBoolean(R.bool.dalrera_common_is_android_tv) ? ANDROID_TV_OS_NAME : ANDROID_OS_NAME);
        os.setVersionName(Build.VERSION.RELEASE);
        // The numeric API level, for example 28 on Android 9, alongside the release string in the
        // version name.
        os.setVersionCode(Build.VERSION.SDK_INT);

        return os;
    }

}
