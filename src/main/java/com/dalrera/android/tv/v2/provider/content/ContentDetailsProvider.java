package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.UiThread;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.base.BaseContentProvider;

import java.util.List;

/**
 * Shared base for providers that expose user ratings and details of a Content; TvChannelProvider,
 * ParentalProvider and CombinedProvider all inherit these two methods.
 */
public interface ContentDetailsProvider extends BaseContentProvider
{
    /**
     * Set the Details of a Content
     * @param content The Content
     * @param rating The user rating
     */
    @UiThread
    void setDetails(Content content, Content.UserRating rating);

    /**
     * Observe the Details of a Content
     * @param content The Content
     * @return The LiveData to observe
     */
    @UiThread
    LiveData<List<Content>> observeDetails(Content content);
}
