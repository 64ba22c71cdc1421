package com.dalrera.android.tv.v2.provider.content;

import com.dalrera.android.tv.v2.provider.base.CatalogProvider;
import com.dalrera.android.tv.v2.provider.base.PlaybackProvider;

/**
 * Combines playback, catalog, content details and the replay content of the TV v2 back end into
 * one type, with no members of its own.
 */
public interface CombinedProvider extends PlaybackProvider, CatalogProvider, ContentDetailsProvider, IContentTvV2, IContentTvV2Listener
{

}
