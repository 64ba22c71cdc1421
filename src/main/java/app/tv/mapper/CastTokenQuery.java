/*
 * Assembles the ampersand-joined key=value string sent as custom data when asking for a cast
 * token. buildQuery reads device, OS and session values from the two providers and passes them,
 * with fixed values, to buildQueryString. buildQueryString appends each field in a set order, adds
 * optional fields only when they are non-null, and throws TokenException when a required value is
 * absent.
 */
package app.tv.mapper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

/**
 * Builds the custom data query string used to request a cast token.
 */
public class CastTokenQuery {

    /**
     * Written as the description field of every query.
     */
    public static final String PLATFORM = "Android";

    @SuppressWarnings("unused")
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(CastTokenQuery.class);

    /**
     * Checked exception thrown by buildQueryString when the inputs cannot produce a query; it
     * carries only a text message.
     */
    public static class TokenException extends Exception {

        public TokenException(String message) {
            super(message);
        }

    }

    /**
     * deviceTypeName only ever returns MOBILE or TABLETTE, and their name() strings become the
     * deviceType value.
     */
    public enum DeviceType {
        MOBILE, TABLETTE, ANDROIDTV
    }

    @Deprecated
    private static String buildQueryString(Context context, boolean isTabletDevice, String deviceId, String deviceName, String osName, String osVersion, String entitlementId, String tokenType, String tokenSSO, Playback.ContentType contentType, String prodId, String accountId, Boolean prefetch) throws TokenException {

        String apiStreamType = null;

        StringBuffer sb = new StringBuffer();

        sb.append("deviceId=").append(deviceId);
        sb.append("&deviceName=").append(deviceName);
        sb.append("&deviceType=").append(deviceTypeName(isTabletDevice));
        sb.append("&osName=").append(osName);
        sb.append("&osVersion=").append(osVersion);
        sb.append("&resolution=").append(screenResolution(context));
        sb.append("&description=").append(PLATFORM);

        // OTG and VOD content cannot go on without an entitlement, while other types just leave
        // the field out. For example, VOD with a null entitlementId throws here before any token
        // check.
        if (null != entitlementId) {
            sb.append("&entitlementId=").append(entitlementId);
        } else {
            switch (contentType) {
                case OTG:
                case VOD:
                    throw new TokenException("entitlementId is required for OTG/VOD contents");
            }
        }

        // Only the four live-derived types map to LIVEOTT; every other type leaves apiStreamType
        // null, so no type field is written. A LIVE request therefore contains &type=LIVEOTT.
        switch (contentType) {
            case LIVE:
            case LIVE_RESTART:
            case REPLAY:
            case NPVR:
                apiStreamType = "LIVEOTT";
                break;
        }

        if (null != apiStreamType) {
            sb.append("&type=").append(apiStreamType);
        }

        if (null != prodId) {
            sb.append("&appId=").append(prodId);
        }

        if (null != accountId) {
            sb.append("&accountId=").append(accountId);
        }

        // Both token checks treat null and the empty string alike. They run after the optional
        // fields, so a failure throws away the partly built buffer.
        if (TextUtils.isEmpty(tokenType)) {
            throw new TokenException("No tokenSSO available for CustomData");
        }
        sb.append("&tokenType=").append(tokenType);

        if (TextUtils.isEmpty(tokenSSO)) {
            throw new TokenException("No tokenSSO available for CustomData");
        }
        sb.append("&tokenSSO=").append(tokenSSO);

        // A null prefetch drops the field; otherwise it is written as true or false.
        if (null != prefetch) {
            sb.append("&prefetch=").append(Boolean.toString(prefetch));
        }

        return sb.toString();
    }

    public static String deviceTypeName(boolean isTabletDevice) {
        return (isTabletDevice) ? DeviceType.TABLETTE.name() : DeviceType.MOBILE.name();
    }

    /**
     * Height comes first: a portrait screen 1080 wide and 1920 tall gives 1920x1080.
     */
    public static String screenResolution(Context c) {

        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.heightPixels + "x" + metrics.widthPixels;
    }

    /**
     * Supplies fixed values: osName Android, tokenType castoken, appId android, no accountId and
     * prefetch false. The result therefore never carries accountId and always ends with the
     * session token followed by &prefetch=false.
     */
    @WorkerThread
    public static String buildQuery(ApplicationProvider appProvider, ProfileProvider profileProvider, Playback.ContentType contentType, @Nullable String entitlementId) throws TokenException {
        return buildQueryString(
                appProvider.getApplication(),
                appProvider.isTablet(),
                appProvider.getDeviceId(),
                appProvider.getBluetoothName(),
                "Android",
                appProvider.getOsVersion(),
                entitlementId,
                "castoken",
                profileProvider.getSessionToken(),
                contentType,
                "android",
                null,
                false
        );
    }
}
