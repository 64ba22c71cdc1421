/*
 * Checks whether any installed service answers the selfcare bind action.
 */
package app.tv.box.account.util;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the operator's set-top boxes apart from other Android TV devices.
 */
public class DeviceUtils {

    /**
     * An operator box runs the selfcare user-profile service that ProfileServiceClient binds to.
     */
    public static boolean isOperatorBox(Context context) {
        final Intent intent = new Intent("com.welvelia.androidtv.selfcare.service.BIND_PROVIDER_SERVICE");
        // True when at least one service resolves; on Android 11 and later, only packages visible
        // to this app are returned.
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }
}
