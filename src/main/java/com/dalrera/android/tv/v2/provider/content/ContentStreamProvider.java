package com.dalrera.android.tv.v2.provider.content;

/**
 * Tag of the providers that stream contents.
 */
public interface ContentStreamProvider
{
}
