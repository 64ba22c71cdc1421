/*
 * Stand-in for android.support.media.tv.ChannelLogoUtils (support-tv-provider is not served):
 * only storeChannelLogo, writing the bitmap to the framework's channel logo URI.
 */
package android.support.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {

    private ChannelLogoUtils() {
    }

    /**
     * Stores the logo as PNG under the channel's logo URI; false when it could not be written.
     */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        Uri logoUri = TvContract.buildChannelLogoUri(channelId);
        // Unlike the support library, this stub also turns SecurityException and
        // IllegalArgumentException into false, and logs nothing.
        try (OutputStream out = context.getContentResolver().openOutputStream(logoUri)) {
            if (out == null) {
                return false;
            }
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
