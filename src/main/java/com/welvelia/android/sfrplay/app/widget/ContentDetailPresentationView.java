/*
 * Detail panel for one piece of content, filled through setters that each own one labelled row
 * (genre, year, season, episode, description, critic description, diffusion, availability,
 * casting) and hide that row when the value is empty or not positive. The two description blocks
 * open collapsed to a preview line count and toggle between "read more" and "read less" on click,
 * tracking that state in two boolean flags. The download area is switched by the show* methods
 * between an icon-plus-label and a progress bar. Download clicks go to a listener held through a
 * soft reference. Every view field is resolved in initViews, which each constructor runs before
 * any setter can be called.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.core.ui.util.TouchAreaHelper;
import com.dalrera.android.tv.v2.model.content.Person;
import com.welvelia.android.sfrplay.R;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

public class ContentDetailPresentationView extends LinearLayout {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ContentDetailPresentationView.class);

    protected LinearLayout kindView;

    protected LinearLayout yearView;

    protected LinearLayout seasonView;

    protected LinearLayout episodeView;

    protected LinearLayout descriptionView;

    protected LinearLayout criticalDescriptionView;

    protected LinearLayout diffusionView;

    protected LinearLayout availabilityView;

    protected LinearLayout subtitlesView;

    protected LinearLayout audioView;

    protected LinearLayout channelView;

    protected LinearLayout castingRecyclerView;

    protected LinearLayout castingNameView;

    protected TextView kindText;

    protected TextView yearText;

    protected TextView seasonText;

    protected TextView episodeText;

    protected TextView descriptionText;

    protected TextView subtitlesText;

    protected TextView audioText;

    protected TextView channelText;

    protected TextView diffusionText;

    protected TextView availabilityText;

    protected RecyclerView castingRecycler;

    protected TextView castingNamesText;

    protected TextView criticalDescriptionText;

    protected View moreDescriptionView;

    protected TextView moreDescriptionLabel;

    protected ImageView moreDescriptionIcon;

    protected View moreCriticalDescriptionView;

    protected TextView moreCriticalDescriptionLabel;

    protected ImageView moreCriticalDescriptionIcon;

    protected ImageView channelIcon;

    private ImageView downloadActionIcon;

    private TextView downloadActionLabel;

    private ContentDetailDownloadProgressBar downloadProgressBar;

    /**
     * Held softly, so this view does not keep the listener alive; once the referent is reclaimed,
     * download clicks do nothing.
     */
    @Nullable
    private SoftReference<DownloadClickListener> clickListener;

    protected LinearLayout downloadView;

    /**
     * True while the full description is shown. Only the click handler on moreDescriptionView
     * flips it; initViews sets it to false at start.
     */
    private boolean moreDescriptionExpanded;

    /**
     * Same meaning as moreDescriptionExpanded, for the critic description block.
     */
    private boolean moreCriticalDescriptionExpanded;

    public ContentDetailPresentationView(Context context) {
        super(context);
        initViews();
    }

    public ContentDetailPresentationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ContentDetailPresentationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        // Inflates into this LinearLayout itself, so every findViewById below searches the
        // inflated children.
        inflate(getContext(), R.layout.content_detail_presentation, this);
        downloadView = findViewById(R.id.content_detail_presentation_download_view);
        // The reference and its referent are checked at click time, because the listener may be
        // set later or reclaimed at any point.
        downloadView.setOnClickListener(v -> {
            if (clickListener != null && clickListener.get() != null) {
                clickListener.get().onDownloadClicked(v);
            }
        });
        downloadActionIcon = findViewById(R.id.content_detail_presentation_download_action_icon);
        downloadActionLabel = findViewById(R.id.content_detail_presentation_download_action_label);
        downloadProgressBar = findViewById(R.id.content_detail_presentation_download_progress);

        kindView = findViewById(R.id.content_detail_presentation_kind_view);
        kindText = findViewById(R.id.content_detail_presentation_kind);

        yearView = findViewById(R.id.content_detail_presentation_year_view);
        yearText = findViewById(R.id.content_detail_presentation_year);

        seasonView = findViewById(R.id.content_detail_presentation_season_view);
        seasonText = findViewById(R.id.content_detail_presentation_season);

        episodeView = findViewById(R.id.content_detail_presentation_episode_view);
        episodeText = findViewById(R.id.content_detail_presentation_episode);

        descriptionView = findViewById(R.id.content_detail_presentation_description_view);
        descriptionText = findViewById(R.id.content_detail_presentation_description);

        criticalDescriptionView = findViewById(R.id.content_detail_presentation_critical_description_view);
        criticalDescriptionText = findViewById(R.id.content_detail_presentation_critical_description);

        diffusionView = findViewById(R.id.content_detail_presentation_diffusion_view);
        diffusionText = findViewById(R.id.content_detail_presentation_diffusion);

        availabilityView = findViewById(R.id.content_detail_presentation_availability_view);
        availabilityText = findViewById(R.id.content_detail_presentation_availability);

        subtitlesView = findViewById(R.id.content_detail_presentation_subtitles_view);
        subtitlesText = findViewById(R.id.content_detail_presentation_subtitles);

        audioView = findViewById(R.id.content_detail_presentation_audio_view);
        audioText = findViewById(R.id.content_detail_presentation_audio);

        moreDescriptionView = findViewById(R.id.more_description_view);
        moreDescriptionLabel = findViewById(R.id.more_description_label);
        moreDescriptionIcon = findViewById(R.id.more_description_icon);
        moreDescriptionExpanded = false;
        // Toggles between two states. Collapsing restores the preview line count, the end ellipsis
        // and the down arrow. Expanding removes the line cap and the ellipsis and shows the up
        // arrow with the "read less" label.
        moreDescriptionView.setOnClickListener( v -> {
            if (moreDescriptionExpanded) {
                moreDescriptionLabel.setText(R.string.content_detail_presentation_read_more);
                moreDescriptionIcon.setImageResource(R.drawable.play_btn_full_arrow_bottom_vector);
                descriptionText.setMaxLines(getResources().getInteger(R.integer.content_detail_presentation_description_preview_line));
                descriptionText.setEllipsize(TextUtils.TruncateAt.END);

                moreDescriptionExpanded = false;
            } else {
                moreDescriptionLabel.setText(R.string.content_detail_presentation_read_less);
                moreDescriptionIcon.setImageResource(R.drawable.play_btn_full_arrow_top_vector);
                descriptionText.setMaxLines(Integer.MAX_VALUE);
                descriptionText.setEllipsize(null);

                moreDescriptionExpanded = true;
            }
        });
        // Enlarges the clickable area around the small "read more" control by 20 on each side, so
        // it is easier to hit.
        TouchAreaHelper.expandTouchArea(moreDescriptionView, 20, 20, 20, 20);


        moreCriticalDescriptionView = findViewById(R.id.more_critical_description_view);
        moreCriticalDescriptionLabel = findViewById(R.id.more_critical_description_label);
        moreCriticalDescriptionIcon = findViewById(R.id.more_critical_description_icon);
        moreCriticalDescriptionExpanded = false;
        // Same toggle as for the description, applied to the critic description views and their
        // own flag.
        moreCriticalDescriptionView.setOnClickListener( v -> {
            if (moreCriticalDescriptionExpanded) {
                moreCriticalDescriptionLabel.setText(R.string.content_detail_presentation_read_more);
                moreCriticalDescriptionIcon.setImageResource(R.drawable.play_btn_full_arrow_bottom_vector);
                criticalDescriptionText.setMaxLines(getResources().getInteger(R.integer.content_detail_presentation_description_preview_line));
                criticalDescriptionText.setEllipsize(TextUtils.TruncateAt.END);

                moreCriticalDescriptionExpanded = false;
            } else {
                moreCriticalDescriptionLabel.setText(R.string.content_detail_presentation_read_less);
                moreCriticalDescriptionIcon.setImageResource(R.drawable.play_btn_full_arrow_top_vector);
                criticalDescriptionText.setMaxLines(Integer.MAX_VALUE);
                criticalDescriptionText.setEllipsize(null);

                moreCriticalDescriptionExpanded = true;
            }
        });
        TouchAreaHelper.expandTouchArea(moreCriticalDescriptionView, 20, 20, 20, 20);

        channelView = findViewById(R.id.content_detail_presentation_channel_view);
        channelText = findViewById(R.id.content_detail_presentation_channel);
        channelIcon = findViewById(R.id.content_detail_presentation_channel_icon);


        castingNamesText = findViewById(R.id.content_detail_presentation_casting_names);
        castingRecycler = findViewById(R.id.content_detail_presentation_casting_recycler);
        // Sets up a horizontal list, which starts hidden. setContentDetailCastingList shows the
        // cast as one joined text line instead.
        castingRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        castingRecycler.setVisibility(GONE);

        castingRecyclerView = findViewById(R.id.content_detail_presentation_casting_recycler_view);
        castingNameView = findViewById(R.id.content_detail_presentation_casting_name_view);
    }


    /**
     * Empty or null genre hides the whole row instead of showing a blank label.
     */
    public void setContentDetailGenre(String genre) {
        if (!TextUtils.isEmpty(genre)) {
            kindView.setVisibility(VISIBLE);
            kindText.setText(genre);
        } else {
            kindView.setVisibility(GONE);
        }
    }

    /**
     * Zero or negative means no episode number, and the row is hidden.
     */
    public void setContentDetailEpisode(int episode) {
        if (episode > 0) {
            episodeView.setVisibility(VISIBLE);
            // Formats with the device locale, so digits follow that locale's number format.
            episodeText.setText(String.format(Locale.getDefault(),"%d", episode));
        } else {
            episodeView.setVisibility(GONE);
        }
    }

    public void setContentDetailSeason(int season) {
        if (season > 0) {
            seasonView.setVisibility(VISIBLE);
            seasonText.setText(String.format(Locale.getDefault(),"%d", season));
        } else {
            seasonView.setVisibility(GONE);
        }
    }

    /**
     * Both arguments are ignored; the call always hides the channel row.
     */
    public void hideChannel(String channelName, Object options) {
        channelView.setVisibility(GONE);
    }

    public void setContentDetailYear(int year) {
        // Visibility and text share the same year > 0 test; a hidden row keeps whatever year text
        // it had before.
        yearView.setVisibility( (year > 0) ? VISIBLE : GONE);
        if (year > 0) {
            yearText.setText(String.format(Locale.getDefault(),"%d", year));
        }
    }

    public void setContentDetailDescription(String description) {
        // Returns early when the same non-empty text is already shown. Going on would re-run the
        // cap below and the delayed check, which would collapse a description the user had
        // expanded.
        if (!this.descriptionText.getText().equals("") && this.descriptionText.getText().toString().equals(description)) {
            return;
        }
        
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(VISIBLE);
            // Caps the text at the minimum preview line count first. The posted task then sets the
            // real preview count once layout has run and getLineCount is meaningful.
            descriptionText.setMaxLines(getResources().getInteger(R.integer.content_detail_presentation_description_preview_min_line));
            descriptionText.setText(description);
            // After 100 ms the preview count is applied in both branches; only the "read more"
            // control differs. For example, with a preview count of N, text reporting N or fewer
            // lines hides the control, and more lines shows it.
            descriptionText.postDelayed( () -> {
                final int previewLine = getResources().getInteger(R.integer.content_detail_presentation_description_preview_line);
                if (descriptionText.getLineCount() <= previewLine) {
                    descriptionText.setMaxLines(previewLine);
                    moreDescriptionView.setVisibility(GONE);
                } else {
                    descriptionText.setMaxLines(previewLine);
                    moreDescriptionView.setVisibility(VISIBLE);
                }
            }, 100);
        } else {
            descriptionView.setVisibility(GONE);
        }
    }

    public void setContentDetailCriticalDescription(String description) {
        // Unlike the main description there is no early return and no initial minimum cap, so each
        // call re-runs the delayed check.
        if (!TextUtils.isEmpty(description)) {
            criticalDescriptionView.setVisibility(VISIBLE);
            criticalDescriptionText.setText(description);
            criticalDescriptionText.postDelayed( () -> {
                final int previewLine = getResources().getInteger(R.integer.content_detail_presentation_description_preview_line);
                // When the text fits within the preview count, the line cap is left as it was and
                // only the "read more" control is hidden.
                if (criticalDescriptionText.getLineCount() <= previewLine) {
                    moreCriticalDescriptionView.setVisibility(GONE);
                } else {
                    criticalDescriptionText.setMaxLines(previewLine);
                    moreCriticalDescriptionView.setVisibility(VISIBLE);
                }
            }, 100);
        } else {
            criticalDescriptionView.setVisibility(GONE);
        }
    }

    /**
     * Text is set before the row is made visible; empty input hides the row and leaves the old
     * text in place.
     */
    public void setContentDetailDiffusion(String diffusion) {
        if (!TextUtils.isEmpty(diffusion)) {
            diffusionText.setText(diffusion);
            diffusionView.setVisibility(VISIBLE);
        } else {
            diffusionView.setVisibility(GONE);
        }
    }

    public void setContentDetailAvailability(String availability) {
        if (!TextUtils.isEmpty(availability)) {
            availabilityText.setText(availability);
            availabilityView.setVisibility(VISIBLE);
        } else {
            availabilityView.setVisibility(GONE);
        }
    }

    public void setContentDetailCastingList(List<Person> castingList) {
        // Null and empty lists are treated alike: the whole casting row and its text are hidden.
        if ((castingList == null) || castingList.isEmpty()) {
            castingNameView.setVisibility(GONE);
            castingNamesText.setVisibility(GONE);
        } else {
            String casting = "";

            // Joins names with ", ". For example, A, B, C gives "A, B, C". The separator is added
            // only once the string is non-empty, so an empty first name produces no leading comma.
            for (int i = 0; i < castingList.size(); i++) {
                if (!TextUtils.isEmpty(casting)) {
                    casting += ", ";
                }
                casting += castingList.get(i).getName();
            }

            castingNameView.setVisibility(VISIBLE);
            castingNamesText.setVisibility(VISIBLE);
            castingNamesText.setText(casting);
        }
    }

    public void setDownloadVisible(boolean visible) {
        downloadView.setVisibility( visible ? VISIBLE : GONE);
    }

    public void setDownloadProgress(int progress) {
        // Only an exact match with the bar's maximum counts as finished. If the maximum is 100,
        // then 100 switches to the downloaded state, while 42 shows the bar with a label formatted
        // from 42.
        if (progress == downloadProgressBar.getProgressMax()) {
            showDownloaded();
            downloadProgressBar.setVisibility(GONE);
        } else {
            downloadProgressBar.setVisibility(VISIBLE);
            downloadProgressBar.updateProgress(progress, getContext().getString(R.string.content_detail_download_episode_progression_label, progress));
        }
    }

    /**
     * Each show* method makes the download area visible and shows either the icon and label or the
     * progress bar, never both.
     */
    public void showDownloaded() {
        downloadView.setVisibility(VISIBLE);
        downloadActionIcon.setImageResource(R.drawable.play_details_download_check_vector);
        downloadActionLabel.setText(R.string.content_detail_downloaded_item);

        downloadActionIcon.setVisibility(VISIBLE);
        downloadActionLabel.setVisibility(VISIBLE);
        downloadProgressBar.setVisibility(GONE);
    }

    public void showDownloadAvailable() {
        downloadView.setVisibility(VISIBLE);
        downloadActionIcon.setImageResource(R.drawable.play_details_download_vector);
        downloadActionLabel.setText(R.string.content_detail_toolbar_download);

        downloadActionIcon.setVisibility(VISIBLE);
        downloadActionLabel.setVisibility(VISIBLE);
        downloadProgressBar.setVisibility(GONE);
    }

    public void showDownloading() {
        downloadView.setVisibility(VISIBLE);
        downloadProgressBar.setVisibility(VISIBLE);
        // Progress restarts at 0 with the "downloading" label; setDownloadProgress supplies later
        // values.
        downloadProgressBar.updateProgress(0, getContext().getString(R.string.content_detail_downloading_episode_progression_label));
        downloadActionIcon.setVisibility(GONE);
        downloadActionLabel.setVisibility(GONE);
    }

    public void showPreparingDownload() {
        downloadView.setVisibility(VISIBLE);
        downloadProgressBar.setVisibility(VISIBLE);
        // Uses the same layout as showDownloading, with progress 0 and the "preparing" label.
        downloadProgressBar.updateProgress(0, getContext().getString(R.string.content_detail_prepare_download_episode_progression_label));
        downloadActionIcon.setVisibility(GONE);
        downloadActionLabel.setVisibility(GONE);
    }

    public void showStoppedDownload(int progress) {
        downloadView.setVisibility(VISIBLE);
        downloadProgressBar.setVisibility(VISIBLE);
        // Unlike the other progress states, this one keeps the progress value it is given, so the
        // bar shows where the download stopped.
        downloadProgressBar.updateProgress(progress, getContext().getString(R.string.content_detail_stopped_download_episode_progression_label));
        downloadActionIcon.setVisibility(GONE);
        downloadActionLabel.setVisibility(GONE);
    }

    /**
     * A null listener is ignored, so a listener already set cannot be cleared through this method.
     */
    public void setOnContentDetailPresentationClickListener(@Nullable DownloadClickListener listener) {
        if (listener != null) {
            clickListener = new SoftReference<>(listener);
        }
    }

    /**
     * Implemented by the owner of the panel to receive taps on the download area.
     */
    public interface DownloadClickListener {
        void onDownloadClicked(View view);
    }
}
