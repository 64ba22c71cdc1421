package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.VIDEO_QUALITY;
import com.welvelia.android.sfrplay.R;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentDetailHeaderView extends ConstraintLayout implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(ContentDetailHeaderView.class);

    private ImageView providerLogo;
    private ProgressBar progressBar;
    protected TextView title;
    protected TextView subTitle;
    protected ImageView videoQualityIcon;
    protected ImageView csaIcon;
    protected TextView duration;
    protected TextView date;
    protected ImageView playIcon;
    protected TextView serieInfo;

    private View backgroundContainer;
    private View topLayerInfo;


    @Nullable
    private SoftReference<ContentDetailHeaderListener> listener;

    public ContentDetailHeaderView(Context context) {
        super(context);
        initViews();
    }

    public ContentDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ContentDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // An inflation exception is swallowed. The findViewById calls below would then return null
        // and fail on the first setVisibility.
        try {
            inflate(getContext(), R.layout.content_detail_header, this);
        } catch (Exception ex) {
            // inflation failure is ignored
        }

        // background views
        backgroundContainer = findViewById(R.id.detail_header_background_image_container);
        // top layer infos
        topLayerInfo= findViewById(R.id.detail_header_top_layer_info_layout);
        // find elements
        title = findViewById(R.id.sfr_detailed_content_title);
        subTitle = findViewById(R.id.sfr_detailed_content_detail);
        videoQualityIcon = findViewById(R.id.sfr_detailed_content_video_quality);
        csaIcon = findViewById(R.id.sfr_detailed_content_csa);
        playIcon = findViewById(R.id.sfr_detailed_content_play_icon);
        duration = findViewById(R.id.sfr_detailed_content_duration);
        duration.setVisibility(GONE);
        date = findViewById(R.id.sfr_detailed_content_date);
        date.setVisibility(GONE);
        serieInfo = findViewById(R.id.sfr_detailed_content_serie_info);
        serieInfo.setVisibility(GONE);
        providerLogo = findViewById(R.id.detail_header_provider_logo);
        providerLogo.setVisibility(GONE);
        progressBar = findViewById(R.id.program_progress_bar);
        progressBar.setVisibility(GONE);

        // clickable element
        playIcon.setOnClickListener(this);
    }


    /**
     * Set background visibility
     *
     * @param visible true to show, false to hide
     */
    public void setBackgroundVisible(boolean visible) {
        backgroundContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Set top layer info visibility
     *
     * @param visible true to show, false to hide
     */
    public void setTopLayerVisible(boolean visible) {
        topLayerInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Set the title of the header.
     * Hide this field if the title is empty or null.
     *
     * @param titleText Title
     */
    public void setTitle(String titleText) {
        if (TextUtils.isEmpty(titleText)) {
            title.setVisibility(GONE);
        } else {
            title.setVisibility(VISIBLE);
            title.setText(titleText);
        }
    }

    /**
     * Set the sub title of the header.
     * Hide this field if the sub title is empty or null.
     *
     * @param subTitleText Sub title
     */
    public void setSubTitle(String subTitleText) {
        if (TextUtils.isEmpty(subTitleText)) {
            subTitle.setVisibility(GONE);
        } else {
            subTitle.setVisibility(VISIBLE);
            subTitle.setText(subTitleText);
        }
    }

    /**
     * Set duration of the header.
     * Hide duration view if durationValue is 0 or below
     *
     * @param durationValue duration in minutes
     */
    public void setDuration(int durationValue) {
        if (durationValue > 0) {
            // Minutes are zero-padded. For example, 125 gives hours 2 and minutes "05". Under an
            // hour, only the padded minutes are shown, such as "45".
            String minutes = String.format("%02d", durationValue % 60);

            if (durationValue >= 60) {
                // one hour or more
                duration.setText(getContext().getString(R.string.content_detail_duration, durationValue / 60, minutes));
            } else {
                // less than one hour
                duration.setText(getContext().getString(R.string.content_detail_duration_minutes, minutes));
            }
            duration.setVisibility(VISIBLE);
        } else {
            duration.setVisibility(GONE);
        }
    }

    private String formatDay(long time) {
        // Programs should start and end at 5am
        Calendar nowCal = Calendar.getInstance();
        // Between midnight and 5am, the current date is moved back one day so late-night programs
        // still count as "today".
        if (nowCal.get(Calendar.HOUR_OF_DAY) < 5) {
            // Hours < 5, consider we are at the day before
            nowCal.add(Calendar.DAY_OF_YEAR, -1);
        }

        Calendar progCal = Calendar.getInstance();
        progCal.setTimeInMillis(time);
        // The program day is moved back the same way before 5am
        Calendar progDayCal = (Calendar) progCal.clone();
        if (progDayCal.get(Calendar.HOUR_OF_DAY) < 5) {
            progDayCal.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Days are compared by DAY_OF_YEAR only, so the difference is wrong across a year boundary
        // and falls to the default format.
        int daysBetween = progDayCal.get(Calendar.DAY_OF_YEAR) - nowCal.get(Calendar.DAY_OF_YEAR);

        String dateFormat;
        switch (daysBetween) {
            case 0:
                dateFormat = getContext().getString(R.string.tv_guide_dateformatter_today);
                break;
            case 1:
                dateFormat = getContext().getString(R.string.tv_guide_dateformatter_tomorrow);
                break;
            default:
                dateFormat = new SimpleDateFormat("EEEE dd/MM", Locale.getDefault()).format(progCal.getTime());
                break;
        }

        // Capitalizes the first character. This throws if the format string is empty.
        return dateFormat.substring(0, 1).toUpperCase() + dateFormat.substring(1);
    }

    private String formatHour(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return new SimpleDateFormat(getContext().getString(R.string.program_hour_format), Locale.getDefault()).format(cal.getTime());
    }

    public void setAirTime(long startTime, long endTime) {
        if (startTime > 0 && endTime > 0) {
            long now = System.currentTimeMillis();
            // A program that is currently airing shows the in-progress label instead of a day
            // name.
            String day = startTime <= now && now <= endTime ? getContext().getString(R.string.content_detail_in_progress) : formatDay(startTime);
            date.setText(day + " " + formatHour(startTime) + " - " + formatHour(endTime));
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(GONE);
        }
    }

    public void setProgress(int value) {
        // 0 still shows an empty bar. Only negative values hide it.
        if (value >= 0) {
            progressBar.setProgress(value);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Set provider icon of the header.
     * Hide providerLogo view if URL is null.
     *
     * @param providerIconUrl chanel icon URL
     */
    public void setProviderIcon(String providerIconUrl) {
        if (providerIconUrl != null) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(providerIconUrl)
                    .into(providerLogo);
            providerLogo.setVisibility(VISIBLE);
        } else {
            providerLogo.setVisibility(GONE);
        }
    }

    /**
     * Set the video quality icon of the header.
     * Hide videoQualityView if videoQuality is null or SD.
     *
     * @param videoQuality video quality
     */
    public void setVideoQuality(VIDEO_QUALITY videoQuality) {
        if (videoQuality == null || videoQuality == VIDEO_QUALITY.SD) {
            videoQualityIcon.setVisibility(GONE);
        } else {
            videoQualityIcon.setVisibility(VISIBLE);
            switch (videoQuality) {
                case HD:
                    videoQualityIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_details_hd_vector));
                    break;
                case HD_PLUS:
                    videoQualityIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_details_hd_vector));
                    break;
                case ULTRA_HD:
                    videoQualityIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_details_4k_vector));
                    break;
            }
        }
    }

    /**
     * Set the CSA icon of the header.
     * Hide CSA view if CSA is null or TOUS PUBLIC.
     *
     * @param csa type of recommendation
     */
    public void setCsa(Content.CsaRating csa) {
        if (csa == null || csa == Content.CsaRating.TOUS_PUBLIC) {
            csaIcon.setVisibility(GONE);
        } else {
            csaIcon.setVisibility(VISIBLE);

            switch (csa) {
                case MOINS_10:
                    csaIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_csa_10_vector));
                    break;
                case MOINS_12:
                    csaIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_csa_12_vector));
                    break;
                case MOINS_16:
                    csaIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_csa_16_vector));
                    break;
                case MOINS_18:
                    csaIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.play_csa_18_vector));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sfr_detailed_content_play_icon && this.listener != null && this.listener.get() != null) {
            listener.get().onPlayClick();
        }
    }

    public void setPlayIconVisible(boolean visible) {
        playIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSerieInfo(int seasonCount, int episodeCount) {
        // try to get season count
        if (seasonCount > 0 && episodeCount > 0) {
            serieInfo.setText(getContext().getString(R.string.content_detail_serie_info, seasonCount, episodeCount));
        } else if (episodeCount > 0) {
            // allow to display episode count if provided even if season not provided
            serieInfo.setText(getContext().getString(R.string.content_detail_serie_info_no_season, episodeCount));
        }
        // always force show of serie info label
        serieInfo.setVisibility(VISIBLE);
    }

    public void setOnContentDetailClickListener(@Nullable ContentDetailHeaderListener lst) {
        if (lst != null) {
            listener = new SoftReference<>(lst);
        }
    }

    /**
     * Interface implemented on the attached view to interact with ui events.
     */
    public interface ContentDetailHeaderListener {
        /**
         * Interface method called : user click on watch now button
         */
        void onPlayClick();
    }
}
