/*
 * Declares one asynchronous stream lookup: callers pass a content and whether their player handles
 * DASH, then observe a DataResult wrapping the MediaContent.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.DataResult;
import com.dalrera.android.tv.v2.model.MediaContent;
import com.dalrera.android.tv.v2.model.content.Content;

/**
 * Gives the stream of a content (a channel) ready to play or cast.
 */
public interface MediaStreamProvider {

    enum DashSupport {DASH_SUPPORTED, DASH_UNSUPPORTED}

    LiveData<DataResult<MediaContent>> getMediaContent(Content content, DashSupport dashSupport);
}
