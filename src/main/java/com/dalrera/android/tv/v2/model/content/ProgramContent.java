package com.dalrera.android.tv.v2.model.content;

/**
 * A broadcast programme shown as a content.
 */
public abstract class ProgramContent extends Content {
}
