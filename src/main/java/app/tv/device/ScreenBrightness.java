/*
 * Reads the system brightness for an Activity and changes or clears the brightness override of
 * that Activity's window.
 */
package app.tv.device;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenBrightness {

  private static final Logger log = LoggerFactory.getLogger(ScreenBrightness.class);

  private Activity activity;
  private float originalBrightness = 0.0f;

  private ScreenBrightness(Activity activity, float originalBrightness){
    this.activity = activity;
    this.originalBrightness = originalBrightness;
  }

  /**
   * Reads the system brightness only when the brightness mode is manual; otherwise, or if the
   * setting is missing, the default 128 is kept. The 0–255 value is scaled to a 0–1 fraction, e.g.
   * 128 / 255 ≈ 0.50, and stored as the original brightness.
   */
  public static ScreenBrightness capture(Activity activity) {
    float brightness = activity.getWindow().getAttributes().screenBrightness;
    int brightnessSystem = 128;
    try {
      if (Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
        brightnessSystem = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
      }
    } catch (Settings.SettingNotFoundException e) {

    }
    return new ScreenBrightness(activity, (brightnessSystem / 255.0f));
  }

  public float getOriginalBrightness() {
    return originalBrightness;
  }

  public void restore() {
    // -1 clears the window override, so the window falls back to the system brightness.
    setScreenBrightness(-1F);
  }


  public float getScreenBrightness() {
    return activity.getWindow().getAttributes().screenBrightness;
  }

  public void setScreenBrightness(float brightness) {
    Window window = activity.getWindow();
    // getAttributes returns the window's parameters; the change takes effect only once
    // setAttributes hands them back.
    WindowManager.LayoutParams layoutParams = window.getAttributes();

    // Customize the desired screen brightness
    layoutParams.screenBrightness = brightness;

    // Apply the desired brightness to the Activity
    window.setAttributes(layoutParams);
  }

}
