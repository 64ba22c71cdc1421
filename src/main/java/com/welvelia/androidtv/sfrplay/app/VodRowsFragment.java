/*
 * Builds the leanback VOD catalog as rows: continue-watching, favorites, then one row per catalog
 * category. When a category Asset comes in the arguments, the category rows are one row per item
 * inside that category instead. Each source is a LiveData from VodRowsCategoryViewModel observed
 * in onViewCreated. Its observer fills a row kept in rowsByKey, clears its pending flag and calls
 * updateRows. updateRows waits until all three flags clear, or until a 2-second timer forces it,
 * then fills the main adapter once. After that, refreshRows only swaps the block of category rows.
 * A delayed spinner covers the wait.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.item.ProgramItem;
import com.welvelia.androidtv.sfrplay.app.replay.CatalogSFRPlayActivity;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.app.viewmodel.VodRowsCategoryViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

import app.tv.episode.ContentNumbers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VodRowsFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener {

    /**
     * Always true, so the favorites source is always observed and its row always filled.
     */
    private static final boolean ENABLED = true;
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VodRowsFragment.class);

    private LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingData;
    private LiveData<List<Identifiable>> favoritesData;
    private LiveData<List<Asset>> categoriesData;
    private LiveData<List<Identifiable>> categoryItemsData;

    private VodRowsCategoryViewModel viewModel;

    private ArrayObjectAdapter rowsAdapter;

    /**
     * Category row keys (titles) in first-seen order; this order decides the order of category
     * rows in the main adapter. Entries are only ever added.
     */
    private List<String> rowKeys = new ArrayList<>();
    /**
     * Every row by key: 'cw' and 'favorite' for the fixed rows, category titles for the rest. The
     * observers edit the fixed rows' adapters in place.
     */
    private final HashMap<String, ListRow> rowsByKey = new HashMap<>();
    /**
     * Delayed runnables run on the looper of the thread that created the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Set from the 'category' argument; null means the full catalog with all categories.
     */
    private Asset category;

    /**
     * From the 'bkfd' argument; when true, updateRows stops waiting for the pending flags.
     */
    private boolean backFromDetails;

    /**
     * Each flag stays true until its source delivers usable data; while any is true, updateRows
     * shows nothing unless forceRefresh is set.
     */
    private boolean favoritesPending;
    private boolean continueWatchingPending;
    private boolean categoriesPending;
    /**
     * Set by the reload timer and reset only in onCreate, so once forced, every later update
     * redraws at once.
     */
    private boolean forceRefresh;
    private static final int MAX_ROW_ITEMS = 7;
    /**
     * Row ids: NO_ROW_ID means no specific row; 1, 2 and 3 tag the continue-watching row, the
     * favorites row and every category row. refreshRows finds the category block by id 3.
     */
    private static final long NO_ROW_ID = -1;
    private static final long CONTINUE_WATCHING_ROW_ID = 1;
    private static final long FAVORITE_ROW_ID = 2;
    private static final long CATEGORY_ROW_ID = 3;
    private static final int RELOAD_DELAY_MS = 2000;
    /**
     * Create selection position to be used for row selection and return the bundle.
     */
    private Bundle createSelectedPositionBundle() {
        Bundle bundle = new Bundle();
        // The leanback row fragment reads this key in onViewCreated as its restored selection, so
        // a fresh view starts on the first row.
        bundle.putInt("currentSelectedPosition", 0);
        return bundle;
    }

    @Override
    public void setExpand(boolean holdScrolling) {
        // The argument is ignored: rows are always shown expanded.
        super.setExpand(true);
    }

    @Override
    public void setAlignment(int offset) {
        // The offset argument is ignored: alignment is always fixed at 150.
        super.setAlignment(150);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReportViewModel reportViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        // Runs after onCreate, so category already reflects the arguments; the report names its
        // title, or 'ALL' for the full catalog.
        String category = this.category == null ? "ALL" : this.category.getTitle();
        reportViewModel.sendReport(
                ContentReport.builder()
                .context("vod_catalog")
                .category(category)
                .build());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ClassPresenterSelector listRowSelector = new ClassPresenterSelector().addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter());

        rowsAdapter = new ArrayObjectAdapter(listRowSelector);
        setAdapter(rowsAdapter);

        setOnItemViewClickedListener(this);
        // Scoped to this fragment, so the same view model and its LiveData survive view
        // recreation.
        viewModel = ViewModelProviders.of(this).get(VodRowsCategoryViewModel.class);

        // previousCategory keeps whatever the field held before the arguments are read again. All
        // pending flags are reset so that updateRows waits for fresh data.
        Asset previousCategory = category;
        category = null;
        continueWatchingPending = true;
        favoritesPending = true;
        categoriesPending = true;
        forceRefresh = false;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("category")) {
                category = (Asset)arguments.getSerializable("category");
                // 'bkfd' is read only together with 'category'; without a category,
                // backFromDetails keeps its earlier value, which is false on a new instance.
                if (arguments.containsKey("bkfd")) {
                    backFromDetails = arguments.getBoolean("bkfd");
                }
            }
        }

        //if no category or different category reset categories
        if (category == null || !category.equals(previousCategory) || (rowsAdapter.size() == 0 || (!backFromDetails && category.equals(previousCategory)))) {
            if (rowsAdapter.size() > 0) {
                rowsAdapter.clear();
            }
        }

        // The fixed rows are created up front with a wait label as their only item. The observers
        // look up 'cw' and 'favorite' in rowsByKey without a null check, so those rows must
        // already be there.
        final ArrayObjectAdapter cwLeftRightFragRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        cwLeftRightFragRowAdapter.add(getString(R.string.wait_row_label));
        putRow("cw", new ListRow(CONTINUE_WATCHING_ROW_ID, new HeaderItem(getString(R.string.continue_watching_row_label).toUpperCase(Locale.FRANCE)), cwLeftRightFragRowAdapter));

        final ArrayObjectAdapter favLeftRightFragRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        favLeftRightFragRowAdapter.add(getString(R.string.wait_row_label));
        putRow("favorite", new ListRow(FAVORITE_ROW_ID, new HeaderItem(getString(R.string.favorite_row_label).toUpperCase(Locale.FRANCE)), favLeftRightFragRowAdapter));

        // After 600 ms the spinner appears only if the fragment is still attached and resumed and
        // no row has reached the screen yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VodRowsFragment.this.isAdded() && VodRowsFragment.this.isResumed() && (VodRowsFragment.this.rowsAdapter.size() == 0)) {
                    SupportSpinnerDialogHelper.showSpinner(VodRowsFragment.this);
                }
            }
        }, 600);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared catalog-request flag when the view goes away, so onResume no longer
        // forces focus afterwards.
        if (MainActivity.catalogRequested) {
            MainActivity.catalogRequested = false;
        }
        // Observers were registered against the fragment, which outlives its view, so they are
        // removed here. The category source to detach follows the same category test used when
        // observing.
        continueWatchingData.removeObserver(continueWatchingObserver);
        favoritesData.removeObserver(favoritesObserver);
        if (category == null) {
            categoriesData.removeObserver(categoriesObserver);
        } else {
            categoryItemsData.removeObserver(categoryItemsObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding on pause keeps the spinner from staying over another screen.
        SupportSpinnerDialogHelper.hideSpinner(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.catalogRequested) {
            // On a catalog request the first row is selected and the grid takes focus.
            getVerticalGridView().setSelectedPosition(0);
            if (!getVerticalGridView().hasFocus()) {
                getVerticalGridView().requestFocus();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Focus goes to the view before the base class sets up selection, only for a fresh
            // view opened through a catalog request.
            if (MainActivity.catalogRequested) {
                view.requestFocus();
            }
            super.onViewCreated(view, createSelectedPositionBundle());
        } else {
            super.onViewCreated(view, savedInstanceState);
        }
        // Policy 0 is the grid's save-no-child setting, so the views inside rows keep no saved
        // state.
        getVerticalGridView().setSaveChildrenPolicy(0);

        continueWatchingData = viewModel.getContinueWatching(0, 8);
        continueWatchingData.observe(this, continueWatchingObserver);

        if (ENABLED) {
            favoritesData = viewModel.getFavorites();
            favoritesData.observe(this, favoritesObserver);
        }

        // Either the full category list or one category's items feeds the category rows, never
        // both.
        if (category == null) {
            categoriesData = viewModel.getCategories();
            categoriesData.observe(this, categoriesObserver);
        } else {
            categoryItemsData = viewModel.getCategoryItems(category);
            categoryItemsData.observe(this, categoryItemsObserver);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two seconds after the view is created, if any source is still pending, the
                // refresh is forced with NO_ROW_ID so that the rows already built are shown, for
                // example when favorites never answer.
                if (isAdded() && VodRowsFragment.this.isResumed() && (favoritesPending || continueWatchingPending || categoriesPending)) {
                    forceRefresh = true;
                    updateRows(NO_ROW_ID);
                }
            }
        }, RELOAD_DELAY_MS);


    }

    private final Observer<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingObserver = new Observer<List<IContinueWatchingProvider.ContinueWatchingItem>>() {
        @Override
        public void onChanged(@Nullable List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems) {
            // A null delivery is ignored and leaves continueWatchingPending set.
            if (continueWatchingItems != null) {
                // Edits the adapter of the stored 'cw' row in place, so the row object on screen
                // stays the same.
                ArrayObjectAdapter cwAdapter = (ArrayObjectAdapter) rowsByKey.get("cw").getAdapter();
                cwAdapter.clear();
                if (continueWatchingItems != null && !continueWatchingItems.isEmpty()) {
                    Content content;
                    BaseItem cwItem;
                    for (IContinueWatchingProvider.ContinueWatchingItem continueWatchingItem : continueWatchingItems) {
                        // Stops once 7 cards are in; entries that are not Content are skipped and
                        // do not count.
                        if (cwAdapter.size() >= MAX_ROW_ITEMS) {
                            break;
                        }
                        if (continueWatchingItem.content instanceof Content) {
                            cwItem = new ContinueWatchingRowItem(continueWatchingItem, VodRowsFragment.this.getContext());
                            content = (Content)continueWatchingItem.getContent();
                            int seasonNumber = ContentNumbers.getSeasonNumber(content);
                            int episodeNumber = ContentNumbers.getEpisodeNumber(content);
                            // When both numbers are positive, the title gets the season/episode
                            // string and ': ' in front.
                            if (seasonNumber > 0 && episodeNumber > 0) {
                                String title = VodRowsFragment.this.getString(R.string.vod_details_seasons_episode_num, new Object[]{Integer.valueOf(seasonNumber), Integer.valueOf(episodeNumber)}) + ": ";
                                cwItem.setTitle(title + cwItem.getTitle());
                            }
                            cwAdapter.add(cwItem);
                        }
                    }
                    // The 'more' card depends on the full list size; for example, 9 entries give 7
                    // cards plus 'more'.
                    if (continueWatchingItems.size() > MAX_ROW_ITEMS) {
                        cwAdapter.add(ProgramItem.createContinueWatchingMoreItem());
                    }
                } else {
                    // An empty list shows a label item instead of cards; the row itself stays.
                    cwAdapter.add(VodRowsFragment.this.getString(R.string.no_continue_watching_row_label));
                }
                continueWatchingPending = false;
                updateRows(CONTINUE_WATCHING_ROW_ID);
            }
        }
    };
    private final Observer<List<Asset>> categoriesObserver = new Observer<List<Asset>>() {
        @Override
        public void onChanged(@Nullable List<Asset> categoriesWithLimitedContent) {
            addCategoryRows(categoriesWithLimitedContent);
        }
    };

    private final Observer<List<Identifiable>> favoritesObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> favorites) {
            updateFavoritesRow(favorites);
        }
    };

    private final Observer<List<Identifiable>> categoryItemsObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> items) {
            // Only Asset items can become category rows; null becomes an empty list, which
            // addCategoryRows ignores.
            List<Asset> assets = new ArrayList<>();
            if (items != null) {
                for (Identifiable element : items) {
                    if (element instanceof Asset) {
                        assets.add((Asset) element);
                    }
                }
            }
            addCategoryRows(assets);
        }
    };
    private void updateFavoritesRow(List<Identifiable> favorites) {
        // A null list is ignored and leaves favoritesPending set.
        if (ENABLED && favorites != null) {
            ArrayObjectAdapter favAdapter = (ArrayObjectAdapter) rowsByKey.get("favorite").getAdapter();
            favAdapter.clear();
            if (favorites != null && !favorites.isEmpty()) {
                for (Identifiable favorite : favorites) {
                    // Only Vod favorites become cards, at most 7; other items are skipped.
                    if (favAdapter.size() < MAX_ROW_ITEMS && favorite instanceof Vod) {
                        favAdapter.add(new ContentItem((Vod) favorite));
                    }
                }
                if (favorites.size() > MAX_ROW_ITEMS) {
                    favAdapter.add(ProgramItem.createFavoritesMoreItem());
                }
                updateRows(FAVORITE_ROW_ID);
            } else {
                favAdapter.add(getString(R.string.no_favorite_row_label));
            }
            favoritesPending = false;
            // Called again after the pending flag is cleared, because the earlier call may still
            // have been held back by that flag.
            updateRows(FAVORITE_ROW_ID);
        }
    }
    /**
     * Arguments may carry 'category' (a serializable Asset) and 'bkfd' (a boolean), both read in
     * onCreate.
     */
    public static VodRowsFragment newInstance(Bundle bundle) {
        final VodRowsFragment fragment = new VodRowsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Inside these two activities no browse host adapter is returned, so updateRows skips
        // notifyDataReady there.
        if (getActivity() instanceof VodCategoryActivity || getActivity() instanceof CatalogSFRPlayActivity) {
            return null;
        }
        return super.getMainFragmentAdapter();
    }

    private void addCategoryRows(List<Asset> categoriesWithLimitedContent) {
        boolean hasCategoryRows = false;
        // A null or empty list changes nothing and keeps categoriesPending set until the timer
        // forces a refresh.
        if (categoriesWithLimitedContent != null && !categoriesWithLimitedContent.isEmpty()) {
            for (Asset categoryWithLimitedContent : categoriesWithLimitedContent) {
                // Categories with null or empty contents get no row and no key.
                if (categoryWithLimitedContent.getContents() != null && !categoryWithLimitedContent.getContents().isEmpty()) {
                    HeaderItem header = new HeaderItem(categoryWithLimitedContent.getTitle().toUpperCase(Locale.FRANCE));
                    ArrayObjectAdapter categoryRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
                    Iterator contentIterator = categoryWithLimitedContent.getContents().iterator();

                    while(contentIterator.hasNext()) {
                        // Contents are cast to Content. The card limit and 'more' rule match the
                        // other rows: 12 contents give 7 cards plus 'more', and so does any
                        // unavailable category.
                        Content content = (Content)contentIterator.next();
                        if (categoryRowAdapter.size() < MAX_ROW_ITEMS) {
                            categoryRowAdapter.add(new ContentItem(content));
                        }
                    }

                    if (categoryWithLimitedContent.getContents().size() > MAX_ROW_ITEMS || !categoryWithLimitedContent.isAvailable()) {
                        categoryRowAdapter.add(ProgramItem.createCategoryMoreItem(categoryWithLimitedContent));
                    }

                    ListRow categoryRow = new ListRow(header, categoryRowAdapter);
                    // Id 3 marks the row so that refreshRows can find where the category block
                    // starts.
                    categoryRow.setId(CATEGORY_ROW_ID);
                    // Rows are keyed by title, so a later category with the same title replaces
                    // the earlier row under one key. putRow returns true for each row here because
                    // every row is a new object.
                    if (this.putRow(categoryWithLimitedContent.getTitle(), categoryRow)) {
                        hasCategoryRows = true;
                    }

                    // A title's first appearance fixes its position; later deliveries reuse that
                    // slot.
                    if (!this.rowKeys.contains(categoryWithLimitedContent.getTitle())) {
                        this.rowKeys.add(categoryWithLimitedContent.getTitle());
                    }
                }
            }

            // categoriesPending clears only when at least one category had contents.
            if (hasCategoryRows) {
                categoriesPending = false;
                updateRows(CATEGORY_ROW_ID);
            }
        }

    }
    private void refreshRows(long rowId) {
        int start = -1;
        // Only full or category updates rebuild rows here. Continue-watching and favorites changes
        // already happened inside their own row adapters, so ids 1 and 2 do nothing.
        if(rowId == NO_ROW_ID || rowId == CATEGORY_ROW_ID) {
            for(int i = 0; i < this.rowsAdapter.size(); ++i) {
                ListRow existingRow = null;
                if (this.rowsAdapter.get(i) != null) {
                    existingRow = (ListRow)this.rowsAdapter.get(i);
                }

                long id = existingRow != null ? existingRow.getId() : -2L;
                // Finds the first category row; category rows always follow the fixed rows, so
                // everything from here on is the category block. Example: [cw, favorite, A, B]
                // gives start 2.
                if (id == 3L) {
                    start = i;
                    break;
                }
            }

            if (start >= 0) {
                // With the adapter size as count, everything from start to the end is removed; if
                // no category row was found, nothing is removed.
                this.rowsAdapter.removeItems(start, this.rowsAdapter.size());
            }

            // Category rows are appended again in rowKeys order, using the latest row stored for
            // each key.
            if (this.rowKeys != null && !this.rowKeys.isEmpty()) {
                Iterator keyIterator = this.rowKeys.iterator();

                while(keyIterator.hasNext()) {
                    String rowKey = (String)keyIterator.next();
                    ListRow categoryRow = this.rowsByKey.get(rowKey);
                    if (categoryRow != null) {
                        this.rowsAdapter.add(categoryRow);
                    }
                }
            }
        }

    }

    private void updateRows(long updateRowId) {
        // Back from details there is no waiting. On an empty adapter only category rows are
        // placed, leaving continue-watching and favorites out; otherwise only the category block
        // is rebuilt.
        if (backFromDetails) {
            SupportSpinnerDialogHelper.hideSpinner(this);
            if (this.rowsAdapter.size() == 0) {
                if (this.rowKeys != null && !this.rowKeys.isEmpty()) {
                    Iterator keyIterator = this.rowKeys.iterator();

                    while(keyIterator.hasNext()) {
                        String rowKey = (String)keyIterator.next();
                        ListRow categoryRow = this.rowsByKey.get(rowKey);
                        if (categoryRow != null) {
                            this.rowsAdapter.add(categoryRow);
                        }
                    }
                }
            } else {
                this.refreshRows(updateRowId);
            }

            if (this.getMainFragmentAdapter() != null && this.getMainFragmentAdapter().getFragmentHost() != null) {
                this.getMainFragmentAdapter().getFragmentHost().notifyDataReady(this.getMainFragmentAdapter());
            }
        } else if ((continueWatchingPending || favoritesPending || categoriesPending) && !forceRefresh) {

        } else {
            SupportSpinnerDialogHelper.hideSpinner(this);
            // First real display: fixed rows, then category rows in key order, and the error row
            // only if nothing at all could be placed. Later calls find the adapter non-empty and
            // go to refreshRows.
            if (this.rowsAdapter.size() == 0) {
                ListRow cwRow = this.rowsByKey.get("cw");
                if (cwRow != null) {
                    this.rowsAdapter.add(cwRow);
                }

                cwRow = this.rowsByKey.get("favorite");
                if (cwRow != null) {
                    this.rowsAdapter.add(cwRow);
                }

                if (this.rowKeys != null && !this.rowKeys.isEmpty()) {
                    Iterator keyIterator = this.rowKeys.iterator();

                    while(keyIterator.hasNext()) {
                        String rowKey = (String)keyIterator.next();
                        cwRow = this.rowsByKey.get(rowKey);
                        if (cwRow != null) {
                            this.rowsAdapter.add(cwRow);
                        }
                    }
                }

                if (this.rowsAdapter != null && this.rowsAdapter.size() == 0) {
                    this.rowsAdapter.add(NetworkErrorItem.create(this.getActivity()));
                }
            } else {
                this.refreshRows(updateRowId);
            }

            if (this.getMainFragmentAdapter() != null && this.getMainFragmentAdapter().getFragmentHost() != null) {
                this.getMainFragmentAdapter().getFragmentHost().notifyDataReady(this.getMainFragmentAdapter());
            }
        }

    }


    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Clears the catalog-request flag so that coming back from the opened item does not re-run
        // the focus reset in onResume.
        MainActivity.catalogRequested = false;
        ContentLauncher.openItem(getActivity(), item);
    }


    private boolean putRow(String rowKey, ListRow row) {
        // A different row under an existing key is replaced and reported as a change. Map.replace
        // needs API 24, so older releases remove and then put, with the same result.
        if (rowsByKey.get(rowKey) != null && rowsByKey.get(rowKey) != row) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rowsByKey.replace(rowKey, row);
            } else {
                rowsByKey.remove(rowKey);
                rowsByKey.put(rowKey, row);
            }
            return true;
        } else if (rowsByKey.get(rowKey) == null) {
            if (row != null) {
                rowsByKey.put(rowKey, row);
                return true;
            } else if (rowsAdapter.size() == 0) {
                return true;
            }
        }
        // The same row object already stored, or a null row once rows are on screen: no change.
        return false;
    }
}
