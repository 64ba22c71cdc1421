package com.dalrera.android.tv.v2.model.content;

/**
 * A content made of other contents (a series).
 */
public abstract class CompositeContent extends Content {
}
