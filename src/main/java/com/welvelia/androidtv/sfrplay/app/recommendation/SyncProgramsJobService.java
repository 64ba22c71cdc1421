/*
 * Keeps two Android TV preview-program channels filled with recommendation cards, running as a
 * JobService whose job extras carry a channel id. onStartJob starts a ChannelCheckTask that reads
 * that channel row: a channel that is not browsable gets a content-URI trigger job, a browsable
 * channel matching the live channel name gets one live card per known channel code and a next run
 * timed from the shown programs' end times, and one matching the replay channel name gets its
 * LiveData sources observed on the main thread plus a run six hours later. The category observer
 * chains into per-store observers that sample one random item and observe that item's
 * recommendations. The continue-watching, VOD and two recommendation observers fill shared cache
 * fields and call refreshRecommendations. That method rebuilds the card lists on a background
 * AsyncTask and inserts them into the preview programs table on the main thread.
 */
package com.welvelia.androidtv.sfrplay.app.recommendation;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.core.util.DateUtils;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Season;
import com.dalrera.android.tv.v2.model.content.Series;
import com.dalrera.android.tv.v2.model.report.InfoReport;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.util.TitleFormatter;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayMediaPlayerActivity;
import com.welvelia.androidtv.sfrplay.provider.PreferencesProvider;
import app.tv.episode.ContentNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle syncing the recommendation data.
 *
 */
@RequiresApi(api = 26)
public class SyncProgramsJobService extends JobService {

    /**
     * Key for a channel name in the job extras, read by getChannelName with an empty default. The
     * two job builders in this class write only the channel id key, so jobs they schedule carry
     * nothing under this key.
     */
    public final static String EXTRA_NAME = "ECNAME";

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, which fits in an int, so the product does not overflow
     * before it widens to long. The replay channel path uses it as both minimum latency and
     * deadline, and adds it to the current time for the stored next-update preference.
     */
    private static final long SIX_HOURS_MILLIS = 6 * 60 * 60 * 1000; // 6 hours

    private static final int TYPE_LIVE = 1;

    private static final int TYPE_VOD = 2;

    private static final int TYPE_REPLAY = 2;

    private static final int TYPE_SERIES = 3;

    /**
     * Shared by all instances; only checkChannels logs through it, reporting the display name and
     * browsable flag of each channel row it reads.
     */
    private static final Logger logger = LoggerFactory.getLogger(SyncProgramsJobService.class);
    /**
     * Id of the channel used to publish programs props by store to Android TV
     */
    private Long liveChannelId;
    /**
     * Id of the channel used to publish vod/replay content props by store to Android TV
     */
    private Long replayChannelId;
    /**
     * Our application content repository
     */
    private ContentProvider2 contentRepository;
    /**
     * A {@link PreferencesProvider} instance
     */
    private PreferencesProvider preferenceStore;
    /**
     * Live object of continue watching list
     */
    private LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingLiveData;
    /**
     * Live object of vod content list
     */
    private LiveData<List<Content>> vodLiveData;
    /**
     * Live object of category list
     */
    private LiveData<List<Asset>> channelLiveData;
    /**
     * Live object of dalrera studio store's vod content list
     */
    private LiveData<List<Identifiable>> altStudioLiveData;
    /**
     * Live object of TCM or Paramount store's vod content list
     */
    private LiveData<List<Identifiable>> tcmLiveData;
    /**
     * Live object of vod recommendation vod content list
     */
    private LiveData<List<Identifiable>> vodRecoLiveData;
    /**
     * Live object of vod recommendation live content list
     */
    private LiveData<List<Identifiable>> liveRecoLiveData;
    /**
     * Ids of the followed stores
     */
    private final String altStudioStoreId = "Store::NEUF_ALTICESTUDIO";
    /**
     * tcmStoreId and paramountStoreId are handled alike by channelObserver: either one starts
     * observeTcmPrograms, so both share the tcmLiveData slot and feed liveRecoObserver.
     */
    private final String tcmStoreId = "Store::NEUF_TCM";
    private final String paramountStoreId = "Store::NEUF_PARAMOUNT";
    /**
     * HashMap of running ChannelCheckTask
     */
    Map<Long, ChannelCheckTask> runningTasks = new HashMap<>();
    /**
     * VOD List cache : ContentType == VOD
     */
    private List<Content> vodList = new ArrayList<>();
    /**
     * VOD List cache : ContentType == SERIES
     */
    private List<Content> seriesList = new ArrayList<>();
    /**
     * Continue Watching List cache
     */
    private List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems = new ArrayList<>();
    /**
     * Recommended content cache
     */
    private ArrayList<Content> recommendedContents = new ArrayList<>();
    /**
     * Continue Watching HomecardList cache
     */
    private List<PreviewProgram> continueWatchingCards = new ArrayList<>();
    /**
     * VOD Homecardlist Cache
     */
    private List<PreviewProgram> vodCards = new ArrayList<>();
    /**
     * Series HomecardList cache
     */
    private List<PreviewProgram> replayCards = new ArrayList<>();
    /**
     * Replay Channel HomecardsList Cache
     */
    private List<PreviewProgram> replayChannelCards = new ArrayList<>();
    /**
     * Most recent task started by refreshRecommendations. Each new refresh cancels it without
     * interrupting, so the older task's build loops stop at their next isCancelled check and its
     * publishCards step is skipped.
     */
    private AsyncTask<Void, Void, Void> syncTask;
    /**
     * {@link #continueWatchingItems} {@link LiveData} observer
     */
    private Observer<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingObserver = list -> {
        // Local list that shadows the field; it is compared with the field before the field is
        // replaced.
        List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems = new ArrayList<>();

        if (list != null && !list.isEmpty()) {
            for (IContinueWatchingProvider.ContinueWatchingItem item : list) {
                if (item.getContent() != null && (item.getContent() instanceof Content) &&
                        ((Content) item.getContent()).getImageUri(Image.ImageType.LANDSCAPE) != null) {
                    continueWatchingItems.add(item);
                    // The size is at least one after the first add, so the loop keeps only the
                    // first item whose content is a Content with a landscape image. Example: if
                    // item 0 has no landscape image and item 1 has one, the new list holds just
                    // item 1, and at most one continue watching card is ever built.
                    if (continueWatchingItems.size() >= 1) {
                        break;
                    }
                }
            }
        }

        // observeSources resets the field to an empty list, so the first emission that yields an
        // item differs and triggers a refresh, while an emission that yields nothing against an
        // empty cache does not. Lists that are equal element by element under equals leave the
        // cache and the cards untouched.
        if (this.continueWatchingItems == null || listsDiffer(this.continueWatchingItems, continueWatchingItems)) {
            this.continueWatchingItems = new ArrayList<>(continueWatchingItems);
            refreshRecommendations();
        }
    };
    /**
     * {@link #vodList} {@link LiveData} observer
     */
    private Observer<List<Content>> vodObserver = list -> {
        // Each emission is split into two fresh lists. Contents without a landscape image are
        // dropped, VOD goes to the VOD list, VOD_SEASON and VOD_SERIE go to the series list, and
        // any other type is ignored.
        List<Content> newVodList = new ArrayList<>();
        List<Content> newSeriesList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Content content : list) {
                if (content.getImageUri(Image.ImageType.LANDSCAPE) != null) {
                    if (content.getContentType() == Content.ContentType.VOD) {
                        newVodList.add(content);
                    } else if ((content.getContentType() == Content.ContentType.VOD_SEASON) ||
                            (content.getContentType() == Content.ContentType.VOD_SERIE)) {
                        newSeriesList.add(content);
                    }
                }
            }
        }
        // A refresh also runs whenever either cache is empty, even if nothing changed. Example: a
        // catalog with VOD items but no seasons or series keeps seriesList empty, so every
        // emission rebuilds and republishes the cards.
        if (vodList.isEmpty() || seriesList.isEmpty() || listsDiffer(vodList, newVodList) || listsDiffer(seriesList, newSeriesList)) {
            vodList = new ArrayList<>(newVodList);
            seriesList = new ArrayList<>(newSeriesList);
            refreshRecommendations();
        }
    };
    /**
     * {@link #channelLiveData} {@link LiveData} observer
     */
    private Observer<List<Asset>> channelObserver = list -> {
        if (list != null) {
            int fetchedChannels = 0;
            // The loop ends after two store matches, so category order decides which stores are
            // followed. Example: if the tcmStoreId and paramountStoreId categories both come
            // before altStudioStoreId, the count reaches two and observeAltStudioPrograms is never
            // called, and the second tcm-slot call replaces the first observation.
            for (int i = 0; i < list.size() && fetchedChannels < 2; i++) {
                Asset channel = list.get(i);
                if (TextUtils.equals(channel.getId(), altStudioStoreId)) {
                    observeAltStudioPrograms(channel);
                    fetchedChannels++;
                } else if (TextUtils.equals(channel.getId(), tcmStoreId) ||
                        TextUtils.equals(channel.getId(), paramountStoreId)) {
                    // observe tcm store contents
                    observeTcmPrograms(channel);
                    fetchedChannels++;
                }
            }
        }
    };
    /**
     * {@link #altStudioLiveData} {@link LiveData} observer
     */
    private Observer<List<Identifiable>> altStudioObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> list) {
            // One element is chosen uniformly at random and must be an Asset, since the cast
            // throws ClassCastException otherwise. That element's own category items then feed
            // vodRecoObserver.
            if (list != null && !list.isEmpty()) {
                // get a random element from dalrera studio's content list
                Identifiable element = list.get(new Random().nextInt(list.size()));
                // observe vod recommendations
                observeVodRecommendations((Asset) element);
            }

            // LiveData delivers onChanged on the main thread, so the observer detaches after its
            // first delivery, which makes the store list a one-shot sample. Nulling the field lets
            // a later observeAltStudioPrograms call request a fresh LiveData.
            if (isMainThread() && (altStudioLiveData != null)) {
                altStudioLiveData.removeObserver(altStudioObserver);
                altStudioLiveData = null;
            }
        }
    };
    /**
     * {@link #tcmLiveData} {@link LiveData} observer
     */
    private Observer<List<Identifiable>> tcmObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> list) {
            if (list != null && !list.isEmpty()) {
                // get a random element from the TCM or Paramount store's content list
                Identifiable element = list.get(new Random().nextInt(list.size()));
                // observe live recommendations
                observeLiveRecommendations((Asset) element);
            }

            // Same one-shot detach as altStudioObserver: after the first list, the observer and
            // its LiveData are dropped.
            if (isMainThread() && (tcmLiveData != null)) {
                tcmLiveData.removeObserver(tcmObserver);
                tcmLiveData = null;
            }
        }
    };
    /**
     * {@link #vodRecoLiveData} {@link LiveData} observer
     */
    private Observer<List<Identifiable>> vodRecoObserver = list -> {
        if (list != null && list.size() > 0) {
            // nextInt(0, size) returns 0 to size - 1, so any element can be picked; for a list of
            // 5, rand is in 0..4. Only one item is considered per emission.
            int rand = ThreadLocalRandom.current().nextInt(0, list.size());
            Identifiable item = list.get(rand);
            if (item instanceof Content) {
                Content content = (Content) item;
                // isNewRecommendation matches on store id, so recommendedContents keeps at most
                // one content per store, and a second pick from a store already present is
                // ignored.
                if (isNewRecommendation(content)) {
                    if (TextUtils.equals(content.getStoreId(), altStudioStoreId)) {
                        // Content from the Dalrera Studio store goes to the front, so it is among
                        // the at most two replay channel cards built.
                        recommendedContents.add(0, content);
                    } else {
                        recommendedContents.add(content);
                    }
                }
            }
            // The refresh runs on every non-empty emission, even when the pick was not a Content
            // or was rejected as a repeat of a store.
            refreshRecommendations();
        }
    };
    /**
     * {@link #liveRecoLiveData} {@link LiveData} observer
     */
    private Observer<List<Identifiable>> liveRecoObserver = list -> {
        if (list != null && list.size() > 0) {
            int rand = ThreadLocalRandom.current().nextInt(0, list.size());
            Identifiable item = list.get(rand);
            if (item instanceof Content) {
                Content content = (Content) item;
                // Same store-id check and front placement for altStudioStoreId as in
                // vodRecoObserver.
                if (isNewRecommendation(content)) {
                    if (TextUtils.equals(content.getStoreId(), altStudioStoreId)) {
                        recommendedContents.add(0, content);
                    } else {
                        recommendedContents.add(content);
                    }
                }
            }
            refreshRecommendations();
        }
    };
    /**
     * Live programs cache
     */
    private List<Content> allContents = new ArrayList<>();
    /**
     * Scheduled programs cache
     */
    private List<Program> scheduledPrograms = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {
        // Both providers are fetched on every job start and replace the fields. The cast requires
        // the application to be a PlayApplication and throws ClassCastException otherwise.
        contentRepository = ((PlayApplication) getApplicationContext()).getProvider(ContentProvider2.class);
        preferenceStore = ((PlayApplication) getApplicationContext()).getProvider(PreferencesProvider.class);
        final long channelId = getChannelId(params);
        String channeName = getChannelName(params);

        // With no channel id extra the id is -1, and returning false tells JobScheduler that no
        // work is pending, so no jobFinished call is needed for this start.
        if (channelId == -1) {
            return false;
        } else {
            // onPostExecute routes to onTaskFinished, which reports the job done with
            // needsReschedule = !result. checkChannels returns true on both of its return paths,
            // so a completed check asks for no retry. A cancelled AsyncTask never reaches
            // onPostExecute, so this path runs only for checks that finished.
            ChannelCheckTask listener = new ChannelCheckTask() {
                @Override
                protected void onPostExecute(Boolean result) {
                    onTaskFinished(result);
                }

                protected void onTaskFinished(Boolean result) {
                    super.onPostExecute(result);
                    long channelId = getChannelId(params);
                    SyncProgramsJobService.this.jobFinished(params, !result);
                    runningTasks.remove(channelId);
                }
            };
            // The task starts before it is stored, but onPostExecute is posted to the main thread
            // this method runs on, so the put lands before onTaskFinished removes the entry.
            listener.execute(channelId);
            runningTasks.put(channelId, listener);
            // Returning true keeps the job alive until jobFinished is called from onTaskFinished.
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        long channelId = getChannelId(params);
        AsyncTask<Long, Void, Boolean> task = runningTasks.get(channelId);
        if (task != null) {
            // cancel(true) may interrupt the worker thread in the middle of a query, delete or
            // insert.
            task.cancel(true);
        }
        // Returning true asks JobScheduler to reschedule the stopped job under its retry policy.
        return true;
    }

    /**
     * Gets the channel id of the job intent extras.
     */
    private long getChannelId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        // This is the key scheduleJob and scheduleContentTrigger write, so every job built here
        // carries its channel id; -1 marks a job without one.
        return extras.getLong("android.media.tv.extra.CHANNEL_ID", -1);
    }

    /**
     * Gets the channel name of the job intent extras.
     */
    private String getChannelName(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        return extras.getString(EXTRA_NAME, "");
    }

    /**
     * Observe Dalrera Studio vod contents
     *
     * @param channel the category whose contents are observed
     */
    private void observeAltStudioPrograms(Asset channel) {
        // LiveData requires observeForever and removeObserver to be called on the main thread. On
        // the main thread any previous LiveData is dropped and a new one is requested; called from
        // another thread with a LiveData already set, the method does nothing.
        if (isMainThread() && (altStudioLiveData != null)) {
            altStudioLiveData.removeObserver(altStudioObserver);
            altStudioLiveData = null;
        }
        if (altStudioLiveData == null) {
            altStudioLiveData = contentRepository.getCategoryItems(channel);
            altStudioLiveData.observeForever(altStudioObserver);
        }
    }

    /**
     * Observe TCM or Paramount contents
     *
     * @param channel the category whose contents are observed
     */
    private void observeTcmPrograms(Asset channel) {
        // One slot serves both the tcmStoreId and paramountStoreId categories, so a second call
        // drops the first store's observation.
        if (isMainThread() && (tcmLiveData != null)) {
            tcmLiveData.removeObserver(tcmObserver);
            tcmLiveData = null;
        }
        if (tcmLiveData == null) {
            tcmLiveData = contentRepository.getCategoryItems(channel);
            tcmLiveData.observeForever(tcmObserver);
        }
    }

    /**
     * Observe Vod Recommendation contents
     *
     * @param channel the category whose contents are observed
     */
    private void observeVodRecommendations(Asset channel) {
        // Each newly sampled element replaces the previous recommendation source, so only the
        // latest element's category keeps feeding vodRecoObserver.
        if (isMainThread() && (vodRecoLiveData != null)) {
            vodRecoLiveData.removeObserver(vodRecoObserver);
            vodRecoLiveData = null;
        }
        if (vodRecoLiveData == null) {
            vodRecoLiveData = contentRepository.getCategoryItems(channel);
            vodRecoLiveData.observeForever(vodRecoObserver);
        }
    }

    /**
     * Observe Live Recommendation contents
     *
     * @param channel the category whose contents are observed
     */
    private void observeLiveRecommendations(Asset channel) {
        // Same replacement rule as observeVodRecommendations, feeding liveRecoObserver.
        if (isMainThread() && (liveRecoLiveData != null)) {
            liveRecoLiveData.removeObserver(liveRecoObserver);
            liveRecoLiveData = null;
        }
        if (liveRecoLiveData == null) {
            liveRecoLiveData = contentRepository.getCategoryItems(channel);
            liveRecoLiveData.observeForever(liveRecoObserver);
        }
    }

    /**
     * Scans recommendedContents linearly and stops at the first entry with an equal store id.
     * TextUtils.equals treats two null store ids as equal, so a content with no store id is
     * rejected once any stored content also has none. Example: with entries from stores A and B, a
     * new content from B returns false and one from C returns true.
     */
    private boolean isNewRecommendation(Content content) {
        boolean contains = false;
        for (int i = 0; i < recommendedContents.size() && !contains; i++) {
            if (TextUtils.equals(content.getStoreId(), recommendedContents.get(i).getStoreId())) {
                contains = true;
            }
        }
        return !contains;
    }

    /**
     * Update all homecards from various types of contents
     */
    @SuppressLint("StaticFieldLeak")
    private void refreshRecommendations() {
        long start = System.currentTimeMillis();
        // cancel(false) does not interrupt the worker. The old task runs onCancelled, whose
        // discard does nothing, instead of publishCards, so it inserts no rows.
        if (syncTask != null) {
            syncTask.cancel(false);
        }

        // doInBackground runs buildCards on a worker thread, reading the cache fields that the
        // observers replace on the main thread; onPostExecute then runs publishCards on the main
        // thread.
        syncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                buildCards(voids);
                return null;
            }

            @Override
            protected void onCancelled(Void aVoid) {
                discard(aVoid);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                publishCards(aVoid);
            }

            // Rebuilds the four card lists from the caches in a fixed order: up to two replay
            // channel cards, the continue watching cards, up to two VOD cards and up to three
            // series cards. Each list field is replaced by a new list before it is filled, and
            // each builder deletes the preview row with its slot id as it goes.
            protected Void buildCards(Void... voids) {
                // REPLAY CHANNEL CARD BUILDER -- Use Recommended content cache
                if (recommendedContents != null && !recommendedContents.isEmpty()) {
                    replayChannelCards = new ArrayList<>();
                    // Each loop counts built cards, not scanned items, so an entry that yields no
                    // card does not use up a slot. Example: with three recommendations where the
                    // first resolves to no Program, the two cards come from the second and third.
                    for (int i = 0; i < recommendedContents.size() && replayChannelCards.size() < 2 && !isCancelled(); i++) {
                        addReplayCard(recommendedContents.get(i), replayChannelCards);
                    }
                }

                // CONTINUE WATCHING CARD BUILDER -- Use CW cache
                if (continueWatchingItems != null) {
                    // addContinueWatchingCard appends to this field directly. The cache holds at
                    // most one item, so this list ends with at most one card.
                    continueWatchingCards = new ArrayList<>();
                    for (IContinueWatchingProvider.ContinueWatchingItem item : continueWatchingItems) {
                        if (isCancelled()) {
                            break;
                        }
                        addContinueWatchingCard(item);
                    }
                }
                // VOD CARD BUILDER -- Use VOD cache
                if (vodList != null) {
                    vodCards = new ArrayList<>();
                    // addVodCard adds a card for every item it is given, so vodCards holds cards
                    // for the first two entries of vodList.
                    for (int i = 0; i < vodList.size() && vodCards.size() < 2 && !isCancelled(); i++) {
                        addVodCard(vodList.get(i), vodCards);
                    }
                }
                // REPLAY CARD BUILDER -- Use Series cache
                if (seriesList != null) {
                    replayCards = new ArrayList<>();
                    // Series, season and VOD items share addVodCard; three series cards get slots
                    // 23, 22 and 25 in that order.
                    for (int i = 0; i < seriesList.size() && replayCards.size() < 3 && !isCancelled(); i++) {
                        addVodCard(seriesList.get(i), replayCards);
                    }
                }
                return null;
            }

            // Inserts the built cards in this order: continue watching, first VOD (or the first
            // series card when there is no VOD), first replay channel card, next series card,
            // second VOD (or the next series card), second replay channel card. replayInsertIndex
            // counts how many series cards are used.
            protected void publishCards(Void result) {
                // CARD PUBLISHER
                if (isCancelled()) {
                    return;
                }

                // Example: with no VOD cards and three series cards, series card 0 fills the first
                // VOD position and the index becomes 1, series card 1 follows the first replay
                // channel card, and series card 2 takes the second VOD position. With two VOD
                // cards and three series cards, only series card 0 is published.
                int replayInsertIndex = 0;

                // Continue watching card
                if (continueWatchingCards.size() > 0) {
                    PreviewProgram card = continueWatchingCards.get(0);
                    // Inserts run on the main thread; the row for each card's slot was deleted by
                    // its builder on the worker thread before this step.
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                }

                // Vod homecard priority
                if (vodCards.size() > 0) {
                    PreviewProgram card = vodCards.get(0);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                } else if (replayCards.size() > 0) {
                    PreviewProgram card = replayCards.get(0);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                    replayInsertIndex++;
                }

                // Replay Channel priority
                if (replayChannelCards.size() > 0) {
                    PreviewProgram card = replayChannelCards.get(0);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                }

                if (replayCards.size() > replayInsertIndex) {
                    PreviewProgram card = replayCards.get(replayInsertIndex);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                    replayInsertIndex++;
                }

                // VOD homecard priority
                if (vodCards.size() > 1) {
                    PreviewProgram card = vodCards.get(1);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                } else if (replayCards.size() > replayInsertIndex) {
                    PreviewProgram card = replayCards.get(replayInsertIndex);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                }

                // Replay Channel priority
                if (replayChannelCards.size() > 1) {
                    PreviewProgram card = replayChannelCards.get(1);
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, card.toContentValues());
                }
            }

            protected void discard(Void result) {
            }
        };

        syncTask.execute();
    }

    /**
     * Add a recommended vod as An Android TV homecard
     *
     * @param recommendedContent the specified {@link Content} to be added to replay channel homecard list
     * @param cardList the channel homecard list that contain replay contents
     */
    private void addReplayCard(Content recommendedContent, List<PreviewProgram> cardList) {
        // The builder runs only when the application context is a PlayApplication; otherwise the
        // list is left unchanged.
        if (getApplicationContext() instanceof PlayApplication) {

            ContentProvider2 repository = ((PlayApplication) getApplicationContext()).getProvider(ContentProvider2.class);
            Content content = null;

            Content replayContent = null;
            // REPLAY content is used as it is. REPLAY_SEASON and REPLAY_SERIE are resolved through
            // the repository and replaced by the first program of the season, or of the series'
            // first season. Any other type leaves replayContent null, so no card is made.
            if (recommendedContent.getContentType() == Content.ContentType.REPLAY) {
                replayContent = recommendedContent;
            } else if (recommendedContent.getContentType() == Content.ContentType.REPLAY_SEASON) {
                // recommendedContent is reassigned to the resolved object, so the content type,
                // extras and id used for the launch intent below come from the resolved season or
                // series.
                recommendedContent = repository.resolveContent(recommendedContent);
                if (recommendedContent instanceof Season) {
                    Season season = (Season) recommendedContent;
                    if (season.getChildren().size() > 0) {
                        replayContent = season.getChildren().get(0);
                    }
                }
            } else if (recommendedContent.getContentType() == Content.ContentType.REPLAY_SERIE) {
                recommendedContent = repository.resolveContent(recommendedContent);
                if (recommendedContent instanceof Series) {
                    Series series = (Series) recommendedContent;
                    // Should check if the serie contains a season and this season a program
                    if (!series.getChildren().isEmpty()) {
                        // The first child of a series is cast to Season; a child of another type
                        // throws ClassCastException.
                        Season season = (Season) series.getChildren().get(0);
                        if (season.getChildren().size() > 0) {
                            replayContent = season.getChildren().get(0);
                        }
                    }
                }
            }

            // Only Program instances become cards, because the start time and duration below come
            // from Program.
            if (replayContent != null && replayContent instanceof Program) {
                content = replayContent;
                Program program = (Program) content;

                // Check content validity
                boolean validContent = program.getStartTime() > 0;

                if (validContent) {

                    Content.ContentType type = recommendedContent.getContentType();
                    String seriesId = recommendedContent.getExtra("extra_series_id");
                    String seasonId = recommendedContent.getExtra("extra_season_id");
                    // The player is keyed by the series id extra when present, else the season id
                    // extra, else the content's own id. Example: a resolved season with
                    // extra_season_id set and no extra_series_id sends the season id.
                    String cKey;
                    if(!TextUtils.isEmpty(seriesId))
                        cKey = seriesId;
                    else if(!TextUtils.isEmpty(seasonId))
                        cKey = seasonId;
                    else
                        cKey = recommendedContent.getId();

                    Intent intent = new Intent(getApplicationContext(), PlayMediaPlayerActivity.class);
                    intent.putExtra("VOD_ID_BUNDLE_KEY", cKey);
                    intent.putExtra("VOD_TYPE_BUNDLE_KEY", type.name());
                    intent.putExtra("VOD_STORE_ID_BUNDLE_KEY", content.getStoreId());
                    intent.putExtra("key_from_launcher", true);
                    int jobid;
                    // The first card in the list takes slot 24 and any later one 21; with the cap
                    // of two in buildCards, replay channel cards use 24 then 21. The slot serves
                    // as the row id, the deletion target and the weight.
                    if(!cardList.isEmpty()) {
                        jobid = 21;
                    } else {
                        jobid = 24;
                    }
                    // Duration is minutes times 60,000, so 90 minutes gives 5,400,000 ms; the
                    // release date is the program's start time in epoch milliseconds.
                    PreviewProgram.Builder builder = new PreviewProgram.Builder().setId(jobid)
                            .setIntent(intent)
                            .setInternalProviderId("Replay_" + program.getTitle())
                            .setChannelId(replayChannelId)
                            .setTitle(TitleFormatter.format(program.getTitle()))
                            .setWeight(jobid)
                            .setDurationMillis(program.getDurationMinutes() * 60 * 1000)
                            .setLive(false)
                            .setReleaseDate(new Date(program.getStartTime()))
                            .setAvailability(TvContract.PreviewPrograms.AVAILABILITY_AVAILABLE);
                    builder.setType(TvContract.PreviewPrograms.TYPE_CLIP);

                    Uri logoURI = program.getImageUri(Image.ImageType.LOGO);
                    if (logoURI != null) {
                        builder.setLogoUri(logoURI);
                    }

                    // The application context must also implement GridFragmentHost for this cast.
                    // The placeholder is looked up even when the program has its own landscape
                    // image.
                    int packageLogoResId = ((GridFragmentHost) getApplicationContext())
                            .getProvider(ImageSignatureProvider.class).getLandscapePlaceholder(getApplicationContext(), type);

                    Uri backGroundImg = program.getImageUri(Image.ImageType.LANDSCAPE) != null ? program.getImageUri(Image.ImageType.LANDSCAPE) : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + packageLogoResId);
                    builder.setPosterArtUri(backGroundImg);

                    // Deletes the existing preview row whose id equals the slot, before
                    // publishCards inserts the card. Any exception from the provider is ignored,
                    // so the card is still built.
                    try {
                        Uri uri = Uri.parse(TvContractCompat.PreviewPrograms.CONTENT_URI.toString() + "/" + String.valueOf(jobid));
                        getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        // suppress
                    }

                    cardList.add(builder.build());
                }
            }
        }
    }

    /**
     * Add a continue watching card
     *
     * @param item the specified continue watching item to be added to continue watching homecard list
     */
    private void addContinueWatchingCard(IContinueWatchingProvider.ContinueWatchingItem item) {
        // The cast holds for items kept by continueWatchingObserver, which accepts only items
        // whose content is a Content.
        Content content = (Content) item.getContent();
        String continueWatchingTag = getApplicationContext().getString(R.string.lib_exoplayer_androidtv_ui_cw_tv_home);

        int season = ContentNumbers.getSeasonNumber(content);
        int episode = ContentNumbers.getEpisodeNumber(content);
        String seriesTitle = getParentTitle(content);

        String msg;

        // Titles take three forms. With season and episode numbers above zero, the title is the
        // formatted season and episode label plus a colon, prefixed by the parent title when one
        // resolves, then the content title. A Program without those numbers gets "parent - title"
        // or just the title, and anything else gets its title. Example: parent A, season 2,
        // episode 5, title B gives "A - <label>: B".
        if ((season > 0) && (episode > 0)) {
            String saisonEpisode = getString(R.string.vod_details_seasons_episode_num, season, episode) + ":";

            if (!TextUtils.isEmpty(seriesTitle)) {
                saisonEpisode = seriesTitle + " - " + saisonEpisode;
            }

            msg = saisonEpisode + " " + content.getTitle();
        } else if (content instanceof Program)  {
            if (!TextUtils.isEmpty(seriesTitle)) {
                msg = seriesTitle + " - " + content.getTitle();
            } else {
                msg = content.getTitle();
            }
        }
        else{
            msg = content.getTitle();
        }

        Content.ContentType type;
        // The type follows the ids on the item: series id first, then season id, else VOD. It
        // selects the placeholder image and is sent as the launch type.
        if (!TextUtils.isEmpty(item.getSerieId()))
            type = Content.ContentType.VOD_SERIE;
        else if (!TextUtils.isEmpty(item.getSeasonId()))
            type = Content.ContentType.VOD_SEASON;
        else
            type = Content.ContentType.VOD;

        Intent intent = new Intent(getApplicationContext(), PlayMediaPlayerActivity.class);

        Bundle extras = new Bundle();
        extras.putString("CW_RECO_LAUNCHER_ID_CONTENT_BUNDLE_KEY", ((Content) item.getContent()).getId());
        // Empty season or series ids are sent as null rather than as empty strings.
        extras.putString("CW_RECO_LAUNCHER_ID_SEASON_BUNDLE_KEY", !TextUtils.isEmpty(item.getSeasonId()) ? item.getSeasonId() : null);
        extras.putString("CW_RECO_LAUNCHER_ID_SERIE_BUNDLE_KEY", !TextUtils.isEmpty(item.getSerieId()) ? item.getSerieId() : null);
        extras.putString("CW_RECO_LAUNCHER_TYPE_BUNDLE_KEY", type.name());
        extras.putBoolean("key_from_launcher", true);
        intent.putExtras(extras);

        // Fixed slot 26, so the delete below targets the continue watching row left by the
        // previous run.
        int jobid = 26;
        // getDurationMs is cast to int, which holds values up to 2,147,483,647 ms, about 24.8
        // days.
        PreviewProgram.Builder builder = new PreviewProgram.Builder().setId(jobid)
                .setIntent(intent)
                .setInternalProviderId("continueWatching_" + content.getTitle())
                .setChannelId(replayChannelId)
                .setTitle(msg)
                .setDurationMillis((int) item.getDurationMs())
                .setLive(false)
                .setWeight(jobid)
                .setDescription(continueWatchingTag)
                .setAvailability(TvContract.PreviewPrograms.AVAILABILITY_AVAILABLE);
        builder.setType(TvContract.PreviewPrograms.TYPE_CLIP);

        Uri logoURI = content.getImageUri(Image.ImageType.LOGO);
        if (logoURI != null) {
            builder.setLogoUri(logoURI);
        }

        int packageLogoResId = ((GridFragmentHost) getApplicationContext())
                .getProvider(ImageSignatureProvider.class).getLandscapePlaceholder(getApplicationContext(), type);

        Uri backGroundImg = content.getImageUri(Image.ImageType.LANDSCAPE) != null ?
                content.getImageUri(Image.ImageType.LANDSCAPE) :
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + packageLogoResId);
        builder.setPosterArtUri(backGroundImg);

        try {
            Uri uri = Uri.parse(TvContractCompat.PreviewPrograms.CONTENT_URI.toString() + "/" + String.valueOf(jobid));
            getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            // suppress
        }

        continueWatchingCards.add(builder.build());
    }

    /**
     * Add a vod card
     *
     * @param recommendedContent the specified {@link Content} to be added to homecard list as vod card
     * @param cardList the homecard list the card is added to
     */
    private void addVodCard(Content recommendedContent, List<PreviewProgram> cardList) {
        // Builds the display title with the same three-way rule as addContinueWatchingCard, so
        // getParentTitle runs a repository lookup on the worker thread for each Program that has a
        // series or season extra.
        int season = ContentNumbers.getSeasonNumber(recommendedContent);
        int episode = ContentNumbers.getEpisodeNumber(recommendedContent);
        String seriesTitle = getParentTitle(recommendedContent);

        String msg;

        if ((season > 0) && (episode > 0)) {
            String saisonEpisode = getString(R.string.vod_details_seasons_episode_num, season, episode) + ":";

            if (!TextUtils.isEmpty(seriesTitle)) {
                saisonEpisode = seriesTitle + " - " + saisonEpisode;
            }

            msg = saisonEpisode + " " + recommendedContent.getTitle();
        } else if (recommendedContent instanceof Program) {
            if (!TextUtils.isEmpty(seriesTitle)) {
                msg = seriesTitle + " - " + recommendedContent.getTitle();
            } else {
                msg = recommendedContent.getTitle();
            }
        }
        else{
            msg = recommendedContent.getTitle();
        }

        String cardTag = getApplicationContext().getString(R.string.vod_for_android_tv_home);

        // Launch key priority matches addReplayCard: series id extra, then season id extra, then
        // the content id.
        String seriesId = recommendedContent.getExtra("extra_series_id");
        String seasonId = recommendedContent.getExtra("extra_season_id");
        String cKey;
        if(!TextUtils.isEmpty(seriesId))
            cKey = seriesId;
        else if(!TextUtils.isEmpty(seasonId))
            cKey = seasonId;
        else
            cKey = recommendedContent.getId();

        Content.ContentType type = recommendedContent.getContentType();

        Intent intent = new Intent(getApplicationContext(), PlayMediaPlayerActivity.class);
        intent.putExtra("VOD_ID_BUNDLE_KEY", cKey);
        intent.putExtra("VOD_TYPE_BUNDLE_KEY", type.name());
        intent.putExtra("VOD_STORE_ID_BUNDLE_KEY", recommendedContent.getStoreId());
        intent.putExtra("key_from_launcher", true);

        int jobid;
        // Season or series cards use slot 23, then 22, then 25, so each published card keeps its
        // own row. Plain VOD uses 25 for the first card of a list and 22 for the next.
        if (recommendedContent.getContentType() == Content.ContentType.VOD_SEASON ||
                recommendedContent.getContentType() == Content.ContentType.VOD_SERIE) {
            jobid = cardList.isEmpty() ? 23 : (cardList.size() == 1 ? 22 : 25);
        } else if(cardList.isEmpty()) {
            jobid = 25;
        } else {
            jobid = 22;
        }

        // The internal provider id is "vod_" plus the display title, so two items with the same
        // title produce the same provider id.
        PreviewProgram.Builder builder = new PreviewProgram.Builder().setId(jobid)
                .setIntent(intent)
                .setInternalProviderId("vod_" + msg)
                .setChannelId(replayChannelId)
                .setTitle(msg)
                .setDurationMillis((int) recommendedContent.getDurationMs())
                .setLive(false)
                .setWeight(jobid)
                .setDescription(cardTag)
                .setAvailability(TvContract.PreviewPrograms.AVAILABILITY_AVAILABLE);
        builder.setType(TvContract.PreviewPrograms.TYPE_CLIP);

        // No logo is set when the content has no LOGO image.
        Uri logoURI = recommendedContent.getImageUri(Image.ImageType.LOGO);
        if (logoURI != null) {
            builder.setLogoUri(logoURI);
        }

        int packageLogoResId = ((GridFragmentHost) getApplicationContext())
                .getProvider(ImageSignatureProvider.class).getLandscapePlaceholder(getApplicationContext(), type);

        Uri backGroundImg = recommendedContent.getImageUri(Image.ImageType.LANDSCAPE) != null ?
                recommendedContent.getImageUri(Image.ImageType.LANDSCAPE) :
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + packageLogoResId);
        builder.setPosterArtUri(backGroundImg);

        // The previous row for this slot is removed here on the worker thread; the insert follows
        // later in publishCards.
        try {
            Uri uri = Uri.parse(TvContractCompat.PreviewPrograms.CONTENT_URI.toString() + "/" + String.valueOf(jobid));
            getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            // suppress
        }

        cardList.add(builder.build());
    }


    /**
     * Return the seriesTitle or seasonTitle from a specific content type with additional informations (series_id, season_id,...) from its parents
     *
     * @param recommendedContent the specified content the passed to find its parent series or season
     * @return the series title (priority to series if available)
     */
    private String getParentTitle(Content recommendedContent) {
        // Only a Program with a series or season extra gets a lookup. A stub with the same store
        // id and provider name is built, typed REPLAY_SERIE or REPLAY_SEASON when the content is
        // REPLAY and VOD_SERIE or VOD_SEASON otherwise, and wrapped as a Series or Season for
        // resolveContent. The series id wins when both extras are set.
        Program program = null;
        String seriesId = "";
        String seasonId = "";
        String seriesTitle = "";

        // IS PROGRAM ?
        if (recommendedContent instanceof Program) {
            seriesId = recommendedContent.getExtra("extra_series_id");
            seasonId = recommendedContent.getExtra("extra_season_id");

            if (!TextUtils.isEmpty(seriesId)) {
                Program.ProgramBuilder builder = Program.newBuilder();
                builder.setStoreId(recommendedContent.getStoreId());
                builder.setProviderName(recommendedContent.getProviderName());

                if (recommendedContent.getContentType() == Content.ContentType.REPLAY) {
                    builder.setType(Content.ContentType.REPLAY_SERIE);
                } else {
                    builder.setType(Content.ContentType.VOD_SERIE);
                }

                builder.setId(seriesId);
                program = Series.builder(builder.build()).build();
            } else if (!TextUtils.isEmpty(seasonId)) {
                Program.ProgramBuilder builder = Program.newBuilder();
                builder.setStoreId(recommendedContent.getStoreId());
                builder.setProviderName(recommendedContent.getProviderName());

                if (recommendedContent.getContentType() == Content.ContentType.REPLAY) {
                    builder.setType(Content.ContentType.REPLAY_SEASON);
                } else {
                    builder.setType(Content.ContentType.VOD_SEASON);
                }

                builder.setId(seasonId);
                program = Season.builder(builder.build()).build();
            }
        }

        // Returns the empty string when no stub was built, when the repository resolves nothing,
        // or when the resolved parent has an empty title.
        if (program != null) {
            Content parent = contentRepository.resolveContent(program);
            if (parent != null && !TextUtils.isEmpty(parent.getTitle())) {
                seriesTitle = parent.getTitle();
            }
        }

        return seriesTitle;
    }

    /**
     * True only when the caller runs on the main Looper's thread. The observe helpers use it
     * because LiveData requires the main thread for removeObserver and observeForever.
     */
    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Two nulls count as the same; one null, or different sizes, count as different. Otherwise
     * elements are compared pairwise with equals called on list a, stopping at the first mismatch,
     * so a null element in a throws NullPointerException. Example: [x, y] against [x, z] differs
     * at index 1.
     */
    private <T> boolean listsDiffer(List<T> a, List<T> b) {
        boolean same = false;

        if ((a == null) && (b == null)) {
            same = true;
        } else if ((a != null) && (b != null) && (a.size() == b.size())) {
            same = true;
            for (int i = 0; i < a.size() && same; i++) {
                same = a.get(i).equals(b.get(i));
            }
        }

        return !same;
    }

    /**
     * Runs on the ChannelCheckTask worker thread after liveChannelId is set. scheduledPrograms is
     * cleared first so scheduleNextUpdate sees only programs inserted in this pass. A null catalog
     * becomes an empty list, which still reaches scheduleNextUpdate and its five-minute retry.
     */
    private void loadVodContents() {
        scheduledPrograms.clear();

        List<Content> contents = contentRepository.getCatalogContents(false);
        if (contents == null) {
            contents = new ArrayList<>();
        }

        allContents = new ArrayList<>(contents);
        insertProgramCards(liveChannelId);
    }

    /**
     * Must run on the main thread, which is why checkChannels posts it through a main-looper
     * Handler. Each source is reset the same way: drop the old LiveData and observer, clear the
     * matching cache, then observe a new LiveData. Clearing the caches first makes the first
     * continue watching or VOD emission count as new.
     */
    private void observeSources() {

        // CONTINUE WATCHING
        if (isMainThread() && continueWatchingLiveData != null) {
            continueWatchingLiveData.removeObserver(continueWatchingObserver);
            continueWatchingLiveData = null;
        }
        if (continueWatchingLiveData == null) {
            continueWatchingItems = new ArrayList<>();
            final IContinueWatchingProvider continueWatchingProvider = ((PlayApplication) getApplicationContext()).getProvider(IContinueWatchingProvider.class);
            continueWatchingLiveData = continueWatchingProvider.getPageLiveData(0, 4);
            continueWatchingLiveData.observeForever(continueWatchingObserver);
        }

        // VOD
        if (isMainThread() && vodLiveData != null) {
            vodLiveData.removeObserver(vodObserver);
            vodLiveData = null;
        }
        if (vodLiveData == null) {
            vodList = new ArrayList<>();
            seriesList = new ArrayList<>();
            vodLiveData = contentRepository.getVodContents();
            vodLiveData.observeForever(vodObserver);
        }

        // LIVE
        if (isMainThread() && channelLiveData != null) {
            channelLiveData.removeObserver(channelObserver);
            channelLiveData = null;
        }
        if (channelLiveData == null) {
            // recommendedContents is cleared here, so store recommendations collected before this
            // run are dropped and picked again from fresh samples.
            recommendedContents = new ArrayList<>();
            channelLiveData = contentRepository.getCategories();
            channelLiveData.observeForever(channelObserver);
        }
    }

    /**
     * Used for a channel that is not browsable yet: the job fires when the channel URI or any
     * descendant changes, with no delay. It shares the job id from getJobId with scheduleJob, so
     * scheduling one replaces the other for that channel.
     */
    private void scheduleContentTrigger(Context context, long channelId) {
        ComponentName componentName = new ComponentName(context, SyncProgramsJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(getJobId(channelId), componentName);
        JobInfo.TriggerContentUri trigger = new JobInfo.TriggerContentUri(TvContractCompat.buildChannelUri(channelId), JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
        builder.addTriggerContentUri(trigger);
        builder.setTriggerContentMaxDelay(0);
        builder.setTriggerContentUpdateDelay(0);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("android.media.tv.extra.CHANNEL_ID", channelId);
        builder.setExtras(extras);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(getJobId(channelId));
            int resultCode = jobScheduler.schedule(builder.build());
            // The application context must implement GridFragmentHost, and the report is sent only
            // when an EventLogger provider is returned.
            final EventLogger analyticsTracker = ((GridFragmentHost) context.getApplicationContext()).getProvider(EventLogger.class);
            // The report message stays "unknown", and a result extra is added only for
            // RESULT_SUCCESS or RESULT_FAILURE.
            final InfoReport.Builder event = InfoReport.builder().setTag("o_devices_reco_on_no_connect_tv_devices").setMessage("unknown");
            switch (resultCode) {
                case JobScheduler.RESULT_SUCCESS:
                    event.putExtra("result", "succeded");
                    break;
                case JobScheduler.RESULT_FAILURE:
                    event.putExtra("result", "failed");
                    break;
                default:
            }
            if (analyticsTracker != null) {
                analyticsTracker.report(event.build());
            }
        }
    }

    /**
     * Maps every Channel in allContents by code, with a later channel that repeats a code
     * replacing the earlier one. Then it builds one live card per known code in a fixed order,
     * with ids 114, 113, 112 and 111. A card is made only when the repository returns a current
     * program that reports itself valid.
     */
    private void insertProgramCards(Long channelId) {
        final Context context = getApplicationContext();
        if (context instanceof PlayApplication) {
            String altteCube = "NEUF_ALTICESTUDIO";
            String tcm = "NEUF_TCM";
            String paramount = "NEUF_PARAMOUNT";
            String action = "NEUF_ACTION";

            Map<String, Channel> mapRecognizedContents = new HashMap<>();
            for (Content content : allContents) {
                if (content instanceof Channel) {
                    Channel channel = (Channel) content;
                    mapRecognizedContents.put(channel.getCode(), channel);
                }
            }

            Channel dalrera = mapRecognizedContents.get(altteCube);
            if (dalrera != null) {
                Program currentProgram = contentRepository.getCurrentProgram(dalrera);
                if (currentProgram != null && currentProgram.isValid()) {
                    addProgramCard(channelId, currentProgram, dalrera, 114);
                }
            }

            Channel tcmC = mapRecognizedContents.get(tcm);
            if (tcmC != null) {
                Program currentProgram = contentRepository.getCurrentProgram(tcmC);
                if (currentProgram != null && currentProgram.isValid()) {
                    addProgramCard(channelId, currentProgram, tcmC, 113);
                }
            }

            Channel paramountC = mapRecognizedContents.get(paramount);
            if (paramountC != null) {
                Program currentProgram = contentRepository.getCurrentProgram(paramountC);
                if (currentProgram != null && currentProgram.isValid()) {
                    addProgramCard(channelId, currentProgram, paramountC, 112);
                }
            }

            Channel actionC = mapRecognizedContents.get(action);
            if (actionC != null) {
                Program currentProgram = contentRepository.getCurrentProgram(actionC);
                if (currentProgram != null && currentProgram.isValid()) {
                    addProgramCard(channelId, currentProgram, actionC, 111);
                }
            }

            // The next run is scheduled whether or not any card was inserted, but only inside the
            // PlayApplication branch.
            scheduleNextUpdate();
        }
    }

    private void scheduleNextUpdate() {
        long now = System.currentTimeMillis();

        long start = 0;
        for (int i = 0; i < scheduledPrograms.size(); i++) {
            Program currentProgram = scheduledPrograms.get(i);
            if (start == 0 && currentProgram.getEndTime() > now) {
                start = currentProgram.getEndTime();
            } else if (currentProgram.getEndTime() > now && currentProgram.getEndTime() < start) {
                start = currentProgram.getEndTime();
            }
        }
        // Picks the earliest end time still in the future among the inserted programs and waits
        // until five seconds after it, or five minutes when none qualifies. Example: now =
        // 1,000,000 with end times 900,000, 2,500,000 and 1,600,000 gives start = 1,600,000 and
        // delay = 605,000 ms.
        long delay = start == 0 ? TimeUnit.MINUTES.toMillis(5) : start - now + TimeUnit.SECONDS.toMillis(5);
        // Stores the absolute time of the next run from a fresh clock read, so it can differ from
        // now + delay by the time spent in the loop.
        preferenceStore.put("live_reco_next_update_time", System.currentTimeMillis()+delay);
        // Minimum latency and deadline are equal, so the live job is due at the computed time;
        // scheduleJob first cancels any pending job for liveChannelId.
        scheduleJob(this, liveChannelId, delay, delay);
    }

    /**
     * Unlike the VOD builders, this deletes and inserts its row at once on the calling thread,
     * then records the program for scheduleNextUpdate. The card opens a VIEW deep link built from
     * the channel code, shows the formatted start-end range, and is marked as paid content when
     * the channel is not included.
     */
    private void addProgramCard(long channelId, @NonNull final Program currentProgram, @NonNull Channel contentlive, int id) {

        final Uri watchNextStartDeepLink = new Uri.Builder().scheme("sfrplay").authority("channel").appendPath(contentlive.getCode()).build();
        final Intent watchNextStartIntent = new Intent(Intent.ACTION_VIEW, watchNextStartDeepLink);

        Intent intent = watchNextStartIntent;

        // The channel title becomes the long description, or an empty string when the channel has
        // none.
        String fullDescription = contentlive.getTitle() != null ? contentlive.getTitle() : "";

        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        builder.setId(id).setIntent(intent);

        builder.setInternalProviderId(contentlive.getId());

        builder.setChannelId(channelId)
                .setTitle(currentProgram.getTitle())
                .setDescription(DateUtils.formatTimeRange(currentProgram.getStartTime(), currentProgram.getEndTime(), getApplicationContext()))
                .setLive(true)
                .setStartTimeUtcMillis(currentProgram.getStartTime())
                .setEndTimeUtcMillis(currentProgram.getEndTime())
                .setWeight(id)
                .setLongDescription(fullDescription)
                .setAvailability(contentlive.isIncluded() ? TvContract.PreviewPrograms.AVAILABILITY_AVAILABLE : TvContract.PreviewPrograms.AVAILABILITY_PAID_CONTENT);

        builder.setType(TvContract.PreviewPrograms.TYPE_CLIP);

        // Live cards use the channel's BW_LOGO image rather than the program's LOGO image.
        Uri logoURI = contentlive.getImageUri(Image.ImageType.BW_LOGO);
        if (logoURI != null) {
            builder.setLogoUri(logoURI);
        }

        int packageLogoResId = ((GridFragmentHost) getApplicationContext())
                .getProvider(ImageSignatureProvider.class).getLandscapePlaceholder(getApplicationContext(), Content.ContentType.PROGRAM);

        Uri backGroundImg = currentProgram.getImageUri(Image.ImageType.LANDSCAPE) != null ? currentProgram.getImageUri(Image.ImageType.LANDSCAPE) : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + packageLogoResId);
        builder.setPosterArtUri(backGroundImg);

        try {
            Uri uri = Uri.parse(TvContractCompat.PreviewPrograms.CONTENT_URI.toString() + "/" + String.valueOf(id));
            getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            // suppress
        }

        // The row is inserted right after its delete, without waiting for the other live cards.
        getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
        scheduledPrograms.add(currentProgram);
    }

    /**
     * Channel id plus 1000, narrowed to int, so channel 7 gives job 1007. Ids above
     * Integer.MAX_VALUE - 1000 wrap in the cast.
     */
    private int getJobId(long channelId) {
        return (int) (channelId + 1000);
    }

    /**
     * Schedules a persisted one-off job for the channel, due between delay and maxDelay
     * milliseconds from now, after cancelling any job with the same id. The report message names
     * the VOD or the live recommendation build when channelId matches replayChannelId or
     * liveChannelId; otherwise it has no message.
     */
    public void scheduleJob(Context context, long channelId, long delay, long maxDelay) {
        ComponentName builder = new ComponentName(context, SyncProgramsJobService.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(getJobId(channelId), builder);
        jobBuilder.setMinimumLatency(delay);
        jobBuilder.setOverrideDeadline(maxDelay);
        jobBuilder.setPersisted(true);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("android.media.tv.extra.CHANNEL_ID", channelId);
        jobBuilder.setExtras(extras);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(getJobId(channelId));
            int resultCode = jobScheduler.schedule(jobBuilder.build());
            final EventLogger analyticsTracker = ((GridFragmentHost) context.getApplicationContext()).getProvider(EventLogger.class);
            final InfoReport.Builder event = InfoReport.builder().setTag("o_devices_reco_on_no_connect_tv_devices");
            // The null checks come first because comparing a long with a Long field unboxes the
            // field, and a null field would throw.
            if(replayChannelId != null && channelId == replayChannelId ) {
                event.setMessage("to_build_new_vod_reco");
            } else if (liveChannelId != null && channelId == liveChannelId){
                event.setMessage("to_build_new_live_reco");
            }
            switch (resultCode) {
                case JobScheduler.RESULT_SUCCESS:
                    event.putExtra("result", "succeded");
                    break;
                case JobScheduler.RESULT_FAILURE:
                    event.putExtra("result", "failed");
                    break;
                default:
            }
            if (analyticsTracker != null) {
                analyticsTracker.report(event.build());
            }
        }
    }

    /**
     * Runs the channel check off the main thread. onStartJob passes a single channel id, and each
     * id is handled in its own try, so a failure on one does not stop the rest.
     */
    @SuppressLint("StaticFieldLeak")
    class ChannelCheckTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long... channelIds) {
            return checkChannels(channelIds);
        }

        protected Boolean checkChannels(Long... channelIds) {
            // Arrays.asList wraps the varargs array; with no ids there is nothing to check and the
            // task reports success.
            List<Long> onlyOneChannelIds = Arrays.asList(channelIds);
            if (onlyOneChannelIds.isEmpty()) {
                return true;
            }
            for (long cId : onlyOneChannelIds) {
                // try-with-resources closes the cursor. Only the first row is read, and a missing
                // row leaves the channel without follow-up.
                try (Cursor cursor = getContentResolver().query(TvContractCompat.buildChannelUri(cId), null, null, null, null)) {
                    if (cursor != null && cursor.moveToNext()) {
                        android.support.media.tv.Channel channel = android.support.media.tv.Channel.fromCursor(cursor);
                        logger.info("SyncProgramsTask - channel getDisplayName:{}, isBrowsable:{}", channel.getDisplayName(), channel.isBrowsable());

                        // Browsable channels are routed by comparing channel.getInternalProviderId() with the live and
                        // replay channel name resources. A browsable channel matching neither is
                        // left without follow-up work.
                        if (channel.isBrowsable()) {
                            if (channel.getInternalProviderId().equals(SyncProgramsJobService.this.getString(R.string.live_channel_name))) {
                                // liveChannelId is set before loadVodContents because
                                // insertProgramCards and scheduleNextUpdate read the field.
                                liveChannelId = cId;
                                // loadVodContents runs here on the worker thread, so catalog
                                // access, row deletes and inserts, and scheduling of the next live
                                // run all happen off the main thread.
                                loadVodContents();

                            } else if (channel.getInternalProviderId().equals(SyncProgramsJobService.this.getString(R.string.replay_channel_name))) {
                                // replayChannelId is set before observeSources runs because every
                                // VOD, series, replay channel and continue watching card is built
                                // with it as channel id.
                                replayChannelId = cId;
                                new Handler(Looper.getMainLooper()).post(SyncProgramsJobService.this::observeSources);
                                // The replay job is rescheduled for six hours later on each check,
                                // and the matching due time is saved under its own preference key.
                                scheduleJob(SyncProgramsJobService.this, replayChannelId, SIX_HOURS_MILLIS, SIX_HOURS_MILLIS);
                                preferenceStore.put("vod_reco_next_update_time", System.currentTimeMillis() + SIX_HOURS_MILLIS);
                            }
                        } else {
                            // A channel that is not browsable gets a content trigger instead, so
                            // any later change to the channel row starts the job again and the
                            // check is repeated.
                            scheduleContentTrigger(SyncProgramsJobService.this, cId);
                        }
                    }
                } catch (Exception e) {
                    //suppress
                }
            }
            // Exceptions are caught inside the loop, so the result is true even when a query
            // failed.
            return true;
        }
    }

}
