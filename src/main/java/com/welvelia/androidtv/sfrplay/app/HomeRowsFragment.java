/*
 * Builds the home screen's three card rows (highlights, live channels and recommendations) and
 * shows them together once their data has arrived or after a two-second timeout. Three LiveData
 * streams from HomeRowsViewModel feed observers that refill each row's own adapter and clear its
 * pending flag. showRowsWhenReady adds the prepared rows to the fragment's adapter only once. A
 * Handler drives a 60-second refresh of the live row and the initial timeout, and a PipController
 * receives selection, click, scroll and lifecycle events. Messages are cleared in onStop and
 * observers are removed in onDestroyView.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.item.EditorialItem;
import com.welvelia.androidtv.liveplayer.ui.LiveItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.HomeRowsViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.card.LiveCardView;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ce {@code Fragment} présente les rangées de l'écran d'accueil.
 */
public class HomeRowsFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener, BaseOnItemViewSelectedListener {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(HomeRowsFragment.class);

    /**
     * Caps the highlight and recommendation rows: with 10 contents only the first 7 are added. The
     * live row has no cap.
     */
    private static final int MAX_ITEMS = 7;
    private static final boolean AUTO_SCROLL = true;
    /**
     * Delay of the CHECK_MESSAGE that forces the rows to show even if data is still pending.
     */
    private static final int INITIAL_DELAY_MS = 2000;
    /**
     * Ids given to each ListRow; the code itself finds the rows through the string keys of
     * rowsByKey.
     */
    private static final int ROW_ID_HIGHLIGHT = 1;
    private static final int ROW_ID_LIVE = 2;
    private static final int ROW_ID_RECO = 4;
    /**
     * Message codes for the handler: ROTATE_MESSAGE refreshes the live row, and CHECK_MESSAGE ends
     * the initial wait.
     */
    private static int ROTATE_MESSAGE = 1;
    private static int CHECK_MESSAGE = 2;

    // View Model giving access to data and logic
    private HomeRowsViewModel viewModel;

    /**
     * An update method clears its matching flag; showRowsWhenReady waits while any flag is set
     * unless forceShow is true.
     */
    private boolean highlightPending = true;
    private boolean livePending = true;
    private boolean recoPending = false;

    /**
     * Set by CHECK_MESSAGE when data is still pending after INITIAL_DELAY_MS, so the rows show
     * with their placeholder or partial content.
     */
    private boolean forceShow;

    private ArrayObjectAdapter rowsAdapter;

    /**
     * Holds the three rows under "highlight", "live" and "reco", each created in onCreate with a
     * placeholder card. The update methods refill the row adapters in place, so changes still show
     * after the rows were added to rowsAdapter.
     */
    private final HashMap<String, ListRow> rowsByKey = new HashMap<>();

    private LiveData<List<Content>> highlights;

    private LiveData<List<Content>> recommendations;

    private LiveData<List<Content>> liveChannels;

    private ArrayList<Channel> channels;


    private Observer<List<Content>> liveChannelsObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> contents) {

            // Rebuilt from scratch on each liveChannels emission.
            channels = new ArrayList<>();

            boolean updateChannels = false;
            // Only Channel contents are kept; the rest of the list is ignored.
            for(Content content : contents) {
                if(content instanceof Channel) {
                    channels.add((Channel) content);
                    if(((Channel)content).isHidden()) {
                        updateChannels = true;
                    }
                }
            }

            // stop observing the channels once a hidden channel is present
            if(updateChannels) {
                // Once any hidden channel is seen, no further live updates arrive, but the current
                // list is still shown below, hidden channels included.
                liveChannels.removeObservers(HomeRowsFragment.this);
            }

            updateLiveChannels(channels);
        }
    };

    private Observer<List<Content>> highlightsObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> contents) {
            updateHighlights(contents);
        }
    };

    private Observer<List<Content>> recommendationsObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> contents) {
            updateRecommendations(contents);
        }
    };

    /**
     * Messages that arrive while the fragment is not added or not resumed are dropped. A dropped
     * ROTATE_MESSAGE is not rescheduled until onResume or the next live update.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if(!isAdded() || !isResumed()) {
                return false;
            }

            if(message.what == ROTATE_MESSAGE) {
                rotateHighlight();
                return true;
            } else if(message.what == CHECK_MESSAGE) {
                // Forces the rows only if some data is still pending; if none is pending, the last
                // update already added them.
                if((recoPending || highlightPending || livePending) ) {
                    forceShow = true;
                    showRowsWhenReady();
                }
            }

            return false;
        }
    });

    /**
     * Created with the fragment and driven by the lifecycle and listener methods below; it is
     * paused in onStop and released in onDestroy.
     */
    private PipController manager = PipController.create();

    private void showRowsWhenReady() {

        // wait until every row is loaded, unless forced, and add the rows only once
        if((recoPending || livePending || highlightPending) && !forceShow || rowsAdapter.size() != 0) {
            return;
        }

        // The order of these calls fixes the on-screen order: highlights, then live, then
        // recommendations.
        rowsAdapter.add(rowsByKey.get("highlight"));
        rowsAdapter.add(rowsByKey.get("live"));
        rowsAdapter.add(rowsByKey.get("reco"));

        // notify the fragment host, if any
        if(getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            // Runs at most once, because the rows are added only once.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

    }

    /**
     * Used by onViewCreated in place of a null saved state, so the super call always gets a bundle
     * with currentSelectedPosition set to 0.
     */
    private Bundle createViewState() {
        Bundle bundle = new Bundle();
        bundle.putInt("currentSelectedPosition", 0);
        return bundle;
    }

    private void rotateHighlight() {

        // Finds the first row whose first card is a LiveItem and marks all its items changed so
        // their cards are bound again; empty rows and entries that are not a ListRow are skipped.
        for(int index=0; index < rowsAdapter.size(); ++index) {
            if(rowsAdapter.get(index) instanceof ListRow) {
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow)rowsAdapter.get(index)).getAdapter();
                if(adapter.size() == 0) {
                    continue;
                }

                if(adapter.get(0) instanceof LiveItem) {
                    adapter.notifyItemRangeChanged(0, adapter.size());
                    break;
                }
            }
        }

        // Removing before sending keeps a single pending rotation, so the live row refreshes every
        // 60 seconds even when several paths reschedule it.
        handler.removeMessages(ROTATE_MESSAGE);
        handler.sendEmptyMessageDelayed(ROTATE_MESSAGE, 60 * 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(HomeRowsViewModel.class);

        // ListRow entries use a DimmerPresenterSelector and NetworkErrorItem entries use a
        // MessageRowPresenter.
        ClassPresenterSelector list = new ClassPresenterSelector()
                .addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter());

        rowsAdapter = new ArrayObjectAdapter(list);
        setAdapter(rowsAdapter);

        // The casts select the Base listener interfaces that this class implements.
        setOnItemViewClickedListener((BaseOnItemViewClickedListener) this);
        setOnItemViewSelectedListener((BaseOnItemViewSelectedListener) this);

        HeaderItem header;

        header = new HeaderItem(this.getString(R.string.spotlight_highlight_title));
        ArrayObjectAdapter cardsAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        // Each row starts with a single placeholder string card until its data arrives.
        cardsAdapter.add(this.getString(R.string.spotlight_highlight_wait));
        ListRow row = new ListRow(ROW_ID_HIGHLIGHT, header, cardsAdapter);
        rowsByKey.put("highlight", row);

        header = new HeaderItem(this.getString(R.string.spotlight_now_title));
        cardsAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        cardsAdapter.add(this.getString(R.string.spotlight_wait));
        row = new ListRow(ROW_ID_LIVE, header, cardsAdapter);
        rowsByKey.put("live", row);

        header = new HeaderItem(this.getString(R.string.spotlight_recommendations_title));
        cardsAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        cardsAdapter.add(this.getString(R.string.spotlight_wait));
        row = new ListRow(ROW_ID_RECO, header, cardsAdapter);
        rowsByKey.put("reco", row);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final teardown of the controller; after release this fragment does not use it again.
        manager.onDestroy();
        manager.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(highlights != null) {
            highlights.removeObservers(this);
        }

        if(recommendations != null) {
            recommendations.removeObservers(this);
        }

        if(liveChannels != null) {
            liveChannels.removeObservers(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        MainActivity activity = (MainActivity) getActivity();

        // Resumes the controller with the hosting activity, which must be a MainActivity for the
        // cast to succeed.
        manager.onActivityResume(activity);

        // update handler message
        handler.removeMessages(ROTATE_MESSAGE);
        // Restarts the 60-second live refresh, which onStop cancelled.
        handler.sendEmptyMessageDelayed(ROTATE_MESSAGE, 60 * 1000);

        // silent login check
        if(activity != null) {
            activity.checkSilentLogin();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending messages so nothing runs while stopped. The rotation restarts in onResume,
        // but CHECK_MESSAGE is only sent from onViewCreated.
        handler.removeMessages(CHECK_MESSAGE);
        handler.removeMessages(ROTATE_MESSAGE);
        manager.pause();
    }

    @Override
    public void setExpand(boolean transition) {
        // Ignores the argument, so the rows are always shown expanded.
        super.setExpand(true);
    }

    @Override
    public void setAlignment(int viewType) {
        // Ignores the requested value and always passes 150 to the superclass.
        super.setAlignment(150);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            super.onViewCreated(view, createViewState());
        } else {
            super.onViewCreated(view, savedInstanceState);
        }

        // No child view state is saved with the grid.
        getVerticalGridView().setSaveChildrenPolicy(BaseGridView.SAVE_NO_CHILD);

        // listen to scroll events on the grid view
        getVerticalGridView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // not used
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every scroll state change, at start and at end alike, calls onHostStop on the
                // controller.
                manager.onHostStop();
            }
        });

        // observe the rows data
        highlights = viewModel.getChannelRows();
        // Highlights come from getChannelRows, recommendations from getReplayRows and live
        // channels from getRecentRows.
        highlights.observe(this, highlightsObserver);

        recommendations = viewModel.getReplayRows();
        recommendations.observe(this, recommendationsObserver);

        liveChannels = viewModel.getRecentRows();
        liveChannels.observe(this, liveChannelsObserver);

        // Starts the timeout after which pending rows are shown anyway.
        handler.sendEmptyMessageDelayed(CHECK_MESSAGE, INITIAL_DELAY_MS);
    }


    private void updateRecommendations(List<Content> contents) {

        // clean recommendations adapter
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) rowsByKey.get("reco").getAdapter();
        // Refilled in place on each update; an empty list leaves a single no-data message card
        // instead of content.
        adapter.clear();

        if(!contents.isEmpty()) {
            for(int index = 0; index < contents.size() && index < MAX_ITEMS; ++index) {
                adapter.add(new ContentItem(contents.get(index)));
            }
        } else {
            adapter.add(getString(R.string.spotlight_recommendations_no_data));
        }

        showRowsWhenReady();
    }

    private void updateHighlights(List<Content> contents) {

        // clean highlights
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) rowsByKey.get("highlight").getAdapter();
        adapter.clear();

        if(!contents.isEmpty()) {
            for(int index = 0; index < contents.size() && index < MAX_ITEMS; ++index) {
                adapter.add(new EditorialItem(contents.get(index), getContext()));
            }
        } else {
            adapter.add(getString(R.string.spotlight_highlight_no_data));
        }

        // Cleared on every emission, empty lists included, so an empty highlights result still
        // counts as loaded.
        highlightPending = false;
        showRowsWhenReady();
    }

    private void updateLiveChannels(List<Channel> contents) {

        // clean live channels and reschedule the refresh
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) rowsByKey.get("live").getAdapter();
        adapter.clear();

        if(!contents.isEmpty()) {
            for(Channel channel : contents) {
                // Adds every channel, without the MAX_ITEMS cap used by the other rows.
                adapter.add(new LiveItem(channel));
            }
        } else {
            adapter.add(getString(R.string.spotlight_now_no_channels));
        }

        livePending = false;

        // A new channel list restarts the 60-second refresh timer.
        handler.removeMessages(ROTATE_MESSAGE);
        handler.sendEmptyMessageDelayed(ROTATE_MESSAGE, 60 * 1000);

        showRowsWhenReady();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object rowValue) {

        // Opens the item first, whatever its type. The controller is then disabled, and for
        // anything other than a live card it is enabled again and paused.
        ContentLauncher.openItem(getActivity(), item);

        manager.disable();
        if(!(item instanceof LiveItem)) {
            manager.setEnabled(true);
            manager.pause();
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

        // Selecting a live card binds its channel and card view to the controller; the card view
        // must be a LiveCardView for the cast to succeed.
        if(item instanceof LiveItem) {
            LiveItem liveItem = (LiveItem) item;
            LiveCardView cardView = (LiveCardView) viewHolder.view;
            manager.bindContent(cardView, liveItem.getChannel());
        }
    }

}
