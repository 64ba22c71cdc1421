/*
 * Maps ExoPlayer analytics callbacks onto MediaQsInfo setters. The only state kept here is
 * totalFrames, which counts frames over the listener's life. Dropped frames are accumulated inside
 * MediaQsInfo by reading its current count back, so both totals only grow.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Feeds the quick settings information with the ExoPlayer statistics: bandwidth, video size,
 * dropped frames, codecs, buffered duration and the host serving the stream.
 */
public class PlayerAnalyticsListener implements AnalyticsListener {

    private final MediaQsInfo qsInfo;
    /**
     * Sum of the frame counts from processing-offset reports. It is never reset.
     */
    private long totalFrames;

    public PlayerAnalyticsListener(@NonNull MediaQsInfo qsInfo) {
        this.qsInfo = qsInfo;
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Throughput in bits per second is bytes * 8 * 1000 / ms. For example, 1000000 bytes in
        // 2000 ms gives 4000000. A zero load time gives 0 instead of dividing by zero, and the
        // first argument is always 0.
        qsInfo.updateBandwidth(0, totalLoadTimeMs > 0 ? totalBytesLoaded * 8000 / totalLoadTimeMs : 0, bitrateEstimate);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        qsInfo.setVideoSize(videoSize.width, videoSize.height);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Adds the new drops to the stored count and leaves the frame total as last counted.
        qsInfo.setFrameStats(qsInfo.getDroppedFrames() + droppedFrames, totalFrames);
    }

    @Override
    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        totalFrames += frameCount;
        // The dropped count is passed back unchanged, so only the total moves.
        qsInfo.setFrameStats(qsInfo.getDroppedFrames(), totalFrames);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // The codecs string is preferred. Without it the MIME type is shown, and String.valueOf
        // turns a null MIME type into 'null'.
        qsInfo.setCodecInfo(format.codecs != null ? format.codecs : String.valueOf(format.sampleMimeType));
        // Reads as width x height @ bitrate, for example 1920x1080@5000000. An unknown field shows
        // as ExoPlayer's NO_VALUE, -1.
        qsInfo.setContentProfile(format.width + "x" + format.height + "@" + format.bitrate);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // The audio label and language are passed as they are, and either may be null.
        qsInfo.setTrackInfo(format.label, format.language);
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // The host is set only when the URI has one, so a load without a host keeps the earlier
        // value.
        if (loadEventInfo.uri != null && loadEventInfo.uri.getHost() != null) {
            qsInfo.setHostName(loadEventInfo.uri.getHost());
        }
        // The second value is the furthest buffered point. For example, position 60000 with 20000
        // buffered gives 80000.
        qsInfo.setSeekPosition(eventTime.totalBufferedDurationMs, eventTime.currentPlaybackPositionMs + eventTime.totalBufferedDurationMs);
        qsInfo.setBufferedDuration(eventTime.totalBufferedDurationMs);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, com.google.android.exoplayer2.Player.PositionInfo oldPosition,
                                        com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
        // Any discontinuity, including a seek, updates the position and clears the seek position.
        qsInfo.setCurrentPosition(newPosition.positionMs);
        qsInfo.resetSeekPosition();
    }
}
