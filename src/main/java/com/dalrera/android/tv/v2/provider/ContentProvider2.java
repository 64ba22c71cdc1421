/*
 * A single interface gathering every content operation the screens use, built on LicenseProvider
 * plus the category and content-data providers. The abstract methods are refresh, clear and sync
 * actions next to LiveData or blocking getters, and the thread annotations mark which side each
 * one belongs to. The default methods at the end add no logic: each forwards to one abstract
 * member, so their results change only when those members change.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.tv.mapping.ReleaseInfo;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.Session2;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.category.CategoryProvider;
import com.dalrera.android.tv.v2.provider.content.ContentDataProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import java.util.List;

/**
 * Content entry point handed out by the application (implemented by TvProviderFacade): reminders,
 * bookmarks, favorites, channels, live and timeshift, catalog, parental, replay, content details and
 * streams. The default methods are the forms some screens call, routed to the members above.
 */
public interface ContentProvider2 extends LicenseProvider, CategoryProvider, ContentDataProvider {

    void disconnect();

    void clear();

    void connect(boolean force);

    void refreshReminders();

    LiveData<List<Content>> getReminders();

    LiveData<List<Content>> getUpcomingReminders();

    LiveData<List<Content>> getPastReminders();

    LiveData<List<Content>> getSeriesReminders();

    LiveData<List<Content>> getProgramReminders();

    void clearReminders();

    void syncReminders();

    LiveData<List<Asset>> getBookmarks();

    void refreshBookmarks();

    void clearBookmarks();

    boolean hasBookmarks();

    boolean isBookmarked(String assetId);

    boolean isAssetBookmarked(Asset asset);

    LiveData<List<Identifiable>> getBookmarkItems(Asset asset);

    @NonNull
    LiveData<List<Identifiable>> getReplayItems(Asset asset);

    @UiThread @NonNull
    LiveData<List<Identifiable>> getParentalItems(Asset asset);

    LiveData<Response2<Integer>> getFavoriteCount();

    void setFavorite(Identifiable identifiable, boolean state);

    boolean isFavorite(Identifiable identifiable);

    void refreshFavorites();

    LiveData<List<Identifiable>> getFavorites();

    /**
     * refreshDownloads is marked for the UI thread and syncDownloads for a worker thread, so
     * syncDownloads may block and must not be called from the UI thread.
     */
    @UiThread
    void refreshDownloads();

    @WorkerThread
    void syncDownloads();

    LiveData<List<Asset>> getChannels();

    LiveData<List<Asset>> getAllChannels();

    LiveData<List<String>> getChannelCodes();

    void refreshChannels();

    List<Asset> findChannels(String keywords);

    void refreshChannel(String channelCode, boolean force);

    LiveData<List<Content>> getSectionContents(Asset.Section type, String itemId);

    LiveData<List<Content>> getChannelContents(Asset asset);

    /**
     * ReleaseInfo comes in two forms: observed from the UI thread, or read blocking on a worker
     * thread.
     */
    @NonNull @UiThread
    LiveData<ReleaseInfo> observeReleaseInfo();

    @WorkerThread
    ReleaseInfo getReleaseInfo();

    void resume();

    void pause();

    void refreshLive();

    @NonNull
    LiveData<Program> observeCurrentProgram(Channel channel);

    /**
     * Nullable, unlike observeCurrentProgram, so callers must handle null here while the observed
     * form is declared non-null.
     */
    @Nullable Program getCurrentProgram(Channel channel);

    /**
     * The three timeshift calls block on a worker thread and are declared non-null, so callers
     * need no null check on the returned ChannelPrograms.
     */
    @WorkerThread @NonNull
    ChannelPrograms getTimeshiftRange(Channel channel, long fromTimestamp, long toTimestamp);

    @WorkerThread @NonNull
    ChannelPrograms startTimeshift(Channel channel, long timeshiftTimeStamp, int timeshiftingDuration);

    @WorkerThread @NonNull
    ChannelPrograms adjustTimeshift(Channel channel, long fromTimestamp, int adjustmentDuration);

    @WorkerThread @NonNull
    List<Program> getPrograms(String channelCode, boolean startOver);

    @NonNull
    LiveData<Long> observeCurrentTime();

    @NonNull
    LiveData<List<Asset>> getLiveChannels();

    void refreshCatalog();

    void clearCatalog();

    boolean isCatalogLoaded();

    LiveData<List<Asset>> getCatalogAssets(boolean vodProviderVod);

    @WorkerThread
    boolean isCatalogAvailable();

    /**
     * Whether the current profile holds an offer (access or premium).
     */
    @WorkerThread
    boolean hasSubscription();

    @WorkerThread
    List<Content> getCatalogContents(boolean vodProviderVod);

    LiveData<List<Content>> getAssetContents(Asset ownerAsset);

    @NonNull
    LiveData<List<Content>> getAllCatalogContents();

    @NonNull @UiThread
    LiveData<List<Asset>> getLockedAssets();

    @NonNull
    LiveData<List<Asset>> getAllowedAssets();

    @NonNull @UiThread
    LiveData<List<Asset>> getParentalAssets();

    boolean isLocked(Asset asset);

    @UiThread
    void refreshParentalControl();

    @NonNull
    LiveData<List<Asset>> getReplayAssets();

    @NonNull
    LiveData<List<Asset>> getReplayThemes();

    @NonNull @WorkerThread
    List<Asset> getReplayAssetList();

    @NonNull
    LiveData<List<Asset>> getReplaySeries();

    @NonNull
    LiveData<List<Asset>> getReplayPrograms();

    @NonNull
    LiveData<Content> getContentDetails(@NonNull Content content);

    Content resolveContent(Content content);

    LiveData<List<Content>> getRelatedContents(Content content);

    void rateContent(Content content, Content.UserRating userRating);

    /**
     * VOD contents of a catalog category (the explorer's items of that category).
     */
    default LiveData<List<Identifiable>> getCategoryContents(Asset category) {
        // Every category-row alias below ends here, so all of them return getBookmarkItems for the
        // given category.
        return getBookmarkItems(category);
    }

    /**
     * getCategoryItems, observeContents and getRowsForCategory all go through getCategoryContents,
     * so overriding that one method changes all three.
     */
    default LiveData<List<Identifiable>> getCategoryItems(Asset category) {
        return getCategoryContents(category);
    }

    default LiveData<List<Identifiable>> observeContents(Asset category) {
        return getCategoryContents(category);
    }

    default LiveData<List<Identifiable>> getRowsForCategory(Asset category) {
        return getCategoryContents(category);
    }

    default LiveData<List<Identifiable>> getReplayRows(Asset category) {
        // Routes to getReplayItems, which is declared non-null.
        return getReplayItems(category);
    }

    /**
     * VOD catalog categories, each with its first products (the home repository's categories).
     */
    default LiveData<List<Asset>> getCategories() {
        // Returns whatever getAllowedAssets() returns and adds no filtering.
        return getAllowedAssets();
    }

    /**
     * The catalogs: the VOD and replay stores (the store repository's catalogs).
     */
    default LiveData<List<Asset>> getCatalogCategories() {
        // Returns getLockedAssets() unchanged; that member is marked @UiThread, so this default is
        // bound by the same thread rule.
        return getLockedAssets();
    }

    default LiveData<List<Asset>> getChannels(boolean all) {
        return all ? getAllChannels() : getChannels();
    }

    default LiveData<List<Content>> getContents(Asset channel) {
        return getChannelContents(channel);
    }

    default LiveData<Content> observeContent(@NonNull Content content) {
        // observeContent and getContent both return getContentDetails(content), whose parameter is
        // non-null.
        return getContentDetails(content);
    }

    /**
     * Overrides the inherited getContent, so callers that use the parent interface get the same
     * result as getContentDetails.
     */
    @Override
    default LiveData<Content> getContent(Content content) {
        return getContentDetails(content);
    }

    default boolean isRecorded(Identifiable identifiable) {
        // Recorded state is the favorite state: isRecorded and setRecorded forward to isFavorite
        // and setFavorite, so marking an item recorded also makes it a favorite.
        return isFavorite(identifiable);
    }

    default void setRecorded(Identifiable identifiable, boolean state) {
        setFavorite(identifiable, state);
    }

    /**
     * Home rows: the highlights and recommendations of the home categories; the live row
     * (HomeRowsFragment's "on TV now") shows the channels of the catalogue.
     */
    default LiveData<List<Content>> getRecentRows() {
        // Returns getAllCatalogContents(), which is declared non-null.
        return getAllCatalogContents();
    }

    default LiveData<List<Content>> getPopularRows() {
        // getPopularRows and getChannelRows both return getSeriesReminders(), so those two rows
        // carry the same contents.
        return getSeriesReminders();
    }

    default LiveData<List<Content>> getChannelRows() {
        return getSeriesReminders();
    }

    default LiveData<List<Content>> getReplayChannelRows() {
        // This has the same source as getVodContents: both return getPastReminders().
        return getPastReminders();
    }

    /**
     * Text search: a new query (submitted or typed) and its results.
     */
    void search(String keywords, boolean submit);

    LiveData<List<Asset>> getSearchResults();

    /**
     * VOD contents for the launcher's cards and recommendations: the home's recommended VOD.
     */
    default LiveData<List<Content>> getVodContents() {
        return getPastReminders();
    }

    default LiveData<List<Content>> getLatestVods() {
        // Chains through getVodContents, so overriding that method also changes this one.
        return getVodContents();
    }
}
