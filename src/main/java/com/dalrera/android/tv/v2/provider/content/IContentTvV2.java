/*
 * Declares a replay back end whose data comes in two forms: blocking fetches annotated for worker
 * threads, and LiveData getters, several of them annotated for the main thread. Every getter and
 * the popular-category fetch are declared non-null, so callers need no null check on them.
 */
package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;

import java.util.List;

/**
 * Replay content of the TV v2 back end: popular and local categories, category contents and
 * per-content details (implemented by app.replay.provider.ReplayProvider).
 */
public interface IContentTvV2
{
    void disconnect();

    @NonNull @WorkerThread
    List<Asset> fetchPopularCategories();

    @NonNull @UiThread
    LiveData<List<Asset>> getPopularCategoriesLive();

    @NonNull @UiThread
    LiveData<List<Asset>> getLocalCategories();

    @NonNull @UiThread
    LiveData<List<Asset>> getLocalRecommendations();

    @NonNull
    LiveData<List<Asset>> getLocalHighlights();

    /**
     * Blocks the caller and is meant for worker threads, unlike the LiveData-returning getContent
     * below.
     */
    @WorkerThread
    Content fetchContentDetails(Content content);

    @NonNull
    LiveData<List<Identifiable>> getCategoryContents(Asset category);

    @NonNull
    LiveData<Content> getContent(Content content);
}
