package com.dalrera.android.tv.v2.provider.base;

/**
 * Tag of the providers whose contents can be played.
 */
public interface PlaybackProvider
{
}
