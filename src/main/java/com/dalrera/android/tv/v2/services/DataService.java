/*
 * Offers a content's stream info both as LiveData and as a blocking call.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.ContentReference;

/**
 * Stream information of a content.
 */
public interface DataService {

    class StreamInfo {
        public String url;
        public String protocol;
    }

    /**
     * Result of the blocking call, with the stream info and an error held side by side.
     */
    class StreamInfoResult {
        public StreamInfo streamInfo;
        public Exception error;
    }

    LiveData<StreamInfo> observeStreamInfo(ContentReference reference);

    StreamInfoResult getStreamInfo(ContentReference reference);
}
