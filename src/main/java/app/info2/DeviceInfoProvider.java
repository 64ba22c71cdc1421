/*
 * Builds the Device record that describes the hardware and system. It holds a device id, model,
 * build version, last boot time, RAM, manufacturer, Play services version, advertising id and the
 * space on the data partition. createBaseDevice fills only the id, plus the eth0 MAC address when
 * the TV resource flag is set; buildDevice starts from that record and adds the rest. Most helpers
 * turn an unavailable source into 0, null or a fixed id instead of throwing, so the remaining
 * fields are still filled.
 */
package app.info2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.annotation.RestrictTo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.core.AdvertisingIdRepository;
import app.core.services.R;
import app.storage.prefs.DeviceIds;
import app.storage.prefs.PrefsException;
import app.util.format.DateFormatter;

import com.dalrera.android.services.core.internal.data.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Creates / updates the device object
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DeviceInfoProvider {

    private static final Logger logger = LoggerFactory.getLogger(DeviceInfoProvider.class);

    private static final String GMS_PACKAGE_NAME = "com.google.android.gms";

    /**
     * Decimal megabytes, 10^6 bytes rather than 2^20. Example: 4,000,000,000 bytes gives 4000.
     */
    private static final int BYTES_PER_MB = 1000000;

    @NonNull
    private final Context context;

    @NonNull
    private final AdvertisingIdRepository adIdProvider;


    /**
     * constructor
     *
     * @param context    Application context
     * @param adIdProvider Advertisement Id provider
     */
    public DeviceInfoProvider(@NonNull Context context, @NonNull AdvertisingIdRepository adIdProvider) {
        this.context = context;
        this.adIdProvider = adIdProvider;
    }

    @WorkerThread
    private static long getRamInMb(@NonNull Context context) {
        final ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
            // Integer division truncates, so 3,999,999 bytes reports as 3 MB.
            return memoryInfo.totalMem / BYTES_PER_MB;
        }
        // With no ActivityManager available, RAM is reported as 0.
        return 0L;
    }

    @WorkerThread
    @NonNull
    public Device buildDevice() {
        final Device device = createBaseDevice();
        device.setName(Build.MODEL);

        // Build.TIME is the build time in milliseconds. When positive it is sent as a decimal
        // string (1500000000000 becomes "1500000000000"); otherwise the display build label is
        // used.
        if (Build.TIME > 0) {
            device.setVersion(Long.valueOf(Build.TIME).toString());
        } else {
            device.setVersion(Build.DISPLAY);
        }
        // Boot time is now minus the time elapsed since boot, which includes deep sleep. Example:
        // now 10,000,000 ms and elapsed 3,000,000 ms gives 7,000,000 ms.
        device.setLastReboot(DateFormatter.formatTimestamp(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        device.setRamInMb(getRamInMb(context));
        device.setManufacturer(Build.MANUFACTURER);
        device.setPlayServicesVersion(getPlayServicesVersion(context));
        device.setAdId(adIdProvider.getAdvertisingId());

        try {
            // Measures the internal data partition, where app data lives, not external storage.
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            device.setTotalSpaceInMb(getTotalSpaceInMb(statFs));
            device.setFreeSpaceInMb(getFreeSpaceInMb(statFs));
        } catch (IllegalArgumentException e) {
            // storage stats unavailable: space info stays unset
        }

        return device;
    }

    @WorkerThread
    @NonNull
    public Device createBaseDevice() {
        final Device device = new Device();
        device.setId(getDeviceId(context));

        // The MAC address is read only on builds whose resource flag marks them as TV; elsewhere
        // the field stays unset.
        if (context.getResources().getBoolean(R.bool.dalrera_common_is_android_tv)) {
            device.setMacAddress(getMacAddress());
        }

        return device;
    }

    @WorkerThread
    private static long getTotalSpaceInMb(@NonNull StatFs statFs) {
        long totalBytes;
        // The long getters exist from API 18. On older releases the block count is cast to long
        // before multiplying, because for example 2,000,000 blocks × 4096 bytes exceeds the int
        // range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBytes = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        } else {
            totalBytes = (long) statFs.getBlockCount() * statFs.getBlockSize();
        }
        return totalBytes / BYTES_PER_MB;
    }

    @Nullable
    @WorkerThread
    private static String getMacAddress() {

        try {
            // If eth0 does not exist, or it has no hardware address, dereferencing the null result
            // throws, and the catch below returns null.
            byte[] macArray = NetworkInterface.getByName("eth0").getHardwareAddress();

            StringBuilder buf = new StringBuilder();
            for (byte mac : macArray) {
                // Masking with 0xFF turns the signed byte into 0–255, so -1 becomes "FF". Single
                // digits are zero-padded, so 10 becomes "0A".
                String hexString = Integer.toHexString(0xFF & mac).toUpperCase(Locale.ROOT); // Force usage of Locale.ROOT
                if (hexString.length() < 2) {
                    buf.append(0);
                }
                buf.append(hexString).append(":");
            }
            String macAddress = buf.toString();
            // Drops the trailing colon, turning "0A:FF:" into "0A:FF". An empty address makes
            // substring throw, which also yields null.
            return macAddress.substring(0, macAddress.length() - 1);
        } catch (Exception ex) {
            return null;
        }
    }

    @Nullable
    @WorkerThread
    private static String getPlayServicesVersion(@NonNull Context context) {
        try {
            // Keeps only the text before the first space, so "12.8.74 (abc)" becomes "12.8.74".
            final String[] versions = context
                    .getPackageManager()
                    .getPackageInfo(GMS_PACKAGE_NAME, 0)
                    .versionName.split(" ");
            return versions[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @WorkerThread
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @NonNull
    private static String getDeviceId(@NonNull Context context) {
        String deviceId = null;

        try {
            // Reads the id through DeviceIds once more if the first read fails with
            // PrefsException. If both attempts fail, deviceId stays null.
            deviceId = DeviceIds.getDeviceId(context);
        } catch (PrefsException e) {
            // Retry once on failure
            try {
                deviceId = DeviceIds.getDeviceId(context);
            } catch (PrefsException ignore) {
            }
        }

        // A null or empty id is replaced by a fixed placeholder, so the result is never null.
        return !TextUtils.isEmpty(deviceId) ? deviceId : "generic_error_device_id";
    }

    @WorkerThread
    private static long getFreeSpaceInMb(@NonNull StatFs statFs) {
        long freeBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Counts only the blocks available to apps, so reserved blocks are left out and the
            // value can be lower than the total minus used space.
            freeBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } else {
            freeBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        }
        return freeBytes / BYTES_PER_MB;
    }
}
