package com.dalrera.android.tv.v2.model.content;

/**
 * A content holding others (a season).
 */
public abstract class ContainerContent extends Content {
}
