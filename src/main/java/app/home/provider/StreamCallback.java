package app.home.provider;

import android.support.annotation.UiThread;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.StreamProvider.StreamType;

import java.util.EventListener;

/**
 * Outcome of one stream request of {@link VodContentProvider}: a playback, an error message, a
 * failure with its exception, or a media error. Called on the main thread.
 */
public interface StreamCallback extends EventListener {

    @UiThread
    void onStreamReady(Content content, StreamType streamType, Playback playback);

    @UiThread
    void onStreamError(Content content, StreamType streamType, String message);

    @UiThread
    void onStreamFailure(Content content, StreamType streamType, String message, Exception exception);

    @UiThread
    void onMediaError(Content content, StreamType streamType, TvError error);
}
