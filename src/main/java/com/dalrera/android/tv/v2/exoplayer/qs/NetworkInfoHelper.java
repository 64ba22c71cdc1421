/*
 * Static text builders for the quality-of-service panel. They read state from Build,
 * DeviceNetworkInfo and TrackNames and return display strings, using a dash where there is no
 * value.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.storage.prefs.DeviceNetworkInfo;
import app.tv.device.TrackNames;

/**
 * Device, network and track descriptions shown on the quality-of-service panel.
 */
public final class NetworkInfoHelper {

    private NetworkInfoHelper() {
    }

    public static String getDeviceName() {
        // The manufacturer and model are joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getNetworkDescription(Context context) {
        // All three mobile speeds give Mobile. Any other code, including unknown ones, gives None.
        switch (DeviceNetworkInfo.getNetworkTypeCode(context)) {
            case DeviceNetworkInfo.NET_TYPE_ETHERNET:
                return "Ethernet";
            case DeviceNetworkInfo.NET_TYPE_WIFI:
                // The SSID is appended exactly as DeviceNetworkInfo returns it.
                return "Wi-Fi " + DeviceNetworkInfo.getWifiSsid(context);
            case DeviceNetworkInfo.NET_TYPE_LTE:
                return "LTE";
            case DeviceNetworkInfo.NET_TYPE_FAST:
            case DeviceNetworkInfo.NET_TYPE_MEDIUM:
            case DeviceNetworkInfo.NET_TYPE_SLOW:
                return "Mobile";
            default:
                return "None";
        }
    }

    public static String getLocalIpAddress() {
        return DeviceNetworkInfo.getLocalIpAddress(true);
    }

    /**
     * The public address is not looked up from the device: only the interface address is known.
     */
    public static String getPublicIpAddress(Context context) {
        return "-";
    }

    public static String getTrackInfo(Context context, String audioTrackTitle, String textTrackLanguage) {
        // A null or empty title or language shows as a dash. The result reads audio, then text, so
        // with no subtitles it ends in ' / -'.
        String audio = TextUtils.isEmpty(audioTrackTitle) ? "-" : TrackNames.getTrackName(context, audioTrackTitle).getHumanReadableName();
        String text = TextUtils.isEmpty(textTrackLanguage) ? "-" : TrackNames.getTrackName(context, textTrackLanguage).getHumanReadableName();
        return audio + " / " + text;
    }
}
