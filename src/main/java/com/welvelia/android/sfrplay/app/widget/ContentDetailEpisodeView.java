/*
 * Displays one episode row of a content detail screen. bind fills the title, duration, collapsible
 * description, replay diffusion date and availability countdown, then sets up the download area.
 * bind also subscribes to two LiveData streams owned by the fragment: continue-watching progress
 * and download status. Download status events go through the inner observer to the show* methods,
 * which switch between an action zone (icon plus label) and the ContentDetailDownloadProgressBar.
 * Clicks on play, download and favourite are forwarded to a listener held by a SoftReference. bind
 * sets the view model, fragment and episode, so it must run before observeDownloadState or any
 * click.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.core.ui.util.TimeFormatter;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.download.DownloadState;
import com.dalrera.android.tv.v2.services.DownloadService.DownloadStatus;
import com.dalrera.android.tv.v2.services.ContinueWatchingService;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.detailcontent.ContentDetailViewModel;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.welvelia.android.sfrplay.utils.ContentFormatter;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentDetailEpisodeView extends LinearLayout implements View.OnClickListener {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ContentDetailEpisodeView.class);

    private ContentDetailViewModel viewModel;
    private Fragment fragment;
    private TextView title;
    private TextView duration;
    private TextView description;
    protected View moreDetailView;
    protected TextView moreDetailLabel;
    protected ImageView moreDetailIcon;
    /**
     * Holds the argument the "more" control passes to setDescriptionShortened. After collapsing it
     * is false, so the next click expands; after expanding it is true, so the next click
     * collapses.
     */
    private boolean descriptionShortened;
    private TextView availability;
    private TextView diffusion;
    private LinearLayout playZone;
    private LinearLayout favoriteZone;
    private ImageView favoriteIcon;
    private View downloadView;
    private LinearLayout downloadActionZone;
    private ImageView downloadIcon;
    private TextView downloadLabel;
    private ContentDetailDownloadProgressBar downloadProgressBar;

    /**
     * Local toggle state only. It starts false and is flipped after each favourite click; it is
     * never read from the content.
     */
    private boolean favorite = false;
    private ProgressBar continueWatchingProgress;

    /**
     * If the listener has been garbage-collected, clicks are silently ignored.
     */
    @Nullable
    private SoftReference<OnContentDetailEpisodeClickListener> listener;

    /**
     * EpisodeItem to show
     */
    private Content episodeItem;
    private ImageView playIcon;
    private ImageView pauseIcon;

    /**
     * Both LiveData references are kept so removeObservers can detach them from the fragment when
     * the row is rebound.
     */
    private LiveData<ContinueWatchingService.Progress> detailLiveData;
    private LiveData<DownloadStatus> downloadStateLiveData;
    /**
     * Set to true by showDownloaded and to false by showDownloadAction; read through isDownloaded.
     */
    private boolean downloaded;

    public ContentDetailEpisodeView(Context context) {
        this(context, null);
    }

    public ContentDetailEpisodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDetailEpisodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A null detail counts as 0 and hides the bar. A completed item is forced to 100 whatever its
     * percentage, so a percentage of 0 with completed set still shows a full bar.
     */
    private Observer<ContinueWatchingService.Progress> progressObserver = detail -> {
        int progress = 0;
        if (detail != null) {
            progress = detail.getPercentage();
            if (detail.isCompleted()) {
                progress = 100;
            }
        }
        if (progress > 0) {
            // display progress bar for content
            ContentDetailEpisodeView.this.setContinueWatchingProgress(progress);
        } else {
            // hide progress bar for content
            ContentDetailEpisodeView.this.hideContinueWatching();
        }
    };
    private Observer<DownloadStatus> downloadObserver = new Observer<DownloadStatus>() {

        @Override
        public void onChanged(@Nullable DownloadStatus contentPlaybackInfo) {
            updateEpisodeState(contentPlaybackInfo);
        }

        public void updateEpisodeState(@Nullable DownloadStatus contentPlaybackInfo) {
            // A null status, a status without content, or a status for a different episode id
            // resets the row to the plain download action instead of showing another episode's
            // progress.
            if (contentPlaybackInfo == null || contentPlaybackInfo.getDownloadItem().getContent() == null || !contentPlaybackInfo.getDownloadItem().getContent().getId().equals(episodeItem.getId())) {
                showDownloadAction();
                return;
            }
            int progress = contentPlaybackInfo.getProgress();
            // Any state not listed is drawn like DOWNLOADING, with the reported progress.
            switch (contentPlaybackInfo.getState()) {
                case DOWNLOADING:
                    updateDownloadProgress(progress);
                    break;
                case PREPARING:
                    showPreparing();
                    break;
                case STOPPED:
                    // The current progress is passed on, so a paused download keeps its bar
                    // position.
                    showStoppedDownload(contentPlaybackInfo.getProgress());
                    break;
                case DOWNLOADED:
                    showDownloaded();
                    break;
                default:
                    updateDownloadProgress(progress);
                    break;
            }
        }
    };


    private void initViews() {
        inflate(getContext(), R.layout.content_detail_episode, this);
        // find elements
        title = findViewById(R.id.content_detail_episode_title);
        duration = findViewById(R.id.content_detail_episode_duration);
        description = findViewById(R.id.content_detail_episode_detail);
        moreDetailView = findViewById(R.id.content_detail_episode_more_detail_view);
        moreDetailLabel = findViewById(R.id.content_detail_episode_more_detail_label);
        moreDetailIcon = findViewById(R.id.content_detail_episode_more_detail_icon);
        descriptionShortened = false;
        availability = findViewById(R.id.content_detail_episode_availability);
        diffusion = findViewById(R.id.content_detail_episode_diffusion);
        playZone = findViewById(R.id.content_detail_episode_play_zone);
        // Only the click listener is needed from the play button, so no field keeps it.
        LinearLayout playButton = findViewById(R.id.content_detail_episode_play);
        favoriteZone = findViewById(R.id.content_detail_episode_favorite);
        favoriteIcon = findViewById(R.id.content_detail_episode_favorite_icon);
        downloadView = findViewById(R.id.content_detail_episode_download_view);
        playIcon = findViewById(R.id.content_detail_episode_play_ic);
        pauseIcon = findViewById(R.id.content_detail_episode_pause_ic);

        // set clickable
        playButton.setOnClickListener(this);
        favoriteZone.setOnClickListener(this);

    }

    public void bind(Content episodeItem, Fragment fragment, boolean advancedFeatures) {
        playZone.setVisibility(VISIBLE);
        // keep item
        this.episodeItem = episodeItem;
        this.fragment = fragment;
        // create view model
        viewModel = ViewModelProviders.of(this.fragment.requireActivity()).get(ContentDetailViewModel.class);
        // Detaches observers left by a previous bind, so events from the earlier episode's
        // LiveData stop reaching this reused row.
        removeObservers();

        // initiate title
        String contentTitle = episodeItem.getTitle();
        // A null title becomes empty, so the concatenation below never produces "null".
        if (contentTitle == null) {
            contentTitle = "";
        }
        // complement title if needed
        if(episodeItem.getType() != Content.ContentType.REPLAY) {
            String episodeHeaderTitle = ContentFormatter.formatPrefix(getContext(), episodeItem);
            if (!TextUtils.isEmpty(episodeHeaderTitle)) {
                if (!TextUtils.isEmpty(contentTitle)) {
                    contentTitle += " ";
                }
                contentTitle += episodeHeaderTitle;
            }
        }
        title.setText(contentTitle);

        // initiate duration
        if (episodeItem.getDurationMinutes() > 0) {
            duration.setText(getResources().getString(R.string.content_detail_duration_minutes, String.valueOf(episodeItem.getDurationMinutes())));
        }

        // set description
        moreDetailView.setOnClickListener(view -> setDescriptionShortened(descriptionShortened));
        if (!TextUtils.isEmpty(episodeItem.getDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setMaxLines(getResources().getInteger(R.integer.content_detail_episode_description_preview_min_line));
            description.setText(episodeItem.getDescription());
            // The check runs 100 ms later so the TextView has laid out the new text before its
            // line count is read. Text within the preview line limit hides the "more" control.
            // Longer text is clamped to that limit and shown collapsed.
            description.postDelayed(() -> {
                int nbMaxLine = getResources().getInteger(R.integer.content_detail_episode_description_preview_line);
                if(description.getLineCount() <= nbMaxLine) {
                    ContentDetailEpisodeView.this.moreDetailView.setVisibility(View.GONE);
                }else {
                    description.setMaxLines(getResources().getInteger(R.integer.content_detail_episode_description_preview_line));
                    ContentDetailEpisodeView.this.moreDetailView.setVisibility(View.VISIBLE);
                    setDescriptionShortened(true);
                }
            }, 100);
        } else {
            description.setText("");
            moreDetailView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the description keeps its space in the layout.
            description.setVisibility(View.INVISIBLE);
        }

        // hide diffusion year if needed
        if (episodeItem.getType() == Content.ContentType.REPLAY) {
            // A REPLAY item is cast to Vod. Its diffusion date is read as epoch milliseconds and
            // shown only when positive.
            long startDate = ((Vod) episodeItem).getDiffusionDate();
            if(startDate > 0) {
                SimpleDateFormat formatter = new SimpleDateFormat(getContext().getString(R.string.diffusion_date_format), Locale.getDefault());
                Date startDateAsDate = new Date(startDate);
                diffusion.setText(formatter.format(startDateAsDate));
                diffusion.setVisibility(VISIBLE);
            }else {
                diffusion.setVisibility(View.GONE);
            }
        } else {
            diffusion.setVisibility(View.GONE);
        }

        if (episodeItem.getType() == Content.ContentType.REPLAY || episodeItem.getType() == Content.ContentType.VOD) {
            long availabilityDate = ((Vod) episodeItem).getEndDate();
            // Milliseconds left until the Vod end date. When the formatter returns an empty
            // string, the availability label is hidden.
            long timeBeforeAvailable = availabilityDate - System.currentTimeMillis();
            // try to get readable string to display date before available
            String availabilityString = TimeFormatter.formatRemainingTime(getContext(), timeBeforeAvailable);
            if(!TextUtils.isEmpty(availabilityString)) {
                availability.setText(availabilityString);
                availability.setVisibility(VISIBLE);
            } else {
                availability.setVisibility(View.GONE);
            }
        } else {
            availability.setVisibility(View.GONE);
        }


        // All four conditions must hold. The instanceof check guards the Vod cast that follows it.
        boolean downloadAvailable = episodeItem.isDownloadable() && episodeItem instanceof Vod && ((Vod) episodeItem).isDownloadable() && advancedFeatures;

        // configure download
        if (downloadAvailable) {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setOnClickListener(this);
            // A subscription is made only for DOWNLOADING, PREPARING and STOPPED. DOWNLOADED and
            // any other state are drawn once with no LiveData attached.
            boolean observeState = true;
            DownloadState offerStatus = viewModel.getOfferStatus(episodeItem);
            switch (offerStatus) {
                case DOWNLOADED:
                    showDownloaded();
                    observeState = false;
                    break;
                case DOWNLOADING:
                    showDownloading();
                    break;
                case PREPARING:
                    showPreparing();
                    break;
                case STOPPED:
                    // A stopped download starts at 0; if a status arrives later, the observer
                    // redraws it with the real progress.
                    showStoppedDownload(0);
                    break;
                default:
                    showDownloadAction();
                    observeState = false;
                    break;
            }
            if (observeState) {
                // This call runs before the continue-watching subscription below, because
                // observeDownloadState removes both observers and would otherwise drop that
                // subscription.
                observeDownloadState();
            }
        } else {
            downloadView.setVisibility(View.GONE);
        }

        // On rebind, the observers of the previous episode's LiveData are removed and the LiveData
        // is loaded again for the new item.
        if (detailLiveData != null) {
            // remove old observer
            detailLiveData.removeObservers(this.fragment);
        }
        // The service is reached through the application context, which is cast to
        // ServiceProvider.
        detailLiveData = ((ServiceProvider) getContext().getApplicationContext()).getService(ContinueWatchingService.class).getProgress(this.episodeItem);
        // create new observer
        detailLiveData.observe(this.fragment, progressObserver);

        // hide favorite
        this.favoriteZone.setVisibility(GONE);
    }

    /**
     * Removes both observers, continue-watching included, before subscribing to the episode's
     * download status with the current fragment as lifecycle owner.
     */
    public void observeDownloadState() {
        removeObservers();
        downloadStateLiveData = viewModel.loadPlaybackStatus(this.episodeItem);
        downloadStateLiveData.observe(this.fragment, downloadObserver);
    }

    public void setOnContentDetailEpisodeClickListener(@Nullable OnContentDetailEpisodeClickListener lst) {
        // A null listener is ignored and the previous listener is kept.
        if (lst != null) {
            listener = new SoftReference<>(lst);
        }
    }

    /**
     * Values of 0 or less leave the bar unchanged. The view is looked up on first use.
     */
    public void setContinueWatchingProgress(int progress) {
        if (progress > 0) {
            if (continueWatchingProgress == null) {
                continueWatchingProgress = findViewById(R.id.sfr_detailed_content_continue_watching_progress);
            }
            continueWatchingProgress.setVisibility(View.GONE);
            continueWatchingProgress.setProgress(progress);
            continueWatchingProgress.setVisibility(View.VISIBLE);
        }
    }

    public void hideContinueWatching() {
        if (continueWatchingProgress == null) {
            continueWatchingProgress = findViewById(R.id.sfr_detailed_content_continue_watching_progress);
        }
        continueWatchingProgress.setVisibility(View.GONE);
    }

    private void initDownloadViews() {
        // The four download views are looked up together, the first time any of them is needed;
        // downloadActionZone being null marks that they are not set yet.
        if (downloadActionZone == null) {
            downloadActionZone = findViewById(R.id.content_detail_episode_download_action);
            downloadIcon = findViewById(R.id.content_detail_download_icon);
            downloadLabel = findViewById(R.id.content_detail_download_action_label);
            downloadProgressBar = findViewById(R.id.content_detail_download_progress);
        }
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void updateDownloadProgress(int progress) {
        initDownloadViews();
        // Reaching the bar's maximum switches to the downloaded state; with a maximum of 100, a
        // progress of 100 calls showDownloaded. Any other value shows the bar with a label
        // formatted from the progress.
        if (progress == downloadProgressBar.getProgressMax()) {
            showDownloaded();
        } else {
            this.downloadProgressBar.setVisibility(View.VISIBLE);
            this.downloadProgressBar.updateProgress(progress, getContext().getString(R.string.content_detail_download_episode_progression_label, progress));
        }
        this.downloadActionZone.setVisibility(View.GONE);
    }

    public Content getmEpisodeItem() {
        return episodeItem;
    }

    public void showDownloadAction() {
        this.downloaded = false;
        // Until another download method has looked up the views, this only clears the downloaded
        // flag and leaves the layout's default visibility in place.
        if (downloadActionZone == null) {
            return;
        }
        initDownloadViews();
        this.downloadIcon.setImageResource(R.drawable.play_details_download_vector);
        this.downloadLabel.setText(R.string.content_detail_toolbar_download);
        this.downloadProgressBar.setVisibility(View.GONE);
        this.downloadActionZone.setVisibility(View.VISIBLE);
    }

    public void showDownloaded() {
        this.downloaded = true;
        initDownloadViews();
        this.downloadIcon.setImageResource(R.drawable.play_details_download_check_vector);
        this.downloadLabel.setText(R.string.content_detail_downloaded_item);
        this.downloadActionZone.setVisibility(View.VISIBLE);
        this.downloadProgressBar.setVisibility(View.GONE);
    }

    public void showDownloading() {
        initDownloadViews();
        this.downloadProgressBar.setVisibility(View.VISIBLE);
        // Starts the bar at 0 with the label for a starting download; later status events replace
        // it with the percentage label.
        this.downloadProgressBar.updateProgress(0, getContext().getString(R.string.content_detail_downloading_episode_progression_label));
        this.downloadActionZone.setVisibility(View.GONE);
    }

    public void showPreparing() {
        initDownloadViews();
        this.downloadProgressBar.setVisibility(View.VISIBLE);
        this.downloadProgressBar.updateProgress(0, getContext().getString(R.string.content_detail_prepare_download_episode_progression_label));
        this.downloadActionZone.setVisibility(View.GONE);
    }

    public void showStoppedDownload(int progress) {
        initDownloadViews();
        this.downloadProgressBar.setVisibility(View.VISIBLE);
        this.downloadProgressBar.updateProgress(progress, getContext().getString(R.string.content_detail_stopped_download_episode_progression_label));
        this.downloadActionZone.setVisibility(View.GONE);
    }

    private void setContentFavorite(boolean favorite) {
        // Does nothing when the value is unchanged, so the icon is set only on a real change.
        if (this.favorite == favorite) {
            return;
        }
        this.favorite = favorite;
        if (this.favoriteIcon == null) {
            this.favoriteIcon = findViewById(R.id.content_detail_episode_favorite_icon);
        }
        if (this.favorite) {
            this.favoriteIcon.setImageResource(R.drawable.play_details_favorite_true_vector);
        } else {
            this.favoriteIcon.setImageResource(R.drawable.play_details_favorite_false_vector);
        }
    }


    @Override
    public void onClick(View view) {
        // With no listener, or one that has been collected, no click is handled, and the download
        // status is not subscribed to either.
        if (this.listener == null || this.listener.get() == null) {
            return;
        }
        if (view.getId() == R.id.content_detail_episode_play) {
            listener.get().onPlayClick(episodeItem);
        } else if (view.getId() == R.id.content_detail_episode_download_view) {
            // Subscribing first means status changes caused by the listener's download request
            // reach this row.
            observeDownloadState();
            listener.get().onDownloadClick(episodeItem, view);
        } else if (view.getId() == R.id.content_detail_episode_favorite) {
            listener.get().onFavoriteClick(episodeItem);
            // The icon is flipped locally right after notifying the listener, with no confirmation
            // from it.
            setContentFavorite(!this.favorite);
        }
    }

    /**
     * Exactly one of the play and pause icons is visible at a time.
     */
    public void setCurrentEpisodeIsPlaying(boolean isCurrentEpisodePlayed) {
        playIcon.setVisibility(isCurrentEpisodePlayed ? View.GONE : View.VISIBLE);
        pauseIcon.setVisibility(isCurrentEpisodePlayed ? View.VISIBLE : View.GONE);
    }

    private void setDescriptionShortened(boolean shortened) {
        if (shortened) {
            // collapse
            moreDetailLabel.setText(R.string.content_detail_presentation_read_more);
            moreDetailIcon.setImageResource(R.drawable.play_btn_full_arrow_bottom_vector);
            description.setMaxLines(getResources().getInteger(R.integer.content_detail_episode_description_preview_line));
            description.setEllipsize(TextUtils.TruncateAt.END);
            descriptionShortened = false;
        } else {
            // expand
            moreDetailLabel.setText(R.string.content_detail_presentation_read_less);
            moreDetailIcon.setImageResource(R.drawable.play_btn_full_arrow_top_vector);
            description.setMaxLines(Integer.MAX_VALUE);
            description.setEllipsize(null);
            descriptionShortened = true;
        }
    }

    /**
     * Each LiveData has every observer the fragment owns removed. Nothing happens until bind has
     * set the fragment.
     */
    public void removeObservers() {
        if (detailLiveData != null && fragment != null) {
            detailLiveData.removeObservers(fragment);
        }

        if (downloadStateLiveData != null && fragment != null) {
            downloadStateLiveData.removeObservers(fragment);
        }
    }

    /**
     * Interface implemented on the attached view to interact with ui events.
     */
    public interface OnContentDetailEpisodeClickListener {

        /**
         * User click on download action
         *
         * @param item The selected episode item
         * @param view The clicked download view
         */
        void onDownloadClick(Content item, View view);

        /**
         * Interface method called : user click on watch now button
         *
         * @param item the item to play
         */
        void onPlayClick(Content item);

        /**
         * Interface method called : set favorite button clicked
         *
         * @param item the item to favorite
         */
        void onFavoriteClick(Content item);
    }
}
