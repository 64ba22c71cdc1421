/*
 * Tracks one content download for one profile, with its status, quality, percent progress,
 * estimated size and the fetched stream. Stream keeps the stream URI, protocol and protection data
 * together with a ContentItem copy. Both are stored as embedded columns under the stream_ and
 * item_ prefixes.
 */
package com.dalrera.android.tv.v2.model.download;

import android.arch.persistence.room.Embedded;
import android.support.annotation.NonNull;
import com.dalrera.android.tv.v2.model.content.ContentItem;

/**
 * One download of a content under a profile: status, quality, progress and the stream.
 */
public class Download {

    /** Stream downloaded for the content, with a copy of the content. */
    public static class Stream {
        public String streamUri;
        public String streamProtocol;
        public String streamProtection;
        public String streamType;
        public String customData;
        public String vastUri;
        @Embedded(prefix = "item_")
        public ContentItem item;

        public ContentItem getItem() {
            return item;
        }
    }

    @NonNull
    public String id = "";
    @NonNull
    public String profile = "";
    public DownloadStatus status;
    public DownloadQuality quality;
    public int progressInPercent;
    public long estimatedSizeInBytes;
    @Embedded(prefix = "stream_")
    public Stream stream;

    public String getId() {
        return id;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public DownloadQuality getQuality() {
        return quality;
    }

    public int getProgressInPercent() {
        return progressInPercent;
    }

    public Stream getStream() {
        return stream;
    }

    /** Estimated size in megabytes. */
    public int getTotalSize() {
        // Integer division into mebibytes truncates: 5,000,000 bytes gives 4, not 4.77.
        return (int) (estimatedSizeInBytes / (1024 * 1024));
    }
}
