package com.dalrera.android.tv.v2.provider.base;

/**
 * Tag of the providers that serve a content catalogue.
 */
public interface CatalogProvider
{
}
