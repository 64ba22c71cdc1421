/*
 * Stand-in for android.support.media.tv.TvContractCompat (support-tv-provider is not served):
 * only the members the program calls, handing on to the framework's android.media.tv.TvContract.
 */
package android.support.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;

        private PreviewPrograms() {
        }
    }
}
