package com.dalrera.android.tv.v2.provider;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.util.EventListener;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;

/**
 * Resolves the protected playback (stream address and licence token) of a content for the player.
 */
public interface LicenseProvider extends Provider {

    /**
     * Requests the playback of the given content; the answer comes once through the listener.
     */
    @UiThread
    void requestPlayback(@NonNull Content content, DashSupport dashSupport, @NonNull LicenseListener listener);

    /**
     * Address to open for the given playback, with its access token applied.
     */
    @WorkerThread
    String resolveUrl(@NonNull Playback playback);

    /**
     * Whether the device can play DASH streams, which decides the stream variant requested.
     */
    enum DashSupport {
        DASH_SUPPORTED,
        DASH_NOT_SUPPORTED
    }

    /**
     * A request ends in a playback, an exception, a failure or a TvError.
     */
    interface LicenseListener extends EventListener {
        @UiThread
        void onPlayback(Content content, DashSupport dashSupport, Playback playback);

        @UiThread
        void onException(Content content, DashSupport dashSupport, String providerName, Exception error);

        @UiThread
        void onFailure(Content content, DashSupport dashSupport, String message);

        @UiThread
        void onTvError(Content content, DashSupport dashSupport, TvError error);
    }
}
