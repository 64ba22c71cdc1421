/*
 * PlayerCallback that does nothing: the constructor ignores its Context, every callback and reset
 * are empty, and isEnabled always reports false.
 */
package app.tv.device;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.PlayerCallback;

@Deprecated
public class LegacyVolumeListener implements PlayerCallback {

  public LegacyVolumeListener(Context context) {

  }

  @Override
  public void onEvent(boolean isReady, @NonNull Object flagSet) {
    // Intentionally empty
  }

  public void onStateChanged(boolean isReady, boolean isDecoderOmxError) {
    // Intentionally empty
  }

  public boolean isEnabled() {
    return false;
  }

  public void reset() {
    // Intentionally empty
  }

}
