/*
 * Builds a leanback list with one row per channel asset, filling each row with randomly picked
 * media cards from that channel's catalog entries, and keeps the built rows in a cache held by the
 * shared view model. The channels observer records row keys made of the channel id, a bar, then
 * the availability flag. For each channel with an id, it caches an empty placeholder row and, for
 * catalog sections, starts observing that channel's catalog LiveData. Each catalog update rebuilds
 * or drops the cached row, and a handler then debounces a refresh that copies or syncs cached rows
 * into the displayed adapter. A separate delayed handler message shows the parent's empty state if
 * nothing is displayed within one second.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.item.ChannelItem;
import com.welvelia.androidtv.common.item.ChannelLogoItem;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.ContentRowPresenter;
import com.welvelia.androidtv.common.presenters.CardPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.vod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on a parent fragment implementing OnDemandHost for the empty state and the main adapter;
 * without such a parent those calls are skipped and the default main adapter is used.
 */
public class OnDemandMyChannelsFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener {

    // TAG
    public static final String TAG = "ondemand_mychannels_fragment";

    // Delay before refreshing rows
    private static final int REFRESH_DELAY_MS = 400;

    // Maximum number of catalog entries read for a row
    private static final int MAX_ITEMS_PER_ROW = 12;

    // LOGGER
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(OnDemandMyChannelsFragment.class);

    /**
     * View model used to request data (MVVM)
     */
    private OnDemandViewModel viewModel;

    /**
     * Channel LiveData
     */
    private LiveData<List<Asset>> channelsLiveData;

    /**
     * Catalog entries LiveData of the last loaded channel
     */
    private LiveData<List<Identifiable>> catalogsLiveData;

    /**
     * ArrayList of row keys (composing channel ID and availability) -> easy to sync rows
     */
    private List<String> rowKeys = new ArrayList<>();

    /**
     * Row cache to avoid to rebuild list each time
     */
    private HashMap<String, ListRow> rowsByKey;

    /**
     * Fragment listener
     */
    private MyChannelsListener callback;

    /**
     * Rows adapter
     */
    private ArrayObjectAdapter rowsAdapter;

    /**
     * Channel observer
     */
    private Observer<List<Asset>> channelsObserver = new Observer<List<Asset>>() {
        // Runs on every channel list emission; rowKeys is rebuilt from scratch each time while
        // rowsByKey keeps earlier rows, so a cached row stays until a catalog update removes it.
        @Override
        public void onChanged(@Nullable List<Asset> channels) {
            // Reset adapter when requested by the view model
            if (viewModel.shouldClearRows() && rowsAdapter != null) {
                rowsAdapter.clear();
            }
            // A null or empty list leaves rowKeys as they were.
            if (channels != null && channels.size() > 0) {
                if (rowKeys != null && rowKeys.size() > 0) {
                    rowKeys.clear();
                }
                for (int i = 0; i < channels.size(); i++) {
                    Asset current = channels.get(i);
                    if (current.getId() != null && !current.getId().isEmpty()) {
                        // While a filter is set, unavailable channels get no key, so refreshRows
                        // never shows them, yet their rows are still built and cached below.
                        // Example: an unavailable id a with a filter set adds no key, but a row is
                        // cached under a|false.
                        if (current.isAvailable() || viewModel.getFilter() == null) {
                            rowKeys.add(current.getId() + "|" + current.isAvailable());
                        }
                        addChannelRow(current);
                    }
                }
            }
        }
    };

    /**
     * Use to manage timing between events
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 1: refresh rows, 2: show empty state when nothing has been loaded
            if (isAdded() && isResumed()) {
                // Messages arriving while the fragment is not added or not resumed are dropped;
                // onPause also removes pending ones, and onResume reschedules only a refresh.
                switch (msg.what) {
                    case 1:
                        refreshRows();
                        return true;
                    case 2:
                        // Shown only when neither a row nor an error item has reached the adapter
                        // within the delay set in onViewCreated.
                        if (rowsAdapter.size() == 0 && getParentFragment() instanceof OnDemandHost) {
                            ((OnDemandHost) getParentFragment()).setEmptyState(true);
                        }
                        break;
                }
            }

            return false;
        }
    });

    /**
     * Sync and refresh adapter - fill it from cached rows when empty, otherwise compare cached rows with the
     * displayed ones
     */
    private void refreshRows() {
        // Remove messages
        handler.removeMessages(2);

        // The pending empty-state message is cancelled and the empty state hidden first, because
        // every path below leaves either rows or an error item in the adapter.
        if (getParentFragment() instanceof OnDemandHost) {
            ((OnDemandHost) getParentFragment()).setEmptyState(false);
        }

        // A lone error row is dropped so the cached rows can take its place
        if (rowsAdapter.size() == 1 && rowsAdapter.get(0) instanceof NetworkErrorItem) {
            rowsAdapter.clear();
        }

        // An empty adapter is filled straight from the cache in rowKeys order; keys whose row is
        // missing from the cache are skipped.
        if (rowsAdapter.size() == 0) {
            if (rowKeys != null && !rowKeys.isEmpty()) {
                for (String next : rowKeys) {
                    ListRow row = rowsByKey.get(next);
                    if (row != null) {
                        rowsAdapter.add(row);
                    }
                }
            }

            // If no cached row could be placed, a single error row is shown: a fixed no-store
            // message when a filter is set, otherwise the item from NetworkErrorItem.create. The
            // next refresh drops this lone error row again.
            if (rowsAdapter != null && rowsAdapter.size() == 0) {
                NetworkErrorItem errorItem = viewModel.getFilter() != null ?
                        new NetworkErrorItem(getString(R.string.ondemand_no_available_store_msg)) :
                        NetworkErrorItem.create(requireActivity());
                rowsAdapter.add(errorItem);
            }
        } else {
            // With rows already shown, only missing or differing rows are touched. Rows whose key
            // has left rowKeys are not removed here; the catalog observer removes them itself.
            syncRows();
        }

        // getMainFragmentAdapter() may return the parent's main adapter (see the override below).
        // That adapter is told to display this fragment.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            // Ask main adapter to display content
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (callback != null) {
            // The callback is null when onAttach did not take the context as a listener, and then
            // nothing is notified.
            callback.onViewReady();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DiscoverFragment.DiscoverListener) {
            callback = (MyChannelsListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the view model is scoped to the activity, the secondary row cache fetched below
        // outlives this fragment's views, so rows rebuilt after view recreation start from the
        // cache.
        super.onCreate(savedInstanceState);

        // Get view model from parent
        viewModel = ViewModelProviders.of(requireActivity()).get(OnDemandViewModel.class);

        // Create rows adapter
        rowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector()
                .addClassPresenter(ListRow.class, new ContentRowPresenter())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter()));

        // Set rows adapter
        setAdapter(rowsAdapter);

        // Listen to item events
        setOnItemViewClickedListener(this);

        // Get row cache from view model
        rowsByKey = viewModel.getSecondaryRowCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // catalogsLiveData holds the LiveData of the channel whose catalogs were loaded last, so
        // only that one has its observers removed by owner here.
        channelsLiveData.removeObserver(channelsObserver);

        if (catalogsLiveData != null) {
            catalogsLiveData.removeObservers(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove messages
        handler.removeMessages(2);
        // Both pending messages are dropped so no refresh or empty state fires while paused;
        // onResume reschedules only the refresh.
        handler.removeMessages(1);

        // Hide error state
        if (getParentFragment() instanceof OnDemandHost) {
            ((OnDemandHost) getParentFragment()).setEmptyState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no row keys yet, nothing is scheduled and the channels observer fills the keys
        // later; the empty-state message from onViewCreated is not sent again here.
        if (!rowKeys.isEmpty()) {
            scheduleRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted before observing so the empty state can appear if no row lands within one second;
        // refreshRows cancels it.
        handler.sendEmptyMessageDelayed(2, 1000);

        channelsLiveData = viewModel.getAllContents();
        // Observed with the fragment as owner, so values are delivered only while its lifecycle is
        // at least started.
        channelsLiveData.observe(this, channelsObserver);
    }

    /**
     * Add new row for channel
     *
     * @param channel Channel object
     */
    private void addChannelRow(Asset channel) {
        // Without a listener there is no presenter selector, so the channel gets neither a cached
        // row nor catalog loading.
        if (channel == null || callback == null) {
            return;
        }

        // The placeholder row built here has an empty adapter, and putRow later swaps it for a
        // filled row only while it stays empty; its return value is ignored, so this call
        // schedules no refresh.
        CardPresenterSelector dimmerSelector = this.callback.providePresenter(this);
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(dimmerSelector);

        // Create row
        ListRow row = new ListRow(rowAdapter);
        if (channel.getId() != null) {
            // Row ids are the key's hash code, and findRowIndex matches displayed rows by this id
            // rather than by the key string.
            row.setId((channel.getId() + "|" + channel.isAvailable()).hashCode());
        }

        // Put row into map - with key
        putRow(channel.getId() + "|" + channel.isAvailable(), row);

        loadCatalogs(channel);
    }

    /**
     * Load catalogs from each channels
     *
     * @param channel Channel from which we want to load catalogs
     */
    private void loadCatalogs(Asset channel) {
        // Only replay and VOD catalog sections load entries, replay through sub-category items and
        // VOD through category items; other channels keep just the empty placeholder row.
        if (channel.getSection() == Asset.Section.REPLAY_CATALOG || channel.getSection() == Asset.Section.VOD_CATALOG) {
            catalogsLiveData = channel.getSection() == Asset.Section.REPLAY_CATALOG ? viewModel.getSubCategoryItems(channel) :
                    viewModel.getCategoryItems(channel);

            catalogsLiveData.observe(this, new Observer<List<Identifiable>>() {
                @Override
                public void onChanged(@Nullable List<Identifiable> entries) {
                    // A non-empty list rebuilds the row, an empty list removes it, and null is
                    // ignored.
                    if (entries != null && !entries.isEmpty() && callback != null) {

                        CardPresenterSelector dimmerSelector = callback.providePresenter(OnDemandMyChannelsFragment.this);
                        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(dimmerSelector);

                        // Add logo call to action
                        rowAdapter.add(new ChannelLogoItem(channel));

                        Identifiable toRemove = null;
                        Identifiable toRemove2 = null;

                        // Remove specific categories to Neo Store
                        if (channel.getId().equals("Store::NeoStore")) {
                            // For the one store id checked here, two fixed category ids are taken
                            // out of the received list before counting, so they affect neither the
                            // per-category count nor the cap below.
                            for (int i = 0; i < entries.size(); i++) {
                                Identifiable current = entries.get(i);

                                if (current.getId().equals("Category::1173556")) {
                                    toRemove = current;
                                }

                                if (current.getId().equals("Category::1117056")) {
                                    toRemove2 = current;
                                }
                            }
                        }

                        if (toRemove != null) {
                            entries.remove(toRemove);
                        }

                        if (toRemove2 != null) {
                            entries.remove(toRemove2);
                        }

                        // Cards per category shrink as the number of categories grows: 1 entry
                        // gives 6, 2 give 3, 3 to 5 give 2, and 6 or more give 1. Example: 4
                        // entries give at most 4 × 2 = 8 media cards between the logo and channel
                        // items.
                        int max = 1;
                        int numberOfItems = entries.size();

                        switch (numberOfItems) {
                            case 1:
                                max = 6;
                                break;
                            case 2:
                                max = 3;
                                break;
                            default:
                                max = numberOfItems < 6 ? 2 : 1;
                        }

                        // Only the first MAX_ITEMS_PER_ROW entries are read and non-Asset entries
                        // add nothing, so with 20 entries and max 1 a row holds at most 12 media
                        // cards.
                        for (int i = 0; i < Math.min(numberOfItems, MAX_ITEMS_PER_ROW); i++) {
                            Identifiable current = entries.get(i);
                            if (current instanceof Asset) {
                                // Shuffle list of items
                                Asset category = (Asset) current;

                                // A shuffled index list picks up to max contents at random without
                                // reordering the category's own contents, so each update can
                                // select different cards.
                                ArrayList<Integer> indexes = new ArrayList<>();

                                for (int j = 0; j < category.getContents().size(); j++) {
                                    indexes.add(j);
                                }

                                Collections.shuffle(indexes);

                                for (int j = 0; j < Math.min(category.getContents().size(), max); j++) {
                                    Content content = category.getContents().get(indexes.get(j));

                                    MediaItem item;

                                    // The landscape URL is requested only when a landscape image
                                    // exists; otherwise the card gets a null image URL.
                                    item = new MediaItem(content,
                                            content.getTitle(),
                                            null,
                                            content.getImage(Image.ImageType.LANDSCAPE) == null ? null
                                                    : content.getImageUrl(Image.ImageType.LANDSCAPE),
                                            TypedItem.ItemType.VIDEO_16_9,
                                            true);

                                    rowAdapter.add(item);
                                }
                            }
                        }

                        // Add channel call to action
                        rowAdapter.add(new ChannelItem(channel));

                        ListRow row = new ListRow(rowAdapter);
                        if (channel.getId() != null) {
                            // Set row id
                            row.setId((channel.getId() + "|" + channel.isAvailable()).hashCode());
                        }

                        // Put row into map - with key
                        if (putRow(channel.getId() + "|" + channel.isAvailable(), row)) {
                            // Only the first filled row replaces the placeholder; later updates
                            // for the same key keep the cached row but still schedule a refresh,
                            // since putRow returns true for any cached key.
                            scheduleRefresh();
                        }

                    } else if (entries != null) {
                        // Remove displayed row, then remove row and invalidate cache
                        if (rowsByKey.get(channel.getId() + "|" + channel.isAvailable()) != null) {
                            // Removal from the display happens here because syncRows only adds or
                            // replaces; the index is looked up before the cache entry is removed,
                            // since findRowIndex reads the cached row's id.
                            int index = findRowIndex(channel.getId() + "|" + channel.isAvailable());
                            if (index != -1) {
                                rowsAdapter.removeItems(index, 1);
                            }
                        }
                        rowKeys.remove(channel.getId() + "|" + channel.isAvailable());
                        rowsByKey.remove(channel.getId() + "|" + channel.isAvailable());

                        scheduleRefresh();
                    }
                }
            });
        }
    }

    /**
     * Schedule refresh
     */
    private void scheduleRefresh() {
        // Each call replaces the pending refresh, so a burst of catalog updates within 400 ms
        // results in a single refreshRows call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_MS);
    }


    /**
     * Synchronize content
     */
    private void syncRows() {
        // Synchronize content
        for (int i = 0; i < rowKeys.size(); i++) {
            String rowKey = rowKeys.get(i);

            // A row missing from the display is appended at the end rather than at its key's
            // position, so the displayed order can differ from rowKeys.
            int index = findRowIndex(rowKey);

            // No row for this key - We add the cached row
            if (index == -1) {
                rowsAdapter.add(rowsByKey.get(rowKey));
            } else {
                // A displayed row is replaced only when rowsEqual reports a difference, so
                // unchanged rows are left as they are.
                if (!rowsEqual((ListRow) rowsAdapter.get(index), rowsByKey.get(rowKey))) {
                    rowsAdapter.replace(index, rowsByKey.get(rowKey));
                }
            }
        }
    }

    @Override
    public android.support.v17.leanback.app.BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Hands the host's main adapter to the leanback calls, so the notifyDataReady in
        // refreshRows reaches the parent browse fragment.
        if (getParentFragment() instanceof OnDemandHost) {
            return ((OnDemandHost) getParentFragment()).getMainAdapter();
        }
        return super.getMainFragmentAdapter();
    }

    /**
     * Put new row in row map
     *
     * @param key Key - representing channel id and availability
     * @param row Row to insert
     * @return true if rows should be refreshed
     */
    private boolean putRow(String key, ListRow row) {
        // Replace an empty cached row (based on API) and return true
        if (rowsByKey.get(key) != null) {
            // Any key already cached returns true, even when its row is not swapped; the swap
            // happens only for an empty adapter, which is the placeholder from addChannelRow.
            // Removing and then putting gives the same map state as replace on older API levels.
            ListRow currentRow = rowsByKey.get(key);

            if (currentRow.getAdapter() != null && currentRow.getAdapter().size() == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    rowsByKey.replace(key, row);
                } else {
                    rowsByKey.remove(key);
                    rowsByKey.put(key, row);
                }
            }
            return true;
        }

        // A null row with nothing displayed still asks for a refresh so the error item can appear;
        // in every other case a null row returns false.
        if (rowsByKey.get(key) == null) {
            // New row
            if (row != null){
                rowsByKey.put(key, row);
                return true;
            } else if (rowsAdapter.size() == 0){
                return true;
            }
        }

        return false;
    }

    /**
     * Row or -1 if none
     *
     * @param key Row key
     */
    private int findRowIndex(String key) {
        // Only ListRow entries are checked, so an error item is skipped; the first row with the
        // same id wins, and -1 means the key's row is not shown.
        for (int i = 0; i < rowsAdapter.size(); i++) {
            if (rowsAdapter.get(i) != null &&
                    rowsAdapter.get(i) instanceof ListRow) {
                ListRow currentRow = ((ListRow) rowsAdapter.get(i));
                ListRow compareRow = rowsByKey.get(key);
                // Matches rows by id. compareRow must be cached for this key, otherwise calling
                // getId() on it fails.
                if (currentRow.getId() == compareRow.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Clicks on any card, including logo and channel items, are passed to the listener
        // unchanged; without a listener they are ignored.
        if (callback != null) {
            callback.onItemClicked(item);
        }
    }

    /**
     * Compare two rows
     *
     * @param row        First row
     * @param compareRow Second row
     * @return True if rows are the same
     */
    private boolean rowsEqual(ListRow row, ListRow compareRow) {
        // Two null rows count as equal, and one null row as different.
        if (row == null || compareRow == null) {
            return row == null && compareRow == null;
        }

        // If either adapter is null the rows count as equal. Otherwise sizes must match, and only
        // positions holding a MediaItem in both rows compare their data with equals, so a
        // differing logo or channel item alone leaves the rows equal.
        if (row.getAdapter() != null && compareRow.getAdapter() != null) {
            ObjectAdapter oldAdapter = row.getAdapter();
            ObjectAdapter newAdapter = compareRow.getAdapter();

            if (oldAdapter.size() != newAdapter.size()) {
                return false;
            } else {
                // Compare each item with index in the adapter
                for (int i = 0; i < oldAdapter.size(); i++) {
                    if (oldAdapter.get(i) instanceof MediaItem &&
                            newAdapter.get(i) instanceof MediaItem) {
                        MediaItem oldItem = (MediaItem) oldAdapter.get(i);
                        MediaItem newItem = (MediaItem) newAdapter.get(i);

                        if (!oldItem.getData().equals(newItem.getData())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Implemented by the attached context. providePresenter is called once for each placeholder
     * row and once for each catalog update, each time for a new row adapter.
     */
    public interface MyChannelsListener extends EventListener {

        void onViewReady();

        void onItemClicked(Object o);

        CardPresenterSelector providePresenter(LifecycleOwner owner);

    }
}
