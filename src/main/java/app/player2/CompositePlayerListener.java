/*
 * Fans each PlaybackListener event out to a list of registered listeners in insertion order, and
 * turns ExoPlayer analytics state changes, bandwidth samples and OkHttp requests into those same
 * events. While playback runs, a java.util.Timer fires every second and posts to the main looper a
 * poll that reads progress from the PlaybackHandle given to attach and forwards it through
 * onProgress. Play and ready start the timer and seek restarts it. Pause, idle, ended and release
 * stop it, and release also drops the handle, so a late poll finds none and stops the timer
 * itself.
 */
package app.player2;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Surface;

import app.player.Player;
import app.player.PlaybackListener;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import okhttp3.Request;
import okhttp3.Interceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CompositePlayerListener implements PlaybackListener {

  private static final Logger logger = LoggerFactory.getLogger(CompositePlayerListener.class);

  /**
   * The same listener added twice is called twice per event, and removeListener drops only its
   * first occurrence.
   */
  private List<PlaybackListener> listeners = new ArrayList<>();

  /**
   * Set by attach and cleared by onRelease; pollPosition reads it to decide whether to forward
   * progress or stop polling.
   */
  private PlaybackHandle positionProvider;

  private AnalyticsListener analyticsListener = new AnalyticsListener() {
    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
      // playWhenReady is not consulted; the state alone picks which fan-out method runs, and that
      // method also starts or stops the timer.
      switch (playbackState) {
        case com.google.android.exoplayer2.Player.STATE_IDLE:
          CompositePlayerListener.this.onIdle();
          break;
        case com.google.android.exoplayer2.Player.STATE_BUFFERING:
          CompositePlayerListener.this.onBuffering();
          break;
        case com.google.android.exoplayer2.Player.STATE_READY:
          CompositePlayerListener.this.onReady();
          break;
        case com.google.android.exoplayer2.Player.STATE_ENDED:
          CompositePlayerListener.this.onEnded();
          break;
        default:
          break;
      }
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
    }

    public void onSeekProcessed(EventTime eventTime) {
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height,
                                   int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      // Only width and height are forwarded; rotation and pixel aspect ratio are dropped.
      CompositePlayerListener.this.onVideoSize(width, height);
    }
  };

  /**
   * Reports each HTTP request to listeners as onMessage before letting it proceed unchanged; only
   * the host name reaches them, not the path or query.
   */
  private final Interceptor interceptor = chain -> {
    Request r = chain.request();
    CompositePlayerListener.this.onMessage(r.url().host());
    return chain.proceed(r);
  };


  public void removeListener(PlaybackListener l) {
    listeners.remove(l);
  }

  /**
   * The first poll fires 500 ms after start, then one every 1000 ms at a fixed rate, so by 3.5 s
   * four polls have been posted (at 0.5, 1.5, 2.5 and 3.5 s).
   */
  private static final int INITIAL_DELAY_MS = 500;
  private static final int PERIOD_MS = 1000;

  private Timer timer;

  /**
   * Bound to the main looper, so the Timer thread never reads the player itself; it only posts
   * pollPosition here.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Cancels any running timer and starts a new one, so after a seek the next poll comes 500 ms
   * later instead of on the old schedule.
   */
  private synchronized void restartTimer() {
    if(this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
    if (this.timer == null) {
      timer = new Timer();
      timer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          // The player is read on its application (main) thread, as ExoPlayer 2.19 requires.
          mainHandler.post(CompositePlayerListener.this::pollPosition);
        }
      }, INITIAL_DELAY_MS, PERIOD_MS);
    }
  }

  /**
   * Does nothing when a timer already runs, so repeated onPlay or onReady calls do not stack
   * timers.
   */
  private synchronized void startTimer() {
    if (this.timer == null) {
      timer = new Timer();
      timer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          // The player is read on its application (main) thread, as ExoPlayer 2.19 requires.
          mainHandler.post(CompositePlayerListener.this::pollPosition);
        }
      }, INITIAL_DELAY_MS, PERIOD_MS);
    }
  }

  /**
   * Shares the instance lock with both start methods, so the check and update of timer are not
   * interleaved across threads.
   */
  private synchronized void stopTimer() {
    if (this.timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  private void pollPosition() {
    // Copied to a local so a concurrent onRelease clearing the field cannot null it between the
    // check and the call.
    PlaybackHandle provider = positionProvider;
    if (provider != null) {
      try {
        // An exception from getProgress or from a listener ends only this poll; the timer keeps
        // firing.
        onProgress(provider.getProgress());
      } catch (Exception e) {
      }
    } else {
      // With no handle attached, the poll shuts the timer down itself, so a timer started before
      // attach, or still running after release, stops at its next tick.
      stopTimer();
    }
  }

  @Override
  public void onPause() {
    stopTimer();
    for (PlaybackListener l : this.listeners) {
      l.onPause();
    }
  }

  @Override
  public void onBuffering() {
    for (PlaybackListener l : this.listeners) {
      l.onBuffering();
    }
  }

  @Override
  public void onReady() {
    startTimer();
    for (PlaybackListener l : this.listeners) {
      l.onReady();
    }
  }

  @Override
  public void onRelease() {
    stopTimer();
    this.positionProvider = null;
    for (PlaybackListener l : this.listeners) {
      l.onRelease();
    }
  }

  @Override
  public void onEnded() {
    stopTimer();
    for (PlaybackListener l : this.listeners) {
      l.onEnded();
    }
  }

  @Override
  public void onPlay() {
    startTimer();
    for (PlaybackListener l : this.listeners) {
      l.onPlay();
    }
  }

  public AnalyticsListener getAnalyticsListener() {
    return this.analyticsListener;
  }

  private BandwidthMeter.EventListener bandwidthListener = (int elapsedMs, long bytes, long bitrate) -> onBandwidth(elapsedMs, bytes, bitrate);

  public BandwidthMeter.EventListener getBandwidthListener() {
    return this.bandwidthListener;
  }

  public Interceptor getInterceptor() {
    return interceptor;
  }

  /**
   * The old list is emptied and then replaced; listeners added afterwards go into the new list.
   */
  public void clearListeners() {
    this.listeners.clear();
    this.listeners = new ArrayList<>();
  }

  public void addListener(PlaybackListener l) {
    this.listeners.add(l);
  }

  public CompositePlayerListener() {
  }

  @Override
  public void onPrepared() {
    for (PlaybackListener l : this.listeners) {
      l.onPrepared();
    }
  }

  @Override
  public void attach(PlaybackHandle handle, Player player) {
    // Stored before the fan-out, so polling can use the handle even if a listener's attach throws.
    this.positionProvider = handle;
    for (PlaybackListener l : this.listeners) {
      l.attach(handle, player);
    }
  }

  @Override
  public void onProgress(PlaybackProgress progress) {
    for (PlaybackListener l : this.listeners) {
      l.onProgress(progress);
    }
  }

  @Override
  public void onIdle() {
    stopTimer();
    for (PlaybackListener l : this.listeners) {
      l.onIdle();
    }
  }

  @Override
  public void onSeek(long position) {
    // Restarts rather than starts, so a seek begins polling even while paused and resets its
    // phase.
    restartTimer();
    for (PlaybackListener l : this.listeners) {
      l.onSeek(position);
    }
  }

  @Override
  public void onError(Exception error) {
    for (PlaybackListener l : this.listeners) {
      l.onError(error);
    }
  }

  @Override
  public void onBandwidth(int elapsedMs, long bytesLoaded, long estimatedBitsPerSecond) {
    for (PlaybackListener l : this.listeners) {
      l.onBandwidth(elapsedMs, bytesLoaded, estimatedBitsPerSecond);
    }
  }

  @Override
  public void onBufferPercent(int percent) {
    for (PlaybackListener l : this.listeners) {
      l.onBufferPercent(percent);
    }
  }

  @Override
  public void onVideoSize(int width, int height) {
    for (PlaybackListener l : this.listeners) {
      l.onVideoSize(width, height);
    }
  }

  @Override
  public void onMessage(String message) {
    for (PlaybackListener l : this.listeners) {
      l.onMessage(message);
    }
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    for (PlaybackListener l : this.listeners) {
      l.onLoadingChanged(isLoading);
    }
  }
}
