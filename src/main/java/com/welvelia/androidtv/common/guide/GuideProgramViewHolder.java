/*
 * Shows one program cell of a guide row and routes its clicks to the shared action listener. The
 * adapter creates each holder, calls bind with the minute count it uses for the cell width, calls
 * applyColors when focus changes, and calls stopObserving when the view is recycled. bind picks
 * which texts and icons fit the minute count, hides both recording icons, and may subscribe to the
 * fragment's recordings; only that subscription can show the icons again. The static helpers read
 * colors from the theme and are also used by the adapter.
 */
package com.welvelia.androidtv.common.guide;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.android.tv.v2.core.vm.NpvrViewModel;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.util.ContentAccessHelper;

import app.network.TimeUtils;

import java.util.List;

/**
 * Program View Holder
 *
 */
public class GuideProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(GuideProgramViewHolder.class);

    /** Number of minutes before switching to "wide" content */
    private static final int TIME_WIDE_THRESHOLD = 30;

    /** Minimum number of minutes needed to show the title */
    @SuppressWarnings("FieldCanBeLocal")
    private static final int TITLE_MIN_WIDTH     = 15;

    /**
     * One reused attribute slot: getThemeColor overwrites index 0 before each lookup, so the array
     * never holds more than the current attribute id.
     */
    private static final int[] ATTRS = new int[1];

    private Channel channel;
    private Program program;

    private LiveData<List<Recording>> recordingsLiveData;

    /**
     * Reads the program, channel and wide fields when a change arrives, not when it was created,
     * so after a rebind it checks the holder's latest program.
     */
    private Observer<List<Recording>> recordingObserver = new Observer<List<Recording>>() {
        @Override
        public void onChanged(@Nullable List<Recording> npvrPrograms) {
            // The builder wraps the program itself, so this sets its channel code, which overlaps()
            // matches against each recording's subject.
            Program.toBuilder(program).channelCode(channel.getCode()).build();
            boolean hasRecording = hasMatchingRecording(npvrPrograms, program, Recording.Origin.DISTANT);
            // Both icons need the wide layout and a matching DISTANT recording; isLive picks which
            // one shows, so at most one of them is visible.
            scheduledRecordImage.setVisibility((wide && !program.isLive() && hasRecording) ? View.VISIBLE : View.GONE);
            inProgressRecordImage.setVisibility((wide && program.isLive() && hasRecording) ? View.VISIBLE : View.GONE);
        }
    };

    private Context context;
    private View  itemLayout;
    private TextView titleView;
    private TextView timeView;
    private TextView liveView;
    private ImageView playImage;
    private ImageView restartImage;
    private ImageView multiplexImage;
    private ImageView scheduledRecordImage;
    private ImageView inProgressRecordImage;

    private NpvrViewModel npvrViewModel;

    private GuideProgramAdapter.OnProgramActionListener listener;

    private Fragment fragment;

    /** True to use the more detailed wider layout */
    private boolean wide;

    GuideProgramViewHolder(View view, Context ctx, GuideProgramAdapter.OnProgramActionListener listener, Fragment fragment) {
        super(view);

        // Clicks are taken on the whole item view, while focus and key handling sit on itemLayout
        // and are set by the adapter.
        view.setOnClickListener(this);

        context        = ctx;
        itemLayout     = view.findViewById(R.id.tv_guide_program_item_layout);
        titleView      = view.findViewById(R.id.tv_guide_program_title);
        timeView       = view.findViewById(R.id.tv_guide_program_time);
        liveView       = view.findViewById(R.id.tv_guide_program_live);
        playImage      = view.findViewById(R.id.tv_guide_program_image_play);
        restartImage   = view.findViewById(R.id.tv_guide_program_image_restart);
        multiplexImage = view.findViewById(R.id.tv_guide_program_image_multiplex);
        scheduledRecordImage = view.findViewById(R.id.tv_guide_program_image_scheduled_record);
        inProgressRecordImage = view.findViewById(R.id.tv_guide_program_image_in_progress_record);

        this.listener  = listener;
        this.fragment  = fragment;

        // The provider is scoped to the fragment, so every holder built for the same fragment
        // shares one NpvrViewModel and one recordings stream.
        npvrViewModel = ViewModelProviders.of(this.fragment).get(NpvrViewModel.class);
    }

    @Override
    public void onClick(View view) {
        // program is null until the first bind, so an early click is dropped.
        if (listener != null && program != null) {
            listener.onProgramClicked(channel, program);
        }
    }

    void applyColors(int background, int title, int icons) {
        itemLayout.setBackgroundColor(background);
        titleView.setTextColor(title);
        timeView.setTextColor(title);

        // mutate() gives each image its own drawable state, so tinting one cell does not recolor
        // other views that share the same drawable resource.
        DrawableCompat.setTint(playImage.getDrawable().mutate(), icons);
        DrawableCompat.setTint(restartImage.getDrawable().mutate(), icons);
        DrawableCompat.setTint(multiplexImage.getDrawable().mutate(), icons);
    }

    View getItemLayout() {
        return itemLayout;
    }

    /**
     * Called by the adapter on recycle so a reused view stops reacting to recording updates for
     * its old program.
     */
    void stopObserving() {
        if (recordingsLiveData != null && fragment != null) {
            recordingsLiveData.removeObserver(recordingObserver);
        }
    }

    /**
     * Get the program associated with this ViewHolder
     *
     * @return  the Program
     */
    Program getProgram() {
        return program;
    }

    /**
     * minutes is the visible length chosen by the adapter, which can be shorter than the real
     * duration for a program already running or one that crosses midnight.
     */
    void bind(Channel channel, Program program, int minutes) {
        this.program = program;
        this.channel = channel;

        // Check if we need to use "Wide" layout
        wide = minutes >= TIME_WIDE_THRESHOLD;


        // Check if we have enough space to show the title
        final boolean showTitle = minutes >= TITLE_MIN_WIDTH;

        // Title
        titleView.setText(program.getTitle());
        // Example: at 10 minutes the title and time are both hidden; at 20 the title and the start
        // time show; at 45 the layout is wide and shows the title with a start and end time.
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        // Time
        if (showTitle && !wide) {
            // Not enough space for title + time
            timeView.setText(TimeUtils.formatTime(program.getStartTime()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            // Space for title + time
            timeView.setText(context.getString(R.string.guide_program_time, TimeUtils.formatTime(program.getStartTime()), TimeUtils.formatTime(program.getEndTime())));
            // This branch covers both the wide case and the case with no room for a title; the
            // time shows only when wide.
            timeView.setVisibility(wide ? View.VISIBLE : View.GONE);
        }

        // Live
        liveView.setVisibility((wide && program.isLive()) ? View.VISIBLE : View.GONE);

        // Recordings
        scheduledRecordImage.setVisibility(View.GONE);
        // Reset here because a recycled holder may still show icons from its last program; the
        // observer sets them again.
        inProgressRecordImage.setVisibility(View.GONE);

        // Play
        boolean playable = ContentAccessHelper.isPlayable(program);
        boolean restart  = ContentAccessHelper.isBlocked(program);
        boolean multiplex  = ContentAccessHelper.isSubscriptionRequired(program);

        playImage.setVisibility(wide && playable ? View.VISIBLE : View.GONE);

        // Restart
        restartImage.setVisibility(wide && restart ? View.VISIBLE : View.GONE);

        // Multiplex
        multiplexImage.setVisibility(wide && multiplex ? View.VISIBLE : View.GONE);

        // Apply colors
        final int background = getProgramBackgroundColor(context, program);
        final int foreground = getThemeColor(context, R.attr.guideDefaultColor);
        // Title, time and icons share the default theme color; the adapter swaps in the selected
        // colors on focus.
        applyColors(background, foreground, foreground);

        // Recording layouts, Observer
        if (recordingsLiveData != null) {
            // The observer is removed before any new subscription, so a holder never stays
            // registered for a previous bind.
            recordingsLiveData.removeObserver(recordingObserver);
        }
        // The recordings subscription is set up only when the channel is both hidden and favorite;
        // otherwise the recording icons stay hidden.
        if (this.channel.isHidden() && this.channel.isFavorite()) {
            recordingsLiveData = npvrViewModel.getRecordings();
            recordingsLiveData.observe(fragment, recordingObserver);
        }
    }

    /**
     * Returns true at the first recording whose origin equals the one given and which overlaps the
     * program; a null list returns false.
     */
    public static boolean hasMatchingRecording(@Nullable List<Recording> npvrPrograms, Program program, Recording.Origin origin) {
        if (npvrPrograms == null) {
            return false;
        }
        for (Recording recordingItem : npvrPrograms) {
            if (recordingItem.getOrigin().equals(origin)
                    && overlaps(recordingItem, program)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the recording subject to equal the program's channel code, then either full
     * coverage of the program, or for a live program a recording that started inside it, has
     * already begun and runs to or past its end.
     */
    public static boolean overlaps(@NonNull Recording recordingItem, Program program) {
        // Example: a live program runs 20:00 to 21:00 and a recording runs 20:15 to 21:30. At
        // 20:30 the second case holds, since the recording started inside the program, has begun,
        // and lasts past the program's end. At 20:10 it fails, because the recording has not yet
        // begun.
        final long now = System.currentTimeMillis();
        return TextUtils.equals(recordingItem.getSubject(),
                                program.getChannelCode())
                && ((
                recordingItem.getStartTime() <= program.getStartTime() && recordingItem.getEndTime() >= program.getEndTime())
                || (program.isLive() && recordingItem.getStartTime() >= program.getStartTime() && recordingItem.getStartTime() < program.getEndTime()
                && recordingItem.getStartTime() <= now && recordingItem.getEndTime() >= program.getEndTime()));
    }

    /**
     * Get the program background color of the item
     *
     * @param context Context
     * @param program The program or null
     * @return  the ARGB color
     */
    static int getProgramBackgroundColor(Context context, @Nullable Program program) {
        final int theme;
        // A null or non-live program gets the future background.
        if (program != null && program.isLive()) {
            theme = R.attr.guideNowProgramBackground;
        } else {
            theme = R.attr.guideFutureProgramBackground;
        }

        return getThemeColor(context, theme);
    }

    /**
     * Get a color from the current theme
     *
     * @param context   Context
     * @param id        Attribute id
     * @return          Color from theme
     */
    static int getThemeColor(Context context, int id) {
        ATTRS[0] = id;
        // Passing a null attribute set resolves the id against the context's theme only.
        TypedArray ta = context.obtainStyledAttributes(null, ATTRS);
        try {
            // getColor returns the default 0 (fully transparent) when the theme does not define
            // the attribute.
            return ta.getColor(0, 0);
        } finally {
            // recycle() runs in finally so the TypedArray is released even though the method
            // returns from inside the try.
            ta.recycle();
        }
    }
}
