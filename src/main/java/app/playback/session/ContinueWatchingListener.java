/*
 * Saves viewing progress to a continue-watching provider while a playback runs. The player passes
 * a playback handle through attach, then calls onProgress repeatedly. Each call outside a
 * 20-second throttle window writes the playback position to the provider, plus the content
 * position and duration when the item is Content. On release it reads the last playback from the
 * stored handle, reports it as the changed playback, then drops the handle. Most other callbacks
 * do nothing.
 */
package app.playback.session;

import app.player.Player;
import app.player.PlaybackListener;
import app.player.PlaybackListener.PlaybackHandle;
import app.player.PlaybackListener.PlaybackProgress;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;

/**
 * This class is used to track the content position
 */
public class ContinueWatchingListener implements PlaybackListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ContinueWatchingListener.class);

    /**
     * -1 marks that nothing has been saved yet, so the first progress callback always writes.
     * Example: after a save at 0 ms, a callback at 15000 ms is skipped and one at 20001 ms writes
     * and restarts the window.
     */
    private long lastUpdateMs = -1;

    private IContinueWatchingProvider provider;
    private PlaybackHandle playback;

    public ContinueWatchingListener(IContinueWatchingProvider provider) {
        this.provider = provider;
    }

    @Override
    public void attach(PlaybackHandle playback, Player player) {
        this.playback = playback;
    }

    @Override
    public void onIdle() {
        // Reports a null Playback as the started playback when the player goes idle.
        provider.onPlaybackStarted((Playback) null);
    }

    private static final int UPDATE_INTERVAL_MS = 20000;

    @Override
    public void onProgress(PlaybackProgress progress) {
        // The progress is saved at most once per interval
        if (lastUpdateMs < 0 || (System.currentTimeMillis() - lastUpdateMs) > UPDATE_INTERVAL_MS) {
            final Item current = progress.playback.getItem();
            // Content position and duration are written only for Content items. Any other item
            // still gets the playback-level position update below.
            if (current != null && current instanceof Content) {
                Content content = (Content) current;
                provider.updateContentPosition(content, progress.contentPosition);
                provider.updateContentDuration(content, progress.contentDuration);
            }
            provider.onPlaybackPosition(progress.playback, progress.position, progress.duration);

            // The timestamp is taken after the writes, so the next window counts from when saving
            // finished.
            lastUpdateMs = System.currentTimeMillis();
        }
    }

    @Override
    public void onSeek(long position) {

    }

    @Override
    public void onBandwidth(int elapsedMs, long bytesLoaded, long estimatedBitsPerSecond) {

    }

    @Override
    public void onBufferPercent(int quality) {

    }

    @Override
    public void onVideoSize(int width, int height) {

    }

    @Override
    public void onLoadingChanged(boolean playing) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onRelease() {
        Playback last = null;
        // Any exception while reading the last progress is swallowed and last stays null, so the
        // provider is still notified.
        try {
            if (playback != null) {
                last = playback.getProgress().playback;
            }
        } catch (Exception error) {
            // last stays null
        }
        provider.onPlaybackChanged(last);
        // Cleared after notifying, so a later release without a new attach reports null.
        playback = null;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onBuffering() {

    }
}
