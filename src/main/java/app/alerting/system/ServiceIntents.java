/*
 * Finds a service declared in this app's manifest by its label string resource and builds an
 * explicit Intent for it.
 */
package app.alerting.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceIntents {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceIntents.class);

    public static @Nullable
    Intent findServiceIntent(@NonNull Context context, @StringRes int stringId) {
        Intent serviceIntent = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos != null) {
                for (ServiceInfo serviceInfo : serviceInfos) {
                    // Every declared service is checked, and the last one whose label matches
                    // wins. No match, an unknown package or a class that cannot be loaded leaves
                    // the result null.
                    if (serviceInfo.labelRes == stringId) {
                        Class<?> serviceClass = Class.forName(serviceInfo.name);
                        serviceIntent = new Intent(context, serviceClass);
                    }
                }
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            //noop
        }

        return serviceIntent;
    }
}
