/*
 * Shows the videos of one replay category in a three-column grid with a gap below each item. The
 * category comes from the arguments, and onCreateView throws if it is missing. onViewCreated
 * schedules a 600 ms render check and observes the category's LiveData from OnDemandViewModel, and
 * each emission rebuilds the grid through populateGrid. The attached activity, when it implements
 * ReplayListener, supplies the card presenter, spinner state and click handling; without it
 * populateGrid renders nothing.
 */
package app.ondemand.rows;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.tv.ondemand.replay.R;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.SupportGridBrowseFragment;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.CardPresenterSelector;
import com.welvelia.androidtv.common.util.ToastHelper;
import com.welvelia.androidtv.vod.ondemand.OnDemandViewModel;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Replay category Catch UP Fragment
 */
public class CategoryReplayFragment extends SupportGridBrowseFragment implements OnItemViewClickedListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(CategoryReplayFragment.class);

    private static final String BUNDLE_CATEGORY = "category";

    private static final int GRID_COLUMN_COUNT = 3;
    private static final int MAX_HORIZONTAL_SCROLL = 3;

    /**
     * Applied in BottomSpacingDecoration as a pixel offset below each item.
     */
    private static final int VERTICAL_SPACING = 35;

    // Handler message used to check if something was rendered
    private static final int MSG_CHECK_RENDER = 2;
    private static final long RENDER_CHECK_DELAY_MS = 600L;

    private ViewGroup mGridDock;

    private ArrayObjectAdapter mRowAdapter;

    private Asset mCurrentCategory;

    private OnDemandViewModel mViewModel;

    /**
     * Created eagerly and returned as is by getMainFragmentAdapter.
     */
    private BrowseSupportFragment.MainFragmentAdapter mFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);

    /**
     * Assigned in onViewCreated and cleared of observers in onDestroyView.
     */
    private LiveData<List<Identifiable>> mCurrentProviderResult;

    // Callbacks
    private ReplayListener listener;

    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages arriving while the fragment is not added or not resumed are dropped without
            // effect.
            if (!isAdded()  || !isResumed()) {
                return false;
            }

            boolean handled = false;

            switch (msg.what) {
                case MSG_CHECK_RENDER: {
                    // if no entries => show spinner
                    if (mRowAdapter == null || mRowAdapter.size() == 0) {
                        if (listener != null) {
                            listener.setLoading(true);
                        }

                        handled = true;
                    }
                    break;
                }
            }
            return handled;
        }
    });

    /**
     * Observer on content result
     */
    private Observer<List<Identifiable>> mCurrentProviderObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> identifiables) {

            // Keeps only Content entries; a null list becomes empty so populateGrid shows the
            // empty-grid toast.
            List<Content> contents = new ArrayList<>();
            if (identifiables != null) {
                for (Identifiable object : identifiables) {
                    if (object instanceof Content) {
                        contents.add((Content) object);
                    }
                }
            }
            populateGrid(contents);
        }
    };

    //region FRAGMENT LIFE CYCLE
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // register listener
        if (context instanceof ReplayListener) {
            // Only a context implementing ReplayListener is kept; otherwise listener stays null
            // and populateGrid returns early.
            listener = (ReplayListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModel scoped to this fragment, so it survives configuration changes with it.
        mViewModel = ViewModelProviders.of(this).get(OnDemandViewModel.class);

        // Listen to item clicks
        setItemAdapter(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        BrowseFrameLayout gridFrame = view.findViewById(R.id.grid_frame);
        mGridDock = view.findViewById(R.id.browse_grid_dock);

        checkEdgeAlignment();

        // Getting argument category
        if (getArguments() != null && getArguments().containsKey(BUNDLE_CATEGORY)) {
            mCurrentCategory = (Asset) getArguments().getSerializable(BUNDLE_CATEGORY);
        }

        // A fragment without a category cannot load anything, so creation fails immediately.
        if (mCurrentCategory == null) {
            throw new IllegalStateException("no category to display");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregister
        mCurrentProviderResult.removeObservers(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // unregister listener
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending render checks are removed so the spinner is not shown while paused.
        mHandler.removeMessages(MSG_CHECK_RENDER);

        // Hide spinner
        if (listener != null) {
            listener.setLoading(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // delayed render check to show spinner
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_RENDER, RENDER_CHECK_DELAY_MS);

        // Offsets the grid's window alignment by the replay top margin.
        setWindowAlignmentOffset((int) getResources().getDimension(R.dimen.replay_by_category_top_margin));

        // Observe category result
        mCurrentProviderResult = mViewModel.getCategoryContents(mCurrentCategory);
        // Observed with the fragment's lifecycle; onDestroyView removes the observers so a
        // recreated view does not add a second one.
        mCurrentProviderResult.observe(this, mCurrentProviderObserver);

    }

    // Factory
    public static CategoryReplayFragment newInstance(Asset category) {
        CategoryReplayFragment fragment = new CategoryReplayFragment();

        Bundle args = new Bundle();
        // Stored as a Serializable under the "category" key read back in onCreateView.
        args.putSerializable(BUNDLE_CATEGORY, category);

        fragment.setArguments(args);

        return fragment;
    }

    //endregion

    //region SCREEN LOGIC

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mFragmentAdapter;
    }

    /**
     * Create grid presenter with correct column count and add it
     */
    private void checkEdgeAlignment() {

        // SpacedGridPresenter adds the bottom-spacing decoration to each grid view it initialises.
        SpacedGridPresenter gridPresenter;
        // Three columns. MAX_HORIZONTAL_SCROLL is passed separately through setNumberOfColumns().
        gridPresenter = new SpacedGridPresenter(GRID_COLUMN_COUNT, true);
        gridPresenter.setNumberOfColumns(MAX_HORIZONTAL_SCROLL);
        setGridPresenter(gridPresenter);
    }

    /**
     * Fill the grid with the given videos
     *
     * @param categoryVideos videos to display, can be null
     */
    private void populateGrid(List<Content> categoryVideos) {

        // listener is cleared in onDetach, so passing this check also means requireActivity below
        // has an activity.
        if (listener == null) {
            return;
        }

        // A new presenter per call, handed this fragment as lifecycle owner.
        CardPresenterSelector cardPresenter = listener.createPresenter(this);

        mRowAdapter = new ArrayObjectAdapter(cardPresenter);
        setItemPresenter(mRowAdapter);

        // Trash the spinner
        mHandler.removeMessages(MSG_CHECK_RENDER);
        // Content has arrived, so the pending check is dropped and any spinner is hidden.
        listener.setLoading(false);

        // Note : categoryVideos can be null
        if (categoryVideos != null && !categoryVideos.isEmpty()) {

            for (Content content : categoryVideos) {
                String cover = content.findImage(Image.ImageType.LANDSCAPE) == null? null : content.getImageUrl(Image.ImageType.LANDSCAPE);
                // Cover stays null when the content has no landscape image.
                MediaItem videoItem = new MediaItem(content, content.getTitle(), null, null, TypedItem.ItemType.VIDEO_16_9, cover, true);
                mRowAdapter.add(videoItem);
            }
        }

        // Toast for an empty or null result; the empty grid itself stays in place.
        if (mRowAdapter.size() == 0) {
            ToastHelper.showToast(requireActivity(),
                    getString(R.string.play_replay_no_available_videos_for_this_category_msg),
                    Toast.LENGTH_SHORT);
        }

        // Fades the grid dock fully in once content is bound.
        mGridDock.animate().setDuration(500).alpha(1.0f);

        // Force videos
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    //endregion

    //region INTERACTIONS

    @Override
    public void onItemClicked(Presenter.ViewHolder rowViewHolder, Object item, RowPresenter.ViewHolder itemViewHolder, Row row) {

        // Clicks are ignored when no listener is attached.
        if (listener != null) {
            listener.onItemClicked(item);
        }
    }

    //endregion

    /**
     * Interface used to notify when a video should be opened.
     */
    public interface ReplayListener extends EventListener {

        /**
         * notify the observer that an item was clicked
         *
         * @param item the item that was clicked, can be null if doesnt apply
         */
        void onItemClicked(final Object item);

        /**
         * notify new loading state
         *
         * @param isLoading true if you should throw a spinner
         */
        void setLoading(final boolean isLoading);

        /**
         * Notify listener that we want to a new card presenter
         *
         * @param owner the lifecycle owner.
         * @return a new card presenter.
         */
        CardPresenterSelector createPresenter(LifecycleOwner owner);
    }

    private class SpacedGridPresenter extends VerticalGridPresenter {

        public SpacedGridPresenter(int columns, boolean hasOtherRow) {
            super(columns, hasOtherRow);
        }

        @Override
        protected void initializeGridViewHolder(ViewHolder vh) {
            super.initializeGridViewHolder(vh);

            // Each grid view gets its own decoration with VERTICAL_SPACING.
            vh.getGridView().addItemDecoration(new BottomSpacingDecoration(VERTICAL_SPACING));
        }
    }

    public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public BottomSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            // Only the final item skips the bottom gap: with seven items, items 0 to 5 get 35
            // pixels below them and item 6 gets none.
            if (position != parent.getAdapter().getItemCount() - 1)
                outRect.bottom = spacing;
        }
    }
}
