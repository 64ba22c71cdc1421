/*
 * Builds the Network record for the current connection. The operator name is always empty, and the
 * SIM code is read unless the TV resource flag is set. The bearer type comes from the active
 * connection and the Wi-Fi SSID from DeviceNetworkInfo. Each of these two is read only when a
 * ConnectivityManager exists and its matching permission is granted at runtime; otherwise that
 * field stays unset.
 */
package app.info2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import app.core.services.R;
import app.storage.prefs.DeviceNetworkInfo;

import com.dalrera.android.services.core.internal.data.Network;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates / updates the network information
 */
public class NetworkInfoProvider {

    private static final Logger logger = LoggerFactory.getLogger(NetworkInfoProvider.class);

    private static final String EMPTY_STRING = "";

    @NonNull
    private final Context context;

    /**
     * constructor
     *
     * @param context Application context
     */
    public NetworkInfoProvider(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Build the network object
     *
     * @return network object
     */
    @SuppressLint("MissingPermission")
    @NonNull
    @WorkerThread
    public Network buildNetwork() {
        final Network network = new Network();
        network.setOperatorName(EMPTY_STRING);
        // TV builds send a null SIM code and skip the SIM lookup entirely.
        network.setSimCode(context.getResources().getBoolean(R.bool.dalrera_common_is_android_tv) ? null : DeviceNetworkInfo.getSimCode(context));

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Null when no connection is active, which leaves the bearer unset. Otherwise the type
            // name is a label such as "WIFI" or "MOBILE".
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                network.setBearer(info.getTypeName());
            }
        }

        // The SSID needs ACCESS_WIFI_STATE rather than ACCESS_NETWORK_STATE, so it is checked on
        // its own and either field can be filled without the other.
        if (connectivityManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            network.setSsid(DeviceNetworkInfo.getWifiSsid(context));
        }

        return network;
    }
}
