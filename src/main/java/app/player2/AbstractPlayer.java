/*
 * Abstract base for a player that keeps four playback flags (auto-start, ended, stalled,
 * rendering) with plain getters and setters, plus one process-wide debug flag. Subclasses supply
 * the playback position, HTTP client construction, URL resolution and preparation of a Playback,
 * and access to their listeners. Two nested callback interfaces set the shape of the view side and
 * of the error and DRM reporting side. createRequest always goes through buildRequest with reuse
 * set to false.
 */
package app.player2;

import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.view.View;

import app.player.Player;
import app.player.PlaybackListener;

import com.dalrera.android.tv.v2.model.Playback;

import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;

public abstract class AbstractPlayer {

  private static final Logger logger = LoggerFactory.getLogger(AbstractPlayer.class);

  /**
   * Callbacks for the on-screen side: it receives the View and the Player, then starts or stops a
   * Playback request; a subclass hands its implementation out through getViewListener.
   */
  public interface ViewListener {
    void setView(View view);

    void setPlayer(Player player);

    void start(Playback req);

    void stop();
  }

  /**
   * Static, so one value is shared by every player instance in the process, and setDebug changes
   * it for all of them at once.
   */
  protected static boolean debug = false;

  public static void setDebug(boolean debug) {
    AbstractPlayer.debug = debug;
  }

  public static boolean isDebug() {
    return debug;
  }

  /**
   * autoStart starts true, while ended, stalled and rendering start false by Java default until a
   * setter changes them.
   */
  protected boolean autoStart = true;
  protected boolean ended;
  protected boolean stalled;
  protected boolean rendering;

  /**
   * Error, bandwidth and DRM outcome callbacks, obtained from a subclass through
   * getPlayerListener; most DRM methods carry a media time and a wall-clock time in milliseconds.
   */
  public interface PlayerListener {
    void onErrorCleared();

    void onPlaybackError(Exception exception);

    void onLowBandwidth(String bandwidth);

    void onStreamNotFound(Playback pb, HttpUrl url);

    void onTrackBlacklisted(int percent);

    void onWidevineLicenseSuccess(long position, long duration);

    void onWidevineLicenseFailure(long mediaTimeMs, long wallTimeMs, IOException error);

    void onProvisionSuccess(long mediaTimeMs, long wallTimeMs, Uri uri);

    void onProvisionFailure(long mediaTimeMs, long wallTimeMs, Uri uri, IOException error);

    void onPlayreadyLicenseSuccess(long mediaTimeMs, long wallTimeMs, int bytes);

    void onPlayreadyLicenseFailure(long mediaTimeMs, long wallTimeMs, int rate);

    void onDrmError(Exception e);

    void onMaxDevices(Exception e);
  }

  /**
   * Fixed to buildRequest(false) and final, so subclasses can change only what buildRequest does
   * with that flag, not which flag this path passes.
   */
  public final OkHttpClient createRequest() {
    return buildRequest(false);
  }

  abstract public long getPosition();

  abstract public OkHttpClient buildRequest(boolean reuse);

  abstract public @WorkerThread String resolveUrl(Playback source);

  abstract public Playback prepareItem(Playback source);

  abstract public ViewListener getViewListener();

  abstract public List<PlaybackListener> getListeners();

  abstract public PlayerListener getPlayerListener();

  abstract public boolean isLive();

  abstract public boolean isPlaying();

  abstract public String getSourceId();

  abstract public String getMimeType();

  /**
   * Goes through setStalled rather than writing the field, so an override of setStalled also sees
   * this reset.
   */
  public void clearStalled() {
    setStalled(false);
  }

  public void setEnded(boolean ended) {
    this.ended = ended;
  }

  public void setStalled(boolean stalled) {
    this.stalled = stalled;
  }

  public void setRendering(boolean rendering) {
    this.rendering = rendering;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public boolean isAutoStart() {
    return autoStart;
  }

  public boolean isEnded() {
    return ended;
  }

  public boolean isStalled() {
    return stalled;
  }

  public boolean isRendering() {
    return rendering;
  }


}
