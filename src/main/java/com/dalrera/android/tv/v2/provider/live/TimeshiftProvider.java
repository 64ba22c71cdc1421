package com.dalrera.android.tv.v2.provider.live;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.content.Channel;

/**
 * Timeshift window of a live channel: the range that can be played back, its start and its
 * adjustment.
 */
public interface TimeshiftProvider {

    @WorkerThread
    @NonNull
    Range getTimeshiftRange(Channel channel, long fromTimestamp, long toTimestamp);

    @WorkerThread
    @NonNull
    Range startTimeshift(Channel channel, long timeshiftTimeStamp, int timeshiftingDuration);

    @WorkerThread
    @NonNull
    Range adjustTimeshift(Channel channel, long fromTimestamp, int adjustmentDuration);

    /**
     * A playable time window, in milliseconds since the epoch.
     */
    class Range {

        private final long start;
        private final long end;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public long getDuration() {
            return end - start;
        }

        public boolean contains(long timestamp) {
            return timestamp >= start && timestamp <= end;
        }
    }
}
