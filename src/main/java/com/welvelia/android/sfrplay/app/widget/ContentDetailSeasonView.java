/*
 * Draws the header for one season: its number, its year, a toggle that opens or closes the episode
 * area, and a "download all" control. That control's state comes from LiveData of the season's
 * downloads, obtained from the activity-scoped ContentDetailViewModel. bindSeason must be called
 * first: it stores the season and fragment, drops any earlier observation, decides whether the
 * download control is shown and, if so, starts observing. The observer folds the download list
 * into one DownloadState and redraws only when that state changes. Clicks are reported through a
 * soft-referenced SeasonClickListener together with the current state.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Season;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.model.download.DownloadState;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.detailcontent.ContentDetailViewModel;

import java.lang.ref.SoftReference;
import java.util.List;

public class ContentDetailSeasonView extends LinearLayout {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ContentDetailSeasonView.class);
    private ImageView expandIcon;
    private View moreLayout;
    private LinearLayout headerView;
    private LinearLayout downloadAllView;
    private TextView seasonYearText;

    private ContentDetailDownloadProgressBar downloadProgressBar;
    private TextView seasonNumberText;
    private ImageView downloadAllIcon;
    private TextView downloadAllText;
    /**
     * Whether the episode area is open. bindSeason sets it from the episode count, and the header
     * click flips it.
     */
    private boolean expanded;
    private Season season;

    private LiveData<List<Download>> downloadStatesLiveData;
    /**
     * The state last drawn on the download-all control. Null forces the next list to redraw, and
     * bindSeason resets it to null for each new season.
     */
    private DownloadState selectedDownloadState = null;

    /**
     * Reads the season field when it runs, so it assumes bindSeason has already stored a season
     * with an episode list.
     */
    private Observer<List<Download>> downloadStateObserver = new Observer<List<Download>>() {
        @Override
        public void onChanged(@Nullable List<Download> downloads) {
            updateDownloadUi(downloads);
        }

        public void updateDownloadUi(@Nullable List<Download> downloads) {

            if (downloads != null) {
                DownloadState newState = computeDownloadState(downloads);
                // Any episode without a download entry makes the season count as IDLE. For
                // example, 10 episodes with 6 DOWNLOADED entries give IDLE, and the "download all"
                // label is shown again.
                if (downloads.size() < season.getEpisodes().size()) {
                    newState = DownloadState.IDLE;
                }

                // Redraws only on a change of state, so repeated emissions with the same folded
                // state leave the views untouched.
                if ((selectedDownloadState == null) || (selectedDownloadState != newState)) {
                    selectedDownloadState = newState;

                    switch (selectedDownloadState) {
                        case DOWNLOADED:
                            downloadAllIcon.setImageResource(R.drawable.play_details_download_check_vector);
                            downloadAllText.setText(R.string.content_detail_downloaded_item);
                            downloadAllIcon.setVisibility(VISIBLE);
                            downloadAllText.setVisibility(VISIBLE);
                            downloadProgressBar.setVisibility(GONE);
                            break;
                        case DOWNLOADING:
                            downloadProgressBar.updateProgress( 0, getContext().getString(R.string.content_detail_downloading_episode_progression_label));
                            downloadAllIcon.setVisibility(GONE);
                            downloadAllText.setVisibility(GONE);
                            downloadProgressBar.setVisibility(VISIBLE);
                            break;
                        case PREPARING:
                            downloadProgressBar.updateProgress(0, getContext().getString(R.string.content_detail_prepare_download_episode_progression_label));
                            downloadAllIcon.setVisibility(GONE);
                            downloadAllText.setVisibility(GONE);
                            downloadProgressBar.setVisibility(VISIBLE);
                            break;
                        case STOPPED:
                            // STOPPED also shows progress 0 here, because no per-season progress
                            // value is computed.
                            downloadProgressBar.updateProgress(0, getContext().getString(R.string.content_detail_stopped_download_episode_progression_label));
                            downloadAllIcon.setVisibility(GONE);
                            downloadAllText.setVisibility(GONE);
                            downloadProgressBar.setVisibility(VISIBLE);
                            break;
                        default:
                            // Covers IDLE and any other state. The season number from the extra is
                            // passed to the format as " 2" for "2", or as an empty string when it
                            // is missing or not positive. When present, the extra must be an
                            // integer string, since parseInt throws on anything else.
                            int seasonNumber = -1;
                            String strSeasonNumber = season.getExtra("extra_season_number");
                            if (!TextUtils.isEmpty(strSeasonNumber)) {
                                seasonNumber = Integer.parseInt(strSeasonNumber);
                            }
                            downloadAllText.setText(getContext().getString(R.string.content_detail_season_download_all, seasonNumber > 0 ? " " + seasonNumber : ""));
                            downloadAllIcon.setVisibility(VISIBLE);
                            downloadAllText.setVisibility(VISIBLE);
                            downloadProgressBar.setVisibility(GONE);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Lifecycle owner for the LiveData observation; it also provides the activity used to get the
     * view model.
     */
    private Fragment fragment;

    private ContentDetailViewModel viewModel;

    /** Click listener */
    @Nullable
    private SoftReference<SeasonClickListener> clickListener;

    public ContentDetailSeasonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public ContentDetailSeasonView(Context context) {
        this(context, null);
    }

    public ContentDetailSeasonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {

        inflate(getContext(), R.layout.content_detail_season_item, this);

        seasonNumberText = findViewById(R.id.content_detail_season_number);
        seasonYearText = findViewById(R.id.content_detail_season_year);
        headerView = findViewById(R.id.content_detail_season_header);
        moreLayout = findViewById(R.id.content_detail_season_more_layout);
        expandIcon = findViewById(R.id.content_detail_display_episodes_icon);
        downloadAllView = findViewById(R.id.download_all_season_view);
        downloadAllIcon = findViewById(R.id.content_detail_download_all_icon);
        downloadAllText = findViewById(R.id.content_detail_download_all_season_text);
        downloadProgressBar = findViewById(R.id.content_detail_download_all_progress);
    }


    public void bindSeason(Season season, Fragment fragment, boolean isDownloadable) {
        if (season == null) {
            return;
        }

        this.season = season;
        this.fragment = fragment;
        // Scoped to the activity, so every season view and fragment in that activity shares one
        // ContentDetailViewModel.
        this.viewModel = ViewModelProviders.of(this.fragment.requireActivity()).get(ContentDetailViewModel.class);

        // Detaches the previous season's LiveData before the view is rebound, so a reused view no
        // longer reacts to another season's downloads.
        stopObservingDownloads();
        selectedDownloadState = null;

        String strSeasonNumber = this.season.getExtra("extra_season_number");
        // Year and number text are set only for valid values; otherwise the text views are left
        // unchanged.
        if (this.season.getYear() > 0) {
            seasonYearText.setText(getContext().getString(R.string.content_detail_season_year, this.season.getYear()));
        }

        if (!TextUtils.isEmpty(strSeasonNumber)) {
            // A number of zero or less falls back to the season title. The extra must parse as an
            // integer.
            int seasonNumber = Integer.parseInt(strSeasonNumber);
            if (seasonNumber > 0) {
                seasonNumberText.setText(getContext().getString(R.string.content_detail_season_number, seasonNumber));
            } else {
                seasonNumberText.setText(season.getTitle());
            }
        }

        // Registered again on each bind. It reads the season field and the selected state at click
        // time, so it reports the season bound most recently.
        downloadAllView.setOnClickListener( v -> {
            if (clickListener != null && clickListener.get() != null) {
                clickListener.get().onDownloadAllClicked(ContentDetailSeasonView.this.season, selectedDownloadState, v);
            }
        });


        // The download-all control is shown only when all four hold: the season has episodes, the
        // season allows downloads, at least one episode is downloadable, and the caller passes
        // true. observeDownloadStates then makes it visible.
        if (this.season.getEpisodes() != null && this.season.getEpisodes().size() > 0) {
            if (this.season.isDownloadAvailable()) {

                boolean hasDownloadableContent = false;
                for (Program episode : this.season.getEpisodes()) {
                    // ORs across every episode; a single downloadable episode is enough.
                    hasDownloadableContent |= episode.isDownloadable();
                }

                if (hasDownloadableContent && isDownloadable) {
                    observeDownloadStates();
                } else {
                    downloadAllView.setVisibility(GONE);
                }
            } else {
                downloadAllView.setVisibility(GONE);
            }

        } else {
            downloadAllView.setVisibility(GONE);
        }

        // Seasons with episodes start expanded
        if (season.getEpisodes() != null && season.getEpisodes().size() > 0) {
            expandEpisodes();
            expanded = true;
        } else {
            collapseEpisodes();
            expanded = false;
        }

        // Captures the season parameter of this bind. It flips the flag before applying it, so the
        // listener receives the new expanded value.
        headerView.setOnClickListener(v -> {
            expanded = !expanded;
            toggleEpisodes();

            if (clickListener != null && clickListener.get() != null) {
                clickListener.get().onExpandToggled(season, expanded);
            }
        });

    }

    public void setTopDividerVisible(boolean visible) {
        // INVISIBLE hides the divider but keeps its space, so the header does not shift when the
        // divider is toggled.
        findViewById(R.id.content_detail_season_top_divider).setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private void toggleEpisodes() {
        if (expanded) {
            expandEpisodes();
        } else {
            collapseEpisodes();
        }
    }


    private void collapseEpisodes() {
        expandIcon.setImageResource(R.drawable.play_btn_full_arrow_right_vector);
        moreLayout.setVisibility(GONE);
    }

    private void expandEpisodes() {
        expandIcon.setImageResource(R.drawable.play_btn_full_arrow_bottom_vector);
        moreLayout.setVisibility(VISIBLE);
    }


    public void setOnContentDetailSeasonClickListener(SeasonClickListener listener) {
        if (listener != null) {
            clickListener = new SoftReference<>(listener);
        }
    }


    private void observeDownloadStates() {
        // Removes any earlier observation first, so only one LiveData drives this view. Observing
        // with the fragment ties delivery to that fragment's lifecycle.
        stopObservingDownloads();

        downloadStatesLiveData = viewModel.searchRecordings(season.getId());
        downloadStatesLiveData.observe(fragment, downloadStateObserver);

        downloadAllView.setVisibility(VISIBLE);
    }


    /**
     * Folds the statuses with this precedence: any STOPPED returns at once; DOWNLOADING overrides
     * everything; PREPARING overrides DOWNLOADED; other statuses leave the value as it is. For
     * example, DOWNLOADED, PREPARING, DOWNLOADED gives PREPARING, and an empty list gives IDLE.
     */
    private DownloadState computeDownloadState(List<Download> downloads) {
        DownloadState up = DownloadState.IDLE;
        for (Download download : downloads) {
            switch (download.getStatus()) {
                case DOWNLOADED:
                    if ((up != DownloadState.DOWNLOADING) && (up != DownloadState.PREPARING)) {
                        up = DownloadState.DOWNLOADED;
                    }
                    break;
                case DOWNLOADING:
                    up = DownloadState.DOWNLOADING;
                    break;
                case PREPARING:
                    if (up != DownloadState.DOWNLOADING) {
                        up = DownloadState.PREPARING;
                    }
                    break;
                case STOPPED:
                    up = DownloadState.STOPPED;
                    return up;
            }
        }
        return up;
    }

    public void stopObservingDownloads() {
        // Needs both a LiveData and a fragment. It removes every observer tied to that fragment on
        // the LiveData and then forgets the LiveData.
        if ((downloadStatesLiveData != null) && (fragment != null)) {
            downloadStatesLiveData.removeObservers(fragment);
            downloadStatesLiveData = null;
        }
    }


    // region - SeasonClickListener
    public interface SeasonClickListener {


        /**
         * Receives the season and the state last drawn, which is null if no download list has
         * arrived since the last bind.
         */
        void onDownloadAllClicked(Season season, DownloadState downloadState, View view);

        /**
         * Called after the header click has already opened or closed the episode area.
         */
        void onExpandToggled(Season season, Boolean expanded);
    }
    // endregion - SeasonClickListener
}
