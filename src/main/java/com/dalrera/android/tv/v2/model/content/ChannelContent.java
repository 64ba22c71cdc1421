package com.dalrera.android.tv.v2.model.content;

/**
 * A channel shown as a content.
 */
public abstract class ChannelContent extends Content {
}
