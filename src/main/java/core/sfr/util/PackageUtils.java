package core.sfr.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Utilitaires pour manipuler les packages android.
 */
public class PackageUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageUtils.class);

    /**
     * Vérifier si un package est installé sur le téléphone.
     * @param context context d'exécution
     * @param packageName nom du package recherché
     * @return true si le package est installé, sinon false
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null or empty names return false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Scans every installed package, so the cost grows with the number of installed apps.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfoList) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     *  Vérifier si un package est installé sur le téléphone et qu'on peut le lancer.
     * @param context context d'exécution
     * @param packageName nom du package recherché
     * @return true si le package peut être lancé à travers un intent, sinon false
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean canLaunchPackage(Context context, String packageName) {
        // Stays null for an empty name, so the method returns false without a lookup.
        Intent launchIntent = null;
        if( !TextUtils.isEmpty(packageName) ) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        return launchIntent != null;
    }

    /**
     * Obtenir l'identifiant lisible de l'application.
     *
     * @param activity activité contextuelle
     * @return le l'identifiant lisible de l'application
     */
    @Nullable
    public static CharSequence getAppLabel(@NonNull Activity activity) {
        CharSequence title;
        try {
            // Prefers the manifest label of the activity; if that lookup fails, the window title
            // is used and may be null.
            title = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).loadLabel(activity.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            title = activity.getTitle();
        }

        return title;
    }
}
