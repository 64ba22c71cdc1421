/*
 * Shows a four-column grid of partially watched items fed by a live list from the
 * continue-watching provider. onCreate sets up the grid presenter, the click handler and the
 * provider, and onViewCreated asks the provider for the list and observes it with the fragment as
 * lifecycle owner. onDestroyView drops that observation again. Each emitted list goes through
 * updateItems, which rebuilds the adapter from scratch and shows a "no item" message when nothing
 * survives. Clicking a card hands its watching item to ContentLauncher.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.SupportGridBrowseFragment;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.tv.episode.ContentNumbers;

import java.util.List;

public class ContinueWatchingFragment extends SupportGridBrowseFragment {
    /**
     * Log output
     */
    private static final Logger logger = LoggerFactory.getLogger(ContinueWatchingFragment.class);

    /**
     * Number of item per row in the fragment
     */
    private static final int ROW_ITEM_COUNT = 4;

    /**
     * Rows adapter
     */
    private android.support.v17.leanback.widget.ArrayObjectAdapter rowsAdapter;


    private IContinueWatchingProvider continueWatchingProvider;

    /**
     * Read in pixels from a dimension resource in onCreate (the cast drops any fraction) and
     * applied as window alignment in onViewCreated.
     */
    private int topMargin;

    /**
     * Text to display if no items
     */
    private TextView messageView;

    /**
     * Data
     */
    private LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> continueWatchingData;
    /**
     * Forwards every emitted list, which may be null, to updateItems. It is registered in
     * onViewCreated.
     */
    private Observer<List<IContinueWatchingProvider.ContinueWatchingItem>> itemsObserver = new Observer<List<IContinueWatchingProvider.ContinueWatchingItem>>() {
        @Override
        public void onChanged(@Nullable List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems) {
            updateItems(continueWatchingItems);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(3, true);
        // The column count set here overrides whatever layout the presenter would otherwise use,
        // so the grid shows exactly ROW_ITEM_COUNT cards per line.
        gridPresenter.setNumberOfColumns(ROW_ITEM_COUNT);
        setGridPresenter(gridPresenter);
        setItemAdapter(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only continue-watching cards react to a click; any other item type is ignored.
                if (item instanceof ContinueWatchingRowItem) {
                    IContinueWatchingProvider.ContinueWatchingItem chapter = ((ContinueWatchingRowItem) item).getWatchingItem();
                    ContentLauncher.openContinueWatching(getActivity(), chapter);
                }
            }
        });

        // The application object must implement GridFragmentHost, otherwise this cast throws.
        // getActivity() must already be attached at this point in onCreate.
        continueWatchingProvider = ((GridFragmentHost) getActivity().getApplication()).getProvider(IContinueWatchingProvider.class);
        topMargin = (int) getResources().getDimension(R.dimen.favorite_vertical_grid_default_top_margin);

        // An empty adapter is installed up front so the grid has one before the first data
        // arrives; updateItems replaces it on every change.
        rowsAdapter = new android.support.v17.leanback.widget.ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        setItemPresenter(rowsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast to ViewGroup is needed because the message row is added as an extra child of
        // the grid view.
        final ViewGroup result = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // add the message text view
        final View messageRow = inflater.inflate(R.layout.androidtv_message_row, result, false);
        // the message row fills the parent height
        ViewGroup.LayoutParams params = messageRow.getLayoutParams();
        // Forcing full height makes the message row cover the whole grid area instead of the
        // height given in its layout.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        messageRow.setLayoutParams(params);
        messageView = (TextView) messageRow.findViewById(R.id.message_text_view);
        // Stays hidden until updateItems finds nothing to show.
        messageView.setVisibility(View.GONE);

        result.addView(messageRow);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer registered on the LiveData obtained in onViewCreated, so a new view
        // does not stack a second observer on the old data.
        continueWatchingData.removeObservers(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyWindowAlignment(topMargin, false);
        // A fresh LiveData is requested, with the arguments 0 and 100, every time the view is
        // recreated.
        continueWatchingData = continueWatchingProvider.getItems(0, 100);
        continueWatchingData.observe(this, itemsObserver);
    }
    
    /**
     * Builds a new adapter, skips entries whose content is not a Content, and prefixes a
     * season/episode label when both numbers are positive. Example: season 2, episode 5 and title
     * T give the formatted string, then ": ", then T.
     */
    private void updateItems(List<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingItems) {

        // clean the previous content
        rowsAdapter = new android.support.v17.leanback.widget.ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        if (continueWatchingItems != null && !continueWatchingItems.isEmpty()) {
            for (IContinueWatchingProvider.ContinueWatchingItem continueWatchingItem : continueWatchingItems) {
                if (continueWatchingItem.content instanceof Content) {
                    BaseItem rowEntry = new ContinueWatchingRowItem(continueWatchingItem, getContext());
                    Content content = (Content) continueWatchingItem.getContent();
                    int seasonNumber = ContentNumbers.getSeasonNumber(content);
                    int episodeNumber = ContentNumbers.getEpisodeNumber(content);
                    // A season or episode number of zero or below leaves the card title as it is.
                    if (seasonNumber > 0 && episodeNumber > 0) {
                        String seasonEpTxt = getString(R.string.vod_details_seasons_episode_num, seasonNumber, episodeNumber);
                        seasonEpTxt += ": ";
                        rowEntry.setTitle(seasonEpTxt + rowEntry.getTitle());
                    }
                    rowsAdapter.add(rowEntry);
                }
            }
        }
        // The new adapter replaces the old one wholesale, so cards from a previous list never
        // linger.
        setItemPresenter(rowsAdapter);

        // The message appears for a null list, an empty list, or a list where every entry was
        // filtered out.
        messageView.setVisibility(rowsAdapter.size() != 0 ? View.GONE : View.VISIBLE);
        if (rowsAdapter.size() == 0) {
            messageView.setText(getString(R.string.tv_vod_no_item));
        }
    }
}
