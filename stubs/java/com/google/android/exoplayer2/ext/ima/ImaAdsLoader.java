/*
 * Stand-in for ExoPlayer's IMA extension ImaAdsLoader (not served, nor are ads): an AdsLoader
 * that never has an ad to play. When started it reports a playback state without ad groups, so
 * the content plays on its own. Only the members the program calls.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImaAdsLoader implements AdsLoader {

    private final Context context;
    private final Uri adTagUri;
    private final String adsResponse;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this(context, adTagUri, null);
    }

    private ImaAdsLoader(Context context, Uri adTagUri, String adsResponse) {
        this.context = context;
        this.adTagUri = adTagUri;
        this.adsResponse = adsResponse;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void setPlayer(Player player) {
    }

    @Override
    public void release() {
        callbacks.clear();
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        // No ads here: an empty ad playback state lets the content play straight away.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The response is stored but never read, whereas the library plays the ads in this
         * response instead of requesting an ad tag.
         */
        public ImaAdsLoader buildForAdsResponse(String adsResponse) {
            return new ImaAdsLoader(context, null, adsResponse);
        }
    }
}
