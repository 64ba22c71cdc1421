/*
 * Immutable pair of a content and the position to start from; both are fixed in the constructor
 * and only read afterwards.
 */
package com.dalrera.android.tv.v2.model.content;

/**
 * A content to play (or cast) from a given position.
 */
public class ContentEvent {

    private final Content content;
    private final long position;

    public ContentEvent(Content content, long position) {
        this.content = content;
        this.position = position;
    }

    public Content getContent() {
        return content;
    }

    public long getPosition() {
        return position;
    }
}
