/*
 * Fills one detail panel from three kinds of data: a guide program (with an optional channel), a
 * VOD item, or a Recording broadcast, and toggles icons for play, restart, subscription and
 * recording state. The display flags are plain fields, and each bind method reads them when it
 * runs, so they must be set before binding. bindContent and bindProgram pass programs to
 * bindRecordedContent, which may subscribe the fragment-scoped NpvrViewModel recordings to
 * recordingsObserver. That observer reads the content field, so it always judges the most recently
 * bound program. bindVod removes the subscription and hides the recording icons.
 */
package com.welvelia.androidtv.common.detail;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.TimeUtils;

import com.dalrera.android.tv.v2.core.vm.NpvrViewModel;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Person;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.guide.GuideProgramViewHolder;
import com.welvelia.androidtv.common.util.ContentAccessHelper;
import com.welvelia.androidtv.common.util.CsaRatingHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Vue de detail complet d'un program ou vod
 **/
public class ContentDetailedView extends LinearLayout {

    private static final Logger LOG = LoggerFactory.getLogger(ContentDetailedView.class);

    private TextView titleView;
    private TextView subtitleView;
    private TextView timeOrDurationView;
    private TextView durationView;
    private TextView dateView;
    private TextView liveView;
    private ProgressBar progressBar;
    private TextView descriptionView;
    private TextView castingView;
    private TextView castingTitleView;
    private ImageView csaView;
    private View playImageView;
    private View scheduledImageView;
    private View recordInProgressView;
    private View restartImageView;
    private View multiplexImageView;

    /**
     * When true, every bind method hides all five action and recording icons instead of computing
     * them.
     */
    private boolean hideDetails = false;
    /**
     * Chooses between an HH:mm time range plus a day label (true) and a single duration string
     * (false) in timeOrDurationView.
     */
    private boolean useDateTime = true;
    private boolean showCasting = true;
    /**
     * When false, durationView is set INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private boolean showDuration = false;

    /**
     * Last program bound through bindRecordedContent; recordingsObserver reads it on every change,
     * so it must be set before the first observation.
     */
    private Program content;
    /**
     * Channel from the latest bindProgram call; bindContent leaves it unchanged, so a later
     * bindContent still tests the earlier channel.
     */
    private Channel guideContent;

    private Observer<List<Recording>> recordingsObserver = new Observer<List<Recording>>() {
        @Override
        public void onChanged(@Nullable List<Recording> recordings) {
            // Only recordings whose origin is DISTANT and that match the bound program count.
            boolean isScheduledRecording =
                    GuideProgramViewHolder.hasMatchingRecording(recordings, content, Recording.Origin.DISTANT);

            // The two icons are exclusive: a live program shows the in-progress icon and any other
            // shows the scheduled icon, so at most one is visible.
            setRecordInProgressVisible(content.isLive() && isScheduledRecording);
            setScheduledVisible(!content.isLive() && isScheduledRecording);
        }
    };

    /**
     * Source currently observed by recordingsObserver, or null before the first subscription; kept
     * so it can be detached before a new subscription or a VOD bind.
     */
    private LiveData<List<Recording>> recordingsLiveData;

    public ContentDetailedView(Context context) {
        this(context, null);
    }

    public ContentDetailedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDetailedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating into this view must come before the findViewById calls, because they search
        // the inflated children.
        layoutInflater.inflate(R.layout.program_detail_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        titleView = findViewById(R.id.program_detail_title);
        subtitleView = findViewById(R.id.program_detail_subtitle);
        timeOrDurationView = findViewById(R.id.program_detail_time_or_duration);
        durationView = findViewById(R.id.program_detail_duration);
        dateView = findViewById(R.id.program_detail_date);
        liveView = findViewById(R.id.program_detail_live);
        progressBar = findViewById(R.id.home_program_progress);
        descriptionView = findViewById(R.id.program_detail_description);
        castingView = findViewById(R.id.program_detail_casting);
        castingTitleView = findViewById(R.id.program_detail_casting_title);
        csaView = findViewById(R.id.program_detail_csa);
        playImageView = findViewById(R.id.program_detail_image_play);
        scheduledImageView = findViewById(R.id.program_detail_image_record_scheduled);
        recordInProgressView = findViewById(R.id.program_detail_image_record_in_progress);
        restartImageView = findViewById(R.id.program_detail_image_restart);
        multiplexImageView = findViewById(R.id.program_detail_image_multiplex);

        // Starts with every optional element hidden so an unbound view shows no stale icons or
        // markers.
        titleView.setVisibility(GONE);
        liveView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        csaView.setVisibility(View.GONE);
        setPlayVisible(false);
        setRestartVisible(false);
        setMultiplexVisible(false);
        setScheduledVisible(false);
        setRecordInProgressVisible(false);
    }

    private void setMultiplexVisible(boolean visible) {
        multiplexImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPlayVisible(boolean visible) {
        playImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRecordInProgressVisible(boolean visible) {
        recordInProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setScheduledVisible(boolean visible) {
        scheduledImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRestartVisible(boolean visible) {
        restartImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Read only at bind time; a change shows after the next bind call.
     */
    public void setUseDateTime(boolean useDateTime) {
        this.useDateTime = useDateTime;
    }

    public void setShowDuration(boolean showDuration) {
        this.showDuration = showDuration;
    }

    /**
     * Force le nombre maximum de ligne pour la description
     *
     * @param maxLines nombre maximum de lignes
     */
    public void setMaxLinesForDescription(int maxLines) {
        // Unlike the flag setters, this applies to the description view at once.
        descriptionView.setMaxLines(maxLines);
    }

    public void setShowCasting(boolean showCasting) {
        this.showCasting = showCasting;
    }

    /**
     * Produces "HH:mm - HH:mm" from the recording's start and end times via formatTimeRange.
     */
    private String formatBroadcastTimeRange(Recording broadcastProgram) {
        return formatTimeRange(broadcastProgram.getStartTime(), broadcastProgram.getEndTime());
    }

    public void setHideDetails(boolean hideDetails) {
        this.hideDetails = hideDetails;
    }

    /**
     * Bind the ui with a program or a vod
     *
     * @param item     content to bind, null hides the action icons
     * @param fragment fragment owning the view
     */
    public void bindContent(Content item, Fragment fragment) {
        // A Content that is neither a Program nor a Vod changes nothing, not even the icons.
        if (item != null) {
            if (item instanceof Program) {
                bindRecordedContent((Program) item, fragment);
            } else if (item instanceof Vod) {
                bindVod((Vod) item);
            }
        } else {
            // A null item hides only the icons; title, description and other text keep their
            // previous values.
            setPlayVisible(false);
            setRestartVisible(false);
            setMultiplexVisible(false);
            setRecordInProgressVisible(false);
            setScheduledVisible(false);
        }
    }

    /**
     * Bind the ui with a program of a channel
     *
     * @param program  program to bind, null hides the action icons
     * @param channel  channel of the program
     * @param fragment fragment owning the view
     */
    public void bindProgram(Program program, Channel channel, Fragment fragment) {
        // Stored before binding because bindRecordedContent tests this channel to decide whether
        // to observe recordings.
        this.guideContent = channel;
        if (program != null) {
            bindRecordedContent(program, fragment);
        } else {
            setPlayVisible(false);
            setRestartVisible(false);
            setMultiplexVisible(false);
            setRecordInProgressVisible(false);
            setScheduledVisible(false);
        }
    }

    /**
     * Converts each age group to the CSA rating used for the badge; any other group, or null,
     * yields null, which is passed on to CsaRatingHelper unchanged.
     */
    Content.CsaRating mapAgeRating(Recording.AgeGroup ageGroup) {
        if (ageGroup == Recording.AgeGroup.ALL) {
            return Content.CsaRating.TOUS_PUBLIC;
        } else if (ageGroup == Recording.AgeGroup.LESS_10Y) {
            return Content.CsaRating.MOINS_10;
        } else if (ageGroup == Recording.AgeGroup.LESS_12Y) {
            return Content.CsaRating.MOINS_12;
        } else if (ageGroup == Recording.AgeGroup.LESS_16Y) {
            return Content.CsaRating.MOINS_16;
        } else if (ageGroup == Recording.AgeGroup.LESS_18Y) {
            return Content.CsaRating.MOINS_18;
        }
        return null;
    }

    /**
     * Libelle du jour de diffusion
     *
     * @param broadcastProgram diffusion program
     * @return le libelle pour le jour
     */
    public static String formatDayLabel(Context context, Recording broadcastProgram) {
        // Returns an empty string when the recording is null.
        String info = "";

        if (broadcastProgram != null) {
            Calendar now = Calendar.getInstance();

            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(broadcastProgram.getStartTime());
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(broadcastProgram.getEndTime());

            // Compares only the day of year of the start time with now, not the year; the end
            // Calendar is computed but not used.
            if (start.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                info += context.getString(R.string.tv_guide_dateformatter_today);
            } else if (start.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 1) {
                info += context.getString(R.string.tv_guide_dateformatter_tomorrow);
            } else {
                // Otherwise the label is the full weekday name plus day/month in the default
                // locale.
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd/MM", Locale.getDefault());
                info += formatter.format(start.getTime());
            }
        }
        return info;
    }

    /**
     * Fills the panel from a Recording: title from getProducer, casting from getContents,
     * description from getActors. It neither changes the content field nor the recordings
     * subscription, and it hides the subtitle.
     */
    public void bindBroadcast(Recording broadcastProgram) {

        titleView.setText(broadcastProgram.getProducer());
        titleView.setVisibility(VISIBLE);

        subtitleView.setVisibility(GONE);

        Drawable drawable = CsaRatingHelper.getRatingDrawable(getContext(), mapAgeRating(broadcastProgram.getAgeGroup()));

        csaView.setImageDrawable(drawable);
        csaView.setVisibility(VISIBLE);
        liveView.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        // Unlike the program path, the date label is hidden only when TimeUtils.isToday reports
        // the start day as today.
        if (useDateTime) {
            timeOrDurationView.setText(formatBroadcastTimeRange(broadcastProgram));
            timeOrDurationView.setVisibility(View.VISIBLE);

            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(broadcastProgram.getStartTime());

            if (TimeUtils.isToday(startDate.getTime())) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(formatDayLabel(getContext(), broadcastProgram));
            }
        } else {
            dateView.setVisibility(View.GONE);
            // Duration is end minus start in milliseconds; for example 20:00 to 21:30 gives
            // 5,400,000 ms, shown as 1 hour 30 minutes.
            long duration = (broadcastProgram.getEndTime() - broadcastProgram.getStartTime());
            timeOrDurationView.setText(formatDuration(duration));
            timeOrDurationView.setVisibility(View.VISIBLE);
        }

        if (showCasting) {
            // Names are joined with ", ". With an empty or null list, casting stays empty, and
            // both the casting text and its title are hidden.
            List<Person> persons = broadcastProgram.getContents();
            String casting = "";
            if (persons != null && !persons.isEmpty()) {
                // Perform a simple join
                for (int i = 0; i < persons.size(); i++) {
                    if (!TextUtils.isEmpty(casting)) {
                        casting += ", ";
                    }
                    casting += persons.get(i).getName();
                }
            }
            castingView.setVisibility(TextUtils.isEmpty(casting) ? GONE : View.VISIBLE);
            castingTitleView.setVisibility(TextUtils.isEmpty(casting) ? GONE : View.VISIBLE);
            castingView.setText(casting);
        } else {
            castingView.setVisibility(GONE);
            castingTitleView.setVisibility(GONE);
        }

        descriptionView.setText(broadcastProgram.getActors());
        if (broadcastProgram.isOnAir()) {
            // The progress value is scaled by 100 and truncated, so 0.456 becomes 45.
            progressBar.setProgress((int) (broadcastProgram.getProgress() * 100f));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (hideDetails) {
            setPlayVisible(false);
            setRestartVisible(false);
            setMultiplexVisible(false);
            setScheduledVisible(false);
            setRecordInProgressVisible(false);
        } else {
            // Play is shown for every broadcast state except SCHEDULED; the other icons are always
            // hidden here.
            setPlayVisible(broadcastProgram.getBroadcastState() != Recording.BroadcastState.SCHEDULED);
            setRestartVisible(false);
            setMultiplexVisible(false);
            setScheduledVisible(false);
            setRecordInProgressVisible(false);

        }
    }

    /**
     * Bind the ui with a content
     *
     * @param content          recorded content to bind
     */
    private void bindRecordedContent(@NonNull Program content, Fragment fragment) {

        // Stored first so that recordingsObserver, which reads this field, judges the program
        // being bound.
        this.content = content;

        titleView.setText(content.getTitle());
        titleView.setVisibility(VISIBLE);

        Drawable drawable = CsaRatingHelper.getRatingDrawable(getContext(), content.getCsaRating());
        csaView.setImageDrawable(drawable);
        csaView.setVisibility(VISIBLE);
        // The live marker follows isLive() here.
        liveView.setVisibility(content.isLive() ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(content.getSubtitle())) {
            subtitleView.setText(content.getSubtitle());
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
        progressBar.setVisibility(GONE);

        if (useDateTime) {
            timeOrDurationView.setText(formatRecordingTimeRange(content));
            timeOrDurationView.setVisibility(View.VISIBLE);
            // The date label is dropped when TimeUtils.isWithinNextDay accepts the start time;
            // otherwise TimeUtils.formatRelativeDate supplies it.
            if (TimeUtils.isWithinNextDay(content.getStartTime())) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(TimeUtils.formatRelativeDate(getContext(), content));
            }
        } else {
            dateView.setVisibility(View.GONE);

            timeOrDurationView.setText(formatDuration(content.getDurationMs()));
            timeOrDurationView.setVisibility(View.VISIBLE);
        }

        // This shows a duration alongside the time range, so with useDateTime false the duration
        // appears in both views.
        if (showDuration) {
            durationView.setText(formatDuration(content.getDurationMs()));
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.INVISIBLE);
        }

        if (showCasting) {
            // The casting names come from getCredits(), which returns the Person list.
            List<Person> persons = content.getCredits();
            // Same join as for broadcasts: names separated by ", ", and both casting views hidden
            // when no name was added.
            String casting = "";
            if (persons != null && !persons.isEmpty()) {
                // Perform a simple join
                for (int i = 0; i < persons.size(); i++) {
                    if (!TextUtils.isEmpty(casting)) {
                        casting += ", ";
                    }
                    casting += persons.get(i).getName();
                }
            }
            castingView.setVisibility(TextUtils.isEmpty(casting) ? GONE : View.VISIBLE);
            castingTitleView.setVisibility(TextUtils.isEmpty(casting) ? GONE : View.VISIBLE);
            castingView.setText(casting);
        } else {
            castingView.setVisibility(GONE);
            castingTitleView.setVisibility(GONE);
        }

        descriptionView.setText(content.getDescription());

        // Only live programs show progress, using the same truncating scale as broadcasts.
        if (content.isLive()) {
            progressBar.setProgress((int) (content.getProgress() * 100f));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (hideDetails) {
            setPlayVisible(false);
            setRestartVisible(false);
            setMultiplexVisible(false);
            setScheduledVisible(false);
            setRecordInProgressVisible(false);
        } else {
            // The three icons follow ContentAccessHelper checks independently, so any combination
            // can be visible.
            setPlayVisible(ContentAccessHelper.isPlayable(content));
            setRestartVisible(ContentAccessHelper.isBlocked(content));
            setMultiplexVisible(ContentAccessHelper.isSubscriptionRequired(content));

            // The view model is scoped to the fragment, so bindings for the same fragment share
            // one NpvrViewModel.
            NpvrViewModel npvrViewModel = ViewModelProviders.of(fragment).get(NpvrViewModel.class);

            // Watch the recordings to show the recording icons
            if (guideContent != null && guideContent.isHidden() && guideContent.isFavorite()) {
                // Observation starts only for a channel that is both hidden and favorite. The
                // previous source is detached first so that the observer is registered once; when
                // the condition fails, any earlier registration is left as it is.
                if (recordingsLiveData != null) {
                    recordingsLiveData.removeObserver(recordingsObserver);
                }
                recordingsLiveData = npvrViewModel.getRecordings();
                // Observing with the fragment as lifecycle owner limits callbacks to when the
                // fragment is active; LiveData delivers the current value at once if one exists.
                recordingsLiveData.observe(fragment, recordingsObserver);
            }
        }
    }

    /**
     * Bind a vod content
     *
     * @param vod the vod content to bind
     */
    private void bindVod(Vod vod) {
        titleView.setText(vod.getTitle());
        titleView.setVisibility(VISIBLE);

        // CSA
        Drawable ratingDrawable = CsaRatingHelper.getRatingDrawable(getContext(), vod.getCsaRating());
        // The VOD rating comes straight from getCsaRating, with no age-group mapping.
        csaView.setImageDrawable(ratingDrawable);
        csaView.setVisibility(VISIBLE);

        // Live
        liveView.setVisibility(View.GONE);

        // Subtitle
        if (!TextUtils.isEmpty(vod.getSubtitle())) {
            subtitleView.setText(vod.getSubtitle());
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // Date
        dateView.setVisibility(View.GONE);

        // Casting
        castingView.setVisibility(View.GONE);

        // Description
        descriptionView.setText(vod.getDescription());

        // Progression
        progressBar.setVisibility(GONE);

        // A zero or negative duration hides the view; for example 5,400,000 ms is formatted as 1
        // hour 30 minutes.
        if (vod.getDurationMs() > 0) {
            timeOrDurationView.setVisibility(View.VISIBLE);
            String durationString = formatDuration(vod.getDurationMs());
            timeOrDurationView.setText(durationString);
        } else {
            timeOrDurationView.setVisibility(GONE);
        }

        // Both branches hide the action icons, so a VOD never shows play, restart or multiplex.
        // The recording icons are hidden and the recordings are no longer observed.
        if (recordingsLiveData != null) {
            // Without this, a later recordings update could show the recording icons for the
            // previously bound program over this VOD.
            recordingsLiveData.removeObserver(recordingsObserver);
        }
        setScheduledVisible(false);
        setRecordInProgressVisible(false);
        if (hideDetails) {
            setPlayVisible(false);
            setRestartVisible(false);
            setMultiplexVisible(false);
        } else {
            setPlayVisible(false);
            setRestartVisible(false);
            setMultiplexVisible(false);
        }
    }

    /**
     * Format time range from local standard date time format
     *
     * @param startDate Start date
     * @param endDate   End date
     * @return Return formatted date
     */
    private String formatTimeRange(long startDate, long endDate) {
        // Both ends are formatted as 24-hour HH:mm in the device time zone, for example "20:50 -
        // 22:35"; the date part is ignored.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endDate);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(startCal.getTime()) + " - " + formatter.format(endCal.getTime());
    }

    /**
     * Format recording time range from local standard date time format
     *
     * @param content Program
     * @return Return formatted date
     */
    private String formatRecordingTimeRange(Program content) {
        // Uses the program's start and end times, so a program crossing midnight shows, for
        // example, "23:30 - 01:00".
        return formatTimeRange(content.getStartTime(), content.getEndTime());
    }

    /**
     * Format duration from milliseconds (seconds, minutes, HH "h" or HH"h"MM)
     *
     * @param durationMs Duration in milliseconds
     * @return Formatted duration
     */
    public String formatDuration(long durationMs) {
        // Integer division truncates, so 59,999 ms becomes 59 s and 119,999 ms becomes 1 minute.
        long durationS = (durationMs / 1000);
        long durationMM = (durationS / 60);

        StringBuilder builder = new StringBuilder();
        // Under 60 s gives seconds, for example 45,000 ms gives 45. Under 60 minutes gives
        // minutes.
        if (durationS < 60) {
            builder.append(getContext().getString(R.string.tv_program_detail_duration_in_s, durationS));
        } else if (durationMM < 60) {
            builder.append(getContext().getString(R.string.tv_program_detail_duration_in_mn, durationMM));
        } else if (durationMM % 60 == 0) {
            builder.append(getContext().getString(R.string.tv_program_detail_duration_in_h, durationMM / 60));
        } else if (durationMM % 60 < 10) {
            builder.append(getContext().getString(R.string.tv_program_detail_duration_in_h_0mn, durationMM / 60, durationMM % 60));
        } else {
            builder.append(getContext().getString(R.string.tv_program_detail_duration_in_h_mn, durationMM / 60, durationMM % 60));
        }
        return builder.toString();
    }
}
