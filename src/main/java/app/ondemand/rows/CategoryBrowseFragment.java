/*
 * Shows a category's videos in a four-column Leanback grid, with an optional horizontal strip of
 * sub-category headers above it. onCreateView reads the category from the arguments and loads its
 * child assets once through ContentProvider2. If any are found they fill the header strip and the
 * first one is loaded; otherwise the category's own videos are loaded. selectCategory swaps a
 * single LiveData observer, so each emission rebuilds the grid through showVideos. Moving focus
 * across headers fades the grid out and restarts a 300 ms timer whose task, posted back through
 * the handler, selects the focused header's category; the host activity supplies card presenters,
 * titles and click handling through BrowseCallbacks.
 */
package app.ondemand.rows;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.tv.ondemand.replay.R;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.SupportGridBrowseFragment;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.CardPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.common.util.ToastHelper;
import com.welvelia.androidtv.common.widget.HeaderFragmentHelper;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Manage list in grid format of videos
 */
public class CategoryBrowseFragment extends SupportGridBrowseFragment {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(CategoryBrowseFragment.class);

    // BUNDLE
    private static final String BUNDLE_CATEGORY = "category";

    // Values
    private static final int GRID_COLUMN_COUNT = 4;
    /**
     * Passed as the first constructor argument of the grid presenter in checkEdgeAlignment; the
     * column count comes from GRID_COLUMN_COUNT instead.
     */
    private static final int MAX_HORIZONTAL_SCROLL = 2;

    /**
     * Debounce window for header focus: each focus change cancels the pending timer and schedules
     * a new one, so passing over three headers within 300 ms loads only the last one reached.
     */
    private static final int SWITCH_CATEGORY_DELAY_MS = 300;

    // Delay before showing the spinner when nothing is rendered
    private static final long RENDER_CHECK_DELAY_MS = 600L;

    /**
     * Category whose contents mCategoryVideo currently feeds into the grid; selectCategory
     * compares against it so that reselecting the same category keeps the existing observer.
     */
    private Asset mCurrentCategory;

    /**
     * Child assets of selectedCategory, assigned when the first sub-category result arrives and
     * null before that; showVideos checks whether it is empty to decide between the "no videos at
     * all" message and a plain empty grid.
     */
    private ArrayList<Asset> subCategory;

    private BrowseFrameLayout mGridFrame;
    /**
     * Faded to transparent when the header focus changes and faded back in by showVideos once new
     * content is bound.
     */
    private ViewGroup mGridDock;

    /**
     * Replaced by a new adapter on every showVideos call; the delayed spinner check treats null or
     * zero items as nothing rendered yet.
     */
    private ArrayObjectAdapter mRowAdapter;

    /**
     * Set to null in onDestroy, which is why setHeaderEnabled and onStart check it before use.
     */
    private HeaderFragmentHelper mHeaderFrag;

    private RecyclerView mHeaderView;

    /**
     * Created in onCreateView but attached to mHeaderView only in showCategories, once
     * sub-categories exist.
     */
    private HeaderAdapter mHeaderAdapter;

    /**
     * Category read from the arguments; when it is null, onCreateView finishes the activity.
     */
    private Asset selectedCategory;

    /**
     * A Timer runs its task on its own background thread, so SwitchCategoryTask has to post its
     * work through handler.
     */
    private Timer switchCategoryTimer;

    /**
     * Binds to the Looper of the thread that constructs the fragment; SwitchCategoryTask relies on
     * that thread being the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Theses listeners allows grid to be reloaded with fade in fade out when scrolling headers
     */
    private HeaderFocusListener mFocusListener = new HeaderFocusListener() {
        @Override
        public void onHeaderFocused(View focused, String category) {
            // Header focus never loads directly; it always goes through the debounce in
            // bindGridPresenter.
            bindGridPresenter();
        }
    };

    /**
     * Listen to new videos
     */
    private Observer<List<Identifiable>> mCategoryObserver = new Observer<List<Identifiable>>() {
        // Keeps only Content entries; a null list becomes an empty one, so showVideos takes its
        // no-videos branch.
        @Override
        public void onChanged(@Nullable List<Identifiable> contents) {

            List<Content> c = new ArrayList<>();
            if (contents != null) {
                for (Identifiable o : contents) {
                    if (o instanceof Content) {
                        c.add((Content) o);
                    }
                }
            }

            showVideos(c);
        }
    };

    /**
     * LiveData currently observed for mCurrentCategory; selectCategory detaches the observer from
     * it before observing another, so only one category feeds the grid at a time.
     */
    private LiveData<List<Identifiable>> mCategoryVideo;

    /**
     * Fetched from the application, which must implement GridFragmentHost or the cast in
     * onCreateView fails.
     */
    private ContentProvider2 mCategoryVideoProvider;

    //region FRAGMENT LIFE CYCLE

    private void bindGridPresenter() {

        // Hide the gridDock
        mGridDock.animate().setDuration(100).alpha(0);

        // Start loading video
        if (switchCategoryTimer != null) {
            // Cancelling drops a task that has not run yet, so only the most recent focus change
            // leads to a load.
            switchCategoryTimer.cancel();
        }

        // A cancelled Timer cannot schedule again, hence a fresh one each time.
        switchCategoryTimer = new Timer();
        switchCategoryTimer.schedule(new SwitchCategoryTask(), SWITCH_CATEGORY_DELAY_MS);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run at this point, so selectedCategory normally holds the
        // argument; the empty string covers a missing category.
        if (getActivity() instanceof BrowseCallbacks) {
            ((BrowseCallbacks) getActivity()).setCategoryTitle(selectedCategory == null ? "" : selectedCategory.getTitle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view provides the grid_frame and browse_grid_dock views looked up below.
        View aView = super.onCreateView(inflater, container, savedInstanceState);
        mGridFrame = aView.findViewById(R.id.grid_frame);
        mGridDock = aView.findViewById(R.id.browse_grid_dock);

        // Inflate a header
        View header = inflater.inflate(R.layout.androidtv_grid_header, (ViewGroup) aView, false);

        // Add a helper
        mHeaderFrag = new HeaderFragmentHelper((ViewGroup) aView, header, savedInstanceState);
        mHeaderFrag.setHeaderProvider(new HeaderFragmentHelper.HeaderProvider() {
            @Override
            public View getFocusView() {
                // Until a header has been bound as focused, focus goes to the first child of the
                // header list.
                return mHeaderAdapter.getFocusedView() == null ? mHeaderView.getChildAt(0) : mHeaderAdapter.getFocusedView();
            }
        });

        // Focus searches inside the grid frame are handed to the header helper's listener; onStart
        // installs it again.
        mGridFrame.setOnFocusSearchListener(mHeaderFrag.getFocusSearchListener());

        // Init recycler view
        mHeaderView = header.findViewById(R.id.header_recycler_view);
        mHeaderView.setHasFixedSize(true);
        // Horizontal orientation lays the headers out as a single row.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mHeaderView.setLayoutManager(lm);
        // Add a nice spacing
        float videosHeaderVerticalSpacing = getContext().getResources().getDimension(R.dimen.videos_header_vertical_spacing);
        // Although named vertical, this dimension is applied as the right-hand gap between
        // adjacent headers.
        mHeaderView.addItemDecoration(new HorizontalSpacingDecoration((int) videosHeaderVerticalSpacing));
        // Set Adapter
        mHeaderAdapter = new HeaderAdapter(mFocusListener);

        // Set grid presenter
        checkEdgeAlignment();

        // Provider used both for the one-off sub-category query below and for each category's
        // videos in selectCategory.
        mCategoryVideoProvider = ((GridFragmentHost) getActivity().getApplication()).getProvider(ContentProvider2.class);

        // Getting argument category
        selectedCategory = null;
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(BUNDLE_CATEGORY)) {
            selectedCategory = (Asset) extras.getSerializable(BUNDLE_CATEGORY);
        }

        // Finishing does not stop this method: the view is still returned and the spinner check
        // still posted.
        if (selectedCategory == null) {
            // No category to show => finish activity
            getActivity().finish();
        } else {

            // Load sub categories
            final LiveData<List<Identifiable>> subCategoryResult = mCategoryVideoProvider.getCategoryContents(selectedCategory);

            // The observer removes itself after its first delivery, so sub-categories are read
            // once even if the LiveData emits again.
            subCategoryResult.observe(this, new Observer<List<Identifiable>>() {
                @Override
                public void onChanged(@Nullable List<Identifiable> identifiables) {

                    subCategory = new ArrayList<>();

                    if (identifiables != null) {
                        for (Identifiable object : identifiables) {
                            if (object instanceof Asset) {
                                subCategory.add((Asset) object);
                            }
                        }
                    }

                    // An empty result is passed as null so showCategories skips the header strip
                    // and loads selectedCategory itself; subCategory stays an empty list for
                    // showVideos.
                    if (subCategory.isEmpty()) {
                        showCategories((List<Asset>) null);
                    } else {
                        showCategories(subCategory);
                    }

                    // Unregister the observer :
                    subCategoryResult.removeObserver(this);
                }
            });
        }

        // Delay spinner
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed during the 600 ms delay, in which case no
                // spinner is shown.
                if (!isAdded()) {
                    return;
                }

                // The spinner appears only if no video adapter exists or it has no items;
                // showVideos hides it again when content arrives.
                if (mRowAdapter == null || mRowAdapter.size() == 0) {
                    SupportSpinnerDialogHelper.showSpinner(CategoryBrowseFragment.this);
                }
            }
        }, RENDER_CHECK_DELAY_MS);

        return aView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later calls to setHeaderEnabled and onStart see null and do nothing.
        mHeaderFrag = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any spinner shown by the delayed render check when the fragment leaves the
        // foreground.
        SupportSpinnerDialogHelper.hideSpinner(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the header helper store its own state in the same bundle it later receives in
        // onCreateView.
        mHeaderFrag.saveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHeaderFrag != null) {
            // Reinstalls the helper's focus-search listener on the grid frame each time the
            // fragment starts.
            mGridFrame.setOnFocusSearchListener(mHeaderFrag.getFocusSearchListener());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fragmentAdapter may still be null here, because getMainFragmentAdapter() creates it
        // lazily.
        if (fragmentAdapter != null && fragmentAdapter.getFragmentHost() != null) {
            // Reports the view to the host and hides the host's title view; skipped when the
            // adapter has not been created yet.
            fragmentAdapter.getFragmentHost().notifyViewCreated(fragmentAdapter);
            fragmentAdapter.getFragmentHost().showTitleView(false);
        }

        // Offsets the grid's window alignment by the configured top margin.
        setWindowAlignmentOffset((int) getContext().getResources().getDimension(R.dimen.videos_vertical_grid_default_top_margin));

        // Redirect listeners to callbacks
        setItemAdapter(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder rowViewHolder, Object item, RowPresenter.ViewHolder itemViewHolder, Row row) {
                // Clicks are forwarded only when the activity implements BrowseCallbacks;
                // otherwise they are ignored.
                if (getActivity() instanceof BrowseCallbacks) {
                    ((BrowseCallbacks) getActivity()).onItemClicked(item);
                }
            }
        });

        // Selection changes are forwarded to the activity under the same BrowseCallbacks check as
        // clicks.
        setUserSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder rowViewHolder, Object item, RowPresenter.ViewHolder itemViewHolder, Row row) {
                if (getActivity() instanceof BrowseCallbacks) {
                    ((BrowseCallbacks) getActivity()).onItemSelected(item);
                }
            }
        });
    }

    //endregion

    /**
     * New instance of fragment for the given category
     *
     * @return the fragment
     */
    public static CategoryBrowseFragment newInstance(Asset category) {

        CategoryBrowseFragment fragment = new CategoryBrowseFragment();

        // Now set arguments
        Bundle bundle = new Bundle();
        // Stored as a Serializable under the "category" key that onCreateView reads back.
        bundle.putSerializable(BUNDLE_CATEGORY, category);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        // Both branches pass the same value through to setHeaderEnabled.
        if (enabled) {
            setHeaderEnabled(true);
        } else {
            setHeaderEnabled(false);
        }
    }

    public void setHeaderEnabled(boolean enabled) {
        // Does nothing after onDestroy has cleared the helper.
        if (mHeaderFrag != null) {
            mHeaderFrag.setHeaderEnabled(enabled);
        }
    }

    /**
     * Display the categories in the header, or the videos if there is no category
     */
    private void showCategories(List<Asset> categories) {

        // Items are set and the first category is selected before the adapter is attached, so the
        // first bind already sees the items. For [A, B, C], A's videos load and A's header is
        // highlighted.
        if (categories != null) {
            mHeaderAdapter.setItems(categories);
            mHeaderView.scrollToPosition(0);
            selectCategory(categories.get(0));
            mHeaderView.setAdapter(mHeaderAdapter);
        } else {
            // we have no categories, so just get videos
            selectCategory(selectedCategory);
        }
    }

    //region SCREEN LOGIC
    /**
     * Create grid presenter with correct column count and add it
     */
    private void checkEdgeAlignment() {
        VerticalGridPresenter gridPresenter;
        // The column count is set separately just below.
        gridPresenter = new VerticalGridPresenter(MAX_HORIZONTAL_SCROLL, true);
        gridPresenter.setNumberOfColumns(GRID_COLUMN_COUNT);
        setGridPresenter(gridPresenter);
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Created once and reused. Entrance transition state is forwarded, the int-state callback
        // is ignored, and isScalingEnabled() always returns false.
        if (fragmentAdapter == null) {
            // Created lazily once and cached in fragmentAdapter, so the host and onViewCreated see
            // the same instance.
            fragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<SupportGridBrowseFragment>(this) {
                @Override
                public void setEntranceTransitionState(boolean hidden) {
                    CategoryBrowseFragment.this.setEntranceTransitionState(hidden);
                }

                @Override
                public void setAlignment(int state) {
                    // Ignore
                }

                @Override
                public boolean isScalingEnabled() {
                    // Scaling is disabled for this fragment in the browse host.
                    return false;
                }
            };
        }
        return fragmentAdapter;
    }

    private void selectCategory(Asset category) {

        // Reselecting the current category keeps the existing observer; a null category still
        // clears the observer and observes nothing new.
        if (category != null && category.equals(mCurrentCategory)) {
            // No change
            return;
        }

        mCurrentCategory = category;

        // Remove current observer
        if (mCategoryVideo != null) {
            mCategoryVideo.removeObserver(mCategoryObserver);
        }

        if (mCurrentCategory != null) {
            mCategoryVideo = mCategoryVideoProvider.getCategoryContents(mCurrentCategory);
            // Observed with the fragment's lifecycle, so delivery stops when the fragment is
            // destroyed.
            mCategoryVideo.observe(this, mCategoryObserver);
        }

    }

    /**
     * Display the given videos
     *
     * @param videos : list of videos to display
     */
    private void showVideos(List<Content> videos) {
        // Without BrowseCallbacks there is no card presenter, so nothing is rendered and the
        // spinner is left as it is.
        if (!(getActivity() instanceof BrowseCallbacks)) {
            return;
        }

        BrowseCallbacks callbacks = (BrowseCallbacks) getActivity();

        CardPresenterSelector cardPresenter = callbacks.createCardPresenter(this);

        // A new adapter per call drops the previous category's items instead of appending to them.
        mRowAdapter = new ArrayObjectAdapter(cardPresenter);
        setItemPresenter(mRowAdapter);

        // Trash the spinner
        SupportSpinnerDialogHelper.hideSpinner(this);

        // Note : videos can be null
        if (videos != null && !videos.isEmpty()) {
            for (Content vTvShow : videos) {
                // Cover stays null when the content has no landscape image.
                String cover = vTvShow.findImage(Image.ImageType.LANDSCAPE) == null? null : vTvShow.getImageUrl(Image.ImageType.LANDSCAPE);
                MediaItem videoItem = new MediaItem(vTvShow, vTvShow.getTitle(), null, null, TypedItem.ItemType.VIDEO_16_9, cover, false);
                mRowAdapter.add(videoItem);
            }
        } else {
            // Default text if not results
            if (subCategory.isEmpty()) {
                ((BrowseCallbacks) getActivity()).onNoVideos(selectedCategory.getTitle());

                // no result at all
                mRowAdapter = new ArrayObjectAdapter(new MessageRowPresenter());
                // The message presenter replaces the card adapter so the single error item renders
                // as a message instead of a card.
                setItemPresenter(mRowAdapter);

                NetworkErrorItem errorItem = new NetworkErrorItem(getString(R.string.play_replay_no_available_videos_at_all_msg));
                mRowAdapter.add(errorItem);
            }

        }

        // display a toast if no results
        if (mRowAdapter.size() == 0) {
            // Reached when a sub-category has no videos; the case with no sub-categories has one
            // message item, so no toast appears.
            ToastHelper.showToast(getActivity(),
                    getString(R.string.play_replay_no_available_videos_for_this_category_msg),
                    Toast.LENGTH_SHORT);
        }

        // Restores the grid faded out by bindGridPresenter.
        mGridDock.animate().setDuration(500).alpha(1);

        // Force videos
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            // Tells the browse host that data is ready for this adapter.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    //endregion

    //region INNER TYPES

    /**
     * Callbacks performed by the host activity after grid interaction (through its grid fragment)
     */
    public interface BrowseCallbacks extends EventListener {

        /**
         * A video has been clicked.
         *
         * @param item Video item
         */
        void onItemClicked(Object item);

        /**
         * A video has been selected.
         *
         * @param item Video item
         */
        void onItemSelected(Object item);

        /**
         * Add a new title to the ActionBar
         */
        void setCategoryTitle(String categoryTitle);

        /**
         * Handle no videos
         *
         * @param categoryToDisplay title.
         */
        void onNoVideos(String categoryToDisplay);

        /**
         * Request a new CardPresenter
         *
         * @param owner the LifecycleOwner
         */
        CardPresenterSelector createCardPresenter(LifecycleOwner owner);

    }

    /**
     * Header adapter
     */
    public static class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

        /**
         * Notified with the category id each time a different header gains focus.
         */
        HeaderFocusListener focusListener;

        /**
         * Header view currently highlighted; scaled up while focused and used by getFocusView in
         * the fragment.
         */
        private View focusedView = null;

        /**
         * Index of the header whose category is selected; 0 until focus moves.
         */
        private int selectedPosition = 0;

        /**
         * True until the first bind, which forces the highlight onto the first view bound,
         * whatever selectedPosition is.
         */
        private boolean firstBind = true;

        private List<Asset> items;

        private static final int SCALE_DURATION_MS = 150;
        /**
         * Scale applied to the focused header; 1.0 restores it.
         */
        private static final float FOCUS_SCALE = 1.15f;

        public HeaderAdapter(HeaderFocusListener listener) {
            super();
            focusListener = listener;
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public HeaderViewHolder(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.header_label);
            }
        }

        @Override
        public int getItemCount() {
            // Zero items until setItems is called with a list.
            return items == null ? 0 : items.size();
        }

        public View getFocusedView() {
            return focusedView;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.videos_header_view, parent, false);

            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final HeaderViewHolder holder, final int position) {

            final Asset c = items.get(position);

            // The position is stored as a tag because the focus listener reads it when focus
            // changes, after the holder may have been rebound.
            holder.itemView.setTag(position);
            holder.label.setText(c.getTitle());

            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        int position = (int) view.getTag();
                        // Moving from header 0 to header 2 stores 2, starts the debounce, reverts
                        // header 0's label to the selector colour and scales header 2 to 1.15.
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            focusListener.onHeaderFocused(view, items.get(position).getId());

                            holder.label.setTextColor(Color.WHITE);
                            if (focusedView != null) {
                                TextView oldText = focusedView.findViewById(R.id.header_label);
                                if (oldText != null) {
                                    oldText.setTextColor(holder.label.getContext().getResources().getColorStateList(R.color.color_white_alpha_selector));
                                }
                            }

                            setFocusedView(view, true);
                        } else {
                            // Focus returning to the already selected header only reapplies the
                            // enlarged scale.
                            if (focusedView != null) {
                                scaleView(focusedView, FOCUS_SCALE);
                            }
                        }

                    } else if (view == focusedView) {
                        // Losing focus shrinks the header back to 1.0 but keeps its white text and
                        // selection.
                        scaleView(focusedView, 1.0f);
                    }
                }
            });

            // A rebind of the selected position restores its white text and makes it focusedView
            // again, without animation.
            if (selectedPosition == position) {
                holder.label.setTextColor(Color.WHITE);
                setFocusedView(holder.itemView, false);
            } else {
                holder.label.setTextColor(holder.label.getContext().getResources().getColorStateList(R.color.color_white_alpha_selector));
            }

            // On the very first bind the highlight is forced onto this holder and selectedPosition
            // follows it.
            if (firstBind) {
                holder.label.setTextColor(Color.WHITE);
                setFocusedView(holder.itemView, false);
                selectedPosition = position;
                firstBind = false;
            }
        }

        private void setFocusedView(View view, boolean animate) {

            // The previously focused view is shrunk back before focusedView is replaced.
            if (focusedView != null) {
                scaleView(focusedView, 1.0f);
            }
            focusedView = view;
            if (focusedView != null) {
                if (animate) {
                    scaleView(focusedView, FOCUS_SCALE);
                }
                // Sets the overlay colour of the new focused view to 0.
                ShadowOverlayHelper.setNoneWrapperOverlayColor(focusedView, 0);
            }
        }


        private void scaleView(View view, float scale) {
            view.animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION_MS).start();
        }

        @Override
        public void onViewRecycled(HeaderViewHolder holder) {
        }

        /**
         * Does not notify observers; showCategories sets items before attaching the adapter.
         */
        public void setItems(List<Asset> items) {
            this.items = items;
        }

        public List<Asset> getItems() {
            return items;
        }

    }

    public interface HeaderFocusListener {
        void onHeaderFocused(View focused, String categoryId);
    }

    private class SwitchCategoryTask extends TimerTask {
        @Override
        public void run() {
            // We are in a timer thread. Need to run on ui thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // select the category of the focused header
                    selectCategory(mHeaderAdapter.getItems().get(mHeaderAdapter.getSelectedPosition()));
                }
            });
        }

    }

    public static class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public HorizontalSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            // Every header except the last gets a right gap; with three headers only the first two
            // are followed by spacing.
            if (position != parent.getAdapter().getItemCount() - 1)
                outRect.right = spacing;
        }
    }

    //endregion

}
