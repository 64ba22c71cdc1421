/*
 * Estimates network bandwidth for ExoPlayer from the byte counts its data sources report.
 * Transfers open and close through the TransferListener callbacks, and each closed stretch becomes
 * a sample of bytes and milliseconds. The estimate is total bytes over total time across the
 * samples still kept. All counting state is guarded by the instance lock, so loader callbacks and
 * setBitrateEstimate or setBitrateLimit can interleave. Each new sample overwrites any value set
 * from outside and is announced to the registered EventListeners.
 */
package app.player2;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayDeque;

/**
 * Bandwidth meter whose estimate can be set from outside and capped: the estimate is the
 * bitrate over a sliding window of the latest transferred bytes.
 */
public final class BandwidthMeter2 implements BandwidthMeter, TransferListener {

    public static final class Builder {
        private Handler handler;
        private EventListener listener;
        /**
         * -1 means no estimate yet.
         */
        private long bitrateEstimate = -1;
        private int slidingWindow = 2000;

        public Builder addEventListener(Handler handler, EventListener listener) {
            this.handler = handler;
            this.listener = listener;
            return this;
        }

        public Builder setBitrateEstimate(long bitrateEstimate) {
            this.bitrateEstimate = bitrateEstimate;
            return this;
        }

        public Builder setSlidingWindow(int slidingWindow) {
            this.slidingWindow = slidingWindow;
            return this;
        }

        /**
         * The listener is registered only when both a handler and a listener were given; otherwise
         * the meter has none until addEventListener is called.
         */
        public BandwidthMeter2 build() {
            BandwidthMeter2 meter = new BandwidthMeter2(bitrateEstimate, slidingWindow);
            if (handler != null && listener != null) {
                meter.addEventListener(handler, listener);
            }
            return meter;
        }
    }

    private final EventListener.EventDispatcher eventDispatcher = new EventListener.EventDispatcher();
    private final long initialEstimate;
    /** Window size, in KB of transferred data (one sample weighs its size in KB). */
    private final int slidingWindow;
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();
    private long windowBytes;
    private long windowMs;
    private long bitrateEstimate;
    private long bitrateLimit = Long.MAX_VALUE;
    private int streamCount;
    private long sampleStartMs;
    private long sampleBytes;

    private BandwidthMeter2(long initialEstimate, int slidingWindow) {
        this.initialEstimate = initialEstimate;
        this.slidingWindow = slidingWindow;
        this.bitrateEstimate = initialEstimate;
    }

    /**
     * A negative estimate means unknown and is returned as it is, without the cap. Otherwise the
     * smaller of estimate and limit is returned: an estimate of 6,000,000 with a limit of
     * 3,000,000 gives 3,000,000.
     */
    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate < 0 ? bitrateEstimate : Math.min(bitrateEstimate, bitrateLimit);
    }

    public synchronized void setBitrateEstimate(long bitrateEstimate) {
        this.bitrateEstimate = bitrateEstimate;
    }

    public synchronized void setBitrateLimit(long bitrateLimit) {
        this.bitrateLimit = bitrateLimit;
    }

    /**
     * Drops the window and restores the starting estimate, but leaves streamCount, sampleStartMs
     * and sampleBytes of transfers still open untouched.
     */
    public synchronized void reset() {
        samples.clear();
        windowBytes = 0;
        windowMs = 0;
        bitrateEstimate = initialEstimate;
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) {
            return;
        }
        // Only the first of overlapping network transfers starts the clock; later ones join the
        // sample already being timed.
        if (streamCount++ == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
        if (isNetwork) {
            sampleBytes += bytes;
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // An end with no matching start is ignored, which keeps streamCount from going negative.
        if (!isNetwork || streamCount <= 0) {
            return;
        }
        long nowMs = SystemClock.elapsedRealtime();
        int elapsedMs = (int) (nowMs - sampleStartMs);
        if (elapsedMs > 0 && sampleBytes > 0) {
            samples.addLast(new long[]{sampleBytes, elapsedMs});
            windowBytes += sampleBytes;
            windowMs += elapsedMs;
            // Oldest samples leave the window once it holds more than slidingWindow KB.
            while (samples.size() > 1 && windowBytes / 1024 > slidingWindow) {
                // At least one sample always stays, so a single sample larger than the window
                // still yields an estimate.
                long[] old = samples.removeFirst();
                windowBytes -= old[0];
                windowMs -= old[1];
            }
            if (windowMs > 0) {
                // Converts bytes per millisecond to bits per second: 500,000 bytes over 1,000 ms
                // gives 500,000 * 8000 / 1000 = 4,000,000.
                bitrateEstimate = windowBytes * 8000 / windowMs;
            }
            eventDispatcher.bandwidthSample(elapsedMs, sampleBytes, getBitrateEstimate());
        }
        // While other transfers are still open, the next sample starts now so no time is counted
        // twice; the bytes counted so far are cleared either way.
        if (--streamCount > 0) {
            sampleStartMs = nowMs;
        }
        sampleBytes = 0;
    }
}
