/*
 * Builds a leanback home screen of rows: an optional continue-watching row on top, then one row
 * per category, or a single error message row when neither yields anything. Two LiveData sources
 * are observed from onViewCreated. Continue-watching items go through updateContinueWatchingRow.
 * Categories go through buildCategoryRows, after first loading that category's items when exactly
 * one category arrives. Both paths store their result in continueWatchingRow and categoryRows and
 * then call refreshRows, which rebuilds the whole adapter from those two fields and tells a browse
 * host the data is ready.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.item.ProgramItem;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import app.tv.episode.ContentNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeRowsFragment2 extends RowsSupportFragment implements BaseOnItemViewClickedListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(HomeRowsFragment2.class);

    /**
     * Top-level list of rows; refreshRows empties and refills it on every accepted change rather
     * than editing it row by row.
     */
    private ArrayObjectAdapter rowsAdapter;

    private ContentProvider2 homeRepository;
    private IContinueWatchingProvider continueWatchingProvider;

    private LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingData;
    private LiveData<List<Asset>> categoriesData;
    private LiveData<List<Identifiable>> categoryItemsData;

    /**
     * While true, refreshRows returns without touching the adapter; updateContinueWatchingRow sets
     * it back to false right before its own refresh.
     */
    private boolean pending = false;

    /**
     * Cap on cards per row; a longer list gets one extra 'more' item after the 7th card, so a row
     * shows at most 8 entries.
     */
    private static final int MAX_ROW_ITEMS = 7;

    /**
     * Null when there is no continue-watching row to show; refreshRows then starts the list
     * directly with the category rows.
     */
    private ListRow continueWatchingRow = null;
    /**
     * Rows from the last buildCategoryRows call, in the order the categories arrived; the list is
     * cleared and refilled, never merged.
     */
    private ArrayList<ListRow> categoryRows = new ArrayList<>();

    @Override
    public void setAlignment(int offset) {
        // The offset argument is ignored: row alignment is always fixed at 150.
        super.setAlignment(150);
    }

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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ListRow items are drawn through DimmerPresenterSelector and the NetworkErrorItem
        // placeholder through MessageRowPresenter; refreshRows only ever puts these two kinds in
        // the adapter.
        ClassPresenterSelector listRowSelector = new ClassPresenterSelector().addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter());

        rowsAdapter = new ArrayObjectAdapter(listRowSelector);
        setAdapter(rowsAdapter);

        // init data.
        BaseApplication app = (BaseApplication) getActivity().getApplication();
        // Providers come from the application object, so this needs the fragment attached to its
        // activity; onViewCreated relies on both fields being set here.
        homeRepository = app.getProvider(ContentProvider2.class);
        continueWatchingProvider = app.getProvider(IContinueWatchingProvider.class);

        // The fragment itself receives clicks on every card in every row; see onItemClicked.
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Observers were registered with the fragment as lifecycle owner, which outlives its view,
        // so they are removed by hand here. This expects onViewCreated to have set both LiveData
        // fields.
        continueWatchingData.removeObservers(this);
        categoriesData.removeObservers(this);
        if (categoryItemsData != null) {
            categoryItemsData.removeObservers(this);
            // Nulling it lets the categories observer tell whether a single-category request is
            // still live.
            categoryItemsData = null;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Without saved state the base class gets a bundle that selects row 0.
            super.onViewCreated(view, createSelectedPositionBundle());
        } else {
            super.onViewCreated(view, savedInstanceState);
        }

        continueWatchingData = continueWatchingProvider.getItems(0, 8);
        // Observation starts only once the view exists; each delivery ends in refreshRows, so the
        // first result that produces rows fills the screen.
        continueWatchingData.observe(this, continueWatchingObserver);

        categoriesData = homeRepository.getCategories();
        categoriesData.observe(this, categoriesObserver);

    }

    private final Observer<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingObserver = new Observer<List<IContinueWatchingProvider.ContinueWatchingItem>>() {
        @Override
        public void onChanged(@Nullable List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems) {
            updateContinueWatchingRow(continueWatchingItems);
        }
    };

    private final Observer<List<Asset>> categoriesObserver = new Observer<List<Asset>>() {
        @Override
        public void onChanged(@Nullable List<Asset> categoriesWithLimitedContent) {

            // A new category list drops any earlier single-category request, so only the latest
            // category's items can reach buildCategoryRows.
            if (categoryItemsData != null) {
                categoryItemsData.removeObservers(HomeRowsFragment2.this);
                categoryItemsData = null;
            }

            // With exactly one category, its items are fetched and each Asset item becomes its own
            // row; for example, one category holding three Asset items yields three rows. Any
            // other count, including zero, builds rows straight from the list.
            if (categoriesWithLimitedContent.size() == 1) {
                categoryItemsData = homeRepository.getCategoryItems(categoriesWithLimitedContent.get(0));
                categoryItemsData.observe(HomeRowsFragment2.this, new Observer<List<Identifiable>>() {
                    @Override
                    public void onChanged(@Nullable List<Identifiable> items) {
                        // Only Asset entries can become rows; other Identifiable items are
                        // dropped, and a null list becomes an empty one, which buildCategoryRows
                        // treats as no rows.
                        List<Asset> assets = new ArrayList<>();
                        if (items != null) {
                            for (Identifiable element : items) {
                                if (element instanceof Asset) {
                                    assets.add((Asset) element);
                                }
                            }
                        }
                        buildCategoryRows(assets);
                    }
                });
            } else {
                buildCategoryRows(categoriesWithLimitedContent);
            }
        }
    };

    private void refreshRows(boolean confirmChanges) {
        // The screen changes only when the caller reports a change and no hold is set.
        if (pending || !confirmChanges) {
            return;
        }
        // Rebuilt from scratch each time, continue-watching first and then categories, so row
        // order does not depend on which source answered first.
        rowsAdapter.clear();

        if (continueWatchingRow != null) {
            rowsAdapter.add(continueWatchingRow);
        }

        if (!categoryRows.isEmpty()) {
            rowsAdapter.addAll(rowsAdapter.size(), categoryRows);
        }

        // The error row appears only when neither source produced a row; the next clear removes it
        // again.
        if (rowsAdapter.size() == 0) {
            rowsAdapter.add(NetworkErrorItem.create(getActivity()));
        }

        // A host exists only when this fragment sits inside a browse fragment; otherwise the
        // adapter change alone updates the list.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    private void buildCategoryRows(List<Asset> categoriesWithLimitedContent) {

        ArrayList<ListRow> newCategoryRows = new ArrayList<>();

        // A null or empty list yields no rows; if there were no rows before either, confirmChanges
        // ends up false and the screen is left alone.
        if (categoriesWithLimitedContent == null || categoriesWithLimitedContent.isEmpty()) {
            // do nothing wait for more data.
        } else {
            for (Asset categoryWithLimitedContent : categoriesWithLimitedContent) {
                // Categories with null contents get no row; an empty contents list still gets a
                // row, holding only a 'more' item when the category is not available.
                if (categoryWithLimitedContent.getContents() == null) {
                    continue;
                }

                HeaderItem header =
                        new HeaderItem(categoryWithLimitedContent.getTitle().toUpperCase(Locale.FRANCE));
                ArrayObjectAdapter categoryRowAdapter =
                        new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));

                for (Content content : categoryWithLimitedContent.getContents()) {
                    // Example: 10 contents give 7 cards here, and since 10 > 7 a 'more' card
                    // follows, 8 in all; 5 contents give 5 cards, plus 'more' only if the category
                    // is not available.
                    if (categoryRowAdapter.size() < MAX_ROW_ITEMS) {
                        categoryRowAdapter.add(new ContentItem(content));
                    }
                }

                if (categoryWithLimitedContent.getContents().size() > MAX_ROW_ITEMS || !categoryWithLimitedContent.isAvailable()) {
                    categoryRowAdapter.add(ProgramItem.createCategoryMoreItem(categoryWithLimitedContent));
                }

                newCategoryRows.add(new ListRow(header, categoryRowAdapter));
            }
        }

        // Refresh when there are rows to show, or when the row set just went from non-empty to
        // empty. Example: old 2 rows, new 0 gives true; old 0, new 0 gives false.
        boolean confirmChanges = !newCategoryRows.isEmpty() || (newCategoryRows.isEmpty() != categoryRows.isEmpty());

        // The field is replaced before refreshRows runs, because refreshRows reads it.
        categoryRows.clear();
        categoryRows.addAll(newCategoryRows);

        refreshRows(confirmChanges);
    }



    private void updateContinueWatchingRow(List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems) {
        // Add Continue watching row.

        boolean confirmChanges = false;

        if (!continueWatchingItems.isEmpty()) {
            ArrayObjectAdapter cwContentRowAdapter;

            // An existing row keeps its adapter and is refilled in place, so the same ListRow
            // object stays in the main adapter.
            if (continueWatchingRow != null) {
                cwContentRowAdapter = ((ArrayObjectAdapter) continueWatchingRow.getAdapter());
                cwContentRowAdapter.clear();
            } else {
                cwContentRowAdapter = new ArrayObjectAdapter(
                        new CardPresenterSelector(getActivity(), this));
            }
            boolean isVod = true;
            // Only the first 7 list entries are looked at, and of those only VOD content becomes
            // cards, so the row can hold fewer than 7 cards even when the list is longer.
            for (int j = 0; j < continueWatchingItems.size() && j < MAX_ROW_ITEMS; j++) {
                if (continueWatchingItems.get(j).getContent() instanceof Content) {
                    isVod = ((Content) continueWatchingItems.get(j).getContent()).getContentType() == Content.ContentType.VOD;
                } else {
                    isVod = false;
                }
                if (isVod) {
                    BaseItem cwItem;
                    cwItem = new ContinueWatchingRowItem(continueWatchingItems.get(j), getContext());
                    if (continueWatchingItems.get(j).getContent() != null &&
                            continueWatchingItems.get(j).getContent() instanceof Content) {
                        Content c = (Content) continueWatchingItems.get(j).getContent();
                        int seasonNumber = ContentNumbers.getSeasonNumber(c);
                        int episodeNumber = ContentNumbers.getEpisodeNumber(c);
                        // When both numbers are positive, the title gets the season/episode string
                        // plus ': ' in front; for example, season 2 episode 5 fills that string
                        // with 2 and 5. Otherwise the title is left unchanged.
                        if (seasonNumber > 0 && episodeNumber > 0) {
                            String seasonEpisodeNb = getString(R.string.vod_details_seasons_episode_num, seasonNumber, episodeNumber) + ": ";
                            String title = cwItem.getTitle();
                            title = seasonEpisodeNb + title;
                            cwItem.setTitle(title);
                        }

                    }

                    cwContentRowAdapter.add(cwItem);
                }
            }
            // This test counts every list entry, VOD or not, so a list of 8 non-VOD items still
            // shows the 'more' card.
            if (continueWatchingItems.size() > MAX_ROW_ITEMS) {
                cwContentRowAdapter.add(ProgramItem.createContinueWatchingMoreItem());
            }
            // A row is created only once it has something to show; if nothing qualified and no row
            // existed, continueWatchingRow stays null although a refresh still runs.
            if (continueWatchingRow == null && cwContentRowAdapter.size() != 0) {
                HeaderItem cwHeader = new HeaderItem(getString(R.string.continue_watching_title));
                continueWatchingRow = new ListRow(cwHeader, cwContentRowAdapter);
            }
            confirmChanges = true;
        } else if (continueWatchingRow != null) {
            // An empty list removes a row that was shown before; an empty list with no row changes
            // nothing and skips the refresh.
            continueWatchingRow = null;
            confirmChanges = true;
        }

        // Clearing the hold first means this delivery can always redraw when it reports a change.
        pending = false;
        refreshRows(confirmChanges);
    }


    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Every clicked entry, card or 'more' item alike, is handed to ContentLauncher with the
        // hosting activity.
        ContentLauncher.openItem(getActivity(), item);
    }
}
