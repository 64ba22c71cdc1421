/*
 * Base ApplicationProvider that answers device and app identity queries from Android's Build
 * constants, system settings, the package manager and the app's preference helpers, falling back
 * to fixed strings when a lookup fails.
 */
package app.tv.device.reporting;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.storage.prefs.DeviceIds;
import app.storage.prefs.DeviceNetworkInfo;
import app.storage.prefs.PrefsException;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.Normalizer;

public abstract class DeviceInfo implements ApplicationProvider {

  private static final Logger log = LoggerFactory.getLogger(DeviceInfo.class);

  protected Context context;

  protected DeviceInfo(Context context) {
    this.context = context;
  }

  /**
   * Replace all non-Ascii letters with Ascii letters
   * @param string a non-Ascii string
   * @return the Ascii string
   */
  private String normalizeAscii(String string) {
    // Replace hyphens with spaces
    string = string.replace('-', ' ');
    // NFD splits accented letters into a base letter plus combining marks, which the next line
    // strips: "Télé-Box" becomes "Tele Box"; characters with no ASCII base are dropped entirely.
    string = Normalizer.normalize(string, Normalizer.Form.NFD);
    return string.replaceAll("[^\\p{ASCII}]", "");
  }

  @Override
  public String getDeviceId() {
    return DeviceNetworkInfo.getOperatorCode(context);
  }

  @Override
  public String getSerialNumber() {
    String serial = "";
    try {
      serial = DeviceIds.getDeviceId(context);
    } catch (PrefsException error) {
      // Used when the stored id cannot be read.
      serial = "12345678";
    }
    return serial;
  }

  @Override
  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  @Override
  public Application getApplication() {
    return (Application) context.getApplicationContext();
  }

  @Override
  public String getHardwareId() {
    return DeviceNetworkInfo.getLocalIpAddress(true);
  }

  @Override
  public String getAppVersion() {
    String version = null;
    try {
      version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {

    }

    // A missing package or a null versionName gives "7.2", while getVersionName uses "0.1" for the
    // same lookup.
    return version == null ? "7.2" : version;
  }

  @Override
  public String getDeviceModel() {
    try {
      // Example: manufacturer "Maker" and model "Box-2" give "Maker Box 2"; any exception gives
      // "undef".
      return normalizeAscii(Build.MANUFACTURER + " " + Build.MODEL);
    } catch (Exception e) {
      return "undef";
    }
  }

  @Override
  public String getBluetoothName() {
    try {
      String btName = "";
      try {
        // An unreadable setting leaves the empty string, which falls back to the device model
        // below.
        btName = Settings.Secure.getString(getApplication().getContentResolver(), "bluetooth_name");
      } catch (Exception e) {
        // In case we don't have access to BT settings
      }

      if (btName == null || btName.isEmpty()) {
        // getDeviceModel already normalizes, so only the Bluetooth name needs normalizeAscii.
        btName = getDeviceModel();
      } else {
        btName = normalizeAscii(btName);
      }

      return btName;
    } catch (Exception e) {
      return "undef";
    }
  }

  /**
   * 600 dp smallest width is the threshold: a 720 dp device that is not a TV is a tablet, and a TV
   * never is.
   */
  @Override
  public boolean isTablet() {
    // A large screen that is not a TV.
    return !isTv() && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }

  public String getVersionName() {
    String version = null;
    try {
      version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {

    }

    return version == null ? "0.1" : version;
  }

}
