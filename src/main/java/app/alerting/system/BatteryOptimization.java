/*
 * Checks whether the app is exempt from battery optimization and opens the system screen where the
 * user can change that.
 */
package app.alerting.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

public class BatteryOptimization {


    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestBatteryExemption(@NonNull Activity activity) {

        // Opens the general list of optimization settings, not a request dialog for this app.
        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));

    }

    public static boolean isBatteryOptimizationIgnored(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Before Android 6.0 this optimization does not exist, so the check reports true; it also
        // reports true when no PowerManager is available.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || powerManager == null || powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
