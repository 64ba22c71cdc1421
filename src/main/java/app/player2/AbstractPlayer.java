package app.player2;

import android.net.Uri;
import android.support.annotation.w0;
import android.view.View;

import app.player.Player;
import app.player.PlaybackListener;

import com.dalrera.android.tv.v2.model.Playback;

import f.b0;
import f.v;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;

/**
 * Base for players that hold the shared ended, stalled and rendering flags; subclasses supply the
 * request, URL and listener plumbing.
 */
public abstract class AbstractPlayer {

  private static final Logger logger = LoggerFactory.getLogger(AbstractPlayer.class);

  public interface ViewListener {
    void onViewReady(View view);

    void onOutputChanged(Player player);

    void onItemChanged(Playback req);

    void stop();
  }

  /**
   * Static, so one setDebug call affects every player instance in the process.
   */
  protected static boolean debug = false;

  public static void setDebug(boolean debug) {
    AbstractPlayer.debug = debug;
  }

  public static boolean isDebug() {
    return debug;
  }

  /**
   * Defaults to true, so playback starts automatically unless setAutoStart(false) is called first.
   */
  protected boolean autoStart = true;
  protected boolean ended;
  protected boolean stalled;
  protected boolean rendering;

  public interface PlayerListener {
    void onPlaybackStarted();

    void onPlayerError(Exception exception);

    void onMessage(String str);

    void onSourceLoaded(Playback pb, v status);

    void onBufferPercent(int percent);

    void onProgress(long position, long duration);

    void onSourceError(long mediaTimeMs, long wallTimeMs, IOException error);

    void onUriLoaded(long mediaTimeMs, long wallTimeMs, Uri uri);

    void onLoadError(long mediaTimeMs, long wallTimeMs, Uri uri, IOException error);

    void onBandwidthSample(long mediaTimeMs, long wallTimeMs, int bytes);

    void onRateChanged(long mediaTimeMs, long wallTimeMs, int rate);

    void onWarning(Exception e);

    void onFatalError(Exception e);
  }

  /**
   * Always builds a fresh request by passing reuse as false; final so subclasses cannot change
   * that.
   */
  public final b0 createRequest() {
    return buildRequest(false);
  }

  abstract public long getPosition();

  abstract public b0 buildRequest(boolean reuse);

  abstract public @w0 String resolveUrl(Playback source);

  abstract public Playback prepareItem(Playback source);

  abstract public ViewListener getViewListener();

  abstract public List<PlaybackListener> getListeners();

  abstract public PlayerListener getPlayerListener();

  abstract public boolean isLive();

  abstract public boolean isPlaying();

  abstract public String getSourceId();

  abstract public String getMimeType();

  /**
   * Only resets the stalled flag; ended and rendering are left as they are.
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
