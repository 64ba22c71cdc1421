package app.storage.prefs;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;
import app.cache.CacheRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Informations sur le réseau du téléphone.
 */

public class DeviceNetworkInfo {

    private static final String PREFS_NAME = "services.common";
    public static final String SIM_CODE_KEY = "simcode";
    public static final String DEFAULT_SIM_CODE = "00000";

    private final Context context;

    private TelephonyManager telephonyManager;

    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_SLOW = 1;
    public static final int NET_TYPE_MEDIUM = 2;
    public static final int NET_TYPE_FAST = 3;
    public static final int NET_TYPE_LTE = 5;
    public static final int NET_TYPE_WIFI = 16;
    public static final int NET_TYPE_ETHERNET = 32;

    public enum WifiDisconnectResult {
        ALREADY_DISCONNECT,
        DISCONNECTED,
        UNABLE_TO_DISCONNECT,
        EXCEPTION
    }

    // Logger
    private static final Logger LOG = LoggerFactory.getLogger(DeviceNetworkInfo.class);

    @SuppressLint("StaticFieldLeak")
    private static DeviceNetworkInfo instance = null;

    private ConnectivityManager connectivityManager;

    private WifiManager wifiManager;

    /**
     * Constructeur.
     * @param context contexte Android.
     */
    private DeviceNetworkInfo(final Context context) {
        this.context = context;
    }

    /**
     * Retourne true si le réseau actif correspond au type donné.
     * @param context contexte Android.
     * @param gprs est-ce la recherche du GPRS.
     * @param edge est-ce la recherche de l'EDGE.
     * @param umts est-ce la recherche de l'UMTS.
     * @param wifi est-ce la recherche du WIFI.
     * @param ethernet est-ce la recherche de l'Ethernet.
     * @return vrai si le réseau correspond au type demandé sinon false.
     */
    public static boolean matchesNetworkType(@NonNull final Context context,
                                             final boolean gprs,
                                             final boolean edge,
                                             final boolean umts,
                                             final boolean wifi,
                                             final boolean ethernet) {

        // The UMTS flag is passed twice, so it also fills the HSDPA slot: asking for UMTS here
        // also accepts an LTE mobile link.
        return matchesNetworkTypeFlags(context.getApplicationContext(), gprs, edge, umts, umts, wifi, ethernet);
    }

    /**
     * Active ou désactive le WiFi.
     * @param context   contexte Android.
     * @param enabled   true si le WiFi doit être activé sinon false.
     * @return en cas de succès du changement d'état true sinon false.
     */
    @RequiresPermission(permission.CHANGE_WIFI_STATE)
    public static boolean setWifiEnabled(@NonNull final Context context, final boolean enabled) {
        // The manager may be null when the application context offers no Wifi service; false then
        // means no change was attempted.
        final WifiManager wifiManager = getInstance(context).getWifiManager();
        if (wifiManager == null) {
            return false;
        }
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Déconnexion du wifi.
     * @param context contexte Android.
     */
    @RequiresPermission(permission.CHANGE_WIFI_STATE)
    public static WifiDisconnectResult disconnectWifi(@NonNull final Context context) {

        try {

            final WifiManager wifiManager = getInstance(context).getWifiManager();
            if (wifiManager == null) {
                return WifiDisconnectResult.EXCEPTION;
            }

            // Returns ALREADY_DISCONNECT only when Wifi is switched off; being enabled but not
            // associated still goes through the disconnect path.
            if (wifiManager.isWifiEnabled()) {
                wifiManager.disconnect();
                wifiManager.setWifiEnabled(false);
                // Blocks the calling thread for five seconds so the radio can change state before
                // the check below; never call this from the main thread.
                Thread.sleep(5000);
                // Still enabled after the wait means the request was refused or is still pending,
                // and both are reported as UNABLE_TO_DISCONNECT.
                if (wifiManager.isWifiEnabled()) {
                    return WifiDisconnectResult.UNABLE_TO_DISCONNECT;
                } else {
                    return WifiDisconnectResult.DISCONNECTED;
                }
            } else {
                return WifiDisconnectResult.ALREADY_DISCONNECT;
            }
        } catch (final Exception e) {
            // An interrupted sleep or a refused permission also ends here, so EXCEPTION covers
            // more than a missing manager.
            return WifiDisconnectResult.EXCEPTION;
        }
    }

    /**
     * Retourne le BSSID (MAC) de la liaison wifi si elle existe sinon null.
     * @param context   contexte Android.
     * @return le BSSID sinon null si pas de Wifi.
     */
    @RequiresPermission(allOf = {permission.CHANGE_WIFI_STATE, permission.ACCESS_WIFI_STATE})
    public static String getWifiBssid(@NonNull final Context context) {
        final WifiManager wm = getInstance(context).getWifiManager();
        if (wm == null) {
            return null;
        }
        final WifiInfo wi = wm.getConnectionInfo();
        if (wi == null) {
            return null;
        }
        return wi.getBSSID();
    }

    /**
     * Retourne l'instance de l'accesseur aux informations du téléphone.
     * @param context   contexte Android.
     * @return l'instance de l'accesseur.
     */
    public static DeviceNetworkInfo getInstance(final Context context) {

        // The cache is keyed on the application context, so callers can pass an activity without
        // it being retained by the static field.
        final Context appContext = context.getApplicationContext();
        // A different application context, as in tests, replaces the instance and drops its cached
        // system managers.
        if (DeviceNetworkInfo.instance == null || DeviceNetworkInfo.instance.context != appContext) {
            DeviceNetworkInfo.instance = new DeviceNetworkInfo(appContext);
        }
        return DeviceNetworkInfo.instance;
    }

    /**
     * Retrieve operator code (MCC+MNC)
     * @param context contexte Android.
     * @return the operator code.
     */
    @SuppressLint("PrivateApi")
    public static String getOperatorCode(@NonNull Context context) {
        String operatorCode = null;
        Context appContext = context.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // On CDMA phones the home operator is read from a system property through reflection;
            // any failure falls back to the network operator.
            if (TelephonyManager.PHONE_TYPE_CDMA == tm.getPhoneType()) {
                try {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    operatorCode = (String) get.invoke(c, "ro.cdma.home.operator.numeric");
                } catch (final Exception e) {
                    operatorCode = tm.getNetworkOperator();
                }
            } else {
                operatorCode = tm.getNetworkOperator();
            }
        } else {
            // Without a telephony service the default code is returned rather than null; with the
            // service present the result can still be null or empty.
            operatorCode = DEFAULT_SIM_CODE;
        }
        return operatorCode;
    }

    /**
     * Retourne le type du réseau actuel.
     * @param context   contexte Android.
     * @return le type de réseau.
     */
    public static int getNetworkTypeClass(@NonNull final Context context) {
        final int net = getNetworkTypeCode(context.getApplicationContext());
        // LTE is folded into FAST so callers of this method see only NONE, SLOW, MEDIUM, FAST,
        // WIFI or ETHERNET.
        if (net == NET_TYPE_LTE) {
            return NET_TYPE_FAST;
        }
        return net;
    }

    /**
     * Retourne le type du réseau actuel.
     * @param context   contexte Android.
     * @return le type de réseau.
     */
    public static int getNetworkTypeCode(@NonNull final Context context) {
        final Context appContext = context.getApplicationContext();
        // The checks run in priority order: Ethernet, then Wifi, then mobile, so a device on
        // Ethernet and Wifi reports ETHERNET.
        if (isEthernetConnected(appContext)) {
            return NET_TYPE_ETHERNET;
        } else if (isWifiConnected(appContext)) {
            return NET_TYPE_WIFI;
        } else if (isMobileConnected(appContext, false)) {
            final TelephonyManager telephony = getInstance(context).getTelephonyManager();
            if (telephony == null) {
                return NET_TYPE_NONE;
            }
            final int tel = telephony.getNetworkType();
            onNetworkType(tel);
            if (tel == TelephonyManager.NETWORK_TYPE_LTE) {
                return NET_TYPE_LTE;
            }
            // The comparisons rely on the ordering of the TelephonyManager network type constants;
            // an unknown type is treated as fast rather than none.
            if (tel == TelephonyManager.NETWORK_TYPE_UNKNOWN || tel >= TelephonyManager.NETWORK_TYPE_UMTS) {
                return NET_TYPE_FAST;
            } else if (tel >= TelephonyManager.NETWORK_TYPE_EDGE) {
                return NET_TYPE_MEDIUM;
            } else if (tel >= TelephonyManager.NETWORK_TYPE_GPRS) {
                return NET_TYPE_SLOW;
            }
            return NET_TYPE_NONE;
        }
        return NET_TYPE_NONE;
    }

    /**
     * Retourne le code du Sim installée sur le téléphone (code pays + code opérateur).
     * @param context   contexte Android.
     * @return le code du Sim installée sinon le dernier code enregistré.
     */
    public static String getSimCode(@NonNull final Context context) {

        final Context appContext = context.getApplicationContext();

        // The saved value is read first so it can be returned when reading the live SIM fails or
        // gives the default.
        final String savedSimCode = CacheRegistry.getService(appContext).readStringOrDefault(PREFS_NAME, SIM_CODE_KEY, DEFAULT_SIM_CODE);

        try {
            final String lastSimCode = getSimOperator(appContext);
            // Only a real code overwrites the stored one, so a missing or unready SIM keeps the
            // last known code instead of erasing it.
            if (lastSimCode != null && lastSimCode.length() > 0 && !lastSimCode.equals(DEFAULT_SIM_CODE)) {
                CacheRegistry.getService(appContext).updateString(PREFS_NAME, SIM_CODE_KEY, lastSimCode);
                return lastSimCode;
            }
        } catch (final Throwable ignore) {
        }

        return savedSimCode;
    }

    /**
     * Retourne le SSID du réseau Wifi.
     * @param context   contexte Android.
     * @return le SSID sinon null.
     */
    @RequiresPermission(permission.ACCESS_WIFI_STATE)
    public static String getWifiSsid(@NonNull final Context context) {
        final WifiManager wm = getInstance(context).getWifiManager();
        if (wm == null) {
            return null;
        }
        final WifiInfo wi = wm.getConnectionInfo();
        if (wi == null) {
            return null;
        }
        return wi.getSSID();
    }

    /**
     * Retourne le code du Sim installée sur le téléphone (code pays + code opérateur).
     * @param context   contexte Android.
     * @return le code du Sim installée sinon "00000".
     */
    public static String getSimOperator(@NonNull final Context context) {
        final TelephonyManager telephony = getInstance(context).getTelephonyManager();
        if (telephony == null) {
            return DEFAULT_SIM_CODE;
        }
        String simCode = telephony.getSimOperator();
        final int simState = telephony.getSimState();
        // UNKNOWN is accepted along with READY, so a SIM whose state is not yet known still yields
        // its operator code.
        if (simState != TelephonyManager.SIM_STATE_READY && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
            simCode = DEFAULT_SIM_CODE;
        }
        if (simCode == null || simCode.length() == 0) {
            simCode = DEFAULT_SIM_CODE;
        }
        return simCode;
    }

    /**
     * Permet de savoir si le paramètre d'itinérance est actif.
     * @param context   contexte Android.
     * @return vrai si l'itinérance est active, sinon faux.
     */
    public static boolean isDataRoamingEnabled(@NonNull final Context context) {
        final Context appContext = context.getApplicationContext();
        final String ret = Settings.Secure.getString(appContext.getContentResolver(), Settings.Global.DATA_ROAMING);
        // A missing setting is treated as roaming enabled.
        if (ret == null) {
            return true;
        }
        return ret.equalsIgnoreCase("1");
    }

    /**
     * Indique si l'application est sur émulateur.
     * @param context   contexte Android.
     * @return vrai si elle l'est sinon faux.
     */
    public static boolean isEmulator(@NonNull final Context context) {
        try {
            // Only if reading the manufacturer throws is the network operator name checked
            // instead.
            return Build.MANUFACTURER.equals("unknown");
        } catch (final Exception e) {
            final TelephonyManager telephony = getInstance(context).getTelephonyManager();
            if (telephony == null) {
                return false;
            }
            return "Android".equals(telephony.getNetworkOperatorName());
        }
    }

    /**
     * Indique si la connexion Ethernet est active.
     * @param context   contexte Android.
     * @return vrai si une connexion Ethernet est active sinon faux.
     */
    public static boolean isEthernetConnected(@NonNull final Context context) {
        final NetworkInfo infos = getInstance(context).getEthernetNetworkInfo();
        if (infos == null) {
            return false;
        }
        return infos.isConnected();
    }

    /**
     * Vérifie si l'application est dans un roaming.
     * @param context context
     * @return vrai si l'application est dans un roaming.
     */
    public static boolean isNetworkRoaming(@NonNull final Context context) {
        final TelephonyManager telephony = getInstance(context).getTelephonyManager();
        if (telephony == null) {
            return false;
        }
        return telephony.isNetworkRoaming() ? true : false;
    }

    /**
     * Retourne true si le mode avion est actif sinon false.
     * @param context   contexte Android.
     * @return true si le mode avion est actif sinon false.
     */
    public static boolean isAirplaneModeOn(@NonNull Context context) {
        context = context.getApplicationContext();
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Indique si le code opérateur de la Sim contient "20810".
     * @param context   contexte Android.
     * @return vrai s'il le contient sinon faux.
     */
    public static boolean isOperator20810(@NonNull final Context context) {
        return hasOperatorCode(context.getApplicationContext(), "20810");
    }

    /**
     * Indique si le code opérateur de la Sim contient "64710".
     * @param context   contexte Android.
     * @return vrai s'il le contient sinon faux.
     */
    public static boolean isOperator64710(@NonNull final Context context) {
        return hasOperatorCode(context.getApplicationContext(), "64710");
    }

    /**
     * Indique si un opérateur réseau est disponible.
     * @param context   contexte Android.
     * @return vrai si un opérateur réseau est renseigné sinon faux.
     */
    public static boolean hasNetworkOperator(@NonNull final Context context) {
        final TelephonyManager telephony = getInstance(context).getTelephonyManager();
        if (telephony == null) {
            return false;
        }
        // A literal "null" string is rejected as well as null and empty.
        return telephony.getNetworkOperator() != null && !telephony.getNetworkOperator().equals("") && !telephony.getNetworkOperator().equalsIgnoreCase("null");
    }

    /**
     * Indique si la connexion Wifi est active.
     * @param context   contexte Android.
     * @return vrai si une connexion Wifi est active sinon faux.
     */
    public static boolean isWifiConnected(@NonNull final Context context) {
        final NetworkInfo infos = getInstance(context).getWifiNetworkInfo();
        if (infos == null) {
            return false;
        }
        return infos.isConnected();
    }

    /**
     * Indique si le Wifi est activé.
     * @param context   contexte Android.
     * @return vrai si le Wifi est activé sinon faux.
     */
    public static boolean isWifiEnabled(@NonNull final Context context) {
        final WifiManager wifiManager = getInstance(context).getWifiManager();
        if (wifiManager == null) {
            return false;
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Retourne true si le réseau actif correspond au type donné.
     * @param context   contexte Android.
     * @param gprs      est-ce la recherche du GPRS.
     * @param edge      est-ce la recherche de l'EDGE.
     * @param umts      est-ce la recherche de l'UMTS.
     * @param hsdpa     est-ce la recherche du HSDPA.
     * @param wifi      est-ce la recherche du WIFI.
     * @param ethernet  est-ce la recherche de l'Ethernet.
     * @return vrai si le réseau correspond au type demandé sinon false.
     */
    public static boolean matchesNetworkTypeFlags(@NonNull final Context context,
                                                  final boolean gprs,
                                                  final boolean edge,
                                                  final boolean umts,
                                                  final boolean hsdpa,
                                                  final boolean wifi,
                                                  final boolean ethernet) {

        final Context appContext = context.getApplicationContext();

        // On an emulator a request that allows Ethernet always matches, whatever the real link.
        if (ethernet && isEmulator(appContext)) {
            return true;
        } else if (ethernet && isEthernetConnected(appContext)) {
            return true;
        } else if (wifi && isWifiConnected(appContext)) {
            return true;
        } else if ((hsdpa || umts || edge || gprs) && isMobileConnected(appContext, false)) {
            final TelephonyManager telephony = getInstance(context).getTelephonyManager();
            if (telephony == null) {
                return false;
            }
            final int nettype = telephony.getNetworkType();
            onNetworkType(nettype);
            // Each flag is a minimum: asking for GPRS accepts any type from GPRS upward, including
            // faster ones.
            if (gprs && nettype >= TelephonyManager.NETWORK_TYPE_GPRS) {
                return true;
            } else if (edge && nettype >= TelephonyManager.NETWORK_TYPE_EDGE) {
                return true;
            } else if (umts && (nettype == TelephonyManager.NETWORK_TYPE_UNKNOWN || nettype >= TelephonyManager.NETWORK_TYPE_UMTS)) {
                return true;
            } else {
                // HSDPA alone accepts only LTE here; other high-speed types pass only through the
                // UMTS flag.
                return hsdpa && nettype == TelephonyManager.NETWORK_TYPE_LTE;
            }
        } else {
            return false;
        }
    }

    /**
     * Déconnexion du wifi avec retour d'infos sur le résultat.
     * @param context contexte Android.
     * @return true en cas de réussite
     */
    @RequiresPermission(permission.CHANGE_WIFI_STATE)
    public static boolean isWifiDisconnected(@NonNull final Context context) {
        WifiDisconnectResult disconnectResult = disconnectWifi(context);
        switch (disconnectResult) {
            case ALREADY_DISCONNECT:
            case DISCONNECTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Retourne l'accesseur aux informations du téléphone.
     * @return le gestionnaire ou null si inaccessible.
     */
    @Nullable
    private TelephonyManager getTelephonyManager() {
        // The manager is looked up once per instance and reused; a null result is looked up again
        // on the next call.
        if (this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return this.telephonyManager;
    }

    /**
     * Retourne les informations du réseau Ethernet actuellement disponible.
     * @return les informations.
     */
    @Nullable
    private NetworkInfo getEthernetNetworkInfo() {
        final ConnectivityManager cxManager = getConnectivityManager();
        if (cxManager == null) {
            return null;
        }
        return cxManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Retourne l'accesseur aux ressources Wifi.
     * @return le gestionnaire ou null si inaccessible.
     */
    @SuppressLint("WifiManagerPotentialLeak")
    @Nullable
    private WifiManager getWifiManager() {
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        }
        return this.wifiManager;
    }

    /**
     * Retourne les informations de la connexion Wifi.
     * @return les informations ou null si inaccessible.
     */
    @Nullable
    private NetworkInfo getWifiNetworkInfo() {
        final ConnectivityManager cxManager = getConnectivityManager();
        if (cxManager == null) {
            return null;
        }
        return cxManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Indique si la connexion mobile est active et pour laquelle
     * la connexion au Wifi n'est pas active si le paramètre est true.
     * @param context   contexte Android.
     * @param wifiMute  true la connexion Wifi doit être inactive.
     * @return vrai si connexion mobile est active sinon faux.
     */
    public static boolean isMobileConnected(@NonNull final Context context, final boolean wifiMute) {
        final NetworkInfo infos = getInstance(context).getMobileNetworkInfo();
        if (infos == null) {
            return false;
        }
        if (wifiMute) {
            // With wifiMute, Wifi only being enabled, even if not connected, is enough to reject
            // the mobile link.
            return infos.isConnected() && !isWifiEnabled(context);
        } else {
            return infos.isConnected();
        }
    }

    /**
     * Retourne les informations de la connexion mobile.
     * @return les informations ou null si inaccessible.
     */
    @Nullable
    private NetworkInfo getMobileNetworkInfo() {
        final ConnectivityManager cxManager = getConnectivityManager();
        if (cxManager == null) {
            return null;
        }
        return cxManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Indique si le code opérateur de la Sim contient le code donné.
     * @param context   contexte Android.
     * @param operator  le code opérateur à vérifier.
     * @return vrai s'il le contient sinon faux.
     */
    public static boolean hasOperatorCode(@NonNull final Context context, final String operator) {
        final String simCode = getSimOperator(context.getApplicationContext());
        if (simCode != null) {
            // This is a substring test, so a code containing the given one anywhere also matches.
            return simCode.contains(operator);
        } else {
            return false;
        }
    }

    /**
     * Force l'activation du WiFi si nécessaire.
     * @param context   contexte Android.
     * @return la vérification de l'activation du WIFI.
     */
    @RequiresPermission(permission.CHANGE_WIFI_STATE)
    public static boolean ensureWifiConnected(@NonNull final Context context) {

        try {
            final WifiManager wifiManager = getInstance(context).getWifiManager();
            if (wifiManager == null) {
                return false;
            }

            // A disabled radio is only switched on; reconnect is attempted only when Wifi was
            // already enabled.
            if (!wifiManager.isWifiEnabled()) {
                if (!wifiManager.setWifiEnabled(true)) {
                    return false;
                }
            } else if (!wifiManager.reconnect()) {
                return false;
            }
            // True means the request was accepted, not that a connection is up yet.
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Retourne le gestionnaire des connexions réseau.
     * @return le gestionnaire ou null si inaccessible.
     */
    @Nullable
    private ConnectivityManager getConnectivityManager() {
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return this.connectivityManager;
    }

    /**
     * Retourne l'adresse IP du terminal.
     * @param useIPv4   true pour obtenir une adresse IPv4 sinon une IPv6.
     * @return l'IP sous forme de chaine de caractères.
     */
    public static String getLocalIpAddress(final boolean useIPv4) {
        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface intf : interfaces) {
                final List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (final InetAddress addr : addrs) {
                    if (! addr.isLoopbackAddress()) {
                        final String sAddr = addr.getHostAddress();
                        // An address with a colon is taken as IPv6; the first non-loopback address
                        // of the wanted family on any interface wins.
                        final boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // Example: "fe80::1%wlan0" becomes "FE80::1".
                                final int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase(Locale.ROOT) : sAddr.substring(0, delim).toUpperCase(Locale.ROOT);
                            }
                        }
                    }
                }
            }
        } catch (final Exception ignored) {
            /* Une erreur est survenue */
        }

        // An empty string, not null, signals that no address was found or enumeration failed.
        return "";
    }

    /**
     * Appelé avec le type du réseau mobile courant ; ne fait rien.
     * @param netType   le type du réseau.
     */
    private static void onNetworkType(final int netType) {
        switch (netType) {
            default:
                break;
        }
    }

    /**
     * Ne fait rien.
     * @param context   contexte Android.
     * @param operator  l'opérateur du téléphone.
     */
    public static void onOperatorChange(@NonNull final Context context, @NonNull final String operator) {

    }
}
