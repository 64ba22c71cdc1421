package com.dalrera.android.tv.v2.provider.content;

import com.dalrera.android.tv.v2.provider.base.CatalogProvider;
import com.dalrera.android.tv.v2.provider.base.PlaybackProvider;

/**
 * Marker that combines playback, catalog and content details into one type, with no members of its
 * own.
 */
public interface CombinedProvider extends PlaybackProvider, CatalogProvider, ContentDetailsProvider
{

}
