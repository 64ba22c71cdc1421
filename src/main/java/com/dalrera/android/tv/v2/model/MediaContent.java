/*
 * Pairs a content with an optional stream. getStream returns null when no stream was given, so
 * callers must check before using it.
 */
package com.dalrera.android.tv.v2.model;

import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.content.Content;

/**
 * A content with the stream that plays it.
 */
public class MediaContent {

    private final Content content;
    @Nullable
    private final Playback stream;

    public MediaContent(Content content, @Nullable Playback stream) {
        this.content = content;
        this.stream = stream;
    }

    public Content getContent() {
        return content;
    }

    @Nullable
    public Playback getStream() {
        return stream;
    }
}
