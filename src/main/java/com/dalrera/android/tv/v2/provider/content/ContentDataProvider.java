/*
 * Extends Provider with one lookup keyed by a Content; callers observe the returned LiveData
 * rather than receive a value.
 */
package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.Provider;

/**
 * Details of one content, seeded with the given content and updated when its details load.
 */
public interface ContentDataProvider extends Provider {

    LiveData<Content> getContent(Content content);
}
