/*
 * Wraps a SurfaceView that fills the frame and drives a PlaybackSession created on the first
 * setMedia call. The same session is reused for later loads until stop releases it. Visibility
 * follows the session: READY shows the surface, and ENDED or an error hides it. Every real change
 * of visibility goes to the listener through the overridden setVisibility. hide only pauses, so a
 * later setMedia loads again on the kept session, while stop drops the session so that the next
 * setMedia builds a new one.
 */
package com.welvelia.androidtv.exoplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.playback.session.PlayerFacade;
import app.player2.session.PlaybackSession;

import com.dalrera.android.tv.v2.model.Playback;

/**
 * A bare video surface that plays one live playback through the player facade. It stays
 * invisible until the first frames are ready, and tells its listener when its visibility changes
 * and when the player reports an error.
 */
public class SimpleMediaPlayerView extends FrameLayout {

    public interface SimpleLiveMediaPlayerViewListener {
        void onPlayerEvent();

        void onVisibilityChange(int visibility);
    }

    private final SurfaceView surfaceView;
    @Nullable
    private PlaybackSession session;
    @Nullable
    private SimpleLiveMediaPlayerViewListener listener;

    /**
     * Progress is ignored; only state changes and errors affect the view.
     */
    private final PlaybackSession.Listener sessionListener = new PlaybackSession.Listener() {
        @Override
        public void onProgress(int videoPositionMs, int videoDurationMs, float videoBuffer) {
        }

        @Override
        public void onStateChanged(PlaybackSession.State state) {
            if (state == PlaybackSession.State.READY) {
                setVisibility(View.VISIBLE);
            } else if (state == PlaybackSession.State.ENDED) {
                setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(PlaybackSession.Listener.ErrorType type, Exception error) {
            // The error hides the video first; the listener then gets onPlayerEvent without the
            // error type or the exception.
            setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onPlayerEvent();
            }
        }
    };

    public SimpleMediaPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Calls the parent directly so that no change is reported during construction. The view
        // stays hidden until the session reports READY.
        super.setVisibility(View.INVISIBLE);
    }

    public void setSimpleLiveMediaPlayerViewListener(@Nullable SimpleLiveMediaPlayerViewListener listener) {
        this.listener = listener;
    }

    public void setMedia(Activity activity, @NonNull Playback playback) {
        setMedia(activity, playback, false, false);
    }

    public void setMedia(Activity activity, @NonNull Playback playback, boolean lvl3Forced, boolean profile) {
        if (session == null) {
            // Created once, with the options of the first call; later calls with other lvl3Forced
            // or profile values reuse that session unchanged.
            session = PlayerFacade.createWithOptions(activity, new Handler(), lvl3Forced, profile);
            session.addListener(sessionListener);
        }
        // The surface is set again on every call, before loading.
        session.setView(surfaceView);
        session.load(playback, true);
    }

    /**
     * Hides the video and pauses it; setMedia starts it again.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
        if (session != null) {
            session.pause();
        }
    }

    /**
     * Stops and releases the player.
     */
    public void stop() {
        setVisibility(View.INVISIBLE);
        if (session != null) {
            // The listener is removed before stopping, so the session's later callbacks no longer
            // reach this view.
            session.removeListener(sessionListener);
            session.stop();
            // Cleared so that the next setMedia creates a new session.
            session = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before the parent call, so setting the visibility the view already has does not
        // notify the listener.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && listener != null) {
            listener.onVisibilityChange(visibility);
        }
    }
}
