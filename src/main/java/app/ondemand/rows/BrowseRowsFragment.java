/*
 * Shows a set of category logos as one Leanback list row, laid out on a single visual row for up
 * to 14 categories and on two rows from 15 upward. onCreate builds the rows adapter and takes the
 * category provider from the application. onViewCreated starts observing either the catalog
 * categories or all categories. Each emission goes through showCategories, which rebuilds the
 * adapter and hides the loading spinner. A delayed handler message shows that spinner only if
 * nothing has arrived after 600 ms, and selecting a logo is forwarded to the optional
 * CategorySelectedListener.
 */
package app.ondemand.rows;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.provider.category.CategoryProvider;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.ChannelLogoItem;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.common.presenters.ReplayChannelPresenter;
import com.welvelia.androidtv.common.rows.ConfigurableListRow;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Category row fragment
 * (shows all categories spread over one or two rows)
 */
public class BrowseRowsFragment extends RowsSupportFragment {

    private static final Logger logger = LoggerFactory.getLogger(BrowseRowsFragment.class);

    private ArrayObjectAdapter rowsAdapter;
    /**
     * Filled lazily by isUsedInBrowse; null means the argument has not been read yet.
     */
    private Boolean usedInBrowse = null;
    private CategoryProvider contentProvider;
    private LiveData<List<Asset>> catalogContentLive;
    private LiveData<List<Asset>> allContentLive;
    /**
     * Chooses which provider stream onViewCreated observes; read from the arguments in onCreate
     * and false when absent.
     */
    private boolean withCatalogEntry = false;

    /**
     * Receives the asset behind a selected logo; set through setListener and may stay null, in
     * which case selections go nowhere.
     */
    @Nullable
    CategorySelectedListener listener = null;


    /**
     * Argument keys written by newInstance and read back by isUsedInBrowse and onCreate.
     */
    public static final String KEY_USED_IN_BROWSE = "used_in_browse";
    public static final String KEY_WITH_CATALOG_ENTRY = "with_sfrplay_catalog_entry";

    /**
     * Handles message 2 posted in onViewCreated. If the fragment is still added and resumed and no
     * row has been shown yet, it displays the parent fragment's spinner. Returning false lets the
     * handler's own handleMessage run as well.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (isAdded() && isResumed() && msg.what == 2 &&
                    rowsAdapter.size() == 0) {
                SupportSpinnerDialogHelper.showSpinnerDefault(getParentFragment());
            }

            return false;
        }
    });
    /**
     * Every emission from whichever LiveData was observed, including null, rebuilds the rows.
     */
    private Observer<List<Asset>> contentObserver = new Observer<List<Asset>>() {
        @Override
        public void onChanged(@Nullable List<Asset> channels) {
            showCategories(channels);
        }
    };

    /**
     * Reads the used_in_browse argument once, true when it is missing
     */
    private boolean isUsedInBrowse() {
        if (usedInBrowse == null) {
            if (getArguments() != null && getArguments().containsKey(KEY_USED_IN_BROWSE)) {
                usedInBrowse = getArguments().getBoolean(KEY_USED_IN_BROWSE, true);
            } else {
                usedInBrowse = true;
            }
        }

        return usedInBrowse;
    }

    /**
     * Ignores the requested position and always passes 250 to the base class.
     */
    @Override
    public void setAlignment(int position) {
        super.setAlignment(250);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ListRow gets the dimming presenter selector and NetworkErrorItem the message presenter;
        // these are the only two row types showCategories adds.
        rowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector()
                .addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter()));

        setAdapter(rowsAdapter);

        if (getArguments() != null) {
            withCatalogEntry = getArguments().getBoolean(KEY_WITH_CATALOG_ENTRY, false);
        }

        setExpand(true);

        // Only ChannelLogoItem selections reach the listener; the error row and any other item are
        // not forwarded.
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof ChannelLogoItem) {
                    Asset channel = ((ChannelLogoItem) item).getChannel();
                    if (listener != null) {
                        listener.onCategorySelected(channel);
                    }
                }
            }
        });

        // Requires the application object to implement GridFragmentHost, otherwise the cast
        // throws; the provider must be set here because onViewCreated uses it.
        contentProvider = ((GridFragmentHost) getActivity().getApplication()).getProvider(CategoryProvider.class);
    }

    @Override
    public void onDestroyView() {
        // Detaches contentObserver from whichever source onViewCreated observed, so no later
        // update reaches showCategories once the view is gone.
        super.onDestroyView();
        if (allContentLive != null) {
            allContentLive.removeObserver(contentObserver);
        }

        if (catalogContentLive != null) {
            catalogContentLive.removeObserver(contentObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending spinner request so the spinner is not shown while paused; nothing
        // re-posts it on resume.
        handler.removeMessages(2);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getVerticalGridView().setSaveChildrenPolicy(0);

        // Exactly one of the two LiveData fields is assigned, depending on withCatalogEntry.
        if (withCatalogEntry) {
            catalogContentLive = contentProvider.getCatalogCategories();
            catalogContentLive.observe(this, contentObserver);
        } else {
            allContentLive = contentProvider.getCategories();
            allContentLive.observe(this, contentObserver);
        }

        // The 600 ms delay means a fast load never shows the spinner; showCategories cancels this
        // message when data arrives first.
        handler.sendEmptyMessageDelayed(2, 600L);
    }


    // region FACTORY
    public static BrowseRowsFragment newInstance(boolean usedInBrowse, boolean withCatalogEntry) {
        // Both flags go into the arguments so they survive fragment re-creation.
        BrowseRowsFragment instance = new BrowseRowsFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_USED_IN_BROWSE, usedInBrowse);
        args.putBoolean(KEY_WITH_CATALOG_ENTRY, withCatalogEntry);
        instance.setArguments(args);

        return instance;
    }
    // endregion

    /**
     * Set listener
     */
    public void setListener(@Nullable CategorySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Outside a browse screen no main-fragment adapter is offered; inside one, scaling is
        // switched off on the adapter before it is returned.
        if (isUsedInBrowse()) {
            BrowseSupportFragment.MainFragmentAdapter rowState = super.getMainFragmentAdapter();
            if (rowState != null) {
                rowState.setScalingEnabled(false);
            }
            return rowState;
        }

        return null;
    }

    /**
     * Initialize rows
     *
     * @param categories split all categories for each row, add channelRow for each row
     */
    private void showCategories(@Nullable List<Asset> categories) {
        // The adapter is always emptied first, so each emission leaves exactly one row: the
        // categories or the error item.
        rowsAdapter.clear();

        if (categories != null && !categories.isEmpty()) {
            // All categories go into a single ConfigurableListRow; the row count only sets how
            // many visual rows it spans and how pickSpacedItems orders the items.
            int rowCount = computeRowCount(categories.size());
            List<Asset> channelsToShow = pickSpacedItems(categories, rowCount);
            ArrayObjectAdapter categoryRowAdapter = new ArrayObjectAdapter(new ReplayChannelPresenter(getContext()));

            for (Asset channel : channelsToShow) {
                categoryRowAdapter.add(new ChannelLogoItem(channel));
            }
            ConfigurableListRow configurableListRow = new ConfigurableListRow(categoryRowAdapter);
            configurableListRow.setNumRows(rowCount);

            rowsAdapter.add(configurableListRow);

        } else {
            // Null or empty input shows the error row instead.
            rowsAdapter.add(NetworkErrorItem.create(getActivity()));
        }

        // Data has arrived, so a still-pending spinner request is dropped and any visible spinner
        // is hidden.
        handler.removeMessages(2);
        SupportSpinnerDialogHelper.hideSpinner(getParentFragment());
    }

    /**
     * Spread asset in multiple rows
     * list of all rows from the first element in the first row, the second element in the second row...
     *
     * @param currentChannels list of channels
     * @param numberOfRows    max number of rows
     * @return list of asset ordered
     */
    private List<Asset> pickSpacedItems(List<Asset> currentChannels, int numberOfRows) {
        List<Asset> channelsToShow = new ArrayList<>();

        if (numberOfRows > 1) {
            // minElementByRow becomes the ceiling of size / numberOfRows, the block size of each
            // row: the division is integer, and the comparison with the exact quotient adds one
            // when there is a remainder.
            double minElementByRow = Math.floor(currentChannels.size() / numberOfRows);
            // Special case
            if (minElementByRow == (double) currentChannels.size() / numberOfRows) {
                minElementByRow = (int) minElementByRow;
            } else {
                minElementByRow = 1 + (int) minElementByRow;
            }
            // i % numberOfRows picks the block and the rest of i picks the offset inside it. For
            // 15 items on 2 rows the block is 8 and the order is 0, 8, 1, 9, ..., 6, 14, 7. For 20
            // items the block is 10 and the order is 0, 10, 1, 11, ..., 9, 19. Indices past the
            // end are skipped, and i is capped at twice the size to bound the loop.
            int i = 0;
            while (channelsToShow.size() < currentChannels.size() && i < currentChannels.size() * 2) {
                int row = i % numberOfRows;
                int index = (int) ((row * minElementByRow) + ((i - row) / numberOfRows));
                if (index < currentChannels.size()) {
                    channelsToShow.add(currentChannels.get(index));
                }
                i++;
            }
        } else {
            // A single row keeps the original order.
            channelsToShow.addAll(currentChannels);
        }

        return channelsToShow;
    }

    /**
     * Return number of rows following the dimension of currentChannels list
     */
    private int computeRowCount(int numberOfCategories) {
        // 15 or more categories use two rows; 14 or fewer stay on one.
        if (numberOfCategories > 14) {
            return 2;
        }
        return 1;
    }

    @Override
    public void setExpand(boolean usedInBrowse) {
        // no-op
    }

    /**
     * Implemented by whoever calls setListener, to learn which category asset became selected.
     */
    public interface CategorySelectedListener {
        public void onCategorySelected(@NonNull Asset category);
    }
}
