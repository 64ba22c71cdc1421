/*
 * OkHttp interceptor that lets every request through and, on a 404 answer, tells the current
 * AbstractPlayer.PlayerListener which URL failed and which Playback the registered handle reports.
 * One shared instance holds the listener and the handle, and later calls replace both.
 */
package app.player2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.PlaybackListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor on the player's stream requests: a segment or manifest that is not found (HTTP 404)
 * is reported to the player listener with the registered playback.
 */
public class StreamProvider implements Interceptor {

    @Nullable
    private static StreamProvider instance;

    private AbstractPlayer.PlayerListener listener;
    @Nullable
    private PlaybackListener.PlaybackHandle playback;

    private StreamProvider(AbstractPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The instance is shared; the last listener given is the one that is told.
     */
    public static synchronized StreamProvider getInstance(AbstractPlayer.PlayerListener listener) {
        if (instance == null) {
            instance = new StreamProvider(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public void register(@Nullable PlaybackListener.PlaybackHandle playback) {
        this.playback = playback;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The response is returned unchanged whatever its code, so the 404 still reaches the
        // caller; the listener call only adds a report, made on the thread running the request.
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() == 404 && listener != null) {
            listener.onStreamNotFound(currentPlayback(), request.url());
        }
        return response;
    }

    @Nullable
    private com.dalrera.android.tv.v2.model.Playback currentPlayback() {
        // Read once into a local so a concurrent register cannot swap the handle between the null
        // check and the call; a null handle or null progress gives a null playback.
        PlaybackListener.PlaybackHandle handle = playback;
        PlaybackListener.PlaybackProgress progress = handle != null ? handle.getProgress() : null;
        return progress != null ? progress.playback : null;
    }
}
