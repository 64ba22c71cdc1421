/*
 * Mutable playback defaults in public fields: unmuted, not looping, autoplay and adaptive on, and
 * a 10-second timeout.
 */
package app.player2;

import com.dalrera.android.tv.v2.provider.ServiceConfig;

public class PlayerSettings implements ServiceConfig {
  public static final long DEFAULT_TIMEOUT_MS = 10000L;
  public boolean muted = false;
  public boolean looping = false;
  public boolean autoPlay = true;
  public boolean adaptive = true;
  public long timeoutMs = DEFAULT_TIMEOUT_MS;
}
