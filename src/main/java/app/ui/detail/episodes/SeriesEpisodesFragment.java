/*
 * Shows a series' seasons as a horizontal row of titles and its episodes as a horizontal grid one
 * card tall, with a panel describing whichever episode has focus. onViewCreated reads the
 * arguments from newInstance. populate then puts every season's episodes, in order, into one list
 * for EpisodeAdapter and the seasons into SeasonAdapter. An episode is then preselected, either
 * from the continue-watching item passed in or from the first value the continue-watching provider
 * emits. Focusing an episode highlights its season through selectSeason, focusing a different
 * season moves the grid through SeasonFocusListener, and clicks go to the activity when it
 * implements SeriesDetailListener.
 */
package app.ui.detail.episodes;

import com.welvelia.android.sfrplay.R;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;

import app.tv.connection.TvSession;
import app.ui.detail.episodes.EpisodeAdapter.EpisodeWrapper;
import app.tv.episode.ContentNumbers;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.util.CsaRatingHelper;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class SeriesEpisodesFragment extends Fragment {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SeriesEpisodesFragment.class);

    /**
     * VodDetailMainFragment uses this tag to add the fragment, to find it when forwarding hidden
     * changes and to tell whether episodes are shown.
     */
    public static final String TAG = SeriesEpisodesFragment.class.getSimpleName();

    /**
     * Holds the Serializable Vod that is the series; onViewCreated reads it, and so does
     * onActivityCreated for the view report.
     */
    public static final String PRODUCT_ITEM_ARG = "product_item";

    /**
     * Holds an optional continue-watching item; when it is present, its episode is preselected and
     * the provider is not asked.
     */
    public static final String ITEM_TO_FOCUS_ARG = "item_to_focus";

    /**
     * Also sent as the content type of the report in onActivityCreated.
     */
    public static final String SERIES_DETAILS_ARG = "series_details";

    /**
     * Implemented by the hosting activity; each use checks instanceof first, so an activity
     * without it gets no forwarded clicks and sends no report.
     */
    public interface SeriesDetailListener extends EventListener {

        void onEpisodeClicked(Content episode);

        boolean isFavoriteAvailable();

        void onClosed();
    }

    /**
     * Null until onViewCreated reads the arguments; while it stays null, populate and the
     * continue-watching lookup do nothing.
     */
    private Vod series = null;
    private IContinueWatchingProvider.ContinueWatchingItem itemToFocus = null;
    /**
     * Set only when no itemToFocus was given; onDestroyView detaches this fragment's observers
     * from it.
     */
    private LiveData<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingData;
    private IContinueWatchingProvider.ContinueWatchingItem pendingItem;

    private BrowseFrameLayout browseFrame;

    /**
     * The episode currently in the detail panel; its id is compared so that refocusing the same
     * episode skips the refresh.
     */
    private Vod selectedEpisode;
    private ContentCollection selectedSeason;

    private TextView seasonsTitle;
    private RecyclerView seasonsRecycler;
    private SeasonAdapter seasonAdapter;
    private ImageView providerImage;
    private HorizontalGridView episodesGrid;
    private EpisodeAdapter episodesAdapter;

    private TextView selectedTitle;
    private TextView selectedDuration;
    private ImageView selectedCsaImage;
    private TextView selectedDescription;

    private View placeholderView;

    private ContentProvider2 provider;

    private TvSession app;

    /**
     * Acts on the first value only: it selects that episode when it is in the list, then always
     * removes itself, so later provider updates never move the user's selection. A null value, or
     * one whose content is not a Content, just removes the observer.
     */
    private Observer<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingObserver = new Observer<IContinueWatchingProvider.ContinueWatchingItem>() {
        @Override
        public void onChanged(@Nullable IContinueWatchingProvider.ContinueWatchingItem item) {
            if (item != null && item.getContent() instanceof Content) {
                final int epPosition = episodesAdapter.indexOfEpisode((Content) item.getContent());
                if (epPosition >= 0) {
                    episodesGrid.setSelectedPosition(epPosition);
                    episodesAdapter.setSelectedPosition(epPosition);
                }
            }

            continueWatchingData.removeObserver(this);
        }
    };

    /**
     * Reports one view event for the series, with an empty id when there are no arguments. It uses
     * app, which onCreate sets, and runs only when the activity implements SeriesDetailListener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof SeriesDetailListener) {
            SeriesDetailListener listener = (SeriesDetailListener) getActivity();
            String seriesId = "";
            if (getArguments() != null) {
                seriesId = ((Vod) getArguments().getSerializable(PRODUCT_ITEM_ARG)).getId();
            }
            app.getService(EventLogger.class).report(
                    ContentReport.builder()
                            .setContentType(SERIES_DETAILS_ARG)
                            .setContentId(seriesId)
                            .build()
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a TvSession or the cast throws; both onActivityCreated and the
        // provider lookup depend on this field.
        app = (TvSession) getActivity().getApplication();
        provider = app.getService(ContentProvider2.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_episodes_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (continueWatchingData != null) {
            continueWatchingData.removeObservers(SeriesEpisodesFragment.this);
        }
    }

    /**
     * VodDetailMainFragment calls this when it changes visibility. When shown again, this
     * reselects the itemToFocus episode, focuses the grid and highlights the season by the item's
     * season id. If that episode is not in the list, nothing gets focus; with no item, the grid
     * just takes focus.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (itemToFocus != null) {
                final int epPosition = episodesAdapter.indexOfEpisode((Content) itemToFocus.getContent());
                if (epPosition >= 0) {
                    episodesGrid.setSelectedPosition(epPosition);
                    episodesAdapter.setSelectedPosition(epPosition);
                    episodesGrid.requestFocus();
                    seasonAdapter.selectSeasonById(itemToFocus.getSeasonId());
                }
            } else {
                episodesGrid.requestFocus();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // --------
        // Episodes
        browseFrame = view.findViewById(R.id.detail_episodes_list_browse_frame);
        // Pressing up from the episodes sends focus to the season title that is drawn as selected;
        // other directions return null and are left to the frame's usual search.
        browseFrame.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_UP) {
                    return seasonAdapter.getFocusedView();
                }
                return null;
            }
        });

        // ------------------
        // Season part header
        seasonsRecycler = view.findViewById(R.id.detail_episodes_seasons_recycler_view);
        seasonsRecycler.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        seasonsRecycler.setLayoutManager(layoutManager);
        // Converted to whole pixels for SpacingDecoration; the fraction is truncated.
        final float padding = getContext().getResources().getDimension(R.dimen.videos_header_vertical_spacing);
        seasonsRecycler.addItemDecoration(new SpacingDecoration((int) padding));
        seasonAdapter = new SeasonAdapter(seasonFocusListener);
        seasonsRecycler.setAdapter(seasonAdapter);

        // ------------
        // Episode grid
        episodesGrid = view.findViewById(R.id.detail_episodes_list);
        episodesGrid.setWindowAlignment(0);
        // The selected card is aligned using an offset equal to the overscan margin, measured from
        // 0% of the grid window.
        episodesGrid.setWindowAlignmentOffsetPercent(0.0F);
        episodesGrid.setWindowAlignmentOffset(getContext().getResources().getDimensionPixelSize(R.dimen.androidtv_overscan_vertical_margin));
        // One card is inflated off-screen and measured so that the grid's height is exactly that
        // of a single card.
        final View cardView = LayoutInflater.from(getContext()).inflate(R.layout.detail_episode_card, null, false);
        cardView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final int cardHeight = cardView.getMeasuredHeight();
        final ViewGroup.LayoutParams gridLayout = episodesGrid.getLayoutParams();
        gridLayout.height = cardHeight;
        episodesGrid.setLayoutParams(gridLayout);

        episodesAdapter = new EpisodeAdapter(this);
        episodesAdapter.setOnEpisodeClickListener(episodeClickListener);
        episodesGrid.setAdapter(episodesAdapter);

        // ---------
        // Selection
        seasonsTitle = view.findViewById(R.id.detail_episodes_seasons_main_title);
        providerImage = view.findViewById(R.id.detail_episodes_seasons_provider_image);

        selectedTitle = view.findViewById(R.id.detail_selected_episode_title);
        selectedDuration = view.findViewById(R.id.detail_selected_episode_duration);
        selectedCsaImage = view.findViewById(R.id.detail_selected_episode_csa);
        selectedDescription = view.findViewById(R.id.detail_selected_episode_description);

        if (getArguments() != null) {
            series = (Vod) getArguments().getSerializable(PRODUCT_ITEM_ARG);
            // getSerializable is called twice so that itemToFocus stays null when the argument was
            // stored as null.
            if (((IContinueWatchingProvider.ContinueWatchingItem) getArguments().getSerializable(ITEM_TO_FOCUS_ARG)) != null) {
                itemToFocus = (IContinueWatchingProvider.ContinueWatchingItem) getArguments().getSerializable(ITEM_TO_FOCUS_ARG);
            }
        }

        // Must run before the focus lookup below, because indexOfEpisode searches the items that
        // populate gives the adapter.
        populate();

        if (series != null) {
            if (itemToFocus != null) {
                final int epPosition = episodesAdapter.indexOfEpisode((Content) itemToFocus.getContent());
                if (epPosition >= 0) {
                    episodesGrid.setSelectedPosition(epPosition);
                    episodesAdapter.setSelectedPosition(epPosition);
                }
            } else {
                // No item was passed, so the provider is asked for the series' continue-watching
                // item; the observation is tied to this fragment's lifecycle.
                continueWatchingData =
                        ((GridFragmentHost) getContext().getApplicationContext())
                                .getService(IContinueWatchingProvider.class).observeContent(series);
                continueWatchingData.observe(SeriesEpisodesFragment.this, continueWatchingObserver);
            }
        }
    }

    /**
     * Either argument may be null; with a null itemToFocus, the fragment looks up the
     * continue-watching item itself.
     */
    public static SeriesEpisodesFragment newInstance(Vod series, IContinueWatchingProvider.ContinueWatchingItem itemToFocus) {
        final SeriesEpisodesFragment fragment = new SeriesEpisodesFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable(PRODUCT_ITEM_ARG, series);
        bundle.putSerializable(ITEM_TO_FOCUS_ARG, itemToFocus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the views and both adapters from onViewCreated; with a null series it returns before
     * touching them. It ends by selecting the first episode and focusing the grid, which
     * onViewCreated may then override with a preferred episode.
     */
    public void populate() {
        if (series == null) {
            return;
        }

        seasonsTitle.setText(series.getTitle());

        // Falls back to the colour logo when the provider has no black-and-white one.
        Uri imgUri = series.getProviderImageUri(Image.ImageType.BW_LOGO);
        if (imgUri == null) {
            imgUri = series.getProviderImageUri(Image.ImageType.LOGO);
        }
        // The logo loads asynchronously; a failed load hides the view with INVISIBLE, so it keeps
        // its space in the layout.
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(imgUri)
                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        providerImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        providerImage.setImageBitmap(resource);
                        providerImage.setVisibility(View.VISIBLE);
                    }
                });

        final ArrayList<EpisodeWrapper> episodes = new ArrayList<>();
        final ArrayList<ContentCollection> seasons = new ArrayList<>();

        // A catalog gives one season per bundle, and a bare collection is treated as a single
        // season. Any other Vod leaves both lists empty, so the row and the grid are empty.
        if ((series instanceof ContentCatalog) || (series instanceof ContentCollection)) {
            if (series instanceof ContentCatalog) {
                final ContentCatalog catalog = (ContentCatalog) series;
                if (catalog.getBundles() != null && !catalog.getBundles().isEmpty()) {
                    for (final ContentCollection season : catalog.getBundles()) {
                        collectEpisodes(seasons, episodes, catalog, season);
                    }
                }
            } else if (series instanceof ContentCollection) {
                collectEpisodes(seasons, episodes, null, (ContentCollection) series);
            }
        }

        seasonAdapter.setSeasons(seasons);
        episodesAdapter.setItems(episodes);
        episodesGrid.setSelectedPosition(0);
        episodesGrid.requestFocus();
    }

    /**
     * setSelectedSeason fires this only when the selected position changes. It moves the grid to
     * the index that indexOfSeason returns for that season, and does nothing when that index is
     * negative.
     */
    private SeasonFocusListener seasonFocusListener = new SeasonFocusListener() {
        @Override
        public void onSeasonFocused(View view, ContentCollection seasonCollection) {
            final int seasonPosition = episodesAdapter.indexOfSeason(seasonCollection);

            if (seasonPosition >= 0) {
                episodesGrid.setSelectedPosition(seasonPosition);
                episodesAdapter.setSelectedPosition(seasonPosition);
            }
        }
    };

    /**
     * Clicks are forwarded only when the wrapper has an episode and the activity implements
     * SeriesDetailListener; focus changes refresh the detail panel.
     */
    private EpisodeAdapter.OnEpisodeClickListener episodeClickListener = new EpisodeAdapter.OnEpisodeClickListener() {
        @Override
        public void onEpisodeClick(int position, EpisodeAdapter.EpisodeWrapper episode) {
            if (episode != null && episode.episode != null && getActivity() instanceof SeriesDetailListener) {
                ((SeriesDetailListener) getActivity()).onEpisodeClicked(episode.episode);
            }
        }

        @Override
        public void onEpisodeFocus(int position, EpisodeAdapter.EpisodeWrapper episode) {
            showEpisodeDetails(episode);
        }
    };

    /**
     * Fills the panel from the wrapper and highlights its season. seasonId actually holds the
     * focused episode's id, and if it equals the one already shown, nothing is redone.
     * selectSeason rebinds the season row with its position already selected, so onSeasonFocused
     * does not fire and the grid is not moved back to that season.
     */
    private void showEpisodeDetails(EpisodeWrapper episodeWrapper) {

        if (episodeWrapper != null) {

            final String seasonId = episodeWrapper.episode.getId();
            final String tappedId = selectedEpisode == null ? null : selectedEpisode.getId();
            if (TextUtils.equals(seasonId, tappedId)) {
                return;
            }

            selectedEpisode = episodeWrapper.episode;
            selectedSeason = episodeWrapper.season;

            selectedTitle.setText(selectedEpisode.getTitle());

            selectedDuration.setText(formatDuration(episodeWrapper.episode.getDurationMs()));

            selectedDescription.setText(episodeWrapper.episode.getDescription());
            final Content.CsaRating csa = episodeWrapper.episode.getCsaRating();
            // setRatingImage reports whether it set an image; without one, the view is GONE so no
            // blank space is left.
            final boolean isCsaSet = CsaRatingHelper.setRatingImage(selectedCsaImage, csa);
            selectedCsaImage.setVisibility(isCsaSet ? View.VISIBLE : View.GONE);

            seasonAdapter.selectSeason(episodeWrapper.season);
        }
    }

    /**
     * Picks one of four localized formats, depending on whole seconds and minutes; each case is
     * traced below.
     */
    public String formatDuration(long durationMs) {

        // Milliseconds are truncated to whole seconds, so 59,999 ms gives 59 s and the seconds
        // string.
        final long durationS = durationMs / 1000L;
        final long m = durationS / 60L;

        StringBuffer sb = new StringBuffer();

        if (durationS < 60) {
            sb.append(getString(R.string.tv_detailed_content_duration_in_s, durationS));
        } else if (m < 60) {
            sb.append(getString(R.string.tv_detailed_content_duration_in_mn, m));
        } else {
            // Above an hour, 7,200,000 ms gives m = 120 and mod60 = 0, so the hours-only string
            // shows 2. 5,700,000 ms gives m = 95, so the hours-and-minutes string shows 1 and 35.
            final long mod60 = m % 60L;
            if (mod60 == 0) {
                sb.append(getString(R.string.tv_detailed_content_duration_in_h, m / 60L));
            } else {
                sb.append(getString(R.string.tv_detailed_content_duration_in_h_and_mn, m / 60L, mod60));
            }
        }

        return sb.toString();
    }

    /**
     * Appends one wrapper per episode, tagged with its season and, when a catalog is given, with
     * the catalog's small landscape image (null for a lone collection). A season is added only
     * when its item list is not null, so seasons keep the order of their episodes; an empty list
     * still adds a season that has no episodes.
     */
    private void collectEpisodes(ArrayList<ContentCollection> seasons, ArrayList<EpisodeWrapper> episodes, ContentCatalog catalog, ContentCollection collection) {
        if (collection.getItems() != null) {
            for (final Vod episode : collection.getItems()) {
                episodes.add(
                        new EpisodeWrapper()
                                .setSeason(collection)
                                .setEpisode(episode)
                                .setImage(catalog == null ? null : catalog.getImageUrl(Image.ImageType.LANDSCAPE_SMALL))
                );
            }

            seasons.add(collection);
        }
    }

    ////////////////////////////////////
    // Season Adapter

    public interface SeasonFocusListener {
        /**
         * Receives the season's view and data when focus lands on a season other than the selected
         * one.
         */
        void onSeasonFocused(View view, ContentCollection season);
    }

    /**
     * Tracks two views separately. zoomedView is the title scaled up while it holds focus;
     * focusedView is the title drawn white as the selected season, and it stays white after focus
     * leaves. selectedPosition starts at 0, so the first row is selected by default.
     */
    public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {

        private static final int ANIMATION_DURATION_MS = 150;
        private static final float ZOOM_SCALE = 1.15F;
        private static final float NORMAL_SCALE = 1.0F;
        private View zoomedView;

        private List<ContentCollection> seasons;

        private View focusedView;
        private int selectedPosition;

        SeasonFocusListener focusListener;

        public SeasonAdapter(SeasonFocusListener focusListener) {
            this.focusListener = focusListener;
        }

        /**
         * Gets a null view when a title loses focus, which shrinks the zoomed title and clears
         * zoomedView. A newly focused title is zoomed and becomes the selected season, unless
         * position is -1, which getAdapterPosition returns for a holder no longer in the adapter.
         */
        private void updateFocus(int position, View focusedView) {

            if (focusedView != null && zoomedView == focusedView) {
                return;
            }

            if (zoomedView != focusedView) {
                if (zoomedView != null) {
                    animateScale(zoomedView, NORMAL_SCALE);
                    zoomedView = null;
                }
            }
            zoomedView = focusedView;
            if (position != -1 && zoomedView != null) {
                animateScale(zoomedView, ZOOM_SCALE);
                setSelectedSeason(position, zoomedView);
            }
        }

        @Override
        public int getItemCount() {
            return seasons == null ? 0 : seasons.size();
        }

        public View getFocusedView() {
            return focusedView;
        }

        @Override
        public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater vi = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SeasonViewHolder(vi.inflate(R.layout.detail_episode_season_view, parent, false));
        }

        @Override
        public void onBindViewHolder(SeasonViewHolder holder, int position) {
            // Season numbers below 1 are shown as 1.
            int number = ContentNumbers.getSeasonNumber(seasons.get(position));
            if (number < 1) number = 1; // make sure it's at least one

            final String title = getString(R.string.tv_detailed_episode_season_title, number);
            ((TextView) ((holder.itemView))).setText(title);

            // A value of -1 means setSeasons dropped a selection that was out of range; the first
            // row bound after that becomes selected.
            if (selectedPosition < 0) {
                selectedPosition = position;
            }

            // Rebinding the selected row makes its current view white again; the position does not
            // change, so no focus callback fires.
            if (selectedPosition == position) {
                setSelectedSeason(position, holder.itemView);
            }
        }

        @Override
        public void onViewRecycled(@NonNull SeasonViewHolder holder) {

        }

        /**
         * Keeps the selected index when it is still in range, so the same index stays highlighted
         * after repopulating; otherwise -1 lets the next bind choose. The list must not be null,
         * since its size is read.
         */
        public void setSeasons(final List<ContentCollection> seasons) {
            this.seasons = seasons;

            if (selectedPosition >= seasons.size()) {
                selectedPosition = -1;
            }

            notifyDataSetChanged();
        }

        /**
         * Finds the season with equals and rebinds only that row; the rebind calls
         * setSelectedSeason with the new view, which dims the title that was white. An unknown
         * season changes nothing.
         */
        public void selectSeason(final ContentCollection season) {
            int seasonIndex = -1;
            for (int i = 0; i < seasons.size(); ++i) {
                if (season.equals(seasons.get(i))) {
                    seasonIndex = i;
                    break;
                }
            }

            if (seasonIndex >= 0) {
                if (seasonIndex != selectedPosition) {
                    selectedPosition = seasonIndex;
                    notifyItemChanged(selectedPosition);
                }
            }
        }

        /**
         * Works like selectSeason but matches on getId, as for the season id carried by a
         * continue-watching item; id must not be null.
         */
        public void selectSeasonById(String id) {
            int seasonIndex = -1;

            for (int i = 0; i < seasons.size(); ++i) {
                if (id.equals(seasons.get(i).getId())) {
                    seasonIndex = i;
                    break;
                }
            }

            if (seasonIndex >= 0) {
                if (seasonIndex != selectedPosition) {
                    selectedPosition = seasonIndex;
                    notifyItemChanged(selectedPosition);
                }
            }
        }

        /**
         * Dims the previous white title, records the new view and position, and makes the new
         * title white. sameItem is computed before selectedPosition is overwritten, so the
         * listener fires only when the position really changes. A null view or -1 leaves no title
         * white.
         */
        public void setSelectedSeason(int position, View view) {

            if (view != null && focusedView == view) {
                return;
            }

            if (focusedView != null) {
                ((TextView) focusedView).setTextColor(ContextCompat.getColor(getContext(), R.color.android_tv_color_white_40_transp));
                focusedView = null;
            }

            boolean sameItem = false;
            if (selectedPosition == position) {
                sameItem = true;
            }

            focusedView = view;
            selectedPosition = position;

            if (selectedPosition != -1 && focusedView != null) {
                ((TextView) focusedView).setTextColor(Color.WHITE);
                if (!sameItem && focusListener != null) {
                    focusListener.onSeasonFocused(view, seasons.get(position));
                }
            }
        }

        /**
         * Scales both axes together over 150 ms, from whatever scale the view currently has.
         */
        private void animateScale(View view, float scale) {
            final ViewPropertyAnimator animator = view.animate().scaleX(scale).scaleY(scale);
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.start();
        }

        public class SeasonViewHolder extends RecyclerView.ViewHolder {

            public SeasonViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click only focuses the title; the focus listener below does the
                        // selecting.
                        v.requestFocus();
                    }
                });

                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        getSeasonAdapter().updateFocus(getAdapterPosition(), hasFocus ? v : null);
                    }
                });
            }

            final SeasonAdapter getSeasonAdapter() {
                return SeasonAdapter.this;
            }
        }
    }

    /**
     * Adds spacing to the right of every item except the last, so gaps appear only between titles.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int pixels) {
            spacing = pixels;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing;
            }
        }
    }
}
