package com.dalrera.android.tv.v2.provider.base;

import android.arch.lifecycle.LiveData;
import android.support.annotation.UiThread;

import com.dalrera.android.tv.v2.model.content.Content;

/**
 * Base of the content providers: observes one content and hears of session refreshes.
 */
public interface BaseContentProvider
{
    /**
     * Observe the given content, updated with its details once they are loaded.
     */
    @UiThread
    LiveData<Content> observeContent(Content content);

    /**
     * Called when the user session was refreshed.
     */
    void onSessionRefresh(boolean userRefresh);
}
