/*
 * Runs a media browser service that holds the player's media session and offers an empty browse
 * tree. onCreate builds the session, lets it take media buttons and transport controls, and
 * publishes its token. onDestroy deactivates and releases it.
 */
package com.welvelia.androidtv.liveplayer.ui.service;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class TvMediaBrowserService extends MediaBrowserServiceCompat {

    private static final Logger logger = LoggerFactory.getLogger(TvMediaBrowserService.class);
    /**
     * Public and static, so it is reachable without a service reference. It holds a session only
     * after onCreate has run.
     */
    public static MediaSessionCompat mediaSession;


    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable children are provided
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id with no extras.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(getApplicationContext(), TvMediaBrowserService.class.getSimpleName());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Publishing the token links connecting browsers to this session.
        setSessionToken(mediaSession.getSessionToken());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deactivating first stops the session taking input before it is released.
        mediaSession.setActive(false);
        mediaSession.release();
    }
}
