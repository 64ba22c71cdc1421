/*
 * Renders one content tile: title, subtitle, thumbnail, provider logo, live and recording badges,
 * a remaining-availability or duration line, and optional progress bars for continue watching and
 * downloads. Callers set the display flags and lifecycle owner first, then call bind, which reads
 * those flags and fills the views. When the continue-watching or download flags are on, bind
 * subscribes this view to LiveData from the app's services, dropping the previous subscription
 * first, so when a tile is reused only the latest content updates it. A download that reaches
 * DOWNLOADED starts a second playability subscription that drives the warning icon.
 * releaseObservers undoes every subscription and Glide request.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.core.ui.util.TimeFormatter;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Record;
import com.dalrera.android.tv.v2.model.content.Season;
import com.dalrera.android.tv.v2.model.content.Series;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.services.ContinueWatchingService;
import com.dalrera.android.tv.v2.services.DownloadService;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.utils.ContentFormatter;
import com.welvelia.android.sfrplay.util.ContentTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ContentItemPreview extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(ContentItemPreview.class);

    /**
     * onItemLongClicked's return value is handed back as the long-click result, so returning true
     * consumes the event.
     */
    public interface OnContentItemPreviewClickListener {
        void onItemClicked(@NonNull Content content, View view);
        boolean onItemLongClicked(@NonNull Content content);
    }

    private Content content;
    private RequestManager glideManager;

    /**
     * Held softly: if the collector clears it, click and long-click handlers treat it as missing
     * and do nothing.
     */
    @Nullable
    private SoftReference<OnContentItemPreviewClickListener> clickListener;

    /**
     * Read only inside initViews during construction, so only the two-argument constructor can
     * turn long click on; changing this field later has no effect.
     */
    private boolean longClickEnabled = false;
    private boolean showAvailability = true;
    private boolean showRecordingInfo = true;
    private boolean showSubtitle = true;
    private boolean continueWatchingEnabled = false;
    private boolean downloadStatusEnabled = false;
    private boolean showProviderIcon = true;

    private TextView titleView;
    private TextView subtitleView;
    private TextView availabilityView;
    private TextView liveView;
    private TextView recordingView;
    private TextView incomingRecordView;
    private ImageView providerLogoView;
    private TextView downloadLabelView;
    private ImageView thumbnailView;
    private ProgressBar recordingProgressBar;
    private ProgressBar downloadProgressBar;
    private ProgressBar continueWatchingProgressBar;
    private View deleteLayer;
    private View deleteLayerSelected;
    private View warningIcon;

    /**
     * Kept so the same observer can be removed from this LiveData before observing another
     * content's LiveData, or on release.
     */
    private LiveData<Download> downloadLiveData;
    private Observer<Download> downloadObserver = new Observer<Download>() {
        @Override
        public void onChanged(@Nullable Download download) {
            onDownloadChanged(download);
        }

        public void onDownloadChanged(@Nullable Download status) {
            updateDownloadState(status);
        }
    };

    private LiveData<DownloadService.Playability> playabilityLiveData;
    /**
     * Shows the warning icon whenever the content is not confirmed playable; a null value counts
     * as not playable.
     */
    private Observer<DownloadService.Playability> playabilityObserver = playability -> warningIcon.setVisibility((playability != null  &&  playability.isPlayable())? GONE : VISIBLE);

    private LiveData<ContinueWatchingService.Progress> continueWatchingLiveData;
    private Observer<ContinueWatchingService.Progress> continueWatchingObserver = new Observer<ContinueWatchingService.Progress>() {
        @Override
        public void onChanged(@Nullable ContinueWatchingService.Progress progress) {
            onContinueWatchingChanged(progress);
        }

        // Turns progress into a bar value: completed maps to 100, otherwise a positive percentage
        // is used as is, and anything else gives 0, which hides the bar. For example, a percentage
        // of 37 shows the bar at 37, and a null progress hides it.
        public void onContinueWatchingChanged(@Nullable ContinueWatchingService.Progress continueWatching) {

            int percentage = 0;
            if (continueWatching != null) {
                if (continueWatching.isCompleted()) {
                    percentage = 100;
                } else if (continueWatching.getPercentage() > 0) {
                    percentage = continueWatching.getPercentage();
                }
            }

            if (percentage > 0) {
                setContinueWatchingProgress(percentage);
                setContinueWatchingProgressVisible(true);
            } else {
                setContinueWatchingProgressVisible(false);
            }
        }
    };


    /**
     * May be null; continue-watching observation is skipped without it, and the download observers
     * register against it, so set it before bind.
     */
    private LifecycleOwner lifecycleOwner;

    public ContentItemPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Programmatic constructor and the only path that can enable long click; the XML constructors
     * leave longClickEnabled false.
     */
    public ContentItemPreview(Context context, boolean longClickEnabled) {
        super(context);
        this.longClickEnabled = longClickEnabled;
        initViews();
    }

    public ContentItemPreview(Context context) {
        this(context, false);
    }

    public ContentItemPreview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLifeCycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    private void initViews() {

        inflate(getContext(), R.layout.content_item_preview_view, this);

        glideManager = Glide.with(getContext());
        titleView = (TextView) findViewById(R.id.content_item_preview_title);
        subtitleView = (TextView) findViewById(R.id.content_item_preview_subtitle);
        availabilityView = (TextView) findViewById(R.id.content_item_preview_availability);
        liveView = (TextView) findViewById(R.id.content_item_preview_live);
        recordingView = (TextView) findViewById(R.id.content_item_preview_recording);
        incomingRecordView = (TextView) findViewById(R.id.content_item_preview_incoming_record);
        providerLogoView = (ImageView) findViewById(R.id.content_item_preview_provider_logo);
        downloadLabelView = (TextView) findViewById(R.id.content_item_preview_download_label);
        thumbnailView = (ImageView) findViewById(R.id.content_item_preview_thumbnail);
        recordingProgressBar = (ProgressBar) findViewById(R.id.content_item_preview_recording_progress);
        downloadProgressBar = (ProgressBar) findViewById(R.id.content_item_preview_download_progress);
        continueWatchingProgressBar = (ProgressBar) findViewById(R.id.content_item_preview_continue_watching_progress);
        deleteLayer = findViewById(R.id.content_item_preview_delete_layer);
        deleteLayerSelected = findViewById(R.id.content_item_preview_delete_layer_selected);
        warningIcon = findViewById(R.id.content_item_preview_warning_icon);

        // The long-click handler returns false when there is no content or listener, so the event
        // is not consumed.
        if (longClickEnabled) {
            this.setOnLongClickListener(v -> {
                if (content == null || clickListener == null || clickListener.get() == null) {
                    return false;
                }

                return clickListener.get().onItemLongClicked(content);
            });
        }

        this.setOnClickListener(v -> {
            if (content == null || clickListener == null || clickListener.get() == null) {
                return;
            }

            clickListener.get().onItemClicked(content, v);
        });
    }



    public void setDeleteLayerVisible(boolean visible) {
        deleteLayer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Selecting or deselecting always makes the base delete layer visible as well; only the
     * selected overlay toggles.
     */
    public void setDeleteLayerSelected(boolean selected) {
        deleteLayerSelected.setVisibility(selected ? VISIBLE : GONE);

        deleteLayer.setVisibility(VISIBLE);
    }

    public void setShowProviderIcon(boolean showProviderIcon) {
        this.showProviderIcon = showProviderIcon;
    }

    /**
     * Bind content item preview to data found in given {@link Content} content
     * @param item The content item
     * @param sizeProvider the thumbnail size provider
     */
    public void bind(Content item, ImageSignatureProvider sizeProvider) {

        // Stored first because the click handlers and the observer setup later in this method all
        // use this field.
        this.content = item;

        // Title
        titleView.setText(item.getTitle());

        // subtitle
        if (downloadStatusEnabled && ((item instanceof Series) || (item instanceof Season))) {
            // Despite the name, this collects seasons: a Series contributes all its seasons, a
            // Season itself. The loop then adds up their episodes, so seasons of 10 and 8 episodes
            // give 18, passed as both the plural quantity and the format argument.
            List<Season> episodes = new ArrayList<>();
            if (item instanceof Series) {
                episodes.addAll(((Series) item).getSeasons());
            } else {
                episodes.add((Season) item);
            }

            // Update episodes count
            int episodesCount = 0;
            for (Season episode : episodes) {
                episodesCount += episode.getEpisodes().size();
            }
            Resources res = subtitleView.getContext().getResources();
            String episodesCountText = res.getQuantityString(R.plurals.content_item_preview_download_episodes_count, episodesCount, episodesCount);
            subtitleView.setText(episodesCountText);

        } else {
            subtitleView.setText(item.getSubtitle());
        }
        // Visibility is set after the text, so a hidden subtitle still has its text updated.
        subtitleView.setVisibility(showSubtitle ? VISIBLE : GONE);

        // Thumbnail
        int thumbSize = sizeProvider.getLandscapePlaceholder(getContext(), content.getType());
        // Prefers the small landscape image and falls back to the full landscape one; a null Uri
        // at this point leaves Glide showing the error placeholder.
        Uri logo = content.getImageUri(Image.ImageType.LANDSCAPE_SMALL);
        if (logo == null) {
            logo = content.getImageUri(Image.ImageType.LANDSCAPE);
        }
        glideManager
                .load(logo)
                .apply(RequestOptions.placeholderOf(thumbSize).error(thumbSize))
                .into(thumbnailView);

        // Provider icon (live tv, record...)
        Uri iconUrl;

        // Uses the black-and-white provider logo when present, but channels always use the
        // full-colour logo, as does any content without a black-and-white one.
        iconUrl = content.getProviderImageUri(Image.ImageType.BW_LOGO);
        if (iconUrl == null  ||  ContentTypes.isChannel(content)) {
            iconUrl = content.getProviderImageUri(Image.ImageType.LOGO);
        }

        if (showProviderIcon && iconUrl != null) {
            glideManager
                    .load(iconUrl)
                    .into(providerLogoView);
            providerLogoView.setVisibility(VISIBLE);
        } else {
            providerLogoView.setVisibility(GONE);
        }

        // Is live channel?
        if (content instanceof Channel) {
            // A channel is marked live only if it has at least one stream; a null stream list
            // counts as none.
            liveView.setVisibility(((Channel) content).getStreams() != null && !((Channel) content).getStreams().isEmpty() ? VISIBLE : GONE);
        } else {
            liveView.setVisibility(GONE);
        }

        // is record/incoming record
        if (content instanceof Record) {
            incomingRecordView.setVisibility(VISIBLE);
            recordingView.setVisibility(showRecordingInfo ? VISIBLE : GONE);
            recordingProgressBar.setVisibility(showRecordingInfo ? VISIBLE : GONE);

        } else {
            incomingRecordView.setVisibility(GONE);
            recordingView.setVisibility(GONE);
            recordingProgressBar.setVisibility(GONE);

        }

        // Bottom info
        if (showAvailability  &&  content != null  &&  (ContentTypes.isVod(content) || ContentTypes.isReplay(content))) {

            // Remaining availability in milliseconds from now to the end date; the cast to Vod
            // assumes VOD and replay items are Vod instances. The formatter's result decides
            // visibility, so an empty string hides the line.
            final long timeDiff = ((Vod)content).getEndDate() - System.currentTimeMillis();

            String content = TimeFormatter.formatRemainingTime(getContext(), timeDiff);
            if (!TextUtils.isEmpty(content)) {
                availabilityView.setText(content);
                availabilityView.setVisibility(VISIBLE);

            } else {
                availabilityView.setVisibility(GONE);
            }
        } else if (showAvailability  &&  content != null  &&  ContentTypes.isChannel(content)) {

            final Channel tvChannel = (Channel)content;
            String content = "";

            long duration = tvChannel.getDurationMs();

            // Builds the text from the hours and minutes parts; a duration of zero or less leaves
            // it empty, which hides the line.
            if (duration > 0) {
                content = ContentFormatter.formatHours(getContext(), duration) + " " +
                        ContentFormatter.formatMinutes(getContext(), duration);
            }

            if (!TextUtils.isEmpty(content)) {
                availabilityView.setText(content);
                availabilityView.setVisibility(VISIBLE);

            } else {
                availabilityView.setVisibility(GONE);
            }
        } else {
            availabilityView.setVisibility(GONE);
        }

        // Bottom Progress bar (continue watching / download)
        setContinueWatchingProgressVisible(false);

        if (continueWatchingEnabled) {
            observeContinueWatching();
        }

        if (downloadStatusEnabled) {
            observeDownloadStatus();
        }
    }

    /**
     * Null becomes an empty string so the view never keeps an earlier title.
     */
    public void setTitle(String title){
        if(title == null){
            this.titleView.setText("");
        }else{
            this.titleView.setText(title);
        }
    }

    /**
     * Observe the download status of the bound content
     * If downloadStatusEnabled is false, the content will not be observed
     */
    private void observeDownloadStatus() {

        // Detaches from the previous content's download LiveData and its playability LiveData
        // before observing the new one.
        if (downloadLiveData != null) {
            downloadLiveData.removeObserver(downloadObserver);
        }
        removePlayabilityObserver();


        downloadLiveData = ((ServiceProvider) getContext().getApplicationContext())
                .getService(DownloadService.class).getDownload(content);

        downloadLiveData.observe(lifecycleOwner, downloadObserver);
    }

    private void updateDownloadState(Download download) {
        // -1 means no bar; only the DOWNLOADING state sets a real percentage, so a download at 40
        // shows the bar at 40 and every other state hides it.
        int progress = -1;

        if (download != null) {
            switch (download.getStatus()) {
                case DOWNLOADING:
                    progress = download.getProgressInPercent();
                    downloadLabelView.setVisibility(GONE);
                    warningIcon.setVisibility(GONE);
                    break;
                case PREPARING:
                    downloadLabelView.setText(R.string.content_item_preview_download_preparing);
                    downloadLabelView.setVisibility(VISIBLE);
                    warningIcon.setVisibility(GONE);
                    break;
                case STOPPED:
                    downloadLabelView.setText(R.string.content_item_preview_download_suspended);
                    downloadLabelView.setVisibility(VISIBLE);
                    warningIcon.setVisibility(GONE);
                    break;
                case DOWNLOADED:
                    // Once downloaded, the warning icon is driven by the playability observer and
                    // not set here.
                    observeWarningIcon();
                    downloadLabelView.setVisibility(GONE);
                    break;
                default:
                    downloadLabelView.setVisibility(GONE);
                    warningIcon.setVisibility(GONE);
                    break;
            }

            // Whenever a download exists, its size replaces the subtitle set by bind; a negative
            // size gives an empty subtitle.
            String format = formatSpace(download.getTotalSize());
            subtitleView.setText(format);
        } else {
            warningIcon.setVisibility(GONE);
            downloadLabelView.setVisibility(GONE);
        }

        if (progress >= 0) {
            downloadProgressBar.setProgress(progress);
            downloadProgressBar.setVisibility(VISIBLE);
        } else {
            downloadProgressBar.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier playability subscription so only the current content's playability
     * drives the icon.
     */
    private void observeWarningIcon() {
        removePlayabilityObserver();
        playabilityLiveData = ((ServiceProvider) getContext().getApplicationContext()).getService(DownloadService.class).getPlayability(content);
        playabilityLiveData.observe(lifecycleOwner, playabilityObserver);
    }

    private void removePlayabilityObserver() {
        if (playabilityLiveData != null) {
            playabilityLiveData.removeObserver(playabilityObserver);
        }
    }

    private String formatSpace(int length){

        // Zero and larger sizes are formatted through the size string resource; any negative value
        // yields "".
        if(length > -1){
            return getContext().getString(R.string.content_detail_download_settings_space, length);
        }else{
            return "";
        }
    }

    /**
     * Observe the continue watching of the bound content
     * If continueWatchingEnabled is false, the continue watching will not be observed
     */
    private void observeContinueWatching() {

        if (continueWatchingLiveData != null) {
            continueWatchingLiveData.removeObserver(continueWatchingObserver);
        }

        // Without a lifecycle owner nothing is observed and the bar stays hidden from bind.
        if (lifecycleOwner != null) {
            continueWatchingLiveData = ((ServiceProvider) getContext().getApplicationContext())
                    .getService(ContinueWatchingService.class).getProgress(content);
            continueWatchingLiveData.observe(lifecycleOwner, continueWatchingObserver);
        }
    }

    private void setContinueWatchingProgressVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the bar keeps its space in the layout when hidden.
        continueWatchingProgressBar.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private void setContinueWatchingProgress(int percentage) {
        // Skips zero and negative values and avoids resetting the bar to the value it already
        // shows.
        if(percentage > 0  &&  continueWatchingProgressBar.getProgress() != percentage){
            continueWatchingProgressBar.setProgress(percentage);
        }
    }

    /**
     * Call this method with true to display bottom progress bar to show download state
     * @param enabled display bottom progress bar if true
     */
    public void setDownloadStatusEnabled(boolean enabled) {
        this.downloadStatusEnabled = enabled;

        // Turning it off clears the label, warning icon and download bar at once through the
        // null-download path; turning it on only takes effect at the next bind.
        if (!downloadStatusEnabled) {
            updateDownloadState(null);
        }
    }

    /**
     * Call this method with true to display bottom progress bar to show continue watching
     * @param enabled display bottom progress bar if true
     */
    public void setContinueWatchingEnabled(boolean enabled) {
        continueWatchingEnabled = enabled;

        // Turning it off hides the bar immediately; turning it on only takes effect at the next
        // bind.
        if(!continueWatchingEnabled){
            setContinueWatchingProgressVisible(false);
        }
    }

    public void setOnContentItemPreviewClickListener(OnContentItemPreviewClickListener listener) {
        // Null is ignored and keeps the previous listener.
        if (listener != null) {
            clickListener = new SoftReference<OnContentItemPreviewClickListener>(listener);
        }
    }

    public void setRecordingInfoEnabled(boolean showRecordingInfo) {
        this.showRecordingInfo = showRecordingInfo;
    }

    public void setAvailabilityEnabled(boolean showAvailability) {
        this.showAvailability = showAvailability;
    }

    public void setSubtitleEnabled(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }



    /**
     * Cancels pending Glide loads for both images and detaches all three observers; bind can
     * attach them again.
     */
    public void releaseObservers(){
        glideManager.clear(thumbnailView);
        glideManager.clear(providerLogoView);
        if (continueWatchingLiveData != null) {
            continueWatchingLiveData.removeObserver(continueWatchingObserver);
        }

        if(downloadLiveData != null){
            downloadLiveData.removeObserver(downloadObserver);
        }
        removePlayabilityObserver();
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }
}
