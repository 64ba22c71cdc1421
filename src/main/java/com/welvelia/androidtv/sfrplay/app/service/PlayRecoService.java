/*
 * Builds the home-screen recommendation list from several LiveData sources and keeps it current.
 * Observers registered in observeSources copy continue-watching items, latest VOD and season
 * items, channels and a chain of store categories into fields. Each delivery that differs from the
 * stored copy calls rebuildRecos, which turns those fields into HomeReco lists on a background
 * executor. On the main thread, rebuildHomeList then lays the lists out in a fixed order with
 * random channel picks and passes the result to deliverRecos. Two Handlers reload everything after
 * CACHE_DURATION_MS and refresh channel recos when their current program ends; all of this needs
 * onCreate to have set application and the providers first.
 */
package com.welvelia.androidtv.sfrplay.app.service;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Season;
import com.dalrera.android.tv.v2.model.content.Series;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.boxott.aidl.reco.HomeReco;
import app.service.base.HomeRecoService;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayMediaPlayerActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer callbacks, Handler runnables and AsyncTask onPostExecute all run on the main thread,
 * because LiveData observeForever dispatches there and the Handlers are bound to the main Looper.
 * Only the doInBackground bodies run on the background executor, and they read and replace the
 * list fields directly.
 */
public class PlayRecoService extends HomeRecoService {

    /**
     * The four KEY_ constants name the extras that addContinueWatchingReco puts in the bundle of
     * its resume Intent. KEY_TYPE carries a ContentType name, and the series and season keys carry
     * null when the item has no such id.
     */
    public static final String KEY_CONTENT_ID = "CW_RECO_LAUNCHER_ID_CONTENT_BUNDLE_KEY";

    public static final String KEY_TYPE = "CW_RECO_LAUNCHER_TYPE_BUNDLE_KEY";

    public static final String KEY_SERIE_ID = "CW_RECO_LAUNCHER_ID_SERIE_BUNDLE_KEY";

    public static final String KEY_SEASON_ID = "CW_RECO_LAUNCHER_ID_SEASON_BUNDLE_KEY";

    private static final boolean DEBUG = false;

    /**
     * With a value of 1, the continue-watching observer keeps only the first item that has a
     * landscape image, so addPrimaryRecos gets at most one continue-watching slot.
     */
    private static final int MAX_CONTINUE_WATCHING = 1;

    private static final int MAX_SEASON_RECOS = 2;

    /**
     * Caps seasonRecos at three entries, while MAX_SECONDARY_RECOS caps both vodRecos and
     * secondVodRecos at two. This matches what addPrimaryRecos reads: seasonRecos up to index 2
     * and the other two lists up to index 1.
     */
    private static final int MAX_PRIMARY_RECOS = 3;

    private static final int MAX_SECONDARY_RECOS = 2;

    /**
     * 6 * 3600 * 1000 = 21,600,000 ms, which is six hours. Each completed rebuild schedules a full
     * reloadRecos that far ahead.
     */
    private static final long CACHE_DURATION_MS = 6 * 3600 * 1000L;

    private static final Logger LOG = LoggerFactory.getLogger(PlayRecoService.class);

    /**
     * Joins the live label to the channel title, or to the program's provider name, in a channel
     * reco subtitle.
     */
    private static final String SEPARATOR = " • ";

    private PlayApplication application;

    private IContinueWatchingProvider continueWatchingProvider;

    private ContentProvider2 vodProvider;

    private AsyncTask<Void, Void, Void> channelTask;

    private AsyncTask<Void, Void, Void> recoTask;

    private AsyncTask<Void, Void, Void> refreshTask;

    private LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.content.Content>> vodLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.content.Content>> replayLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.Asset>> storeLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.Identifiable>> dalreraStoreLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.Identifiable>> tcmStoreLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.Identifiable>> paramountStoreLiveData;

    private LiveData<List<com.dalrera.android.tv.v2.model.Identifiable>> actionStoreLiveData;

    private List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems;

    private List<com.dalrera.android.tv.v2.model.content.Content> vodItems;

    private List<com.dalrera.android.tv.v2.model.content.Content> seasonItems;

    /**
     * Null until the replay source first delivers a non-null list. Read by the background rebuild
     * and by findChannelById during channel updates.
     */
    private ArrayList<Channel> channelItems;

    /**
     * Holds at most one content per store id, because replaceRecentVod swaps entries with a
     * matching store id. It is created anew in observeSources each time the store source is
     * registered, so a reload drops the earlier picks. Content whose store id equals
     * dalreraStoreKey is inserted at the front, so it feeds the first secondVodRecos slot.
     */
    private ArrayList<com.dalrera.android.tv.v2.model.content.Content> recentVods;

    /**
     * These keys are compared with the ids of the assets delivered by getCatalogCategories in
     * storeObserver. dalreraStoreKey is also compared with content store ids to decide front
     * insertion into recentVods.
     */
    private final String dalreraStoreKey = "Store::NEUF_ALTICESTUDIO";

    private final String tcmStoreKey = "Store::NEUF_TCM";

    private final String paramountStoreKey = "Store::NEUF_PARAMOUNT";

    /**
     * channelRecoMap holds CHANNEL recos for allowed codes only and is read by addPrimaryRecos.
     * vodRecoMap holds FAMILY_CHANNEL recos for every channel and is read by addSecondaryRecos.
     * Both are keyed by channel code and only ever put into, never removed from, so a channel with
     * no current program at rebuild time keeps its entry from an earlier build.
     */
    private final HashMap<String, HomeReco> channelRecoMap = new HashMap<>();

    private final HashMap<String, HomeReco> vodRecoMap = new HashMap<>();

    /**
     * Matched against Channel.getCode(), not getId(). Only these codes get a CHANNEL reco in
     * channelRecos and channelRecoMap.
     */
    private final List<String> allowedChannelIds = Arrays.asList("NEUF_ALTICESTUDIO", "NEUF_TCM",
            "NEUF_PARAMOUNT", "NEUF_ACTION", "NEUF_SUNDANCECHNL", "NEUF_EUROCHANNEL");

    private List<HomeReco> channelRecos = new ArrayList<>();

    private List<HomeReco> continueWatchingRecos = new ArrayList<>();

    private List<HomeReco> vodRecos = new ArrayList<>();

    private List<HomeReco> seasonRecos = new ArrayList<>();

    private List<HomeReco> secondVodRecos = new ArrayList<>();

    /**
     * The same instance throughout the service's life. rebuildHomeList refills it in place, the
     * channel update task patches individual slots, and deliverRecos receives it after each
     * change.
     */
    private List<HomeReco> homeRecos = new ArrayList<>();

    private long lastRefreshTime = 0;

    /**
     * True from the start of rebuildRecos until its onPostExecute. While it is set, updateRunnable
     * skips the channel update so it does not patch a list that is about to be rebuilt; the
     * rebuild then schedules the next update itself.
     */
    private boolean isRefreshing;

    /**
     * A Handler built with no arguments binds to the calling thread's Looper, here the main thread
     * that constructs the service. Separate Handlers let removeCallbacks on one timer leave the
     * other pending.
     */
    private final Handler refreshHandler = new Handler();

    private final Handler updateHandler = new Handler();

    private Runnable refreshRunnable;

    private Runnable updateRunnable;

    private Observer<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.content.Content>> vodObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.content.Content>> replayObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.Asset>> storeObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.Identifiable>> dalreraStoreObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.Identifiable>> tcmStoreObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.Identifiable>> paramountStoreObserver;

    private Observer<List<com.dalrera.android.tv.v2.model.Identifiable>> actionStoreObserver;

    public PlayRecoService() {
        super();
        // Posted by scheduleRefresh. It runs on the main thread, so reloadRecos takes its full
        // path: clear the list, refresh the provider, then observe again.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                reloadRecos();
            }
        };
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Skipped while a rebuild is running. That rebuild's onPostExecute calls
                // scheduleNextChannelUpdate, so the update cycle resumes afterwards.
                if (!isRefreshing) {
                    if (channelTask != null) {
                        // cancel(false) does not interrupt the running background work, but a
                        // cancelled AsyncTask gets onCancelled instead of onPostExecute. An older
                        // update therefore never writes into homeRecos.
                        channelTask.cancel(false);
                    }
                    // shownRecos stays an untouched snapshot for the identity check in
                    // onPostExecute, and updatedRecos is edited in the background. The background
                    // code never touches homeRecos itself.
                    final List<HomeReco> shownRecos = new ArrayList<>(homeRecos);
                    final List<HomeReco> updatedRecos = new ArrayList<>(homeRecos);
                    channelTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            for (int i = 0; i < updatedRecos.size(); i++) {
                                HomeReco reco = updatedRecos.get(i);
                                if (reco == null || (reco.getType() != HomeReco.RecoType.CHANNEL && reco.getType() != HomeReco.RecoType.FAMILY_CHANNEL)) {
                                    continue;
                                }
                                // This handles expired slots only. The runnable fires 5 s after
                                // the soonest end time, so a reco ending at T is seen here with T
                                // less than the clock. It is rebuilt from the channel's current
                                // program; if the channel has vanished from channelItems or has no
                                // current program, the old reco stays in the slot.
                                if (reco.getEndDateMs() < System.currentTimeMillis()) {
                                    Channel channel = findChannelById(reco.getId());
                                    if (channel != null) {
                                        HomeReco channelReco = buildChannelReco(channel, reco.getType());
                                        updatedRecos.set(i, channelReco);
                                    }
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // A slot is updated only if the main thread has not replaced it since
                            // the copy was taken.
                            for (int i = 0; i < updatedRecos.size() && i < homeRecos.size(); i++) {
                                if (homeRecos.get(i) == shownRecos.get(i)) {
                                    homeRecos.set(i, updatedRecos.get(i));
                                }
                            }
                            deliverRecos(homeRecos);
                            // Reschedules from the end times of the newly built channel recos, so
                            // updates keep following program boundaries.
                            scheduleNextChannelUpdate();
                        }

                        @Override
                        protected void onCancelled(Void aVoid) {
                        }
                    };
                    // Runs on the application's background executor instead of AsyncTask's default
                    // serial executor. Requires onCreate to have set application.
                    channelTask.executeOnExecutor(application.getPresenterSelector().getBackgroundExecutor());
                }
            }
        };


        // Keeps the continue-watching items that are Content with a landscape image, capped at
        // MAX_CONTINUE_WATCHING, and rebuilds only when that filtered list changes.
        continueWatchingObserver = new Observer<List<IContinueWatchingProvider.ContinueWatchingItem>>() {
            @Override
            public void onChanged(@Nullable List<IContinueWatchingProvider.ContinueWatchingItem> contentItems) {
                updateContinueWatchingItems(contentItems);
            }

            private void updateContinueWatchingItems(@Nullable List<IContinueWatchingProvider.ContinueWatchingItem> contentItems) {
                List<IContinueWatchingProvider.ContinueWatchingItem> newContinueWatchingItems = new ArrayList<>();
                // A null or empty delivery yields an empty list. For example, items [A without
                // image, B with image, C with image] keep only [B], since the loop breaks once one
                // item is kept.
                if (contentItems != null && !contentItems.isEmpty()) {
                    for (IContinueWatchingProvider.ContinueWatchingItem cwItem : contentItems) {
                        if (cwItem.getContent() != null && cwItem.getContent() instanceof com.dalrera.android.tv.v2.model.content.Content) {
                            com.dalrera.android.tv.v2.model.content.Content vod = (com.dalrera.android.tv.v2.model.content.Content) cwItem.getContent();
                            if (vod.getImageUri(Image.ImageType.LANDSCAPE) != null) {
                                newContinueWatchingItems.add(cwItem);
                                if (newContinueWatchingItems.size() >= MAX_CONTINUE_WATCHING) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The null test makes the first delivery rebuild even when it is empty. After
                // that, only an ordered change, as judged by sameContent, triggers a rebuild.
                if (continueWatchingItems == null || !sameContent(continueWatchingItems, newContinueWatchingItems)) {
                    continueWatchingItems = new ArrayList<>(newContinueWatchingItems);
                    rebuildRecos();
                }
            }
        };

        vodObserver = new Observer<List<com.dalrera.android.tv.v2.model.content.Content>>() {
            @Override
            public void onChanged(@Nullable List<com.dalrera.android.tv.v2.model.content.Content> contentItems) {
                updateVodItems(contentItems);
            }

            private void updateVodItems(@Nullable List<com.dalrera.android.tv.v2.model.content.Content> contentItems) {
                List<com.dalrera.android.tv.v2.model.content.Content> newVodItems = new ArrayList<>();
                List<com.dalrera.android.tv.v2.model.content.Content> newSeasonItems = new ArrayList<>();
                // Splits items that have a landscape image by type: VOD goes to newVodItems, and
                // VOD_SEASON or VOD_SERIE go to newSeasonItems. Other types and items without a
                // landscape image are dropped.
                if (contentItems != null && !contentItems.isEmpty()) {
                    for (com.dalrera.android.tv.v2.model.content.Content content : contentItems) {
                        if (content.getImageUri(Image.ImageType.LANDSCAPE) != null) {
                            if (content.getType() == com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD) {
                                newVodItems.add(content);
                            } else if (content.getType() == com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SEASON || content.getType() == com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SERIE) {
                                newSeasonItems.add(content);
                            }
                        }
                    }
                }
                // If either list is new or either changed, both are replaced together, so one
                // rebuild covers both.
                if (vodItems == null || seasonItems == null || !sameContent(vodItems, newVodItems) || !sameContent(seasonItems, newSeasonItems)) {
                    vodItems = new ArrayList<>(newVodItems);
                    seasonItems = new ArrayList<>(newSeasonItems);
                    rebuildRecos();
                }
            }
        };

        replayObserver = new Observer<List<com.dalrera.android.tv.v2.model.content.Content>>() {
            @Override
            public void onChanged(@Nullable List<com.dalrera.android.tv.v2.model.content.Content> contentItems) {
                updateChannelItems(contentItems);
            }

            private void updateChannelItems(@Nullable List<com.dalrera.android.tv.v2.model.content.Content> contentItems) {
                // A null delivery is ignored entirely and keeps the previous channels. Other
                // observers treat null as empty. Entries that are not Channel instances are
                // dropped.
                if (contentItems != null) {
                    List<Channel> newChannelItems = new ArrayList<>();
                    for (com.dalrera.android.tv.v2.model.content.Content content : contentItems) {
                        if (content instanceof Channel) {
                            newChannelItems.add((Channel) content);
                        }
                    }
                    if (channelItems == null || !sameContent(channelItems, newChannelItems)) {
                        channelItems = new ArrayList<>(newChannelItems);
                        rebuildRecos();
                    }
                }
            }
        };

        storeObserver = new Observer<List<com.dalrera.android.tv.v2.model.Asset>>() {
            @Override
            public void onChanged(@Nullable List<com.dalrera.android.tv.v2.model.Asset> stores) {
                updateChannelsFromStore(stores);
            }

            // Looks for the store assets by id and starts the second level of the chain: the
            // matched asset's category items are observed with dalreraStoreObserver or
            // tcmStoreObserver.
            private void updateChannelsFromStore(@Nullable List<com.dalrera.android.tv.v2.model.Asset> stores) {
                if (stores != null) {
                    int foundStores = 0;
                    // The scan stops after two matches. For stores [dalrera key, tcm key,
                    // paramount key], it handles the first two and never reaches the paramount
                    // key; for [tcm key, paramount key], both go to observeTcmStore.
                    for (int i = 0; i < stores.size() && foundStores < 2; i++) {
                        com.dalrera.android.tv.v2.model.Asset store = stores.get(i);
                        if (TextUtils.equals(store.getId(), dalreraStoreKey)) {
                            observeDalreraStore(store);
                            foundStores++;
                        } else if (TextUtils.equals(store.getId(), tcmStoreKey) || TextUtils.equals(store.getId(), paramountStoreKey)) {
                            observeTcmStore(store);
                            foundStores++;
                        }
                    }
                }
            }
        };

        dalreraStoreObserver = new Observer<List<com.dalrera.android.tv.v2.model.Identifiable>>() {
            @Override
            public void onChanged(@Nullable List<com.dalrera.android.tv.v2.model.Identifiable> contents) {
                updateDalreraStoreItems(contents);
            }

            // Picks one category item at random and treats it as an Asset, whose items then feed
            // paramountStoreObserver. Each new delivery picks again, and on the main thread it
            // replaces the previously observed sub-source.
            private void updateDalreraStoreItems(@Nullable List<com.dalrera.android.tv.v2.model.Identifiable> contents) {
                if (contents != null && !contents.isEmpty()) {
                    com.dalrera.android.tv.v2.model.Identifiable contentItem = contents.get(new Random().nextInt(contents.size()));
                    observeParamountStore((com.dalrera.android.tv.v2.model.Asset) contentItem);
                }

            }
        };

        tcmStoreObserver = new Observer<List<com.dalrera.android.tv.v2.model.Identifiable>>() {
            @Override
            public void onChanged(@Nullable List<com.dalrera.android.tv.v2.model.Identifiable> contents) {
                updateTcmStoreItems(contents);
            }

            // Same random pick as dalreraStoreObserver, but the chosen Asset feeds
            // actionStoreObserver.
            private void updateTcmStoreItems(@Nullable List<com.dalrera.android.tv.v2.model.Identifiable> contents) {
                if (contents != null && !contents.isEmpty()) {
                    com.dalrera.android.tv.v2.model.Identifiable contentItem = contents.get(new Random().nextInt(contents.size()));
                    observeActionStore((com.dalrera.android.tv.v2.model.Asset) contentItem);
                }

            }
        };

        paramountStoreObserver = new Observer<List<com.dalrera.android.tv.v2.model.Identifiable>>() {

            @Override
            public void onChanged(List<com.dalrera.android.tv.v2.model.Identifiable> contentItems) {
                updateParamountStoreItems(contentItems);
            }

            // The index is drawn uniformly from 0 to size - 1. A Content pick replaces the
            // recentVods entry with the same store id or is added. A rebuild follows on any
            // non-empty delivery, even when the pick is not Content. recentVods is created in
            // observeSources before the store chain starts, so it is non-null here.
            private void updateParamountStoreItems(List<com.dalrera.android.tv.v2.model.Identifiable> contentItems) {
                if (contentItems != null && contentItems.size() > 0) {
                    com.dalrera.android.tv.v2.model.Identifiable item;
                    int index = ThreadLocalRandom.current().nextInt(0, contentItems.size());
                    item = contentItems.get(index);
                    if (item instanceof com.dalrera.android.tv.v2.model.content.Content) {
                        com.dalrera.android.tv.v2.model.content.Content vod = (com.dalrera.android.tv.v2.model.content.Content) item;
                        if (!replaceRecentVod(vod)) {
                            if (TextUtils.equals(vod.getStoreId(), dalreraStoreKey)) {
                                // Front insertion puts content from the dalreraStoreKey store
                                // ahead of others, so it fills the first secondVodRecos slot when
                                // it passes deduplication.
                                recentVods.add(0, vod);
                            } else {
                                recentVods.add(vod);
                            }
                        }
                    }
                    rebuildRecos();
                }
            }
        };

        actionStoreObserver = new Observer<List<com.dalrera.android.tv.v2.model.Identifiable>>() {

            @Override
            public void onChanged(List<com.dalrera.android.tv.v2.model.Identifiable> contentItems) {
                updateActionStoreItems(contentItems);
            }

            // Same logic as paramountStoreObserver, fed by the sub-source that tcmStoreObserver
            // chose.
            private void updateActionStoreItems(List<com.dalrera.android.tv.v2.model.Identifiable> contentItems) {
                if (contentItems != null && contentItems.size() > 0) {
                    com.dalrera.android.tv.v2.model.Identifiable item;
                    int index = ThreadLocalRandom.current().nextInt(0, contentItems.size());
                    item = contentItems.get(index);
                    if (item instanceof com.dalrera.android.tv.v2.model.content.Content) {
                        com.dalrera.android.tv.v2.model.content.Content vod = (com.dalrera.android.tv.v2.model.content.Content) item;

                        if (!replaceRecentVod(vod)) {
                            if (TextUtils.equals(vod.getStoreId(), dalreraStoreKey)) {
                                recentVods.add(0, vod);
                            } else {
                                recentVods.add(vod);
                            }
                        }
                    }
                    rebuildRecos();
                }
            }
        };
    }

    /**
     * Sets the application and both providers. Everything else in the service, including the
     * Runnables built in the constructor, depends on these fields and must run after this.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = (PlayApplication) getApplication();
        vodProvider = application.getProvider(ContentProvider2.class);
        continueWatchingProvider = application.getProvider(IContinueWatchingProvider.class);
    }

    /**
     * Used to decide whether a source may be replaced and whether reloadRecos takes its full path.
     */
    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * The argument is an absolute clock time, not a duration. Passing now + 21,600,000 gives
     * actualDelay 21,600,000 ms. Any pending refresh is removed first, so at most one is queued;
     * with no reco listeners nothing new is posted.
     */
    private void scheduleRefresh(long delay) {
        refreshHandler.removeCallbacks(refreshRunnable);
        if (hasRecoListeners()) {
            long actualDelay = delay - System.currentTimeMillis();
            refreshHandler.postDelayed(refreshRunnable, actualDelay);
        }
    }

    /**
     * Like scheduleRefresh, this takes an absolute end time and adds 5000 ms. For an end at now +
     * 60,000, the runnable fires after 65,000 ms, when that reco's end is already past, so the
     * channel task treats it as expired.
     */
    private void scheduleUpdate(long delay) {
        updateHandler.removeCallbacks(updateRunnable);
        if (hasRecoListeners()) {
            long actualDelay = delay - System.currentTimeMillis() + 5000L;
            updateHandler.postDelayed(updateRunnable, actualDelay);
        }
    }

    /**
     * On the main thread, this fully resets: it cancels the rebuild, drops all sources, clears and
     * delivers an empty list, refreshes channels and catalog in the background, and then observes
     * again. Off the main thread, it only re-registers missing sources, and only if no refresh is
     * running.
     */
    @Override
    @SuppressLint("WrongThread")
    public void reloadRecos() {
        lastRefreshTime = System.currentTimeMillis();
        if (isMainThread()) {
            if (recoTask != null) {
                recoTask.cancel(false);
            }
            // Removing the sources nulls their LiveData fields. This lets observeSources create
            // fresh ones after the refresh, and it also resets recentVods.
            removeObservers();
            if (homeRecos != null) {
                homeRecos.clear();
                deliverRecos(homeRecos);
            }
            // The provider refresh runs off the main thread. observeSources waits for
            // onPostExecute so that the new LiveData instances are taken after the refresh
            // completes.
            refreshTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if (vodProvider != null) {
                        vodProvider.refreshChannels();
                        vodProvider.refreshCatalog();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    observeSources();
                }

                @Override
                protected void onCancelled(Void aVoid) {
                }
            };
            refreshTask.executeOnExecutor(application.getPresenterSelector().getBackgroundExecutor());
        } else if (refreshTask == null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            observeSources();
        }
    }

    /**
     * Creates only the sources whose LiveData field is null. Repeated calls from startUpdates or
     * reloadRecos therefore never register an observer twice. Store sub-sources are not created
     * here; storeObserver starts them.
     */
    private void observeSources() {
        if (continueWatchingLiveData == null) {
            continueWatchingLiveData = continueWatchingProvider.getItems(0, 4);
            continueWatchingLiveData.observeForever(continueWatchingObserver);
        }
        if (vodLiveData == null) {
            vodLiveData = vodProvider.getLatestVods();
            vodLiveData.observeForever(vodObserver);
        }
        if (replayLiveData == null) {
            replayLiveData = vodProvider.getAllCatalogContents();
            replayLiveData.observeForever(replayObserver);
        }
        if (storeLiveData == null) {
            // recentVods is reset just before the store source is registered, so picks from the
            // new store chain start from an empty list.
            recentVods = new ArrayList<>();
            storeLiveData = vodProvider.getCatalogCategories();
            storeLiveData.observeForever(storeObserver);
        }
    }

    /**
     * Clears all eight sources, including the chained store sub-sources, so the next
     * observeSources rebuilds the whole chain from getCatalogCategories.
     */
    private void removeObservers() {
        if (continueWatchingLiveData != null) {
            continueWatchingLiveData.removeObserver(continueWatchingObserver);
            continueWatchingLiveData = null;
        }
        if (vodLiveData != null) {
            vodLiveData.removeObserver(vodObserver);
            vodLiveData = null;
        }
        if (replayLiveData != null) {
            replayLiveData.removeObserver(replayObserver);
            replayLiveData = null;
        }
        if (storeLiveData != null) {
            storeLiveData.removeObserver(storeObserver);
            storeLiveData = null;
        }
        if (dalreraStoreLiveData != null) {
            dalreraStoreLiveData.removeObserver(dalreraStoreObserver);
            dalreraStoreLiveData = null;
        }
        if (tcmStoreLiveData != null) {
            tcmStoreLiveData.removeObserver(tcmStoreObserver);
            tcmStoreLiveData = null;
        }
        if (paramountStoreLiveData != null) {
            paramountStoreLiveData.removeObserver(paramountStoreObserver);
            paramountStoreLiveData = null;
        }
        if (actionStoreLiveData != null) {
            actionStoreLiveData.removeObserver(actionStoreObserver);
            actionStoreLiveData = null;
        }
    }

    /**
     * Two nulls count as equal. One null or different sizes count as different. Otherwise,
     * elements are compared in order with equals, stopping at the first mismatch, so [a, b] versus
     * [b, a] gives false.
     */
    private <T> boolean sameContent(List<T> first, List<T> last) {
        boolean result = true;
        if (first == null && last == null) {
            // Same !
        } else {
            if (first != null && last != null && first.size() == last.size()) {
                for (int i = 0; i < first.size() && result; i++) {
                    result = first.get(i).equals(last.get(i));
                }
            } else {
                // Not same !
                result = false;
            }
        }
        return result;
    }

    /**
     * On the main thread, an existing sub-source is dropped and replaced by the items of the given
     * store. Off the main thread, an existing one is kept and the argument is ignored. The three
     * observe methods below follow the same rule for their own fields and observers.
     */
    private void observeDalreraStore(com.dalrera.android.tv.v2.model.Asset store) {
        if (isMainThread() && dalreraStoreLiveData != null) {
            dalreraStoreLiveData.removeObserver(dalreraStoreObserver);
            dalreraStoreLiveData = null;
        }
        if (dalreraStoreLiveData == null) {
            dalreraStoreLiveData = vodProvider.getCategoryItems(store);
            dalreraStoreLiveData.observeForever(dalreraStoreObserver);
        }
    }

    private void observeTcmStore(com.dalrera.android.tv.v2.model.Asset store) {
        if (isMainThread() && tcmStoreLiveData != null) {
            tcmStoreLiveData.removeObserver(tcmStoreObserver);
            tcmStoreLiveData = null;
        }
        if (tcmStoreLiveData == null) {
            tcmStoreLiveData = vodProvider.getCategoryItems(store);
            tcmStoreLiveData.observeForever(tcmStoreObserver);
        }
    }

    private void observeParamountStore(com.dalrera.android.tv.v2.model.Asset store) {
        if (isMainThread() && paramountStoreLiveData != null) {
            paramountStoreLiveData.removeObserver(paramountStoreObserver);
            paramountStoreLiveData = null;
        }
        if (paramountStoreLiveData == null) {
            paramountStoreLiveData = vodProvider.getCategoryItems(store);
            paramountStoreLiveData.observeForever(paramountStoreObserver);
        }
    }

    private void observeActionStore(com.dalrera.android.tv.v2.model.Asset store) {
        if (isMainThread() && actionStoreLiveData != null) {
            actionStoreLiveData.removeObserver(actionStoreObserver);
            actionStoreLiveData = null;
        }
        if (actionStoreLiveData == null) {
            actionStoreLiveData = vodProvider.getCategoryItems(store);
            actionStoreLiveData.observeForever(actionStoreObserver);
        }

    }

    /**
     * Finds the first entry whose store id equals the new content's store id; TextUtils.equals
     * treats two nulls as equal. For [X from store A, Y from store B] and a new Z from store B,
     * index 1 becomes Z and true is returned.
     */
    private boolean replaceRecentVod(com.dalrera.android.tv.v2.model.content.Content newVod) {
        boolean success = false;
        for (int i = 0; i < recentVods.size() && !success; i++) {
            String newId = newVod.getStoreId();
            String oldId = recentVods.get(i).getStoreId();
            if (TextUtils.equals(newId, oldId)) {
                recentVods.set(i, newVod);
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean hasActiveSource() {
        // Only the VOD source is checked. stopUpdates clears that source, and this method
        // then returns false.
        return vodLiveData != null;
    }

    /**
     * Only the VOD source is detached, and only on the main thread; a call from another thread has
     * no effect.
     */
    @Override
    public void stopUpdates() {
        if (isMainThread() && vodLiveData != null) {
            vodLiveData.removeObserver(vodObserver);
            vodLiveData = null;
        }
    }

    /**
     * Cancels any running rebuild so that only the latest one reaches onPostExecute. Each list is
     * rebuilt in the background only when its source field is set; otherwise it keeps the list
     * from the previous build.
     */
    @SuppressLint("StaticFieldLeak")
    private void rebuildRecos() {
        long startTime = System.currentTimeMillis();
        isRefreshing = true;
        if (recoTask != null) {
            recoTask.cancel(false);
        }
        recoTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Each allowed channel is queried for its current program through addChannelReco.
                // Channels without one add nothing to channelRecos and leave their earlier map
                // entry.
                if (channelItems != null && !channelItems.isEmpty()) {
                    channelRecos = new ArrayList<>();
                    for (int i = 0; i < channelItems.size() && !isCancelled(); i++) {
                        if (allowedChannelIds.contains(channelItems.get(i).getCode())) {
                            addChannelReco(channelItems.get(i), channelRecos);
                        }
                    }
                }
                // Every channel, allowed or not, gets a FAMILY_CHANNEL reco in vodRecoMap when it
                // has a current program.
                if (channelItems != null && !channelItems.isEmpty()) {
                    for (Channel channel : channelItems) {
                        if (isCancelled()) {
                            break;
                        }
                        addFamilyChannelReco(channel);
                    }
                }

                // Deduplication in addVodReco looks at all four VOD-style lists. Because the lists
                // are replaced one at a time in this pass, the check sees previous-build entries
                // for vodRecos, seasonRecos and continueWatchingRecos while secondVodRecos is
                // built.
                if (recentVods != null && !recentVods.isEmpty()) {
                    secondVodRecos = new ArrayList<>();
                    for (int i = 0; i < recentVods.size() && secondVodRecos.size() < MAX_SECONDARY_RECOS && !isCancelled(); i++) {
                        addVodReco(recentVods.get(i), secondVodRecos);
                    }
                }
                if (continueWatchingItems != null) {
                    continueWatchingRecos = new ArrayList<>();
                    for (IContinueWatchingProvider.ContinueWatchingItem item : continueWatchingItems) {
                        if (isCancelled()) {
                            break;
                        }
                        addContinueWatchingReco(item);
                    }
                }
                // The loop runs until two recos are added or items run out. Items skipped as
                // duplicates do not count toward the cap.
                if (vodItems != null) {
                    vodRecos = new ArrayList<>();
                    for (int i = 0; i < vodItems.size() && vodRecos.size() < MAX_SECONDARY_RECOS && !isCancelled(); i++) {
                        addVodReco(vodItems.get(i), vodRecos);
                    }
                }
                // Allows up to three season recos, because addPrimaryRecos can use seasonRecos in
                // up to three slots.
                if (seasonItems != null) {
                    seasonRecos = new ArrayList<>();
                    for (int i = 0; i < seasonItems.size() && seasonRecos.size() < MAX_PRIMARY_RECOS && !isCancelled(); i++) {
                        addVodReco(seasonItems.get(i), seasonRecos);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A cancelled task should never reach here, but the guard keeps a superseded
                // rebuild from replacing the list and the timers.
                if (isCancelled()) {
                    return;
                }
                rebuildHomeList();
                // The next full reload is timed from when this rebuild finishes, not from
                // lastRefreshTime.
                scheduleRefresh(System.currentTimeMillis() + CACHE_DURATION_MS);
                scheduleNextChannelUpdate();

                isRefreshing = false;
            }

            @Override
            protected void onCancelled(Void aVoid) {
            }
        };
        recoTask.executeOnExecutor(application.getPresenterSelector().getBackgroundExecutor());
    }

    /**
     * Finds the earliest end time still in the future among CHANNEL and FAMILY_CHANNEL recos and
     * schedules the channel update for it. If none lies ahead, no update is scheduled.
     */
    private void scheduleNextChannelUpdate() {
        long soonestUpdate = 0;
        long now = System.currentTimeMillis();
        if (homeRecos != null && homeRecos.size() != 0) {
            for (HomeReco reco : homeRecos) {
                if (reco == null || (reco.getType() != HomeReco.RecoType.CHANNEL && reco.getType() != HomeReco.RecoType.FAMILY_CHANNEL)) {
                    continue;
                }
                // Ends already past are ignored. For ends [now - 1000, now + 600,000, now +
                // 120,000], the first future value gives 600,000 and the third lowers it to now +
                // 120,000.
                if (soonestUpdate == 0 && reco.getEndDateMs() > now) {
                    soonestUpdate = reco.getEndDateMs();
                } else if (reco.getEndDateMs() > now && reco.getEndDateMs() < soonestUpdate) {
                    soonestUpdate = reco.getEndDateMs();
                }
            }
        }
        if (soonestUpdate > 0) {
            scheduleUpdate(soonestUpdate);
        }

    }

    /**
     * Lays out the primary slots in order: the allowed channel keyed by the first code, continue
     * watching, a VOD or season, one of two channels, a recent store VOD, the next season, one of
     * three channels, a second VOD or season, and a second recent store VOD. A missing entry is
     * skipped, so the list shrinks rather than holding nulls.
     */
    private void addPrimaryRecos() {
        HomeReco dalreraStore = channelRecoMap.get("NEUF_ALTICESTUDIO");
        if (dalreraStore != null) {
            homeRecos.add(dalreraStore);
        }
        if (continueWatchingRecos.size() > 0) {
            homeRecos.add(continueWatchingRecos.get(0));
        }
        // vodUsed counts season recos consumed so far. With no VOD recos and three seasons, the
        // slots take seasons 0, 1 and 2. With two VOD recos and three seasons, the slots take VOD
        // 0, season 0 and VOD 1.
        int vodUsed = 0;
        if (vodRecos.size() > 0) {
            homeRecos.add(vodRecos.get(0));
        } else if (seasonRecos.size() > 0) {
            homeRecos.add(seasonRecos.get(0));
            vodUsed++;
        }

        HomeReco movieChannel = null;
        // nextInt(2) returns 0 or 1 with equal odds, so each of the two channel codes is tried
        // half the time. If the chosen one is absent, the slot is skipped without trying the
        // other.
        int random = new Random().nextInt(2);
        if (random == 0) {
            movieChannel = channelRecoMap.get("NEUF_TCM");
        } else {
            movieChannel = channelRecoMap.get("NEUF_PARAMOUNT");
        }
        if (movieChannel != null) {
            homeRecos.add(movieChannel);
        }
        if (secondVodRecos.size() > 0) {
            homeRecos.add(secondVodRecos.get(0));
        }
        if (seasonRecos.size() > vodUsed) {
            homeRecos.add(seasonRecos.get(vodUsed++));
        }

        HomeReco thirdChannel = null;
        // Each of the three codes is tried one time in three. An absent code leaves the slot
        // empty.
        switch(new Random().nextInt(3)) {
            case 0:
                thirdChannel = channelRecoMap.get("NEUF_ACTION");
                break;
            case 1:
                thirdChannel = channelRecoMap.get("NEUF_SUNDANCECHNL");
                break;
            case 2:
                thirdChannel = channelRecoMap.get("NEUF_EUROCHANNEL");
                break;
        }
        if (thirdChannel != null) {
            homeRecos.add(thirdChannel);
        }

        // The second VOD reco takes priority. Otherwise, the next unused season fills this slot,
        // and the post-increment marks it used.
        if (vodRecos.size() > 1) {
            homeRecos.add(vodRecos.get(1));
        } else if (seasonRecos.size() > vodUsed) {
            homeRecos.add(seasonRecos.get(vodUsed++));
        }

        if (secondVodRecos.size() > 1) {
            homeRecos.add(secondVodRecos.get(1));
        }
    }

    /**
     * Appends secondary channel slots from vodRecoMap: two fixed codes, then several independent
     * weighted random picks. The picks do not check each other, so the same reco can be added more
     * than once.
     */
    private void addSecondaryRecos() {

        HomeReco syfy = vodRecoMap.get("NEUF_SYFY");
        if (syfy != null) {
            homeRecos.add(syfy);
        }

        HomeReco cineway = vodRecoMap.get("NEUF_13ERUE");
        if (cineway != null) {
            homeRecos.add(cineway);
        }

        // The four values are equally likely. The default label shares case 0 because Java needs
        // random to be definitely assigned after the switch.
        int discoveryChannel = new Random().nextInt(4);
        HomeReco random;
        switch(discoveryChannel) {
            default:
            case 0:
                random = vodRecoMap.get("NEUF_DISCOVERYCHNL");
                break;
            case 1:
                random = vodRecoMap.get("NEUF_DISCOVERYFAMILY");
                break;
            case 2:
                random = vodRecoMap.get("NEUF_DISCOVERYSCN");
                break;
            case 3:
                random = vodRecoMap.get("NEUF_MCSMAISON");
                break;
        }
        if (random != null) {
            homeRecos.add(random);
        }

        // Cases 0 to 2 share one key, giving it 3 chances in 6, or half. Each of the other three
        // keys has 1 in 6.
        int channelType = new Random().nextInt(6);
        HomeReco tntReco;
        switch(channelType) {
            default:
            case 0:
            case 1:
            case 2:
                tntReco = vodRecoMap.get("NEUF_TF1");
                break;
            case 3:
                tntReco = vodRecoMap.get("NEUF_NT1");
                break;
            case 4:
                tntReco = vodRecoMap.get("NEUF_HD1");
                break;
            case 5:
                tntReco = vodRecoMap.get("NEUF_LCI");
                break;
        }
        if (tntReco != null) {
            homeRecos.add(tntReco);
        }

        // Random M6 group channel, M6 being the most likely
        int randomM6 = new Random().nextInt(8);
        HomeReco m6Reco;
        // Cases 0 to 3 share the first key, which gets 4 chances in 8. The other four keys get 1
        // in 8 each.
        switch (randomM6) {
            default:
            case 0:
            case 1:
            case 2:
            case 3:
                m6Reco = vodRecoMap.get("NEUF_M6");
                break;
            case 4:
                m6Reco = vodRecoMap.get("NEUF_TEVA");
                break;
            case 5:
                m6Reco = vodRecoMap.get("NEUF_W9");
                break;
            case 6:
                m6Reco = vodRecoMap.get("NEUF_M6MUSICHITS");
                break;
            case 7:
                m6Reco = vodRecoMap.get("NEUF_6TER");
                break;
        }
        if (m6Reco != null) {
            homeRecos.add(m6Reco);
        }

        //BFM
        HomeReco bfmReco;
        // Cases 0 and 1 share the first key, giving it 2 in 4. The other two keys get 1 in 4 each.
        int bfmRandom = new Random().nextInt(4);
        switch (bfmRandom) {
            default:
            case 0:
            case 1:
                bfmReco = vodRecoMap.get("NEUF_BFMTV");
                break;
            case 2:
                bfmReco = vodRecoMap.get("NEUF_RMCDEC");
                break;
            case 3:
                bfmReco = vodRecoMap.get("NEUF_NUM23");
                break;
        }
        if (bfmReco != null) {
            homeRecos.add(bfmReco);
        }

        //Chaines Famille
        HomeReco disneyChannel = vodRecoMap.get("NEUF_DISNEYCHN");
        // This key is added unconditionally and is also case 8 of the pick below, so it appears
        // twice about one time in ten.
        if (disneyChannel != null) {
            homeRecos.add(disneyChannel);
        }
        HomeReco kidReco;
        // Ten cases, each with odds of 1 in 10.
        switch(new Random().nextInt(10)) {
            default:
            case 0:
                kidReco = vodRecoMap.get("NEUF_GULLI");
                break;
            case 1:
                kidReco = vodRecoMap.get("NEUF_BOING");
                break;
            case 2:
                kidReco = vodRecoMap.get("NEUF_BOOMERANG");
                break;
            case 3:
                kidReco = vodRecoMap.get("NEUF_BOOMERANG+1");
                break;
            case 4:
                kidReco = vodRecoMap.get("NEUF_TOONAMI");
                break;
            case 5:
                kidReco = vodRecoMap.get("NEUF_CANALJ");
                break;
            case 6:
                kidReco = vodRecoMap.get("NEUF_TIJI");
                break;
            case 7:
                kidReco = vodRecoMap.get("NEUF_CARTOONNETWORK");
                break;
            case 8:
                kidReco = vodRecoMap.get("NEUF_DISNEYCHN");
                break;
            case 9:
                kidReco = vodRecoMap.get("NEUF_BABYTV");
                break;
        }
        if (kidReco != null) {
            homeRecos.add(kidReco);
        }

        HomeReco randReco;
        // Eighteen keys, each with odds of 1 in 18. Several also appear in the picks above, so
        // duplicates in the list are possible.
        switch(new Random().nextInt(18)) {
            default:
            case 0:
                randReco = vodRecoMap.get("NEUF_RTL9");
                break;
            case 1:
                randReco = vodRecoMap.get("NEUF_BOSHOPPING");
                break;
            case 2:
                randReco = vodRecoMap.get("NEUF_M6BOUTIQUE");
                break;
            case 3:
                randReco = vodRecoMap.get("NEUF_CNNEUROPE+1");
                break;
            case 4:
                randReco = vodRecoMap.get("NEUF_TF1");
                break;
            case 5:
                randReco = vodRecoMap.get("NEUF_M6");
                break;
            case 6:
                randReco = vodRecoMap.get("NEUF_TEVA");
                break;
            case 7:
                randReco = vodRecoMap.get("NEUF_M6MUSICHITS");
                break;
            case 8:
                randReco = vodRecoMap.get("NEUF_TMC");
                break;
            case 9:
                randReco = vodRecoMap.get("NEUF_NT1");
                break;
            case 10:
                randReco = vodRecoMap.get("NEUF_HD1");
                break;
            case 11:
                randReco = vodRecoMap.get("NEUF_LCI");
                break;
            case 12:
                randReco = vodRecoMap.get("NEUF_W9");
                break;
            case 13:
                randReco = vodRecoMap.get("NEUF_6TER");
                break;
            case 14:
                randReco = vodRecoMap.get("NEUF_BFMSPORT");
                break;
            case 15:
                randReco = vodRecoMap.get("NEUF_RMCDEC");
                break;
            case 16:
                randReco = vodRecoMap.get("NEUF_NUM23");
                break;
            case 17:
                randReco = vodRecoMap.get("NEUF_BFMTV");
                break;
        }
        if (randReco != null) {
            homeRecos.add(randReco);
        }

        //Documentaire
        HomeReco docReco;
        // Sixteen keys, each with odds of 1 in 16. Two of them overlap with the four-way pick at
        // the top of this method.
        switch(new Random().nextInt(16)) {
            default:
            case 0:
                docReco = vodRecoMap.get("NEUF_DISCOVERYCHNL");
                break;
            case 1:
                docReco = vodRecoMap.get("NEUF_MYZENTVSPORTS");
                break;
            case 2:
                docReco = vodRecoMap.get("NEUF_NATGEOWILD");
                break;
            case 3:
                docReco = vodRecoMap.get("NEUF_NATGEO");
                break;
            case 4:
                docReco = vodRecoMap.get("NEUF_VOYAGE");
                break;
            case 5:
                docReco = vodRecoMap.get("NEUF_ANIMAUX");
                break;
            case 6:
                docReco = vodRecoMap.get("NEUF_CHASSEPECHE");
                break;
            case 7:
                docReco = vodRecoMap.get("NEUF_DISCOVERYFAMILY");
                break;
            case 8:
                docReco = vodRecoMap.get("NEUF_DISCOVERYINVST");
                break;
            case 9:
                docReco = vodRecoMap.get("NEUF_DISCOVERYSCN");
                break;
            case 10:
                docReco = vodRecoMap.get("NEUF_HISTOIRE");
                break;
            case 11:
                docReco = vodRecoMap.get("NEUF_MCSMAISON");
                break;
            case 12:
                docReco = vodRecoMap.get("NEUF_ENCYCLOPEDIA");
                break;
            case 13:
                docReco = vodRecoMap.get("NEUF_TTELHISTOIRE");
                break;
            case 14:
                docReco = vodRecoMap.get("NEUF_ESCALES");
                break;
            case 15:
                docReco = vodRecoMap.get("NEUF_USHUAIA");
                break;
        }
        if (docReco != null) {
            homeRecos.add(docReco);
        }

        HomeReco geoReco;
        // Cases 0 to 13 cover every value nextInt(14) returns, so the default branch is never
        // taken. It only satisfies definite assignment.
        switch(new Random().nextInt(14)) {
            default:
                geoReco = null;
                break;
            case 0:
                geoReco = vodRecoMap.get("NEUF_TVBREIZH");
                break;
            case 1:
                geoReco = vodRecoMap.get("NEUF_PARPREM");
                break;
            case 2:
                geoReco = vodRecoMap.get("NEUF_MCM");
                break;
            case 3:
                geoReco = vodRecoMap.get("NEUF_EENTERTAINMENT");
                break;
            case 4:
                geoReco = vodRecoMap.get("NEUF_MANGAS");
                break;
            case 5:
                geoReco = vodRecoMap.get("NEUF_SYFY");
                break;
            case 6:
                geoReco = vodRecoMap.get("NEUF_13ERUE");
                break;
            case 7:
                geoReco = vodRecoMap.get("NEUF_AB1");
                break;
            case 8:
                geoReco = vodRecoMap.get("NEUF_ABMOTEURS");
                break;
            case 9:
                geoReco = vodRecoMap.get("NEUF_SERIECLUB");
                break;
            case 10:
                geoReco = vodRecoMap.get("NEUF_GONGBASE");
                break;
            case 11:
                geoReco = vodRecoMap.get("NEUF_GAMEONE");
                break;
            case 12:
                geoReco = vodRecoMap.get("NEUF_GAMEONE1");
                break;
            case 13:
                geoReco = vodRecoMap.get("NEUF_MOTORSTV");
                break;
        }
        if (geoReco != null) {
            homeRecos.add(geoReco);
        }
    }

    /**
     * Refills the shared list in place. A channel update that copied the list earlier will find
     * its slots replaced by identity and leave the new recos alone.
     */
    private void rebuildHomeList() {
        homeRecos.clear();
        addPrimaryRecos();
        addSecondaryRecos();
        deliverRecos(homeRecos);
    }

    /**
     * Returns the parent title, not an id. It builds a stub Series or Season from the extras, with
     * the content's store and provider, and resolves it through the provider. An empty string is
     * returned when the content is not a Program, has neither extra, cannot be resolved, or
     * resolves to an empty title.
     */
    private String resolveParentId(com.dalrera.android.tv.v2.model.content.Content content)  {

        // Deduce parent
        Program parent = null;

        if (content instanceof Program) {

            String serieId = content.getExtra("extra_series_id");
            String seasonId = content.getExtra("extra_season_id");

            // The series id wins over the season id. A REPLAY content gets a REPLAY_ parent type;
            // any other type gets a VOD_ parent type.
            if (!TextUtils.isEmpty(serieId)) {
                Program.ProgramBuilder builder = Program.newBuilder();
                builder.setStoreId(content.getStoreId());
                builder.setProviderName(content.getProviderName());
                if (content.getType() == com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY) {
                    builder.setType(com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY_SERIE);
                } else {
                    builder.setType(com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SERIE);
                }
                builder.setId(serieId);
                parent = Series.from(builder.build()).build();
            } else if (!TextUtils.isEmpty(seasonId)) {
                Program.ProgramBuilder builder = Program.newBuilder();
                builder.setStoreId(content.getStoreId());
                builder.setProviderName(content.getProviderName());
                if (content.getType() == com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY) {
                    builder.setType(com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY_SEASON);
                } else {
                    builder.setType(com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SEASON);
                }
                builder.setId(seasonId);
                parent = Season.from(builder.build()).build();
            }
        }

        // resolveContent runs on the caller's thread. From rebuildRecos, that is the background
        // executor.
        if (parent != null) {
            com.dalrera.android.tv.v2.model.content.Content parentContent = vodProvider.resolveContent(parent);
            if (parentContent != null) {
                if (!TextUtils.isEmpty(parentContent.getTitle())) {
                    return parentContent.getTitle();
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Builds one resume reco from a continue-watching item and appends it to
     * continueWatchingRecos. The observer has already kept only Content items with a landscape
     * image, so the cast holds.
     */
    private void addContinueWatchingReco(IContinueWatchingProvider.ContinueWatchingItem cwItem) {

        com.dalrera.android.tv.v2.model.content.Content vod = (com.dalrera.android.tv.v2.model.content.Content) cwItem.getContent();
        String group = getApplicationContext().getString(com.welvelia.android.sfrplay.R.string.lib_exoplayer_androidtv_ui_cw_tv_home);
        int season = app.tv.episode.ContentNumbers.getSeasonNumber(vod);
        int episode = app.tv.episode.ContentNumbers.getEpisodeNumber(vod);

        String parentTitle = resolveParentId(vod);

        String title;
        // With season 2 and episode 5, the title becomes parentTitle, then " - ", then the
        // formatted episode label followed by ":", a space and the content title. Without a parent
        // title, it starts at the label. Zero or negative numbers fall to the plain-title
        // branches.
        if (season > 0 && episode > 0) {
            String episodeLabel = getString(com.welvelia.android.sfrplay.R.string.vod_details_seasons_episode_num, season, episode) + ":";
            if (!TextUtils.isEmpty(parentTitle)) {
                title = parentTitle + " - " + episodeLabel + " " + vod.getTitle();
            } else {
                title = episodeLabel + " " + vod.getTitle();
            }
        } else if (vod instanceof Program) {
            title = vod.getTitle();
            if (!TextUtils.isEmpty(parentTitle)) {
                title = parentTitle + " - " + title;
            }
        } else {
            title = vod.getTitle();
        }
        String bgUrl = vod.getImageUrl(Image.ImageType.LANDSCAPE);
        com.dalrera.android.tv.v2.model.content.Content.ContentType type;
        // The series id wins over the season id for the type sent in the bundle. The type does not
        // change the reco's own type, which is always VOD.
        if (!TextUtils.isEmpty(cwItem.getSerieId())) {
            type = com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SERIE;
        } else if (!TextUtils.isEmpty(cwItem.getSeasonId())) {
            type = com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SEASON;
        } else {
            type = com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD;
        }

        Uri logoUri = vod.getImageUri(Image.ImageType.LOGO);
        String logoUrl = logoUri == null ? null : logoUri.toString();

        Intent resumeIntent = new Intent(getApplicationContext(), PlayMediaPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, ((com.dalrera.android.tv.v2.model.content.Content) cwItem.getContent()).getId());
        // Empty ids are sent as null, so the player sees either a real id or nothing.
        bundle.putString(KEY_SEASON_ID, !TextUtils.isEmpty(cwItem.getSeasonId()) ? cwItem.getSeasonId() : null);
        bundle.putString(KEY_SERIE_ID, !TextUtils.isEmpty(cwItem.getSerieId()) ? cwItem.getSerieId() : null);
        bundle.putString(KEY_TYPE, type.name());
        bundle.putBoolean("key_from_launcher", true);

        resumeIntent.putExtras(bundle);

        // Create reco
        HomeReco reco = HomeReco.builder()
                .withId(vod.getId())
                .withTitle(title)
                .withType(HomeReco.RecoType.VOD)
                .withSubtitle(group)
                .withImageUri(bgUrl)
                .withProviderImageUri(logoUrl)
                .withProgress(cwItem.getPercent())
                .withProgressMax(100)
                .withAccess(cwItem.getContent() instanceof com.dalrera.android.tv.v2.model.content.Content ?
                        ((com.dalrera.android.tv.v2.model.content.Content) cwItem.getContent()).isProviderRights() : true)
                .withClickIntent(resumeIntent)
                .build();
        continueWatchingRecos.add(reco);
    }

    /**
     * Builds a VOD-style reco and appends it to targetList unless its landscape URL already
     * appears in any of the four VOD-style lists. Content without a landscape image is skipped.
     */
    private void addVodReco(com.dalrera.android.tv.v2.model.content.Content vod, List<HomeReco> targetList) {
        List<HomeReco> allVodRecos = new ArrayList<>();
        allVodRecos.addAll(vodRecos);
        allVodRecos.addAll(seasonRecos);
        allVodRecos.addAll(secondVodRecos);
        allVodRecos.addAll(continueWatchingRecos);
        // Deduplication keys on the landscape image URL, not on the id or title. Two contents that
        // share an image count as one.
        if (vod.getImageUri(Image.ImageType.LANDSCAPE) != null && !containsTitle(vod.getImageUri(Image.ImageType.LANDSCAPE).toString(), allVodRecos)) {
            Uri logoUri = vod.getImageUri(Image.ImageType.LOGO);
            String logoUrl = logoUri == null ? null : logoUri.toString();

            int season = app.tv.episode.ContentNumbers.getSeasonNumber(vod);
            int episode = app.tv.episode.ContentNumbers.getEpisodeNumber(vod);
            String title;
            String parentTitle = resolveParentId(vod);

            if (season > 0 && episode > 0) {
                String episodeLabel = getString(com.welvelia.android.sfrplay.R.string.vod_details_seasons_episode_num, season, episode) + ":";
                if (!TextUtils.isEmpty(parentTitle)) {
                    title = parentTitle + " - " + episodeLabel + " " + vod.getTitle();
                } else {
                    title = episodeLabel + " " + vod.getTitle();
                }
            } else if (vod instanceof Program) {
                title = vod.getTitle();
                if (!TextUtils.isEmpty(parentTitle)) {
                    title = parentTitle + " - " + title;
                }
            } else {
                title = vod.getTitle();
            }
            String group = getApplicationContext().getString(com.welvelia.android.sfrplay.R.string.vod_for_android_tv_home);

            String serieId = vod.getExtra("extra_series_id");
            String seasonId = vod.getExtra("extra_season_id");
            final String contentId;
            // The id sent to the player prefers the series id, then the season id, then the
            // content's own id. For an episode with series "s1" and season "x2", the series id is
            // "s1". The type sent is the content's own type, even when a parent id is used.
            if (TextUtils.isEmpty(serieId)) {
                if (!TextUtils.isEmpty(seasonId)) {
                    contentId = seasonId;
                } else {
                    contentId = vod.getId();
                }
            } else {
                contentId = serieId;
            }

            final com.dalrera.android.tv.v2.model.content.Content.ContentType type = vod.getType();

            Intent videoIntent = new Intent(getApplicationContext(), PlayMediaPlayerActivity.class);
            videoIntent.putExtra("VOD_ID_BUNDLE_KEY", contentId);
            videoIntent.putExtra("VOD_TYPE_BUNDLE_KEY", type.name());
            videoIntent.putExtra("key_from_launcher", true);

            HomeReco recommendation = HomeReco.builder()
                    .withId(vod.getId())
                    .withTitle(title)
                    .withSubtitle(group)
                    .withType(HomeReco.RecoType.VOD)
                    .withProviderImageUri(logoUrl)
                    .withImageUri(vod.getImageUrl(Image.ImageType.LANDSCAPE))
                    .withAccess(vod.isProviderRights())
                    .withClickIntent(videoIntent)
                    .build();

            targetList.add(recommendation);

        }
    }

    /**
     * Only fills vodRecoMap, keyed by code. A later reco for the same code overwrites the earlier
     * one.
     */
    private void addFamilyChannelReco(Channel channel) {
        HomeReco reco = buildChannelReco(channel, HomeReco.RecoType.FAMILY_CHANNEL);
        if (reco != null) {
            vodRecoMap.put(channel.getCode(), reco);
        }

    }

    /**
     * Adds the reco to the list being built and to channelRecoMap under the channel code.
     * addPrimaryRecos reads the map, not the list.
     */
    private void addChannelReco(Channel channel, List<HomeReco> targetList) {
        HomeReco reco = buildChannelReco(channel, HomeReco.RecoType.CHANNEL);
        if (reco != null) {
            targetList.add(reco);
            channelRecoMap.put(channel.getCode(), reco);
        }
    }

    /**
     * Returns null when the provider has no current program for the channel. Otherwise, it builds
     * a reco whose title, image and time window come from that program.
     */
    private HomeReco buildChannelReco(Channel channel, HomeReco.RecoType type) {
        Program live = vodProvider.getCurrentProgram(channel);
        if (live != null) {
            // The click and focus intents open a view URI with authority "channel" and the channel
            // code as its only path segment.
            Uri handlerUri = new Uri.Builder()
                    .scheme("sfrplay")
                    .authority("channel")
                    .appendPath(channel.getCode())
                    .build();

            Intent videoIntent = new Intent(Intent.ACTION_VIEW, handlerUri);
            videoIntent.putExtra("key_from_launcher", true);

            // Get formatted programme information
            String category = getString(com.welvelia.android.sfrplay.R.string.tv_detailed_content_live);
            // The channel title wins. The program's provider name is used only when the channel
            // title is empty, and with neither the subtitle is just the live label.
            if (!TextUtils.isEmpty(channel.getTitle())) {
                category = category + SEPARATOR + channel.getTitle();
            } else if (!TextUtils.isEmpty(live.getProviderName())) {
                category = category + SEPARATOR + live.getProviderName();
            }

            // Get formatted programme images
            Uri bgUri = live.getImageUri(Image.ImageType.LANDSCAPE);
            String bgUrl = bgUri == null ? null : bgUri.toString();
            Uri logoUri = channel.getImageUri(Image.ImageType.LOGO);
            String logoUrl = logoUri == null ? null : logoUri.toString();

            // Build channel recommendation
            HomeReco t = HomeReco.builder()
                    .withId(channel.getId())
                    .withTitle(live.getTitle())
                    .withSubtitle(category)
                    .withImageUri(bgUrl)
                    .withProviderName(channel.getTitle())
                    .withProviderImageUri(logoUrl)
                    .withStartDateMs(live.getStartTime())
                    .withEndDateMs(live.getEndTime())
                    .withType(type)
                    .withFocusIntent(videoIntent)
                    .withClickIntent(videoIntent)
                    .build();

            // The start and end times set above come from the current program.
            // scheduleNextChannelUpdate and the channel update task compare the end time with the
            // clock.
            return t;
        }
        return null;
    }

    /**
     * Despite its name, this compares image URLs: it returns true when any reco has the same image
     * URI string, and TextUtils.equals matches two nulls.
     */
    private boolean containsTitle(String bgUrl, List<HomeReco> list) {
        for (HomeReco reco : list) {
            if (TextUtils.equals(bgUrl, reco.getImageUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the reco id, which buildChannelReco sets from Channel.getId(). It returns null once
     * the channel is gone from the latest list. It is only reached for channel recos, which exist
     * only after channelItems is set.
     */
    private Channel findChannelById(String id) {
        for (int i = 0; i < channelItems.size(); i++) {
            if (channelItems.get(i).getId().equals(id)) {
                return channelItems.get(i);
            }
        }
        return null;
    }

    /**
     * Safe to call repeatedly, because observeSources skips sources that are already registered.
     * It does not undo a reload in progress.
     */
    @Override
    public void startUpdates() {
        observeSources();
    }
}
