/*
 * Builds a leanback rows list of youth content, one ListRow per upper-cased category title, shown
 * in first-seen title order. The category argument picks the source. A VOD catalog section
 * observes the provider's category list, and other sections observe the view model's replay rows.
 * Each loaded row goes into rowsByTitle through putRow, and scheduleRowsUpdate debounces
 * refreshRows through a Handler. refreshRows fills or patches the adapter, shows a network error
 * row when nothing has loaded, and tells the host that data is ready. A parent that implements
 * YouthTabHost supplies the main fragment adapter and has its TV mode turned on or off.
 */
package com.welvelia.androidtv.sfrplay.app.youth;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.YouthReplayViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * TV fragment that displays youth contents by genre
 */
public class YouthCategoryFragment extends RowsSupportFragment implements android.support.v17.leanback.widget.BaseOnItemViewClickedListener {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(YouthCategoryFragment.class);

    /**
     * Asset category bundle key
     */
    public static final String ARG_CATEGORY = "KP_CC";

    /**
     * Message code for the debounced refresh; the handler only acts on this code.
     */
    private static int REFRESH_MESSAGE = 1;

    /**
     * Time delay before posting content
     */
    private static final int DELAY_MS = 400;

    private ArrayObjectAdapter rowsAdapter;
    private YouthReplayViewModel viewModel;


    private Asset category;
    private LiveData<List<Identifiable>> categoryContents;

    /**
     * Latest row for each upper-cased title. Categories whose titles match after upper-casing
     * share one slot.
     */
    private final HashMap<String, ListRow> rowsByTitle = new HashMap<>();
    /**
     * Display order. Titles are appended the first time they are seen and never removed, and
     * refreshRows and syncRows follow this order.
     */
    private List<String> titles = new ArrayList<>();



    private ContentProvider2 repository;
    private LiveData<List<Asset>> catalogCategories;
    private LiveData<List<Identifiable>> subCategoryContents;

    /**
     * Refreshes only while the fragment is added and resumed; otherwise the message is dropped.
     * onResume schedules a new refresh once titles exist.
     */
    private final Handler handler = new Handler(message -> {
        if (isAdded() && isResumed() && message.what == REFRESH_MESSAGE) {
            refreshRows();
            return true;
        }

        return false;
    });

    /**
     * TAG fragment
     */
    public static final String TAG = "youth_by_category_fragment";

    /**
     * Create the argument for the fragment
     *
     * @param category {@code Asset} category that represents the fragment
     * @return the arguments for the fragment
     */
    public static Bundle createArguments(Asset category) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        return args;

    }

    private void refreshRows() {

        // TV mode is switched off on every refresh, undoing the delayed switch made in onCreate.
        if (getParentFragment() instanceof YouthTabHost) {
            ((YouthTabHost) getParentFragment()).setTvMode(false);
        }

        // A lone error row is dropped so the rows can take its place
        if (rowsAdapter.size() == 1 && rowsAdapter.get(0) instanceof NetworkErrorItem) {
            rowsAdapter.clear();
        }

        // With an empty adapter, rows are added in titles order and titles not yet loaded are
        // skipped; if none has loaded, an error row is shown. Example: titles [A, B, C] with only
        // A and C loaded give rows A, C.
        if (rowsAdapter.size() == 0) {
            if (titles != null && !titles.isEmpty()) {
                for (String title : titles) {
                    ListRow row = rowsByTitle.get(title);
                    if (row != null) {
                        rowsAdapter.add(row);
                    }
                }
            }
            if (rowsAdapter != null && rowsAdapter.size() == 0) {
                rowsAdapter.add(NetworkErrorItem.create(requireActivity()));
            }
        } else {
            // A non-empty adapter is patched rather than rebuilt, so existing rows keep their
            // positions.
            syncRows();
        }

        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            // Uses the parent's tab adapter when there is one, so the browsing host learns that
            // this page has data.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

    }

    private void scheduleRowsUpdate() {

        // Debounce: each call pushes the refresh to DELAY_MS (400 ms) after the latest call, so a
        // burst of row loads gives one refresh.
        handler.removeMessages(REFRESH_MESSAGE);
        handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, DELAY_MS);
    }

    /**
     * Rows that differ from the stored one are replaced in place; titles not yet in the adapter
     * that have a row are appended at the end.
     */
    private void syncRows() {
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            int index = findRowIndex(title);
            if (index != -1) {
                if (!sameRows((ListRow) rowsAdapter.get(index), rowsByTitle.get(title))) {
                    rowsAdapter.replace(index, rowsByTitle.get(title));
                }

            } else if (rowsByTitle.get(title) != null) {
                // Appended at the end even when it comes earlier in titles, so the adapter order
                // can differ from titles. Example: adapter [A, C] and titles [A, B, C] with B
                // loaded give [A, C, B].
                rowsAdapter.add(rowsByTitle.get(title));
            }
        }
    }

    @Override
    public android.support.v17.leanback.app.BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Inside a YouthTabHost parent the parent's tab adapter is returned, so readiness is
        // reported to that parent's host.
        if (getParentFragment() instanceof YouthTabHost) {
            return ((YouthTabHost) getParentFragment()).getTabFragment();
        }
        return super.getMainFragmentAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(YouthReplayViewModel.class);
        // ListRow items use DimmerPresenterSelector and NetworkErrorItem uses MessageRowPresenter;
        // no other item class has a presenter here.
        rowsAdapter = new ArrayObjectAdapter(
            new ClassPresenterSelector()
                .addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter()));
        setAdapter(rowsAdapter);
        if (getArguments() != null) {
            // Without arguments category stays null, onViewCreated observes nothing and the
            // adapter stays empty.
            category = (Asset) getArguments().getSerializable(ARG_CATEGORY);
        }
        setOnItemViewClickedListener(this);

        // After 600 ms, if the fragment is resumed and still has no rows, the parent is put in TV
        // mode. refreshRows and onPause switch it off again.
        handler.postDelayed(
            () -> {
                if (isAdded() && isResumed() && rowsAdapter.size() == 0) {
                    if (getParentFragment() instanceof YouthTabHost) {
                        ((YouthTabHost) getParentFragment()).setTvMode(true);
                    }
                }
            },
            600
        );

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending refreshes are dropped with the view. The row observers from observeCategory and
        // observeReplayRows are tied to the fragment, not its view, so they stay registered until
        // the fragment itself is destroyed.
        handler.removeMessages(REFRESH_MESSAGE);
        if(categoryContents != null) {
            categoryContents.removeObservers(YouthCategoryFragment.this);
        }
        if (catalogCategories != null) {
            catalogCategories.removeObservers(YouthCategoryFragment.this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getParentFragment() instanceof YouthTabHost) {
            ((YouthTabHost) getParentFragment()).setTvMode(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reschedules the refresh because a message that arrived while paused was ignored by the
        // handler.
        if (!titles.isEmpty()) {
            scheduleRowsUpdate();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = ((GridFragmentHost) requireActivity().getApplication()).getProvider(ContentProvider2.class);
        if (category != null) {
            // VOD catalog sections build rows from the provider's category tree; every other
            // section uses the view model's replay rows. The cast above needs the application to
            // implement GridFragmentHost.
            if (category.getSection() == Asset.Section.VOD_CATALOG) {
                catalogCategories = repository.getCategories();
                catalogCategories.observe(this, catalogObserver);
            } else {
                categoryContents = viewModel.getReplayRows(category);
                categoryContents.observe(this, categoryObserver);
            }
        }
    }


    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                    RowPresenter.ViewHolder rowViewHolder, Object row) {

        ContentLauncher.openItem(getActivity(), item);
    }

    private void putRow(String title, ListRow row) {
        // An existing row is replaced only when its items differ. Identical content keeps the old
        // row object, so syncRows later sees no change for that title.
        if (rowsByTitle.get(title) != null && !sameRows(rowsByTitle.get(title), row)) {

            // HashMap.replace exists only from API 24; on older versions, remove then put gives
            // the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rowsByTitle.replace(title, row);
            } else {
                rowsByTitle.remove(title);
                rowsByTitle.put(title, row);
            }
        } else if (rowsByTitle.get(title) == null) {
            if (row != null) {
                rowsByTitle.put(title, row);
            } else if (rowsAdapter.size() == 0) {
            }
        }
    }

    private int findRowIndex(String title) {
        for (int i = 0; i < rowsAdapter.size(); i++) {
            if (rowsAdapter.get(i) != null
                && rowsAdapter.get(i) instanceof ListRow
                && ((ListRow) rowsAdapter.get(i)).getHeaderItem().getName().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares item by item on MediaItem data. Positions where either item is not a MediaItem are
     * skipped, and a row with no adapter counts as equal to any other. Example: two 3-item rows
     * that differ only in the data at index 1 give false, and rows of sizes 3 and 4 give false.
     */
    private boolean sameRows(ListRow first, ListRow second) {
        if ((first == null || second == null)) {
            // Two nulls match; exactly one null never does.
            return first == null && second == null;
        } else if (first.getAdapter() == null || second.getAdapter() == null) {
            return true;
        } else {
            ObjectAdapter firstAdapter = first.getAdapter();
            ObjectAdapter secondAdapter = second.getAdapter();

            if (firstAdapter.size() != secondAdapter.size()) {
                return false;
            } else {
                for (int i = 0; i < firstAdapter.size(); i++) {
                    if (firstAdapter.get(i) instanceof MediaItem
                        && secondAdapter.get(i) instanceof MediaItem) {
                        MediaItem firstItem = (MediaItem) firstAdapter.get(i);
                        MediaItem secondItem = (MediaItem) secondAdapter.get(i);

                        if (!firstItem.getData().equals(secondItem.getData())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Each Asset adds its title, upper-cased with the French locale or empty when missing, and
     * starts a row observer. Non-Asset entries and null or empty lists are ignored.
     */
    private Observer<List<Identifiable>> categoryObserver = list -> {
        if (list != null && list.size() > 0) {

            for (Identifiable item: list) {
                if (item instanceof Asset) {
                    Asset asset = (Asset)item;
                    String title = "";
                    if (asset.getTitle() != null) {
                        title = asset.getTitle().toUpperCase(Locale.FRANCE);
                    }
                    if (!titles.contains(title)) {
                        titles.add(title);
                    }
                    observeReplayRows(asset);
                }
            }
        }
    };

    /**
     * The previous sub-category observer is removed first, so only the latest emission's single
     * category feeds rows.
     */
    private Observer<List<Asset>> catalogObserver = list -> {
        if (list != null && !list.isEmpty()) {
            if (subCategoryContents != null) {
                subCategoryContents.removeObservers(YouthCategoryFragment.this);
                subCategoryContents = null;
            }

            // With exactly one category, its contents, filtered to Assets, become the category
            // list. With more than one, the list is used as it is.
            if (list.size() == 1) {
                subCategoryContents = repository.getCategoryContents(list.get(0));
                subCategoryContents.observe(YouthCategoryFragment.this, identifiables -> {
                    List<Asset> result = new ArrayList<>();

                    if (identifiables != null) {
                        for (Identifiable item: identifiables) {
                            if (item instanceof Asset) {
                                result.add((Asset) item);
                            }
                        }
                    }

                    addCategoryRows(result);
                });
            } else {
                addCategoryRows(list);
            }
        }
    };

    /**
     * Titles are recorded before their contents load, so refreshRows places rows by first
     * appearance even when the loads finish out of order.
     */
    private void addCategoryRows(List<Asset> category) {
        if (category != null && !category.isEmpty()) {

            for (Asset asset: category) {
                String title = "";
                if (asset.getTitle() != null) {
                    title = asset.getTitle().toUpperCase(Locale.FRANCE);
                }
                if (!titles.contains(title)) {
                    titles.add(title);
                }
                observeCategory(asset);
            }
        }
    }

    private void observeCategory(@NonNull final Asset category) {

        // Recursive: Content items become 16:9 cards in this category's row, while nested Asset
        // entries record their own titles and get their own observers. Example: contents [video,
        // video, sub-category X] give a 2-card row for this category, plus a row for X once X
        // loads.
        repository.getCategoryContents(category).observe(YouthCategoryFragment.this, (List<Identifiable> identifiables) -> {

            if (identifiables != null && !identifiables.isEmpty()) {
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
                boolean hasItems = false;
                for (Identifiable item : identifiables) {
                    if (item instanceof Content) {
                        Content content = (Content) item;
                        // The landscape URL is only read when a landscape image URI exists;
                        // otherwise the card gets a null image.
                        MediaItem mediaItem = new MediaItem(item, content.getTitle(), null, content.getImageUri(Image.ImageType.LANDSCAPE) == null ? null : content.getImageUrl(Image.ImageType.LANDSCAPE), TypedItem.ItemType.VIDEO_16_9, true);
                        rowAdapter.add(mediaItem);
                        hasItems = true;
                    } else if (item instanceof Asset) {
                        Asset asset = (Asset) item;

                        String title = "";
                        if (asset.getTitle() != null) {
                            title = asset.getTitle().toUpperCase(Locale.FRANCE);
                        }
                        if (!titles.contains(title)) {
                            titles.add(title);
                        }
                        observeCategory(asset);
                    }
                }
                // A category that holds only sub-categories gets no row of its own. Its title
                // stays in titles with no row, and refreshRows skips it.
                if (hasItems) {
                    String title;
                    if (category.getTitle() != null) {
                        title = category.getTitle().toUpperCase(Locale.FRANCE);
                    } else {
                        title = "";
                    }
                    HeaderItem header = new HeaderItem(title);
                    ListRow categoryRow = new ListRow(header, rowAdapter);
                    putRow(title, categoryRow);
                    scheduleRowsUpdate();
                }
            }
        });
    }

    private void observeReplayRows(@NonNull final Asset category) {
        viewModel.getReplayRows(category).observe(YouthCategoryFragment.this, list -> {
            if (list != null && !list.isEmpty()) {
                // Unlike observeCategory, the row is stored even when no item is Content, which
                // gives an empty row.
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));

                for (int i = 0; i < list.size(); i++) {
                    Identifiable item = list.get(i);
                    if (item instanceof Content) {
                        Content content = (Content) item;

                        MediaItem mediaItem = new MediaItem(item, content.getTitle(), null,
                                content.getImageUri(Image.ImageType.LANDSCAPE) == null ? null : content.getImageUrl(Image.ImageType.LANDSCAPE),
                                TypedItem.ItemType.VIDEO_16_9, true);
                        listRowAdapter.add(mediaItem);
                    }
                }
                String title;
                if (category.getTitle() != null) {
                    title = category.getTitle().toUpperCase(Locale.FRANCE);
                } else {
                    title = "";
                }
                HeaderItem header = new HeaderItem(title);
                ListRow categoryRow = new ListRow(header, listRowAdapter);
                putRow(title, categoryRow);
                scheduleRowsUpdate();
            }
        });
    }
}
