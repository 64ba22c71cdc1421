/*
 * Shows the contents of one category as a vertical list of rows, one row per subcategory returned
 * for it. The category arrives through newInstance arguments, and onViewCreated observes the view
 * model's contents for it. Each Asset found there records its uppercased title in categoryNames
 * and starts loadCategoryRow, which builds a ListRow of up to eight cards and stores it in
 * categoryRows through putRow. Every stored row schedules a refresh debounced through the handler,
 * and refreshRows then copies rows into the adapter in categoryNames order or replaces those whose
 * content changed. The hosting activity, when it implements CategoryListener, supplies the card
 * presenters and receives the title, selections and loading state.
 */
package app.ondemand.rows;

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
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ondemand.R;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.item.ChannelItem;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.CardPresenterSelector;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.common.widget.RowsSupportHelper;
import com.welvelia.androidtv.vod.ondemand.OnDemandViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Category detail Rows.
 */
public class CategoryRowsFragment extends RowsSupportFragment {

    /**
     * Maximum number of contents shown in a category row
     */
    private static final int MAX_ITEMS_PER_ROW = 8;

    private static final String ARG_CATEGORY = "category";

    private static final Logger logger = LoggerFactory.getLogger(CategoryRowsFragment.class);

    /**
     * Parent category read from the arguments in onCreate; null when no argument was given, and
     * then nothing is loaded.
     */
    private Asset category;
    private OnDemandViewModel viewModel;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Latest built row per uppercased subcategory title; refreshRows and updateRows copy from it,
     * and it outlives the view.
     */
    private final HashMap<String, ListRow> categoryRows = new HashMap<>();
    /**
     * Subcategory titles in first-seen order without duplicates; this order fixes the order of
     * rows on the first fill of the adapter.
     */
    private List<String> categoryNames = new ArrayList<>();
    @Nullable
    private CategoryListener listener = null;
    /**
     * getMainFragmentAdapter returns this same instance on every call.
     */
    private BrowseSupportFragment.MainFragmentAdapter rowState = new RowsSupportHelper(this, 80, false);
    /**
     * Message 1 runs refreshRows and is posted by scheduleRefresh. Message 2, posted 600 ms after
     * the view is created, turns the loading indicator on only while the adapter is still empty.
     * Both act only while the fragment is added and resumed.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (isAdded() && isResumed()) {
                switch (msg.what) {
                    case 1:
                        refreshRows();
                        return true;
                    case 2:
                        if (rowsAdapter.size() == 0) {
                            if (listener != null) {
                                listener.setLoading(true);
                            }
                            return true;
                        }
                }
            }

            return false;
        }
    });
    private LiveData<List<Identifiable>> videosLiveData;
    /**
     * Non-Asset entries are skipped. Titles are uppercased with the French locale so titles
     * differing only in case share one key, and a null title becomes the empty string.
     * loadCategoryRow runs for every Asset, even when its name was already known.
     */
    private Observer<List<Identifiable>> categoryObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> identifiables) {
            if (identifiables != null && !identifiables.isEmpty()) {
                for (Identifiable identifiable : identifiables) {
                    if (identifiable instanceof Asset) {
                        Asset category = (Asset) identifiable;
                        String upperCaseTitle = "";
                        if (category.getTitle() != null) {
                            upperCaseTitle = category.getTitle().toUpperCase(Locale.FRANCE);
                        }
                        if (!categoryNames.contains(upperCaseTitle)) {
                            categoryNames.add(upperCaseTitle);
                        }
                        loadCategoryRow(category);
                    }
                }
            } else if (listener != null) {
                // A null or empty result shows the no-videos message, cancels the pending loading
                // message and tells the host the data is ready; this branch runs only while a
                // listener is attached.
                rowsAdapter.add(new NetworkErrorItem(getString(R.string.play_replay_no_available_videos_at_all_msg)));
                handler.removeMessages(2);
                listener.setLoading(false);

                if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
                    getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                }
            }
        }
    };

    /**
     * Refresh rows by using category rows
     */
    private void refreshRows() {
        // Data is in, so the pending loading message is cancelled and the indicator turned off.
        handler.removeMessages(2);
        if (listener != null) {
            listener.setLoading(false);
        }
        // A lone error row is dropped so the category rows can take its place
        if (rowsAdapter.size() == 1 && rowsAdapter.get(0) instanceof NetworkErrorItem) {
            rowsAdapter.clear();
        }

        // On the first fill rows are added in categoryNames order; names whose row is not built
        // yet are skipped and come in on a later refresh through updateRows.
        if (rowsAdapter.size() == 0) {
            if (categoryNames != null && !categoryNames.isEmpty()) {
                for (String name  : categoryNames) {
                    ListRow row = categoryRows.get(name);
                    if (row != null) {
                        rowsAdapter.add(row);
                    }
                }
            }
            // If no category row exists at all, the generic error row is shown instead.
            if (rowsAdapter != null && rowsAdapter.size() == 0) {
                rowsAdapter.add(NetworkErrorItem.create(requireActivity()));
            }
        } else {
            // Otherwise rows already on screen are updated in place.
            updateRows();
        }

        // The host is told that data is ready after every refresh, whichever path ran.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    /**
     * Refresh rows with an throttle time period in order to avoid to many calls on refreshRow
     */
    private void scheduleRefresh() {
        // Removing the pending message restarts the 400 ms wait, so rows stored at 0, 100 and 300
        // ms lead to a single refresh at 700 ms.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 400L);
    }

    /**
     * For each known name, a row already in the adapter is replaced only when its item ids differ
     * from the cached row, so unchanged rows are not rebound. A name with a cached row but no
     * adapter row is appended at the end, so late rows follow the rows added earlier whatever
     * their place in categoryNames.
     */
    private void updateRows() {
        for (int i = 0; i < categoryNames.size(); i++) {
            String name = categoryNames.get(i);
            int indexOfName = indexOfRow(name);
            if (indexOfName != -1) {
                ListRow rowInMap = (ListRow) rowsAdapter.get(indexOfName);
                ListRow listRow = categoryRows.get(name);
                boolean isTheSame = sameRowContent(rowInMap, listRow);
                if (!isTheSame) {
                    rowsAdapter.replace(indexOfName, categoryRows.get(name));
                }
            } else if (categoryRows.get(name) != null) {
                rowsAdapter.add(categoryRows.get(name));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Reports the parent title to the host once the activity exists; the empty string is sent
        // when no category was passed.
        super.onActivityCreated(savedInstanceState);

        if (listener != null) {
            listener.onCategoryTitle(category == null ? "" : category.getTitle());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CategoryListener) {
            listener = (CategoryListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the main observer and every loadCategoryRow call share one
        // view model.
        viewModel = ViewModelProviders.of(this).get(OnDemandViewModel.class);

        // ListRow gets the dimming presenter selector and NetworkErrorItem the message presenter,
        // the two row types this fragment adds.
        rowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector().addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter()));

        setAdapter(rowsAdapter);

        if (getArguments() != null) {
            // newInstance stores the Asset as a Serializable, and it is read back the same way.
            category = (Asset) getArguments().getSerializable(ARG_CATEGORY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the top-level observer is detached here; the per-category observers from
        // loadCategoryRow stay tied to the fragment lifecycle.
        if (videosLiveData != null) {
            videosLiveData.removeObserver(categoryObserver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both pending messages are cancelled and the indicator switched off, so nothing runs
        // while paused.
        handler.removeMessages(2);
        handler.removeMessages(1);

        if (listener != null) {
            listener.setLoading(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When titles are already known, rows are rebuilt from categoryRows after the usual 400 ms
        // delay, because any refresh pending at pause time was cancelled.
        if (!categoryNames.isEmpty()) {
            scheduleRefresh();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted before observing, so a load taking longer than 600 ms shows the loading
        // indicator.
        handler.sendEmptyMessageDelayed(2, 600L);

        if (category != null) {
            // Keyed by the parent category here; each child Asset it returns is passed to
            // getContents again in loadCategoryRow.
            videosLiveData = viewModel.getContents(category);
            videosLiveData.observe(this, categoryObserver);
        }

        // Every selected item, card or trailing ChannelItem alike, goes to the host unchanged.
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    private void loadCategoryRow(@NonNull final Asset category) {
        // Registers a new observer for this subcategory on each call, and every emission rebuilds
        // the row from scratch and hands it to putRow. Without a listener nothing is built, since
        // the card presenters come from it.
        viewModel.getContents(category).observe(this, new Observer<List<Identifiable>>() {
            @Override
            public void onChanged(@Nullable List<Identifiable> contents) {
                if (contents == null || contents.isEmpty() || listener == null) {
                    return;
                }
                CardPresenterSelector presenterSelector = listener.createPresenter(CategoryRowsFragment.this);
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(presenterSelector);

                // counter counts only Content entries; other entries are skipped, and the loop
                // stops once eight cards have been added.
                int counter = 0;
                MediaItem mediaItem;
                for (Identifiable content : contents) {
                    if (content instanceof Content) {
                        // The image URL is passed only when a landscape image exists, otherwise
                        // null.
                        mediaItem = new MediaItem(content, ((Content) content).getTitle(), null,
                                ((Content) content).getImage(Image.ImageType.LANDSCAPE) == null ? null
                                        : ((Content) content).getImageUrl(Image.ImageType.LANDSCAPE),
                                TypedItem.ItemType.VIDEO_16_9, true);
                        rowAdapter.add(mediaItem);
                        counter++;
                    }

                    if (counter >= MAX_ITEMS_PER_ROW) {
                        break;
                    }
                }

                // A trailing ChannelItem is added when the list holds more entries than cards
                // shown: 12 contents give 8 cards plus the ChannelItem, 5 Content entries give 5
                // cards and none. Skipped non-Content entries count toward the size too, so they
                // can also trigger it.
                if (counter < contents.size()) {
                    rowAdapter.add(new ChannelItem(category));
                }
                // Uses the same uppercasing as categoryObserver, so the header matches the key in
                // categoryNames and the name indexOfRow searches for.
                String categoryName = "";
                if (category.getTitle() != null) {
                    categoryName = category.getTitle().toUpperCase(Locale.FRANCE);
                }
                HeaderItem header =
                        new HeaderItem(categoryName);
                putRow(categoryName, new ListRow(header, rowAdapter));
                // Every emission schedules the debounced refresh, even one whose row turned out
                // unchanged.
                scheduleRefresh();
            }
        });
    }


    public static CategoryRowsFragment newInstance(Asset category) {
        // Carries the category as a fragment argument so it survives re-creation.
        CategoryRowsFragment fragment = new CategoryRowsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Get the index of a row by its header name
     */
    private int indexOfRow(String category) {
        // Linear scan comparing header names exactly; error rows and other non-ListRow entries are
        // skipped, and -1 means no row with that name is in the adapter.
        for (int i = 0; i < rowsAdapter.size(); i++) {
            if (rowsAdapter.get(i) != null && rowsAdapter.get(i) instanceof ListRow
                    && ((ListRow) rowsAdapter.get(i)).getHeaderItem().getName().equals(category)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return rowState;
    }

    private void putRow(String category, ListRow row) {
        // A cached row is replaced only when its item ids differ, so an emission with the same ids
        // keeps the old ListRow object and updateRows then leaves the adapter untouched.
        if (categoryRows.get(category) != null && !sameRowContent(categoryRows.get(category), row)) {
            // We remove or replace the old row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Map.replace exists only from API 24, hence the remove-then-put fallback on older
                // versions, which leaves the same mapping.
                categoryRows.replace(category, row);
            } else {
                categoryRows.remove(category);
                categoryRows.put(category, row);
            }
        } else if (categoryRows.get(category) == null ) {
            // It's only used when there is an addition on categoryList
            if (row != null) {
                categoryRows.put(category, row);
            } else if (rowsAdapter.size() == 0) {
            }
        }
    }

    /**
     * Compare rows content by the id of videos (not really rows)
     */
    private boolean sameRowContent(ListRow row1, ListRow row2) {
        boolean isTheSame = true;
        // Two null rows count as equal, one null row as different.
        if (row1 == null || row2 == null) {
            return row1 == null && row2 == null;
        }
        // If either row has no adapter, the rows are reported as the same.
        if (row1.getAdapter() != null && row2.getAdapter() != null) {
            ObjectAdapter adapter1 = row1.getAdapter();
            ObjectAdapter adapter2 = row2.getAdapter();
            if (adapter1.size() != adapter2.size()) {
                isTheSame = false;
            } else {
                // Ids are compared only where both positions hold a MediaItem, so the trailing
                // ChannelItem is not compared; [A, B, more] and [A, B, more] match, [A, B] and [A,
                // C] differ at index 1.
                for (int i = 0; i < adapter1.size(); i++) {
                    if (adapter1.get(i) instanceof MediaItem
                            && adapter2.get(i) instanceof MediaItem) {
                        MediaItem itemRow1 = (MediaItem) adapter1.get(i);
                        MediaItem itemRow2 = (MediaItem) adapter2.get(i);
                        if (!itemRow1.getId().equals(itemRow2.getId())) {
                            isTheSame = false;
                            break;
                        }
                    }
                }
            }
        }
        return isTheSame;
    }

    /**
     * Implemented by the hosting activity: it receives each selected item, supplies the card
     * presenter for every rebuilt row, gets the parent title once, and sees loading switched on by
     * the delayed message and off on data, pause or an empty result.
     */
    public interface CategoryListener extends EventListener {
        void onItemSelected(Object item);

        CardPresenterSelector createPresenter(LifecycleOwner owner);

        void onCategoryTitle(String categoryTitle);

        void setLoading(boolean loading);

    }
}
