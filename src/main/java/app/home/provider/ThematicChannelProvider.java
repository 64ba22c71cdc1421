/*
 * Groups live TV channels into labelled thematics and publishes them through LiveData. Channels
 * come from the live API or from the channel repository. Each channel goes into an "all" group, a
 * favourites group taken from the watchlist, and one group per category, but the last two only
 * when there are at least twelve channels. Groups are held in a TreeMap ordered by toSortKey, and
 * refreshSync holds refreshLock and uses an UpdateTracker to decide between a network fetch and a
 * repository-only rebuild. Every rebuild swaps the map in through replaceThematics. That call
 * republishes the label list (thematicListLive) and each per-label LiveData that searchPrograms
 * created. Connection and availability events clear the repository and reset the tracker, so the
 * next refresh fetches again.
 */
package app.home.provider;

import com.welvelia.android.sfrplay.R;
import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import api.model.ErrorInfo;
import api.model.RequestHeaders;
import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.connection.annotation.Retryable;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.ResponseMapper;
import app.tv.mapper.UpdateTracker;
import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.gaia.v2.ws.live.GaiaV2LiveApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.live.LiveContent;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.SearchProvider;
import com.dalrera.android.tv.v2.provider.content.WatchlistProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class ThematicChannelProvider implements SearchProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ThematicChannelProvider.class);

    /**
     * The threshold is tested against the number of channels fetched or stored. With 11 channels,
     * rebuilds skip the favourites and category groups, and hasResults turns false; with 12 or
     * more, both kinds of group are built.
     */
    private static final int THEMATIC_MIN_COUNT = 12;

    /**
     * Labels are resolved through application.getString each time they are used, so map keys
     * follow the current resource strings.
     */
    private static final ThematicLabel ALL_LABEL = new ThematicLabel(R.string.tv_channel_thematic_all);
    private static final ThematicLabel FAVORITES_LABEL = new ThematicLabel(R.string.tv_channel_thematic_favorites);

    /**
     * Used as the id of the asset getAllChannels builds; searchPrograms finds groups by title, not
     * by this id.
     */
    private static final int NO_INDEX = 0;

    private TvRepository channelRepository;

    private Application application;

    private ExecutorProvider executors;

    private GaiaApiClient gaiaProvider;

    private WatchlistProvider thematicProvider;

    private ProfileProvider profileProvider;

    private EventLogger analytics;

    private ErrorReporter eventLogger;

    private GaiaV2LiveApiWebService liveApi;

    @Nullable
    private ContentRightsProvider channelFilter;

    /**
     * This comparator orders the TreeMap, so both the storage and the publish order of labels come
     * from toSortKey.
     */
    private Comparator labelComparator = new Comparator<String>  () {
        @Override
        public int compare(String first, String second) {
            return toSortKey(first).compareTo(toSortKey(second));
        }
    };

    /**
     * Set by each rebuild or fetch that finds channels; an empty or failed result leaves the
     * previous value.
     */
    private boolean thematicsEnabled = true;

    /**
     * One instance for the provider's lifetime; observeSearch always returns it and
     * publishThematicList updates it.
     */
    private MutableLiveData<List<Asset>> thematicListLive = new MutableLiveData<>();

    /**
     * Keyed by asset title; entries are added only by searchPrograms, and publishThematics
     * refreshes every entry.
     */
    private Map<String, MutableLiveData<List<Content>>> liveDataByThematic = new HashMap<>();

    /**
     * Normally replaced as a whole in replaceThematics; the watchlist listener is the only code
     * that puts or removes the favourites entry in place.
     */
    private TreeMap<String, List<Content>> channelsByThematic = new TreeMap<>(labelComparator);

    /**
     * Decides whether refreshSync must go to the network; reset() and resetAndRefresh reset it to
     * force the next fetch.
     */
    private UpdateTracker refreshState;

    /**
     * When true, refreshSync skips the repository-only rebuild; rebuildThematics sets it back to
     * false.
     */
    private boolean updatePending = false;

    /**
     * Serialises refreshSync, which can be entered from several executor tasks and worker-thread
     * callers.
     */
    private final Object refreshLock = new Object();

    private static class ThematicLabel {
        int resId;

        private ThematicLabel(int resId) {
            this.resId = resId;
        }
    }

    /**
     * A change of exactly one watchlist item takes the first branch: added=0 with removed=1, or
     * added=1 with removed=0. It ends in replaceThematics, which republishes the label list and
     * all groups. Any other combination, such as added=3 and removed=0, reloads the favourites
     * sorted and updates only that group's LiveData.
     */
    private WatchlistProvider.WatchlistListener serviceListListener = new WatchlistProvider.WatchlistListener() {
        @UiThread
        @Override
        public void onWatchlistChanged(int added, int removed) {

            if (thematicListLive == null) {
                fetchChannelsAsync();
                return;
            }

            if ((removed == 1 && added <= 0) || (removed == 0 && added==1) ) {
                if (removed == 0) {
                    channelsByThematic.remove(application.getString(FAVORITES_LABEL.resId));
                } else {
                    List<Content> favoritesChannelList = new ArrayList<>();

                    // With no current profile, the watchlist is looked up with an empty profile
                    // id.
                    String profileId = "";
                    if (profileProvider.getCurrentProfile() != null) {
                        profileId = profileProvider.getCurrentProfile().getId();
                    }
                    // This list is not sorted here; publishThematics sorts its own copy before
                    // publishing.
                    favoritesChannelList.addAll(thematicProvider.getWatchlist(profileId));
                    channelsByThematic.put(application.getString(FAVORITES_LABEL.resId), favoritesChannelList);
                }
                replaceThematics(channelsByThematic);
            } else {

                List<Content> favoritesChannelList = new ArrayList<>();

                String profileId = "";
                if (profileProvider.getCurrentProfile() != null) {
                    profileId = profileProvider.getCurrentProfile().getId();
                }
                favoritesChannelList.addAll(thematicProvider.getWatchlist(profileId));
                sortChannelList(favoritesChannelList);
                channelsByThematic.put(application.getString(FAVORITES_LABEL.resId), favoritesChannelList);
                // Present only if something already asked for the favourites group through
                // searchPrograms.
                MutableLiveData<List<Content>> listLive = liveDataByThematic.get(application.getString(FAVORITES_LABEL.resId));
                if (listLive != null) {
                    listLive.setValue(favoritesChannelList);
                }
            }
        }
    };

    ThematicChannelProvider(TvRepository channelRepository,
                            Application application,
                            ExecutorProvider executors,
                            GaiaApiClient gaiaProvider,
                            WatchlistProvider thematicProvider,
                            ProfileProvider profileProvider,
                            EventLogger tracker,
                            ErrorReporter eventLogger) {
        // Uses no channel filter, so fetched channels are not screened.
        this(channelRepository, application, executors, gaiaProvider, thematicProvider, null,
                profileProvider, tracker, eventLogger);
    }

    public ThematicChannelProvider(TvRepository channelRepository,
                                   Application application,
                                   ExecutorProvider executors,
                                   GaiaApiClient gaiaProvider,
                                   WatchlistProvider thematicProvider,
                                   @Nullable ContentRightsProvider channelFilter,
                                   ProfileProvider profileProvider,
                                   EventLogger tracker,
                                   ErrorReporter eventLogger) {
        this.channelRepository = channelRepository;
        this.application = application;
        this.executors = executors;
        this.gaiaProvider = gaiaProvider;
        this.profileProvider = profileProvider;
        this.analytics = tracker;
        this.eventLogger = eventLogger;
        this.thematicProvider = thematicProvider;
        // Registered during construction, so watchlist changes reach this provider from then on.
        this.thematicProvider.addListener(serviceListListener);
        this.channelFilter = channelFilter;
        this.liveApi = this.gaiaProvider.getLiveApiWebService();
        this.refreshState = new UpdateTracker("gaia.v2.service-list", channelRepository);
    }

    private void resetAndRefresh() {
        // Clearing the repository and resetting the tracker before queuing the task makes the
        // queued refreshSync take the network path.
        channelRepository.clearContents();
        refreshState.reset();
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshSync();
                // refreshSync already publishes through replaceThematics; this extra call posts
                // only if the label count differs from the current value.
                publishThematicList();
            }
        });
    }

    @Override
    public void onConnected() {
        resetAndRefresh();
    }

    @Override
    public void onAvailabilityChanged(boolean isAvailable) {
        resetAndRefresh();
    }

    @Override
    public boolean hasResults() {
        // This is whether the last build that found channels saw at least THEMATIC_MIN_COUNT of
        // them.
        return thematicsEnabled;
    }

    @Override
    public void disconnect() {
        resetAndRefresh();
    }

    @Override
    public void reset() {
        // The repository is kept, unlike resetAndRefresh, but the next refresh still fetches from
        // the network.
        refreshState.reset();
        refreshInBackground();
    }

    @WorkerThread
    @Override
    public boolean isSearching() {
        // Blocks on a refresh first, then returns true at the first channel that is both hidden
        // and adult; an empty repository gives false.
        refreshSync();

        boolean containsAdult = false;
        List<Channel> channelEntities = channelRepository.getChannels();
        for (Channel channel: channelEntities) {
            if (channel.isHidden() && channel.isAdult()) {
                containsAdult = true;
                break;
            }
        }
        return containsAdult;
    }

    private void rebuildThematics() {
        // Built in a fresh map and swapped in at the end, so channelsByThematic is never seen
        // half-filled.
        TreeMap<String, List<Content>> thematicChannels = new TreeMap<>(labelComparator);
        List<Channel> channelEntities = channelRepository.getChannels();
        if (channelEntities != null && channelEntities.size() > 0) {
            boolean groupByProvider = channelEntities.size() >= THEMATIC_MIN_COUNT;
            thematicsEnabled = channelEntities.size() >= THEMATIC_MIN_COUNT;
            for (Channel channel : channelEntities) {
                addToThematic(thematicChannels, application.getString(ALL_LABEL.resId), channel);
                if (thematicsEnabled) {

                    // With no current profile, favourites are looked up with an empty id.
                    String profileId = (profileProvider.getCurrentProfile() == null) ? "" : profileProvider.getCurrentProfile().getId();

                    if (this.thematicProvider.containsChannel(profileId, channel)) {
                        addToThematic(thematicChannels, application.getString(FAVORITES_LABEL.resId), channel);
                    }
                }

                // Channels with null or empty tags land only in the all and favourites groups.
                if (groupByProvider && channel.getTags() != null && channel.getTags().size() > 0) {
                    for (String category : channel.getTags()) {
                        addToThematic(thematicChannels, category, channel);
                    }
                }
            }
        }
        // Runs even with no channels, so an empty repository publishes an empty map.
        replaceThematics(thematicChannels);

        updatePending = false;
    }

    @UiThread
    private void fetchChannelsAsync() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchChannelsFromNetwork();
            }
        });
    }

    @UiThread
    private void refreshInBackground() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshSync();
            }
        });
    }

    @WorkerThread
    private boolean fetchChannelsFromNetwork() {
        boolean success = false;
        RequestResult.Builder reqBuilder = RequestResult.builder()
                .setTag("sekai")
                .setRequestId("service_list_v2");
        Call<List<LiveContent>> call = liveApi.getChannels(RequestHeaders.getHeaders(profileProvider));

        // Only swapped in when the response holds at least one channel; a null or empty body
        // leaves success false and keeps the previous groups and repository.
        TreeMap<String, List<Content>> thematicChannels = new TreeMap<>(labelComparator);
        try {
            Response<List<LiveContent>> resp = call.execute();
            reqBuilder.setAttempt(resp.code());

            if (resp.isSuccessful()) {
                analytics.report(reqBuilder.withSuccess().build());
                List<LiveContent> liveChannels = resp.body();
                if (liveChannels != null && liveChannels.size() > 0) {
                    boolean groupByProvider = liveChannels.size() >= THEMATIC_MIN_COUNT;
                    thematicsEnabled = liveChannels.size() >= THEMATIC_MIN_COUNT;
                    for (LiveContent liveContent : liveChannels) {
                        // Each API item is mapped to a Channel before grouping, and the grouping
                        // below mirrors rebuildThematics but reads categories from the API item.
                        Channel channel = ResponseMapper.toLiveChannel(liveContent);
                        // Channels kept out by the whitelist (true: a whitelist is on, the channel
                        // not in it) are left out of every group and out of the repository.
                        if (channelFilter != null && channelFilter.isChannelAllowed(channel)) {
                            continue;
                        }

                        addToThematic(thematicChannels, application.getString(ALL_LABEL.resId), channel);
                        if (thematicsEnabled && this.thematicProvider.containsChannel(profileProvider.getCurrentProfile().getId(), channel)) {
                            addToThematic(thematicChannels, application.getString(FAVORITES_LABEL.resId), channel);
                        }
                        if (groupByProvider && liveContent.getCategories() != null && liveContent.getCategories().size() > 0) {
                            for (String category : liveContent.getCategories()) {
                                addToThematic(thematicChannels, category, channel);
                            }
                        }
                    }
                    // The repository is replaced with the all group, so it holds the same channels
                    // that were grouped; get returns null if nothing was added under that label.
                    channelRepository.replaceChannels(thematicChannels.get(application.getString(ALL_LABEL.resId)));
                    replaceThematics(thematicChannels);
                    success = true;
                }
            } else {
                ResponseBody errorBody = resp.errorBody();
                reqBuilder.setAttempt(resp.code());
                if (errorBody != null) {
                    try {
                        // Converted with the client's response converter; a null ErrorInfo leaves
                        // the request message unset.
                        ErrorInfo errorInfo = gaiaProvider.getResponseConverter().convert(errorBody);
                        eventLogger.addError(TvError.builder().withMessage("getChannels().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            reqBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    }
                    catch (IOException e) {
                        eventLogger.addError(TvError.builder().withMessage("getChannels().onResponse().!isSuccessful()").withCause(e).build());
                        reqBuilder.setError(e);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withMessage("getExplorerCategories().onResponse() - Code=" + resp.code()).build());
                }
                analytics.report(reqBuilder.withFailure().build());
            }
        }
        catch (IOException e) {
            // A transport failure has no status code, so the report carries only the exception.
            eventLogger.addError(TvError.builder().withCause(e).build());
            analytics.report(reqBuilder.withFailure().setError(e).build());
            success = false;
        }
        return success;
    }

    @Retryable
    @Override
    public LiveData<List<Content>> getAllChannels() {
        // The returned LiveData is filled from the current groups now, and publishThematics
        // updates it again once the queued refresh replaces the map.
        refreshInBackground();
        String title = application.getString(ALL_LABEL.resId);
        // The asset title is the all label, and searchPrograms matches groups on that title.
        return searchPrograms(Asset.builder().withId(String.valueOf(NO_INDEX)).withTitle(title).build());
    }

    @Override
    @WorkerThread
    public void refreshSync() {
        synchronized (refreshLock) {
            if (refreshState.needsUpdate()) {
                // Marks the update as running before the slow fetch, so the result is recorded
                // below only if that state holds.
                refreshState.startUpdate();
                // Rebuilding from the repository first publishes cached channels before the
                // blocking network fetch.
                rebuildThematics();
                boolean success  = fetchChannelsFromNetwork();
                // reset() and resetAndRefresh reset the tracker without taking refreshLock, so the
                // result is recorded only while this update still counts as running.
                if (refreshState.isUpdating()) {
                    if (success) {
                        refreshState.markDone();
                    } else {
                        refreshState.markFailed();
                    }
                }
            } else if (!updatePending){
                // With no update due, groups are rebuilt from repository contents alone, which
                // picks up watchlist and profile changes.
                rebuildThematics();
            }
        }
    }

    /**
     * Sort a list of channels by channel number.
     */
    static void sortChannelList(List<Content> channels) {
        // Sorts in place by ascending channel number, as sortByPosition does.
        sortByPosition(channels);
    }

    @Override
    @WorkerThread
    public List<Content> getSearchResults(boolean searchAdultContent) {
        // Blocks on a refresh, then copies from the repository into a new list, so callers may
        // change the result.
        refreshSync();
        List<Channel> channels = channelRepository.getChannels();
        List<Content> results = new ArrayList<>();

        // true returns only channels that are both hidden and adult; false returns every stored
        // channel.
        if (searchAdultContent) {
            for (Channel channel : channels) {
                if (channel.isHidden() && channel.isAdult()) {
                    results.add(channel);
                }
            }
        } else {
            results.addAll(channels);
        }


        return results;
    }

    /**
     * All maps to "000…" and favourites to "001…", so they come first. Known categories get "01"
     * to "10" prefixes and "Adulte" a "z" prefix, and other labels keep their own text. For
     * example, "Sport" becomes "04Sport", which sorts before "Actualités", since digits precede
     * letters in String.compareTo. "zAdulte" sorts after labels that start with an upper-case
     * letter.
     */
    private String toSortKey(String label) {
        if (label.equalsIgnoreCase(application.getString(ALL_LABEL.resId))) {
            return "000" + label;
        }
        if (label.equalsIgnoreCase(application.getString(FAVORITES_LABEL.resId))) {
            return "001" + label;
        }
        if (label.equalsIgnoreCase("Cinéma")) {
            return "01" + label;
        }
        if (label.equalsIgnoreCase("Séries & Divertissements")) {
            return "02" + label;
        }
        if (label.equalsIgnoreCase("Découverte")) {
            return "03" + label;
        }
        if (label.equalsIgnoreCase("Sport")) {
            return "04" + label;
        }
        if (label.equalsIgnoreCase("Jeunesse")) {
            return "05" + label;
        }
        if (label.equalsIgnoreCase("Musique")) {
            return "06" + label;
        }
        if (label.equalsIgnoreCase("Infos & Société")) {
            return "07" + label;
        }
        if (label.equalsIgnoreCase("Art de vivre")) {
            return "08" + label;
        }
        if (label.equalsIgnoreCase("Chaînes locales")) {
            return "09" + label;
        }
        if (label.equalsIgnoreCase("Monde")) {
            return "10" + label;
        }
        if (label.equalsIgnoreCase("Adulte")) {
            return "z" + label;
        }
        return label;
    }

    /**
     * Changes to the channel repository will be published asynchronous, therefore changes made here
     * are not immediately visible.
     */
    @Retryable
    @Override
    public @UiThread LiveData<List<Asset>> observeSearch(boolean adultOnly) {
        // The current label list is published at once, and the returned LiveData changes again
        // after the queued refresh.
        refreshInBackground();
        publishThematicList();
        return thematicListLive;
    }

    @SuppressLint("WrongThread")
    private @AnyThread void publishThematicList() {
        List<Asset> thematicList = new ArrayList<>();
        if (channelsByThematic != null && channelsByThematic.size() > 0) {
            int index = 0;
            for (String label : channelsByThematic.keySet()) {
                thematicList.add(Asset.builder()
                        .withId(String.valueOf(index))
                        .withSection(Asset.Section.CHANNEL_THEMATIC)
                        .withTitle(label)
                        .build());
                index++;
            }
        }
        // Posts only when there is no value yet or the label count changed; a new list with the
        // same count of different labels is not published.
        if (thematicListLive.getValue() == null || thematicListLive.getValue().size() != thematicList.size()) {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                thematicListLive.setValue(thematicList);
            } else {
                thematicListLive.postValue(thematicList);
            }
        }
    }

    /**
     * Run a search based on a thematic.
     *
     * @param theme       The thematic used to filter the Channels.
     */
    @Retryable
    @Override
    public LiveData<List<Content>> searchPrograms(Asset theme) {

        // One LiveData per title, reused across calls so earlier observers keep getting updates
        // from publishThematics.
        MutableLiveData<List<Content>> liveData = this.liveDataByThematic.get(theme.getTitle());
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            this.liveDataByThematic.put(theme.getTitle(), liveData);
        }

        List<Content> thematicPrevious = liveData.getValue();
        List<Content> thematicNew = new ArrayList<>();
        // Matches the title with a null-safe equality scan; an unknown title leaves thematicNew
        // empty.
        for (String label : channelsByThematic.keySet()) {
            if (ResponseMapper.equalsNullSafe(theme.getTitle(), label)) {
                thematicNew.addAll(channelsByThematic.get(label));
                sortByPosition(thematicNew);
                break;
            }
        }
        if (ContentListUtils.sameContents(thematicPrevious, thematicNew)) {
            // LiveData.setValue is allowed only on the main thread, so calls from executor threads
            // post instead.
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                liveData.setValue(thematicNew);
            } else {
                liveData.postValue(thematicNew);
            }
        }
        return liveData;
    }

    private static void sortByPosition(List<Content> channels) {
        Collections.sort(channels, new Comparator<Content>() {
            @Override
            public int compare(final Content object1, final Content object2) {
                // Only pairs of channels compare by number; any other pair compares equal, and the
                // stable Collections.sort keeps its original order.
                if (object1 instanceof Channel && object2 instanceof Channel) {
                    return compareByNumber((Channel) object1, (Channel) object2);
                }
                return 0;
            }

            private int compareByNumber(Channel object1, Channel object2) {
                // Ascending by number: numbers 5 and 2 give 3, so channel 2 comes first.
                return object1.getNumber() - object2.getNumber();
            }
        });
    }

    /**
     * Refreshes every group that searchPrograms has handed out. Each one is rebuilt as a sorted
     * copy of the group with the same label, or an empty list if that label is no longer in the
     * map.
     */
    private void publishThematics() {
        for (String label : liveDataByThematic.keySet()) { //check if there are existing livedatas...
            MutableLiveData<List<Content>> liveData = liveDataByThematic.get(label);

            List<Content> thematicNew = new ArrayList<>();

            for (String labelTmp : channelsByThematic.keySet()) { //find the grid corresponding to the source of the livedata...
                if (ResponseMapper.equalsNullSafe(label, labelTmp)) {
                    List<Content> contents = channelsByThematic.get(labelTmp);
                    if (contents != null) {
                        thematicNew.addAll(contents);
                    }
                    sortByPosition(thematicNew);
                    break;
                }
            }

            //check if data changed...
            if (ContentListUtils.sameContents(thematicNew, liveData.getValue())) {

                if (Looper.getMainLooper().equals(Looper.myLooper())) { //...and if so publish the new list
                    liveData.setValue(thematicNew);
                } else {
                    liveData.postValue(thematicNew);
                }
            }
        }
    }

    /**
     * The map is swapped before publishing, so both publish calls read the new groups; labels are
     * published before the per-group lists.
     */
    private void replaceThematics(TreeMap<String, List<Content>> themes) {
        this.channelsByThematic = themes;
        publishThematicList();
        publishThematics();
    }

    private static void addToThematic(TreeMap<String, List<Content>> channelsByCategories, String label, final Channel channel) {
        if (!channel.isAdult()) {
            return;
        }
        // Creates the list on first use of a label; the put stores a new list and re-stores an
        // existing one.
        List<Content> listChannels = channelsByCategories.get(label);
        if (listChannels == null) {
            listChannels = new ArrayList<>();
        }
        listChannels.add(channel);
        channelsByCategories.put(label, listChannels);
    }
}
