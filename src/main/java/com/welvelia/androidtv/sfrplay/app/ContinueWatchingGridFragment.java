/*
 * Shows the user's continue-watching entries as a four-column leanback grid, with a message row
 * when there is nothing to show. onCreate configures the grid and click handling and takes the
 * provider from the application, which must implement GridFragmentHost or the cast fails.
 * onCreateView appends the hidden message row, then onViewCreated calls getItems(0, 100) and
 * observes the result. Each LiveData emission goes through showItems, which rebuilds the adapter
 * from scratch, and onDestroyView detaches the observer. Clicking a card hands its underlying item
 * to ContentLauncher, and a screen report is sent when onActivityCreated runs.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import app.tv.episode.ContentNumbers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * The Fragment displays all continuewarching item for this user
 */
public class ContinueWatchingGridFragment extends VerticalGridSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(ContinueWatchingGridFragment.class);

    /**
     * Number of fixed columns
     */
    private final static int GRID_COLUMNS = 4;

    /**
     * Grid data row adapter
     */
    private ArrayObjectAdapter rowAdapter;

    /**
     * View to display a message when no item is available
     */
    private TextView messageView;

    /**
     * Continuewatching Observer
     */
    private Observer<List<IContinueWatchingProvider.ContinueWatchingItem>> itemsObserver = new Observer<List<IContinueWatchingProvider.ContinueWatchingItem>>() {
        // Called by LiveData on each change while the fragment is active; the list may be null,
        // which showItems treats like an empty list.
        @Override
        public void onChanged(@Nullable List<IContinueWatchingProvider.ContinueWatchingItem> items) {
            showItems(items);
        }
    };

    /**
     * Continue watching provider
     */
    private IContinueWatchingProvider provider;

    /**
     * Kept so onDestroyView removes itemsObserver from the same LiveData instance that
     * onViewCreated subscribed it to.
     */
    private LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> itemsLiveData;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProviders.of(this) scopes the ReportViewModel to this fragment, so the same
        // instance is reused while the fragment lives.
        ReportViewModel reportViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        // Reports the screen under the fixed name continue_watching each time onActivityCreated
        // runs.
        reportViewModel.sendReport(ContentReport.builder().screen("continue_watching").build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set title
        this.setTitle(getString(R.string.continue_watching_title));

        // configure grid adapter and proxy to control columns number
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(3, true);
        // Fixes the grid at GRID_COLUMNS, four columns, regardless of screen width.
        gridPresenter.setNumberOfColumns(GRID_COLUMNS);
        setGridPresenter(gridPresenter);

        // on item clicked callback
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only ContinueWatchingRowItem cards react to clicks; any other item type is
                // ignored.
                if (item instanceof ContinueWatchingRowItem) {
                    IContinueWatchingProvider.ContinueWatchingItem watchingItem = ((ContinueWatchingRowItem) item).getWatchingItem();
                    // The launcher receives the raw provider item, not the display card with its
                    // prefixed title.
                    ContentLauncher.openContinueWatching(getActivity(), watchingItem);
                }
            }
        });

        // get provider instance
        provider = ((GridFragmentHost) getActivity().getApplication()).getProvider(IContinueWatchingProvider.class);

    }

    //
    // Fragment Life cycle handlers
    //

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // add our message row below the default content (browse title / grid)
        // ensure message row has the same height than proxied parent
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with rootView as parent but not attached, so layout params matching the root
        // are produced and can be edited before addView.
        View messageRow = inflater.inflate(R.layout.androidtv_message_row, rootView, false);
        ViewGroup.LayoutParams params = messageRow.getLayoutParams();
        // MATCH_PARENT makes the message row take the full height of the fragment's root.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        messageRow.setLayoutParams(params);

        // get view
        messageView = messageRow.findViewById(R.id.message_text_view);
        // Hidden until showItems finds the list empty, so no message shows before the first
        // emission.
        messageView.setVisibility(View.GONE);

        // Added last, after the title and grid views the superclass built.
        rootView.addView(messageRow);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Undoes the observe call in onViewCreated, so a view recreated while the fragment lives
        // does not leave the old LiveData also driving showItems.
        itemsLiveData.removeObserver(itemsObserver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // provider was set in onCreate and messageView in onCreateView, both before this point, so
        // showItems finds both ready on the first emission.
        itemsLiveData = provider.getItems(0, 100);
        // With the fragment as lifecycle owner, emissions arrive only while it is started, and the
        // observer is dropped when it is destroyed.
        itemsLiveData.observe(this, itemsObserver);
    }

    /**
     * Whenever, data is available then we display them
     *
     * @param items data to display
     */
    private void showItems(List<IContinueWatchingProvider.ContinueWatchingItem> items) {

        // A fresh adapter per emission replaces the previous cards outright instead of merging, so
        // repeated emissions never duplicate entries.
        rowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));


        // map data to rows
        if (items != null && !items.isEmpty()) {
            for (IContinueWatchingProvider.ContinueWatchingItem item : items) {
                // Entries whose content is not a Content are skipped, so a non-empty list can
                // still leave the grid empty and show the message.
                if (item.content instanceof Content) {
                    BaseItem contentItem = new ContinueWatchingRowItem(item, getContext());

                    Content content = (Content) item.getContent();

                    int season = ContentNumbers.getSeasonNumber(content);
                    int episode = ContentNumbers.getEpisodeNumber(content);
                    // The prefix is added only when both numbers are positive: season 2, episode 5
                    // fills vod_details_seasons_episode_num with 2 and 5, then ": " and the card's
                    // own title follow, while season 0 leaves the title untouched.
                    if (season > 0 && episode > 0) {
                        String prefix = getString(R.string.vod_details_seasons_episode_num, season, episode) + ": ";
                        contentItem.setTitle(prefix + contentItem.getTitle());
                    }
                    rowAdapter.add(contentItem);
                }
            }
        }

        // if size is valid, then hide error message.
        messageView.setVisibility(rowAdapter.size() == 0 ? View.VISIBLE : View.GONE);

        // else display error
        if (rowAdapter.size() == 0) {
            // A null list, an empty list and a list with no Content entries all end here with the
            // no-item text; the line above has already made the message visible.
            messageView.setText(getString(R.string.tv_vod_no_item));
        }

        // Set even when empty, so cards from a previous emission disappear from the grid.
        setAdapter(rowAdapter);
    }
}
