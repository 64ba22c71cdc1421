/*
 * Shows a bottom panel for flipping through live channels with the up and down keys, with the
 * selected channel's logo, its current program and the program after it. After a short pause it
 * tells the activity-scoped LiveViewModel which channel to play. Channel-list and selected-channel
 * updates arrive through LiveData observers and end in selectChannel. selectChannel stores the
 * index, rebinds the views from the per-channel program caches, starts a background lookup of the
 * next program and subscribes to that channel's now-playing LiveData. One Handler runs two delayed
 * actions: hiding the panel after inactivity and making the channel switch after navigation stops.
 * Most binding is skipped while panelVisible is false, so show() sets that flag before it
 * reselects the current index.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.liveplayer.ui.widget.SwitcherImageView;
import com.welvelia.androidtv.liveplayer.ui.widget.SwitcherTitleTimeView;

import android.animation.AnimatorListenerAdapter;
import app.network.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Live Zapper fragment
 */

public class ZapperFragment extends Fragment {

    public static final String TAG = "ZapperFragment";

    /**
     * Delay before hiding the panel (5 seconds)
     */
    private static final int HIDE_DELAY_MS = 5000;

    /**
     * Delay before switching to the selected channel
     */
    private static final int SWITCH_DELAY_MS = 450;
    /**
     * Duration of the panel show/hide animation
     */
    private static final int ANIMATION_DURATION_MS = 400;
    /**
     * Log
     */
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ZapperFragment.class);

    /**
     * Root panel, animated in and out.
     */
    private RelativeLayout bottomPanel;
    /**
     * Shows the selected channel's logo, or its title when the logo fails to load; applyState runs
     * its switch transition.
     */
    private SwitcherImageView channelImageSwitcher;
    private SwitcherImageView programImageSwitcher;
    /**
     * Relative time label of the current program, faded out when there is no label to show.
     */
    private TextView mainTimeIndicator;
    private SwitcherTitleTimeView mainTitleTime;
    private ProgressBar mainProgress;
    /**
     * Relative time label of the following program, faded the same way.
     */
    private TextView nextTimeIndicator;
    private SwitcherTitleTimeView nextTitleTime;

    private LiveViewModel viewModel;

    private ZapperFragment.HiddenListener zapperListener;

    /*
    State
    */
    protected int currentIndex = 0;
    /**
     * Last channel reported by the view model's selection LiveData; used to find the index again
     * when the channel list is replaced.
     */
    private Channel currentChannel;
    private Program currentProgram;
    /**
     * Channels in the carousel, rebuilt on each list update; getNextIndex and getPreviousIndex
     * wrap indexes into it.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Now-playing program per channel, filled by programObserver so that a revisited channel can
     * be bound at once.
     */
    private Map<Channel, Program> currentPrograms = new HashMap<>();
    /**
     * Following program per channel, filled by fetchNextProgram; a null value means it has to be
     * fetched again.
     */
    private Map<Channel, Program> nextPrograms = new HashMap<>();
    /**
     * Now-playing LiveData of the shown channel; only one is observed at a time, so
     * programObserver never receives another channel's program.
     */
    private LiveData<Program> currentProgramLiveData;
    private boolean panelVisible = false;
    /**
     * Acceleration level 0 to 3 from the last navigation key, passed to the switchers' applyState.
     */
    private int speedLevel;
    /**
     * Kind of change from the last selectChannel call: 0 for a direct selection, 2 for previous, 3
     * for next.
     */
    private int changeType = 0;
    /**
     * Pending next-program lookup; cancelled when another lookup starts, when the selection
     * changes and when the panel hides.
     */
    private AsyncTask<Void, Void, ChannelPrograms> loadProgramsTask;
    private ImageSignatureProvider placeholderProvider;
    /**
     * Response from ViewModel containing all available channels
     */
    private Observer<List<Content>> channelsObserver = item -> {
        // A new list replaces the old one instead of being cleared, then is filled with the
        // Channel entries that pass the isHidden check.
        channels = new ArrayList<>();
        for (Content content : item) {
            if (content instanceof Channel) {
                Channel channel = (Channel) content;
                if (channel.isHidden()) {
                    channels.add(channel);
                }
            }
        }
        // If the selected channel is no longer in the list, currentIndex keeps its old value,
        // unless it points past the end of the shorter list, in which case it goes back to 0.
        if (currentChannel != null) {
            // Looks up the last known selected channel in the new list, so the selection follows
            // that channel even if its position changed.
            for (int ii = 0; ii < channels.size(); ++ii) {
                if (currentChannel.equals(channels.get(ii))) {
                    currentIndex = ii;
                    break;
                }
            }
        }
        if (currentIndex >= channels.size()) {
            currentIndex = 0;
        }
        // Speed level 0 rebinds without a directional transition; while the panel is hidden this
        // only stores the index.
        selectChannel(currentIndex, 0);
    };
    /**
     * Response from ViewModel containing the selected channel
     */
    private Observer<Channel> currentChannelObserver = new Observer<Channel>() {
        @Override
        public void onChanged(@Nullable Channel item) {
            currentChannel = item;
            // The channel is stored even when the list is still empty, so the channels observer
            // can find its position once the list arrives.
            if (item == null || channels == null || channels.isEmpty()) {
                return;
            }

            int ii = 0;
            for (Channel channel : channels) {
                if (item.equals(channel)) {
                    // Skips rebinding when the carousel already shows this channel, which avoids
                    // reloading its images and programs.
                    if (ii != currentIndex) {
                        selectChannel(ii, 0);
                    }
                    return;
                }
                ++ii;
            }
        }
    };

    /**
     * Target used when loading the channel logo
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> bitmapTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(@Nullable Drawable placeholder) {
            // Falls back to the channel title. Reading currentIndex here matches the failed
            // request because loadImages clears this target before each new request.
            final Channel entry = channels.get(currentIndex);
            channelImageSwitcher.showText(entry.getTitle());
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            channelImageSwitcher.showBitmap(resource);
        }
    };
    /**
     * Response from ViewModel containing the current program of the selected channel
     */
    private Observer<Program> programObserver = new Observer<Program>() {
        @Override
        public void onChanged(@Nullable Program newProgram) {
            // Guards against an index left over from a longer list.
            final Channel channel = currentIndex < channels.size() ? channels.get(currentIndex) : null;
            if (channel == null || newProgram == null) {
                return;
            }
            // currentProgram is the value selectChannel read from the cache, so a change is seen
            // when the live feed reports a different program, for example when a show ends.
            if (currentProgram == null || !currentProgram.equals(newProgram)) {
                currentPrograms.put(channel, newProgram);
                // The cached next program followed the old current one, so it is dropped and
                // searched again from the new program's end time.
                nextPrograms.put(channel, null);
                // The caches are updated even while hidden; the views are touched only while the
                // panel shows.
                if (panelVisible) {
                    bindCurrentProgram(newProgram);
                    bindNextProgram(null);
                    fetchNextProgram(channel, newProgram.getEndTime());
                }
            }
        }
    };


    /**
     * Key listener processing navigation and other keys.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Up and down are consumed even while the panel is hidden: the selection still
                // moves and the delayed switch is still posted, but nothing is bound or shown.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    onNavigationKey(keyCode, getAccelerationLevel(event));
                    return true;
                }

                if (panelVisible) {  // keys when panel is visible
                    switch (keyCode) {
                        //  validate key closes the zapper
                        case KeyEvent.KEYCODE_BUTTON_A:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_BUTTON_SELECT:
                            // Select keys close the panel but return false, so the event still
                            // reaches other handlers.
                            hide();
                            return false;

                        // back closes the zapper and does not propagate the event as it is "managed"
                        case KeyEvent.KEYCODE_BUTTON_B:
                        case KeyEvent.KEYCODE_BACK:
                            hide();
                            return true;

                        // directional keys close the zapper and let the event propagate
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            hide();
                            return false;
                    }
                }
            }

            // other keys are not handled
            return false;
        }
    };

    /**
     * Handler used to delay operations on the UI thread
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_PANEL:
                    hide();
                    return true;
                case MSG_SWITCH_CHANNEL:
                    // The only place where the view model is told to play a channel; it runs once
                    // SWITCH_DELAY_MS passes with no further navigation key.
                    viewModel.setProgramSelection(channels.get(currentIndex));
                    return true;
                default:
                    return false;
            }
        }
    });

    private long lastActionTime = 0;

    private float lastPosition = 0;

    /**
     * Message hiding the panel
     */
    private static final int MSG_HIDE_PANEL = 1;
    /**
     * Message switching the selection
     */
    private static final int MSG_SWITCH_CHANNEL = 2;


    /**
     * Wraps forward: with 5 channels, index 4 gives 0; an empty list gives 0.
     */
    private int getNextIndex() {
        if (channels == null) {
            return 0;
        }
        return (currentIndex + 1) < channels.size() ? currentIndex + 1 : 0;
    }

    private void selectPrevious() {
        if (channels != null && !channels.isEmpty()) {
            // Change type 2 marks a backward move for the switch transitions.
            selectChannel(getPreviousIndex(), 2);
            // trigger the channel switch with a small delay
            handler.removeMessages(MSG_SWITCH_CHANNEL);
            // Removing the pending message before posting again means that stepping quickly
            // through ten channels sends a single selection, 450 ms after the last step.
            handler.sendEmptyMessageDelayed(MSG_SWITCH_CHANNEL, SWITCH_DELAY_MS);
        }
    }

    private void selectNext() {
        if (channels != null && !channels.isEmpty()) {
            // Change type 3 marks a forward move for the switch transitions.
            selectChannel(getNextIndex(), 3);
            // trigger the channel switch with a small delay
            handler.removeMessages(MSG_SWITCH_CHANNEL);
            handler.sendEmptyMessageDelayed(MSG_SWITCH_CHANNEL, SWITCH_DELAY_MS);
        }
    }

    /**
     * Schedules the hide action
     */
    private void scheduleHide() {
        // Removing the pending message first restarts the full countdown, so each call moves the
        // hide time to five seconds after that call.
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_PANEL);
            handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, HIDE_DELAY_MS);
        }
    }

    private void loadImages() {
        // Cancels a logo request still running for the previous channel, so its result can neither
        // overwrite the new logo nor set off the title fallback.
        com.bumptech.glide.Glide.with(this).clear(bitmapTarget);


        // applyState starts the switcher's transition for this change type and speed and returns
        // the view to fill; no logo is requested if it returns null.
        ImageView imageView = channelImageSwitcher.applyState(changeType, speedLevel);
        if (channels != null && channels.size() > 0) {
            if (imageView != null) {
                final Channel entry = channels.get(currentIndex);
                com.bumptech.glide.Glide.with(this).asBitmap().load(entry.getImageUri(Image.ImageType.LOGO)).apply(com.bumptech.glide.request.RequestOptions.centerInsideTransform()).into(bitmapTarget);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_zapper_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These observers were registered with this fragment as owner in onViewCreated; the
        // now-playing LiveData is dropped with them.
        viewModel.getChannelList().removeObserver(channelsObserver);
        viewModel.getRecordingSelection().removeObserver(currentChannelObserver);
        if (currentProgramLiveData != null) {
            currentProgramLiveData.removeObservers(this);
            currentProgramLiveData = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment also slides the panel out and cancels any pending lookup.
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The application object is cast to GridFragmentHost to reach the placeholder service,
        // which needs an attached activity.
        placeholderProvider = ((GridFragmentHost) getActivity().getApplicationContext()).getService(ImageSignatureProvider.class);
        bottomPanel = (RelativeLayout) view.findViewById(R.id.player_zapper_bottom_panel);

        channelImageSwitcher = (SwitcherImageView) bottomPanel.findViewById(R.id.zapper_channel_image_switcher);
        channelImageSwitcher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        programImageSwitcher = (SwitcherImageView) bottomPanel.findViewById(R.id.zapper_current_program_image_switcher);
        programImageSwitcher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // currently playing tv program module
        mainTimeIndicator = (TextView) bottomPanel.findViewById(R.id.zapper_main_time_indicator);
        mainTitleTime = (SwitcherTitleTimeView) bottomPanel.findViewById(R.id.zapper_main_title_time);
        mainTitleTime.setTextColor(Color.WHITE);

        mainProgress = (ProgressBar) bottomPanel.findViewById(R.id.zapper_main_progress);

        nextTimeIndicator = (TextView) bottomPanel.findViewById(R.id.zapper_next_time_indicator);
        nextTitleTime = (SwitcherTitleTimeView) bottomPanel.findViewById(R.id.zapper_next_title_time);
        nextTitleTime.setTextColor(Color.WHITE);

        // Scoped to the activity, so the channel list and the selection are shared with other
        // fragments of that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(LiveViewModel.class);
        viewModel.getChannelList().observe(this, channelsObserver);
        viewModel.getRecordingSelection().observe(this, currentChannelObserver);
    }


    /**
     * Formats the start and end time of a program as "HH:mm - HH:mm"
     *
     * @param program
     * @return
     */
    private String formatTimeRange(Program program) {
        // Uses the device's default time zone and a 24-hour pattern; a program from 20:45 to 22:10
        // gives "20:45 - 22:10".
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(program.getStartTime());
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(program.getEndTime());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return new StringBuilder()
                .append(sdf.format(startTime.getTime()))
                .append(" - ")
                .append(sdf.format(endTime.getTime())).toString();
    }

    private void cancelPendingLoad() {
        if (loadProgramsTask != null) {
            // cancel(true) may interrupt the background thread; onPostExecute also checks
            // isCancelled before binding anything.
            loadProgramsTask.cancel(true);
            loadProgramsTask = null;
        }
    }

    private int getPreviousIndex() {
        if (channels == null) {
            return 0;
        }
        // Wraps backward: index 0 of 5 channels gives 4.
        return (currentIndex - 1) < 0 ? channels.size() - 1 : currentIndex - 1;
    }

    @SuppressLint("NewApi")
    public void show() {
        if (!panelVisible) {
            // Set before selectChannel, which skips all binding while the panel counts as hidden.
            panelVisible = true;
            selectChannel(currentIndex, 0);

            bottomPanel.animate().cancel();
            // The panel starts one panel height below its resting place and slides up; cancelling
            // first stops a slide-out still running.
            bottomPanel.setTranslationY(getResources().getDimension(R.dimen.zapper_bottom_panel_height));
            bottomPanel.animate()
                    .translationY(0)
                    .setDuration(ANIMATION_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The hide countdown only starts once the panel is fully in place.
                            scheduleHide();
                        }
                    })
                    .start();
        }
    }

    public void hide() {
        if (panelVisible) {
            // Cleared before the view check, so the state reads hidden even when there is no view
            // to animate and the listener is not called.
            panelVisible = false;

            if (getView() == null) {
                return;
            }

            bottomPanel.animate().cancel();
            bottomPanel.animate()

                    .translationY(getResources().getDimension(R.dimen.zapper_bottom_panel_height))
                    .setDuration(ANIMATION_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (zapperListener != null) {
                                // Notifies the host only after the slide-out has finished.
                                zapperListener.onHidden();
                            }
                        }
                    })
                    .start();
            // Stops a running next-program lookup, since there is no shown panel left to bind its
            // result to.
            cancelPendingLoad();
        }
    }

    public View.OnKeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Visibility getter
     *
     * @return true if the zapper is shown
     */
    public boolean isPanelVisible() {
        return panelVisible;
    }

    private void bindNextProgram(Program nextProgram) {
        nextTimeIndicator.animate().cancel();
        if (nextProgram != null) {
            // A null relative label fades the indicator out, but the title line is still filled.
            String bigTime = TimeUtils.formatRelativeDate(getContext(), nextProgram);
            if (bigTime == null) {
                nextTimeIndicator.animate().alpha(0).start();
            } else {
                nextTimeIndicator.setText(bigTime);
                nextTimeIndicator.animate().alpha(1).start();
            }

            nextTitleTime.setTitleTime(nextProgram.getTitle(), nextProgram.getCsaRating(), formatTimeRange(nextProgram));

        } else {
            nextTimeIndicator.animate().alpha(0).start();
            // Empty title and time strings clear the line for a channel whose next program is
            // unknown.
            nextTitleTime.setTitleTime("", null, "");
        }
    }

    public void setZapperListener(ZapperFragment.HiddenListener zapperListener) {
        this.zapperListener = zapperListener;
    }

    private void bindCurrentProgram(Program currentProgram) {
        // Does nothing while hidden; show() rebinds through selectChannel.
        if (!panelVisible) {
            return;
        }
        mainTimeIndicator.animate().cancel();

        if (currentProgram != null) {
            String bigTime = TimeUtils.formatRelativeDate(getContext(), currentProgram);
            // Unlike bindNextProgram, an empty label also fades the indicator out.
            if (TextUtils.isEmpty(bigTime)) {
                mainTimeIndicator.animate().alpha(0).start();
            } else {
                mainTimeIndicator.animate().alpha(1).start();
                mainTimeIndicator.setText(bigTime);
            }

            mainTitleTime.setTitleTime(currentProgram.getTitle(), currentProgram.getCsaRating(), formatTimeRange(currentProgram));
            Uri uri = currentProgram.getImageUri(Image.ImageType.LANDSCAPE);
            // The program placeholder shows while the landscape image loads into the switcher's
            // visible view.
            com.bumptech.glide.Glide.with(getContext()).load(uri).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform().placeholder(placeholderProvider.getLandscapePlaceholder(getContext(), Content.ContentType.PROGRAM))).into(programImageSwitcher.getVisibleImageView());

            if (currentProgram.isLive()) {
                mainProgress.setVisibility(View.VISIBLE);
                // getProgress() is scaled by 100 and truncated, so 0.374 becomes 37.
                mainProgress.setProgress((int) (currentProgram.getProgress() * 100));
            } else {
                mainProgress.setVisibility(View.GONE);
            }
        } else {
            mainTimeIndicator.animate().alpha(0).start();
            mainTitleTime.setTitleTime(getString(R.string.exoplayer_live_ui_unavailable_program), null, "");
            // With no program, the unavailable text and placeholder image are shown and the
            // progress bar is removed.
            programImageSwitcher.getVisibleImageView().setImageResource(placeholderProvider.getLandscapePlaceholder(getContext(), Content.ContentType.PROGRAM));
            mainProgress.setVisibility(View.GONE);
        }
    }


    private void selectChannel(int position, int speedLevel) {
        // Index and change type are stored even when nothing can be bound, so a later show() or
        // list update reselects the same position.
        currentIndex = position;
        changeType = speedLevel;
        if (channels == null || channels.isEmpty()) {
            return;
        }

        if (!panelVisible) {
            return;
        }

        final Channel current = channels.get(position);

        if (currentProgramLiveData != null) {
            // Drops the previous channel's now-playing observation before a new one is made.
            currentProgramLiveData.removeObservers(this);
            currentProgramLiveData = null;
        }

        cancelPendingLoad();

        loadImages();

        // changeType sets the transition direction, and the field this.speedLevel, not the
        // parameter of the same name, carries the key acceleration.
        programImageSwitcher.applyState(changeType, this.speedLevel);
        mainTitleTime.applyState(changeType, this.speedLevel);
        nextTitleTime.applyState(changeType, this.speedLevel);
        // Both values may be null on a first visit; programObserver and fetchNextProgram fill them
        // in later.
        currentProgram = currentPrograms.get(current);
        Program nextProgram = nextPrograms.get(current);

        bindCurrentProgram(currentProgram);
        bindNextProgram(nextProgram);
        // A cached next program skips the lookup; with no current program there is no end time to
        // search from.
        if (nextProgram == null && currentProgram != null) {
            fetchNextProgram(current, currentProgram.getEndTime());
        }

        if (current != null) {
            currentProgramLiveData = viewModel.getNowPlaying(current);
            currentProgramLiveData.observe(this, programObserver);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchNextProgram(final Channel channel, final long startTime) {
        cancelPendingLoad();
        // look for the next program within six hours
        final long endTime = startTime + 6 * 3600 * 1000;
        loadProgramsTask = new AsyncTask<Void, Void, ChannelPrograms>() {

            @Override
            protected ChannelPrograms doInBackground(Void... voids) {
                System.currentTimeMillis();

                // Returns early if the task was cancelled before the blocking query started.
                if (isCancelled()) {
                    return null;
                }

                ChannelPrograms s = viewModel.getProgramsInRange(channel, startTime, endTime);

                return s;
            }

            @Override
            protected void onPostExecute(ChannelPrograms results) {
                if (isCancelled() || results == null) {
                    return;
                }

                // Results are cached under the channel they came back for, so a late result still
                // fills the cache after the user has moved on.
                Channel firstChannel = results.getChannel();
                List<Program> programs = results.getPrograms();
                Program program = null;
                if (programs.size() > 0) {
                    program = programs.get(0);
                    // A first program that is still live overlaps the window start, so the one
                    // after it is taken; if it is the only entry, nothing is stored.
                    if (program.isLive()) {
                        if (programs.size() > 1) {
                            program = programs.get(1);
                        } else {
                            program = null;
                        }
                    }
                }
                if (program != null) {
                    nextPrograms.put(firstChannel, program);
                    // Binds only if the carousel is still on the channel the result belongs to.
                    if (channels.get(currentIndex).equals(firstChannel)) {
                        bindNextProgram(program);
                    }
                }
            }
        };
        loadProgramsTask.execute();
    }


    /**
     * Triggers navigation in the zapper carousel.
     *
     * @param key               the navigation key code
     * @param accelerationLevel 0 if the user didn't keep the key pressed.
     */
    public void onNavigationKey(int key, int accelerationLevel) {

        // Each navigation key restarts the hide countdown.
        scheduleHide();

        // Stored before the selection changes, so applyState sees this key's acceleration.
        speedLevel = accelerationLevel;

        // Down moves to the previous channel and up to the next.
        if ((KeyEvent.KEYCODE_DPAD_DOWN == key)) {
            selectPrevious();
        } else if ((KeyEvent.KEYCODE_DPAD_UP == key)) {
            selectNext();
        }
    }

    private int getAccelerationLevel(KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        // Maps the key's auto-repeat count to four levels: first press 0, repeats 1 to 19 give 1,
        // 20 to 39 give 2, and 40 or more give 3; a count of 25 gives 2.
        if (repeatCount == 0) {
            return 0;
        } else if (repeatCount < 20) {
            return 1;
        } else if (repeatCount < 40) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Called through setZapperListener's listener when the slide-out animation ends.
     */
    public interface HiddenListener {
        void onHidden();
    }

}
