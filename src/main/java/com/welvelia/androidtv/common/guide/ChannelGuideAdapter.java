/*
 * Shows one row per channel in a TV guide, but only for channels whose program list is non-empty,
 * and keeps those rows sorted by channel number. setChannels gives the full channel list and
 * empties the rows. Each updateChannelPrograms call then inserts, refreshes or removes that
 * channel's row. Key and focus events from the program rows come back through rowListener: up and
 * down move to the neighbouring row and apply the current guide time to it, and when that row is
 * not laid out yet the Handler retries every 10 ms. The adapter must be attached to a RecyclerView
 * before any navigation call, because recyclerView is only set on attach.
 */
package com.welvelia.androidtv.common.guide;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.welvelia.androidtv.common.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChannelGuideAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ChannelGuideAdapter.class);

    /**
     * Callbacks to the host. getCurrentTime supplies the guide time used to pick each row's
     * program, and onChannelsChanged reports whether any row is visible.
     */
    public interface GuideListener {
        void onProgramClicked(Channel channel, Program program);

        void onProgramFocused(Program program);

        void onProgramFocusChanged(Program program, Channel channel, boolean hasFocus);

        void onChannelsChanged(boolean changes);

        boolean onBackPressed();

        boolean onRightBoundary(Channel channelId);

        long getCurrentTime();
        boolean onLeftBoundary(Channel channel);
        boolean isCurrentChannel(Channel channel);
    }

    private Fragment fragment;

    private GuideListener listener;

    private GuideProgramAdapter.OnProgramActionListener rowListener;
    private RecyclerView recyclerView;

    /**
     * Index of the first row on screen. It is refreshed when a program gains focus, on left or
     * right boundary events and in resetProgress, and is read by onUpPressed and
     * getFirstVisibleChannelId.
     */
    private int firstVisiblePosition = 0;
    private int scrollMessageWhat = 1;
    /**
     * Row index the handler is waiting to see bound; -1 means no row is awaited.
     */
    private int pendingPosition = -1;
    private int retryCount = 0;

    /**
     * Built with the Handler(Callback) constructor, so it runs on the looper of the thread that
     * creates the adapter. Messages use the scrollMessageWhat code.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == scrollMessageWhat) {
                // Drops any copies still queued so that only one retry chain runs.
                handler.removeMessages(scrollMessageWhat);

                // Bounds check, because the visible rows can shrink between scheduling and
                // delivery.
                if (pendingPosition >= 0 && pendingPosition < visibleChannels.size()) {
                    ChannelViewHolder channelViewHolder = (ChannelViewHolder) recyclerView.findViewHolderForAdapterPosition(pendingPosition);
                    if (channelViewHolder != null) {
                        channelViewHolder.setCurrentTime(listener.getCurrentTime());
                    } else {
                        // the row is not laid out yet: try again shortly, at most 20 times
                        retryCount++;
                        // The first miss sets the count to 1, and misses 1 to 20 each queue
                        // another try. The 21st miss gives up, so at most 21 lookups run, about
                        // 210 ms after scheduling.
                        if (retryCount > 20) {
                            return true;
                        }

                        handler.removeMessages(scrollMessageWhat);
                        handler.sendEmptyMessageDelayed(scrollMessageWhat, 10L);
                    }
                }

                return true;
            }

            // Returning false leaves any other message code to the Handler's own handleMessage.
            return false;
        }
    });

    private Comparator<? super Channel> channelNumberComparator = new Comparator<Channel>() {
        @Override
        public int compare(Channel lhs, Channel rhs) {
            // Orders by ascending channel number; for example, 5 against 12 gives -7, so 5 sorts
            // first.
            return lhs.getNumber() - rhs.getNumber();
        }
    };

    /**
     * The full list from setChannels. It is only used to check whether a channel number is known.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * The rows actually shown: a sorted subset of channels, each with a non-empty program list.
     */
    private List<Channel> visibleChannels = new ArrayList<>();
    /**
     * Program lists keyed by channel id. Entries are overwritten on update but never removed, even
     * by clear or setChannels.
     */
    private HashMap<String, List<Program>> programsByChannel = new HashMap<>();

    ChannelGuideAdapter(GuideListener guideListener, Fragment fragment) {
        this.fragment = fragment;
        this.listener = guideListener;
        // Bridges row events to the host listener, and also uses this adapter's row list and
        // RecyclerView to move focus between rows.
        rowListener = new GuideProgramAdapter.OnProgramActionListener() {
            @Override
            public void onProgramClicked(Channel channel, Program program) {
                if (listener != null) {
                    listener.onProgramClicked(channel, program);
                }
            }

            @Override
            public boolean onLeftBoundary(Channel channel) {
                // Records the first visible row before the host handles the boundary.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = llm.findFirstVisibleItemPosition();
                return (listener != null && listener.onLeftBoundary(channel));
            }

            @Override
            public boolean onUpPressed(Channel channel) {

                // A null channel is not consumed, so normal focus handling applies.
                if (channel == null) {
                    return false;
                }

                // If the channel is not a row, the index is -1, which is treated like the top
                // row so no move is attempted.
                final int indexOfChannel = indexOfChannel(channel.getId());

                // top
                if (indexOfChannel <= 0) {
                    return false;
                }

                // Unlike most other callbacks here, this path uses listener without a null check.
                final long currentTime = listener.getCurrentTime();
                final int newPosition = indexOfChannel - 1;
                final Channel newChannel = visibleChannels.get(newPosition);

                // Passes the target row's logo URL and the current time to every bound row.
                updateVisibleRows(currentTime, newChannel.getLogoUrl());


                ChannelViewHolder viewHolder = (ChannelViewHolder) recyclerView.findViewHolderForAdapterPosition(newPosition);
                // If the target row is not bound, scroll it into view and retry once it is laid
                // out. Returning true still consumes the key.
                if (viewHolder == null) {
                    recyclerView.scrollToPosition(newPosition);
                    scheduleScrollToPosition(newPosition);
                    return true;
                }

                // Scrolls only when the target is at or above the first visible row. Example:
                // first visible 5, moving to 4 gives 5 > 3, so it scrolls; first visible 3, moving
                // to 6 gives 3 > 5, so it does not.
                if (firstVisiblePosition > newPosition - 1) {
                    recyclerView.scrollToPosition(newPosition);
                }

                viewHolder.setCurrentTime(currentTime);

                return true;
            }

            @Override
            public boolean onDownPressed(Channel channel) {


                if (channel == null) {
                    return false;
                }

                // A channel that is not a row gives -1. With a non-empty list that passes the
                // bottom check and makes newPosition 0, so focus goes to the first row.
                final int indexOfChannel = indexOfChannel(channel.getId());

                // bottom
                if (indexOfChannel >= (visibleChannels.size() - 1)) {
                    return false;
                }

                final int newPosition =  indexOfChannel + 1;
                final long currentTime = listener.getCurrentTime();
                updateVisibleRows(currentTime, visibleChannels.get(newPosition).getLogoUrl());

                ChannelViewHolder viewHolder = (ChannelViewHolder) recyclerView.findViewHolderForAdapterPosition(newPosition);

                // Unlike the up path, this always scrolls, whether or not the row is bound.
                recyclerView.scrollToPosition(newPosition);

                if (viewHolder == null) {
                    scheduleScrollToPosition(newPosition);
                    return true;
                }

                viewHolder.setCurrentTime(currentTime);
                return true;
            }

            @Override
            public void onProgramFocusChanged(Program program, Channel channel, boolean hasFocus) {
                // Only focus gain updates the stored position; focus loss is just forwarded.
                if (hasFocus) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisiblePosition = llm.findFirstVisibleItemPosition();
                }

                if (listener != null) {
                    listener.onProgramFocusChanged(program, channel, hasFocus);
                }
            }

            @Override
            public boolean onRightBoundary(Channel channel) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = llm.findFirstVisibleItemPosition();
                return (listener != null && listener.onRightBoundary(channel));
            }

            @Override
            public boolean onBackPressed() {
                return (listener != null && listener.onBackPressed());
            }

            @Override
            public void onProgramFocused(Program program) {
                if (listener != null) {
                    listener.onProgramFocused(program);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleChannels.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for the navigation methods, which all dereference it.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels pending retries so that no lookup runs against a detached list.
        this.handler.removeMessages(scrollMessageWhat);
    }

    /**
     * Applies time 0 to the first visible row. Returns false when that row has no bound holder.
     */
    public boolean resetProgress() {
        final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        firstVisiblePosition = llm.findFirstVisibleItemPosition();
        final ChannelViewHolder viewHolder = (ChannelViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition);
        if (viewHolder != null) {
            viewHolder.setCurrentTime(0L);
            return true;
        }

        return false;
    }

    @Override
    @NonNull
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_guide_channel_item, parent, false);

        return new ChannelViewHolder(view, parent.getContext(), rowListener, this.fragment);
    }

    /**
     * Matches by number over the full channel list, not by id and not over the visible rows.
     */
    private boolean containsChannelNumber(int number) {
        for (Channel channel : channels) {
            if (channel.getNumber() == number) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {

        Channel channel = visibleChannels.get(position);
        // A row only enters visibleChannels after a non-empty list is stored under its id, and
        // this lookup relies on that.
        List<Program> programs = programsByChannel.get(channel.getId());
        int indexOfProgramAtTime = -1;

        boolean isCurrentChannel = false;

        if (listener != null && !programs.isEmpty()) {

            isCurrentChannel = listener.isCurrentChannel(channel);
            final long currentTime = listener.getCurrentTime();

            // A time of 0 or less leaves no program selected (index -1).
            if (currentTime > 0) {
                for (int i = 0; i < programs.size(); i++) {
                    Program currentProgram = programs.get(i);
                    // Both ends are inclusive and the loop stops at the first match. For example,
                    // with 20:00–21:00 and 21:00–22:00, a time of 21:00 picks the first program.
                    if (currentTime >= currentProgram.getStartTime() && currentTime <= currentProgram.getEndTime()) {
                        indexOfProgramAtTime = i;
                        break;
                    }
                }

                // Fallback when no program covers the time: select the first program if the time
                // falls on the same calendar day as its start. For example, 06:00 against a first
                // program starting at 07:00 that day gives index 0.
                if (indexOfProgramAtTime < 0 && isSameDay(currentTime, programs.get(0).getStartTime())) {
                    indexOfProgramAtTime = 0;
                }
            }
        }

        holder.bind(channel, programs, indexOfProgramAtTime, isCurrentChannel);
    }

    /**
     * Returns the EPG id rather than the channel id. It returns null when the stored position is
     * out of range, for example -1 when nothing is laid out.
     */
    public String getFirstVisibleChannelId() {
        return visibleChannels != null && firstVisiblePosition >= 0 && firstVisiblePosition < visibleChannels.size() ? visibleChannels.get(firstVisiblePosition).getEpgId() : null;
    }

    /**
     * Resets the retry count and replaces any queued message, so the newest target wins.
     */
    private void scheduleScrollToPosition(int position) {
        pendingPosition = position;
        retryCount = 0;
        handler.removeMessages(scrollMessageWhat);
        handler.sendEmptyMessageDelayed(scrollMessageWhat, 10L);
    }

    /**
     * Compares year and day of year. Calendar.getInstance uses the default time zone, while the
     * locale only affects week fields.
     */
    public static boolean isSameDay(long first, long second) {
        Calendar cal = Calendar.getInstance(Locale.FRANCE);
        cal.setTimeInMillis(first);
        Calendar otherCal = Calendar.getInstance(Locale.FRANCE);
        otherCal.setTimeInMillis(second);

        return cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR) &&
                cal.get(Calendar.DAY_OF_YEAR) == otherCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Clears all rows and cancels retries. Rows come back only through updateChannelPrograms, and
     * stored program lists are kept.
     */
    void setChannels(List<Channel> channels) {
        this.handler.removeMessages(scrollMessageWhat);
        this.channels = channels;
        this.visibleChannels = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    void updateChannelPrograms(Channel channel, List<Program> programs) {
        // Captured before the change so that only an empty/non-empty transition is reported at the
        // end.
        boolean empty = visibleChannels.isEmpty();

        // Updates for a channel whose number is not in the full list are ignored.
        if (containsChannelNumber(channel.getNumber())) {
            this.programsByChannel.put(channel.getId(), programs);

            // Uses Channel.equals, while indexOfChannel compares ids.
            int indexChannel = this.visibleChannels.indexOf(channel);

            if (programs != null && !programs.isEmpty()) {
                if (!this.visibleChannels.contains(channel)) {
                    this.visibleChannels.add(channel);
                    // Sorts after adding and then looks the channel up again, so the insert is
                    // reported at its sorted position.
                    Collections.sort(visibleChannels, channelNumberComparator);
                    this.notifyItemInserted(visibleChannels.indexOf(channel));
                } else {
                    this.notifyItemChanged(indexChannel);
                }
            } else if (indexChannel > -1) {
                this.visibleChannels.remove(indexChannel);
                this.notifyItemRemoved(indexChannel);
            }
        }

        // Reports only a change between no rows and some rows, not every insert or removal.
        if (empty != visibleChannels.isEmpty()) {
            listener.onChannelsChanged(!visibleChannels.isEmpty());
        }
    }

    /**
     * Linear search by id over the visible rows. Returns -1 when the id is absent.
     */
    int indexOfChannel(String channelId) {
        for (int index = 0; index < this.visibleChannels.size(); index++) {
            if (TextUtils.equals(visibleChannels.get(index).getId(), channelId)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Empties the rows but keeps the channel list and stored programs. It always reports false to
     * the host, even if the rows were already empty.
     */
    public void clear() {
        this.visibleChannels = new ArrayList<>();

        this.notifyDataSetChanged();
        listener.onChannelsChanged(!visibleChannels.isEmpty());
    }

    public void updateVisibleRows(long currentTime, String selectedLogoUrl) {

        for (int index = 0; index < this.visibleChannels.size(); index++) {
            // Rows that are off screen have no holder and are skipped; they pick up the time when
            // they are next bound.
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) recyclerView.findViewHolderForAdapterPosition(index);

            if (channelViewHolder != null) {
                channelViewHolder.updateProgramRows(currentTime,selectedLogoUrl);
            }
        }
    }

    @NonNull
    private String describeProgram(Program program) {
        if (program == null) {
            return "null";
        }

        return app.network.TimeUtils.formatTime(program.getStartTime()) + "->" + app.network.TimeUtils.formatTime(program.getEndTime());
    }
}
