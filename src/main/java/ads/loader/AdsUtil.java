package ads.loader;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdsUtil {
    private static final Logger LOG = LoggerFactory.getLogger(AdsUtil.class);
    private static final String ADS_URL = "https://ads.example:8443/ads/?csid=ACME_CHANNEL_REPLAY_ANDROID_ACMETV_MOBILE&caid=CHANNEL_000000000&pvrn=0000000000&vprn=00000000-0000-0000-0000-0000000000000000000000&vcid=00000000-0000-0000-0000-000000000000&vdur=3120;codechaine=CHANNEL&terminalid=00000000000000000000";

    /**
     * MediaSource factory that creates a MediaSource using the right implementation
     * (Dash, SmoothStreaming, HLS, ...) depending on the content type of the source URI.
     */
    public static class AdsSourceFactory implements MediaSource.Factory {
        DataSource.Factory dataSourceFactory;

        public AdsSourceFactory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        private MediaSource buildMediaSource(@NonNull DataSource.Factory dataSourceFactory, @NonNull Uri uri) {
            int contentType = Util.inferContentType(uri);
            switch (contentType) {
                case C.TYPE_DASH:
                    return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                case C.TYPE_SS:
                    return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                case C.TYPE_HLS:
                    return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                case C.TYPE_OTHER:
                    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            }
            // Reached for any content type not handled above; only DASH, SmoothStreaming, HLS and
            // other are mapped to a source.
            throw new IllegalStateException("Unsupported type: " + contentType);
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return buildMediaSource(dataSourceFactory, mediaItem.localConfiguration.uri);
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            // Advertises DASH, HLS and other only, so SmoothStreaming ad media is not announced to
            // AdsMediaSource although buildMediaSource can build it.
            return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
        }
    }

    public static class AdTagLoadException extends Exception {
        public AdTagLoadException(String message, Exception exception) {
            super(message, exception);
        }
    }
    /**
     * Loads the ad tag and return a ImaAdsLoader for it. If the ads response cannot be fetched
     * it will fail and throw an AdTagLoadException.
     *
     * @param context       The Android context
     * @param loadAdTag     The ad tag url to load
     * @param inadvancedMode true to let the ImaAdsLoader load the ad tag itself, false to fetch the ads response first
     * @return The ImaAdsLoader object associated to the provided URI
     * @throws AdTagLoadException if the ads response could not be fetched
     */
    public static ImaAdsLoader createImaAdsLoader(@NonNull Context context, @NonNull String loadAdTag, boolean inadvancedMode) throws AdTagLoadException {
        // Load the video ads
        ImaAdsLoader mAdsLoader;
        // In this branch the ad tag is fetched with OkHttp and IMA is given the response body;
        // otherwise IMA loads the tag URL itself.
        if (!inadvancedMode) {
            // Slot 0 holds the response body, slot 1 the IOException; an array lets the callback
            // threads write values the calling thread reads after the latch.
            final Object[] imaAdTagResponse = new Object[2];
            // Counted down once by whichever callback runs, releasing the wait below.
            final CountDownLatch answerLever = new CountDownLatch(1);
                // Construct and execute an HTTP request for the video ads.
            Request request = new Request.Builder()
                        .url(loadAdTag)
                        .build();
                // A new client is built for every call, so no connection pool or cache is shared
                // between ad loads.
                OkHttpClient client = new OkHttpClient.Builder().build();
            client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only the exception is set, so slot 0 stays null and the caller throws
                        // AdTagLoadException with this cause.
                        imaAdTagResponse[1] = e;
                        answerLever.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                    // The response is a pre-constructed ads response.
                    String adTagResponse = response.body().string();
                    // The body is stored whatever the HTTP status, so an error page is also handed
                    // to IMA as an ads response.
                    imaAdTagResponse[0] = adTagResponse;
                    answerLever.countDown();
                    }
                });
                try {
                // Waits at most two seconds; on timeout or interruption the code goes on, and an
                // empty slot 0 leads to the exception below.
                answerLever.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {}
            // Null both on failure and on timeout, in which case the cause in slot 1 is also null.
            if (imaAdTagResponse[0] == null) {
                    throw new AdTagLoadException("AdTag indirect load failure of " + loadAdTag, (Exception) imaAdTagResponse[1]);
                }
                // This blocks the calling thread up to two seconds, so it should not run on the
                // main thread.
                mAdsLoader = new ImaAdsLoader.Builder(context).buildForAdsResponse((String) imaAdTagResponse[0]);

        } else {
                mAdsLoader = new ImaAdsLoader(context, Uri.parse(loadAdTag));
            }
        // Every callback is empty; registering it has no effect on playback.
        mAdsLoader.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onVolumeChanged(int percentage) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onLoaded() {

            }

            @Override
            public void onEnded() {

            }
        });
        return mAdsLoader;
    }

        /**
         * Wraps the content media source so that its ads are played (with the given user agent)
         *
         * @param context       The Android context
         * @param userAgent     The user agent string
         * @param contentSource The content media source
         * @param adLoader      The ad loader to be used with this content source
         * @param bannerView    The provider of the view in which the ads are shown
         * @return the media source playing the content with its ads
         */
        public static AdsMediaSource createAdsMediaSource (@NonNull Context context, @NonNull String userAgent,
                @NonNull MediaSource contentSource,
                @NonNull AdsLoader adLoader,
                @NonNull AdViewProvider bannerView){
            // Ad media is loaded through a DefaultDataSourceFactory using the given user agent,
            // not the data source of the content.
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSourceFactory(context, userAgent);

            // AdsSourceFactory picks DASH, HLS or extractor sources for each ad URI.
            return new AdsMediaSource(contentSource, new DataSpec(Uri.EMPTY), adLoader, new AdsSourceFactory(dataSourceFactory), adLoader, bannerView);

        }


    }
