package com.welvelia.androidtv.common.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.welvelia.androidtv.common.R;

import app.network.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Program filler Adapter used by Guide View
 *
 */
public class GuideProgramAdapter extends RecyclerView.Adapter<GuideProgramViewHolder> {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(GuideProgramAdapter.class);

    private static final int MAX_SCROLL_RETRIES = 2;
    private static final int PADDING_DP = 4;

    private static final int MSG_FOCUS  = 1;
    private static final int MSG_SCROLL = 2;

    public interface OnProgramActionListener {
        /**
         * Called when a program is clicked
         *
         * @param program   the Program
         */
        void onProgramClicked(Channel channel, Program program);
        /**
         * Called when a program gets the focus
         *
         * @param program   the Program
         */
        void onProgramFocused(Program program);
        /**
         * Called when a program gains or loses the focus
         */
        void onProgramFocusChanged(Program program, Channel channel, boolean isFocus);
        /**
         * Called when the user presses "Back"
         *
         * @return  True if the event is consumed, False to forward it
         */
        boolean onBackPressed();
        /**
         * Called when the user reaches past the end of the list
         *
         * @param channel   the current Channel
         * @return          True if the event is consumed, False to forward it
         */
        boolean onRightBoundary(Channel channel);
        /**
         * Called when the user reaches past the beginning of the list
         *
         * @param channel   the current Channel
         * @return          True if the event is consumed, False to forward it
         */
        boolean onLeftBoundary(Channel channel);
        /**
         * Called when UP is pressed
         *
         * @param channel   the current Channel
         * @return          True if the event is consumed, False to forward it
         */
        boolean onUpPressed(Channel channel);
        /**
         * Called when DOWN is pressed
         *
         * @param channel   the current Channel
         * @return          True if the event is consumed, False to forward it
         */
        boolean onDownPressed(Channel channel);
    }

    /** Pending Focus & Scroll requests and their retry counts */
    private int pendingFocusPosition = RecyclerView.NO_POSITION;
    /**
     * Retries are capped at 20 attempts, 20 ms apart, so a focus or scroll request gives up after
     * about 400 ms.
     */
    private int focusRetryCount      = 0;
    private int pendingScrollPosition  = RecyclerView.NO_POSITION;
    /**
     * -1 means no scroll offset has been computed yet.
     */
    private int pendingScrollPercent   = -1;
    private int scrollRetryCount     = 0;

    /** Handler we use to change views focus and scroll */
    private final Handler handler  = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FOCUS:
                    // Drops duplicate queued focus messages so only one retry chain runs.
                    handler.removeMessages(MSG_FOCUS);
                    // Ignored when the requested position is outside the current list, for example
                    // after setData() shrank it.
                    if (pendingFocusPosition >= 0 && pendingFocusPosition < programs.size()) {
                        GuideProgramViewHolder holder = (GuideProgramViewHolder) recyclerView.findViewHolderForAdapterPosition(pendingFocusPosition);
                        if (holder != null) {
                            holder.getItemLayout().requestFocus();
                        } else {
                            if (++focusRetryCount < 20) {
                                // Retry in 20ms. If requestFocus() is done too early, we're not yet visible.
                                handler.sendEmptyMessageDelayed(MSG_FOCUS, 20);
                            }
                        }
                    }
                    return true;

                case MSG_SCROLL:
                    handler.removeMessages(MSG_SCROLL);
                    // Each MSG_SCROLL is one attempt; scrollIntoView() queues the next one itself
                    // while the target view is not laid out.
                    if (scrollRetryCount < 20) {
                        scrollRetryCount++;
                        scrollIntoView(pendingScrollPosition, pendingScrollPercent);
                    }
                    return true;
            }
            return false;
        }
    });

    /** List of Programs to display */
    private List<Program> programs = new ArrayList<>();

    /** Channel these Programs belong to */
    private Channel channel;

    private OnProgramActionListener listener;
    /** A handle on the context */
    private Context context;
    /** The time unit width in pixels */
    private int timeUnitWidth;
    /** Currently selected program, if any */
    private Program selectedProgram;

    private RecyclerView recyclerView;

    private ProgramSnapHelper snapHelper;

    private Fragment fragment;

    GuideProgramAdapter(Fragment fragment, OnProgramActionListener listener) {
        this.listener  = listener;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        snapHelper = new ProgramSnapHelper();
        snapHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops pending focus retries from touching a detached RecyclerView; scroll messages are
        // not removed here.
        handler.removeMessages(MSG_FOCUS);
    }

    /**
     * Focus on the Program that follows the current selected one
     *
     * @return  True if the key event was consumed, False otherwise
     */
    private boolean focusNext() {
        if (selectedProgram != null) {
            // Get position of current program
            final int pos = indexOfProgram(selectedProgram.getId());
            if (pos >= 0) {
                // On the last item, pressing towards the end is reported to the listener as a
                // right-boundary event instead of moving.
                if (pos < programs.size() - 1) {
                    // Select next program
                    selectPosition(pos + 1, pos + 1);
                    if (listener != null) {
                        listener.onProgramFocused(programs.get(pos + 1));
                    }
                    return true;
                } else {
                    // Notify boundary reached
                    if (listener != null) {
                        // The event counts as consumed whatever the listener returns.
                        listener.onRightBoundary(channel);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scroll until at the given position is aligned to the left
     *
     * @param position  the position to scroll to
     */
    private void scrollToProgram(int position) {
        scrollToProgramAt(position, 0);
    }

    /**
     * Request focus at the specified position
     *
     * @param position  the position
     */
    private void requestFocusAt(int position) {
        // Trigger the event relevant to the new item
        pendingFocusPosition = position;
        focusRetryCount  = 0;
        // A new focus request replaces any older pending one and restarts the retry count.
        handler.removeMessages(MSG_FOCUS);
        handler.sendEmptyMessage(MSG_FOCUS);
    }

    @Override
    @NonNull
    public GuideProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // This value is replaced in onBindViewHolder() by a dimension before it is used.
        timeUnitWidth = context.getResources().getInteger(R.integer.tv_guide_program_duration_size);

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_guide_program_item, parent, false);
        return new GuideProgramViewHolder(v, parent.getContext(), listener, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull final GuideProgramViewHolder holder, int position) {
        // Fill the item with the corresponding Program
        final Program program  = programs.get(position);

        // Set the width of the item
        int minutes = program.getDurationMinutes();
        final long now = System.currentTimeMillis();
        // A program already on air is sized from now to its end. Example: 20 minutes left gives
        // minutes = 20, whatever its full duration.
        if (program.getStartTime() < now && program.getEndTime() > now) {
            minutes =(int) ((program.getEndTime() - now) / 60000);
        } else if (!ChannelGuideAdapter.isSameDay(program.getStartTime(), program.getEndTime())){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(program.getEndTime()));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            minutes = (int) ((cal.getTimeInMillis() - program.getStartTime()) / 60000);
        }

        // Bind the View Holder
        holder.bind(channel, program, minutes);

        final View itemView = holder.getItemLayout();
        final ViewGroup.LayoutParams params = itemView.getLayoutParams();
        timeUnitWidth = (int) context.getResources().getDimension(R.dimen.tv_guide_program_item_margin);
        // One unit is taken off each item, as spacing. Example: 30 minutes at 10 px per minute
        // gives 290 px, and anything under 2 px is clamped to 2.
        int width = minutes * timeUnitWidth - timeUnitWidth;
        params.width = (width < 2) ? 2 : width;
        itemView.setLayoutParams(params);

        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.applyColors(GuideProgramViewHolder.getThemeColor(context, R.attr.guideSelectedProgramBackground),
                            GuideProgramViewHolder.getThemeColor(context, R.attr.guideSelectedColor),
                            GuideProgramViewHolder.getThemeColor(context, R.attr.guideSelectedColor));
                    // selectedProgram follows focus; focusNext() and focusPrevious() work from it,
                    // and do nothing while it is null.
                    selectedProgram = program;
                } else {
                    // Update item colors
                    holder.applyColors(
                            GuideProgramViewHolder.getProgramBackgroundColor(context, program),
                            GuideProgramViewHolder.getThemeColor(context, R.attr.guideDefaultColor),
                            GuideProgramViewHolder.getThemeColor(context, R.attr.guideDefaultColor));
                    selectedProgram = null;
                }

                if (listener != null) {
                    listener.onProgramFocusChanged(program, channel, b);
                }
            }
        });

        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    final int layoutDirection = ViewCompat.getLayoutDirection(view);
                    final boolean rtl = (layoutDirection == View.LAYOUT_DIRECTION_RTL);
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // In RTL layouts left and right are swapped so that left always moves
                            // visually left.
                            return rtl ? focusNext() : focusPrevious();

                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return rtl ? focusPrevious() : focusNext();

                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (listener != null) {
                                return listener.onUpPressed(channel);
                            }
                            break;

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (listener != null) {
                                return listener.onDownPressed(channel);
                            }
                            break;

                        case KeyEvent.KEYCODE_BACK:
                            if (listener != null) {
                                return listener.onBackPressed();
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    private boolean needsUpdate(Channel ch, List<Program> progs) {
        // Check if Channels are different
        boolean update = false;
        // Channels are compared by id; two nulls count as the same channel.
        if (ch != null && channel != null) {
            // We have two channels : compare Channel IDs
            update = !TextUtils.equals(ch.getId(), channel.getId());
        } else {
            // One of them is null. Check if the other one is not null either
            update = (ch != channel);
        }

        if (!update) {
            // We do have the same Channel, so check if Programs are different
            if (progs == null) {
                update = (programs.size() != 0);
            } else if (progs.size() != programs.size()) {
                update = true;
            } else if (progs.size() > 0) {
                // Lists of equal size are compared only by their first program id, so changes
                // after the first item alone do not trigger an update.
                update = !TextUtils.equals(progs.get(0).getId(), programs.get(0).getId());
            }
        }

        return update;
    }

    void scrollToPositionAligned(int position) {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        lm.findFirstVisibleItemPosition();
        if (position >= 0 && position < programs.size()) {
            int pad   = 0;

            lm.scrollToPositionWithOffset(position, pad);
        }
    }

    /**
     * Set the data to display for a given Channel
     *
     * @param ch    the Channel
     * @param progs the list of Programs
     */
    void setData(Channel ch, List<Program> progs) {
        // Any pending focus request is cancelled even when the data turns out unchanged.
        handler.removeMessages(MSG_FOCUS);

        // A null channel never replaces the current data.
        boolean update = (ch != null && needsUpdate(ch, progs));

        // Update
        if (update) {
            // The caller's list is kept by reference, not copied.
            this.programs = (progs != null) ? progs : new ArrayList<Program>();
            this.channel = ch;

            notifyDataSetChanged();
        }
    }

    private int indexOfProgram(String programId) {
        for (int i = 0; i < programs.size(); i++) {
            if (TextUtils.equals(programs.get(i).getId(), programId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Focus on the Program that precedes the current selected one
     *
     * @return  True if the key event was consumed, False otherwise
     */
    private boolean focusPrevious() {
        if (selectedProgram != null) {
            // Get position of current program
            final int pos = indexOfProgram(selectedProgram.getId());
            if (pos >= 0) {
                // At index 0, moving back is reported as a left-boundary event.
                if (pos < programs.size() && pos > 0) {
                    // Select previous program
                    selectPosition(pos - 1, pos - 1);

                    if (listener != null) {
                        listener.onProgramFocused(programs.get(pos - 1));
                    }
                    return true;
                } else {
                    // Notify boundary reached
                    if (listener != null) {
                        listener.onLeftBoundary(channel);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onViewRecycled(@NonNull GuideProgramViewHolder holder) {
        super.onViewRecycled(holder);
        holder.stopObserving();
    }

    void selectPosition(int scrollPosition, int focusPosition) {
        if (scrollPosition >= 0 && scrollPosition < programs.size()) {
            scrollToProgram(scrollPosition);
        }
        if (focusPosition >= 0 && focusPosition < programs.size()) {
            requestFocusAt(focusPosition);
        }
    }

    public void selectProgramAtTime(long time) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int position = -1;
        // A time of 0 or less skips the search and falls back to the first visible item.
        if (time > 0) {
            for (int i = 0; i < programs.size(); i++) {
                Program p = programs.get(i);
                // Picks the first program that starts at or after time, or one still running at
                // time (its end at or after time).
                if ( p.getStartTime() >= time) {
                    position = i;
                    break;
                } else if ( p.getEndTime() >= time) {
                    position = i;
                    break;
                }
            }
        }
        if (position < 0) {
            position = firstVisible;
        }
        selectPosition(position, position);
    }

    public void scrollToTimeForChannel(long time, String channelId) {
        // Does nothing for an empty list, when the first program's secondary title equals
        // channelId, or when time is on a different day than the first program's end.
        if (programs.isEmpty()
                || programs.get(0).getSecondaryTitle().equals(channelId)
                || programs.isEmpty()
                || !ChannelGuideAdapter.isSameDay(time, programs.get(0).getEndTime())) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.findFirstVisibleItemPosition();
        int position = -1;
        for (int i = 0; i < programs.size(); i++) {
            Program p = programs.get(i);
            if ( p.getStartTime() >= time) {
                position = i;
                break;
            } else if ( p.getEndTime() > time) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            scrollToProgramAt(position, time);
        }
    }

    private void scrollToProgramAt(int scrollPosition, long timeMillis) {
        handler.removeMessages(MSG_SCROLL);

        if (scrollPosition >= 0 && scrollPosition < programs.size()) {
            final Program program  = programs.get(scrollPosition);

            // percent is how far time falls into the program's shown span. Example: a 60-minute
            // program with time 15 minutes after its start gives 25.
            int percent = 0;
            if (timeMillis > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(program.getEndTime()));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                long now = System.currentTimeMillis();
                long progStart = program.getStartTime();
                if (progStart < now && program.getEndTime() > now) {
                    // For a program on air, the shown span begins now, matching the width set in
                    // onBindViewHolder().
                    progStart = now;
                }
                // A program that crosses midnight is measured only up to the day's end, as in
                // onBindViewHolder().
                percent = (int) ((float) (timeMillis - progStart) / (((ChannelGuideAdapter.isSameDay(program.getStartTime(), program.getEndTime())) ? program.getEndTime() : cal.getTimeInMillis()) - progStart) * 100f);
            }

            scrollRetryCount  = 0;
            pendingScrollPosition = scrollPosition;
            pendingScrollPercent = percent;
            scrollIntoView(scrollPosition, percent);
        }
    }

    private void scrollIntoView(int scrollPosition, int percent) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(scrollPosition);
        View view = (holder == null) ? null : holder.itemView;
        if (view != null) {
            final int[] scroll = snapHelper.calculateScrollDistance(recyclerView.getLayoutManager(), view, percent);
            if (scroll != null && scroll[0] != 0) {
                // The snap distance is reduced by PADDING_DP pixels, leaving a small gap on the
                // left.
                recyclerView.scrollBy(scroll[0] - PADDING_DP, 0);
            }
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();

            // Target lies left of the viewport: jump there when no offset is wanted, otherwise
            // nudge 20 px left or go one past the target so the target itself gets laid out.
            if (firstVisible > scrollPosition) {
                int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (percent == 0) {
                    recyclerView.scrollToPosition(scrollPosition);
                } else if (firstCompletelyVisible >= 0 && firstCompletelyVisible <= firstVisible) {
                    recyclerView.scrollBy(-20, 0);
                } else {
                    recyclerView.scrollToPosition(scrollPosition + 1);
                }
            } else {
                recyclerView.scrollToPosition(scrollPosition);
            }
            // Retries after 20 ms, once the scroll has laid out the target; the MSG_SCROLL handler
            // caps the attempts.
            handler.sendEmptyMessageDelayed(MSG_SCROLL, 20);
        }
    }

    @NonNull
    private String describe(Program program) {
        if (program == null) {
            return "null";
        }
        return TimeUtils.formatTime(program.getStartTime()) + "->" + TimeUtils.formatTime(program.getEndTime());
    }
}
