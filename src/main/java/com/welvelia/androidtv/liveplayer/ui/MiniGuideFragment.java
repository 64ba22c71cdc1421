/*
 * Drives an on-screen mini guide for live TV: a center panel shows the browsed channel's logo,
 * program image, title, time range and progress, and up to six preview views show neighbouring
 * channels with their current program titles. Channel list and playing-channel updates arrive
 * through two LiveData observers on an activity-scoped LiveViewModel. Key events come through the
 * listener returned by getKeyListener: the D-pad moves between channels (selectChannel, then
 * refreshPreviews) or steps through earlier and later programs cached by offset in
 * programsByOffset. Program data is fetched off the main thread by three AsyncTasks that are
 * cancelled when the selection changes, and their results are merged on the main thread into
 * programByChannel. Showing and hiding run staggered fade and slide animations, a Handler hides
 * the guide five seconds after the last navigation, and play and hide events go to the
 * MiniGuideListener set through setListener.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.TimeUtils;
import com.bumptech.glide.request.transition.Transition;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.liveplayer.ui.widget.MiniGuidePreviewView;
import com.welvelia.androidtv.liveplayer.ui.widget.SwitcherImageView;
import com.welvelia.androidtv.liveplayer.ui.widget.SwitcherTitleTimeView;

import android.animation.AnimatorListenerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Fragment handling the TV mini guide
 */
public class MiniGuideFragment extends Fragment {

    /**
     * OSD fade out and fade in animations duration
     */
    private static final long FADE_DURATION_MS = 700;

    /**
     * Animation stagger delay
     */
    private static final long STAGGER_DELAY_MS = 100;

    /**
     * Single channel preview animation duration
     */
    private static final long PREVIEW_DURATION_MS = 500;

    /**
     * Tag
     */
    public static final String TAG = "MiniGuideFragment";

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(MiniGuideFragment.class);

    /**
     * View model
     */
    private LiveViewModel viewModel;

    /**
     * Placeholder image provider
     */
    private ImageSignatureProvider contentProvider;

    /**
     * Listener interface for fragment events
     */
    public interface MiniGuideListener extends EventListener {
        /**
         * Notify the guide is now hidden
         */
        void onMiniGuideHidden();

        /**
         * Notify we want to start playing the requested channel and program
         *
         * @param channel the channel we want to start
         * @param program the program we want to start
         */
        void onPlayRequested(@NonNull Channel channel, Program program);
    }

    /**
     * List of channels to display
     */
    private List<Channel> channels = new ArrayList<>();

    /**
     * Index of the channel currently playing, the only one rendered without grayscale.
     * This value is synced with the current channel of the view model.
     */
    private int selectedIndex = 0;

    /**
     * Index of the channel currently selected in the mini guide. This index is in the range of
     * the channel list.
     */
    private int currentIndex = 0;

    /**
     * Whenever the main view content is shown or not
     */
    private boolean contentShown = false;

    /**
     * Animation speed, taken from the key repeat count
     */
    private int animationType = 1;

    /**
     * Offset for button animations
     */
    private float translationOffset;

    /**
     * Reference to the mini-guide root view
     */
    private View rootView;

    /**
     * Next program buttons
     */
    private View nextButton;

    /**
     * Previous program button
     */
    private View previousButton;

    /**
     * Up button
     */
    private View upButton;

    /**
     * Down button
     */
    private View downButton;

    /**
     * Main content
     */
    private LinearLayout mainContent;

    /**
     * Guide center layout
     */
    private View centerLayout;

    /**
     * Logo switcher image view
     */
    private SwitcherImageView channelImageSwitcher;

    /**
     * Program image switcher image view
     */
    private SwitcherImageView programImageSwitcher;

    /**
     * Time indicator
     */
    private TextView timeIndicator;

    /**
     * Title switcher title view
     */
    private SwitcherTitleTimeView titleTimeView;

    /**
     * Program progress bar
     */
    private ProgressBar progressBar;

    /**
     * List of preview views
     */
    private List<MiniGuidePreviewView> previewViews = new ArrayList<>();

    /**
     * Observer for channels list updates
     */
    private Observer<List<Content>> channelsObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> contents) {
            // Pending program loads are cancelled first because their results are routed through
            // offsets and views that the new list reassigns.
            cancelProgramLoads();
            cancelPreviewLoad();

            // A fresh list is built rather than clearing the old one, and only Channel entries
            // that pass the isHidden check are kept; other Content types are dropped.
            channels = new ArrayList<>();
            for (Content content : contents) {
                if (content instanceof Channel) {
                    Channel channel = (Channel) content;
                    if (channel.isHidden()) {
                        channels.add(channel);
                    }
                }
            }

            // Rebuild the preview views for the new channel count
            updatePreviewViews();

            // Restore active channel
            if (currentChannel != null) {
                // Restores both indices from the last received current channel. If that channel is
                // no longer in the list, the old indices stay unless out of range for a shorter
                // list.
                int i = 0;
                for (Channel channel : channels) {
                    if (currentChannel.equals(channel)) {
                        currentIndex = i;
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
            }
            // Clamp example: with currentIndex 8 and a new list of 5 channels that lacks the
            // current channel, both indices fall back to 0.
            if (currentIndex >= channels.size()) {
                currentIndex = 0;
            }
            if (selectedIndex >= channels.size()) {
                selectedIndex = 0;
            }

            // Recreate program/channels associations which will reload program information
            refreshPreviews(0);
        }
    };

    /**
     * Last current channel we received
     */
    private Channel currentChannel;

    /**
     * Observer for current channel properties
     */
    private Observer<Channel> currentChannelObserver = new Observer<Channel>() {
        // Records the playing channel and moves selectedIndex to its position. The guide jumps
        // there through selectChannel only when browsing sits on another index, so the previews
        // are not redrawn when the index already matches. If the channel is not in the list,
        // selectedIndex is unchanged and currentChannel is kept for the next list update to match
        // against.
        @Override
        public void onChanged(@Nullable Channel channel) {
            currentChannel = channel;
            if (channel != null && channels != null && !channels.isEmpty()) {
                int i = 0;
                for (Channel channelIt : channels) {
                    if (channel.equals(channelIt)) {
                        selectedIndex = i;
                        if (i != currentIndex) {
                            selectChannel(i, 0);
                        }
                        break;
                    }
                    i++;
                }
            }
        }
    };

    /**
     * Current program
     */
    private Program currentProgram = null;

    /**
     * Relative list of current programs
     */
    private SparseArray<Program> programsByOffset = new SparseArray<>();

    /**
     * Current offset for programs
     */
    private int programOffset = 0;

    /**
     * Task for loading previous program
     */
    private AsyncTask<Void, Void, ChannelPrograms> previousProgramTask;

    /**
     * Task for loading next program
     */
    private AsyncTask<Void, Void, ChannelPrograms> nextProgramTask;

    /**
     * Task for loading program for preview views
     */
    private AsyncTask<Void, ChannelPrograms, Void> programLoadTask;

    /**
     * Current program by channel
     */
    private Map<Channel, Program> programByChannel = new HashMap<>();

    /**
     * Views displaying channels
     */
    private Map<Channel, MiniGuidePreviewView> channelViews = new ArrayMap<>();

    /**
     * Is the fragment visible
     */
    private boolean visible = false;

    /**
     * Callback to notify guide is now closed
     */
    private MiniGuideListener listener;

    // Auto-hide

    /**
     * Auto hide handler message id
     */
    private static int MSG_HIDE = 1;

    /**
     * Auto hide delay in milliseconds
     */
    private static int HIDE_DELAY_MS = 5000;

    /**
     * Auto hide handler
     */
    private final Handler autoHideHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that built the fragment. MSG_HIDE, posted by
        // resetHideTimer, hides the guide, and any other message is left unhandled.
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_HIDE) {
                hide();
                return true;
            }
            return false;
        }
    });

    /**
     * Default constructor
     */
    public MiniGuideFragment() {
    }

    /**
     * The ImageSignatureProvider supplies placeholder drawables for program images. Because the
     * view model is scoped to the activity, its channel list and selections are shared with other
     * components of that activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentProvider = ((GridFragmentHost) getActivity().getApplicationContext()).getService(ImageSignatureProvider.class);
        viewModel = ViewModelProviders.of(this.getActivity()).get(LiveViewModel.class);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_miniguide_fragment, container, false);
    }

    /**
     * The observers were registered in onViewCreated with the fragment as owner. Removing them
     * here stops callbacks into views that have been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.getChannelList().removeObserver(channelsObserver);
        viewModel.getRecordingSelection().removeObserver(currentChannelObserver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Maps fragment hide and show transactions onto the animated hide and show, both of which
        // return early when the guide is already in that state.
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Only the preview program task is cancelled on pause; the adjacent-program tasks keep
     * running.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelPreviewLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Plays what the center panel shows. A browsed program that is not live goes to the listener
     * with its channel. A live or null currentProgram instead sets the view model's program
     * selection to the browsed channel and hides the guide. Nothing happens while the guide is
     * hidden, when there is no listener, or when there are no channels.
     */
    public void onSelectPressed() {
        if (!isGuideVisible() || listener == null || channels.isEmpty()) {
            return;
        }

        // Chosen channel
        Channel channel = channels.get(currentIndex);

        if (currentProgram != null && !currentProgram.isLive()) {
            // Play this program
            listener.onPlayRequested(channel, currentProgram);
        } else {
            // Play the current live
            viewModel.setProgramSelection(channel);
            hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        mainContent = (LinearLayout) getView().findViewById(R.id.miniguide_main_content);
        // The main content stays transparent until animateVisibility has preview views to animate.
        mainContent.setAlpha(0f);

        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);
        upButton = view.findViewById(R.id.btn_up);
        downButton = view.findViewById(R.id.btn_down);

        // Pixel distance used by the arrow-button nudge animations.
        translationOffset = 8.0f;

        centerLayout = mainContent.findViewById(R.id.center_layout);
        channelImageSwitcher = (SwitcherImageView) centerLayout.findViewById(R.id.mini_guide_channel_image_switcher);
        channelImageSwitcher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        programImageSwitcher = (SwitcherImageView) centerLayout.findViewById(R.id.miniguide_main_view_program_image_switcher);
        programImageSwitcher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        timeIndicator = (TextView) centerLayout.findViewById(R.id.miniguide_main_time_indicator);

        titleTimeView = (SwitcherTitleTimeView) centerLayout.findViewById(R.id.miniguide_main_title_time);
        titleTimeView.setTextColor(Color.BLACK);

        progressBar = (ProgressBar) centerLayout.findViewById(R.id.miniguide_main_progress);

        // An observer bound to a lifecycle owner gets values only once that owner is started, so
        // show() below runs first with an empty list. selectChannel then returns early and
        // animateVisibility keeps the content transparent. Once the channel list arrives,
        // updatePreviewViews fades the guide in.
        viewModel.getChannelList().observe(this, channelsObserver);
        viewModel.getRecordingSelection().observe(this, currentChannelObserver);

        show();
    }

    /**
     * The shared imageTarget is cleared first so a logo still loading for a previously browsed
     * channel cannot replace the new one. The view returned by channelImageSwitcher.applyState is
     * greyed unless the browsed channel is the playing one. The bitmap goes to imageTarget, which
     * shows the channel title instead if loading fails.
     */
    private void loadChannelImage(int animationType) {
        com.bumptech.glide.Glide.with(MiniGuideFragment.this).clear(imageTarget);
        ImageView logoView = channelImageSwitcher.applyState(animationType, this.animationType);
        applyUnselectedGrayscale(logoView, currentIndex);
        Uri imageUrl = channels.get(currentIndex).getImageUri(Image.ImageType.LOGO);
        com.bumptech.glide.Glide.with(MiniGuideFragment.this)
                .asBitmap()
                .load(imageUrl)
                .into(imageTarget);
    }

    /**
     * Nudges the button by translationOffset and back. CycleInterpolator(0.5f) traces half a sine
     * period, rising from 0 to the full offset and returning to 0. resetViewTransform first
     * cancels a running nudge, so fast repeats restart from rest.
     */
    private void animateDownButton() {
        resetViewTransform(downButton);
        downButton.animate()
                .setStartDelay(0)
                .translationY(translationOffset)
                .setInterpolator(new CycleInterpolator(0.5f))
                .start();
    }

    /**
     * Same nudge as animateDownButton, moving horizontally to the right.
     */
    private void animateNextButton() {
        resetViewTransform(nextButton);
        nextButton.animate()
                .setStartDelay(0)
                .translationX(translationOffset)
                .setInterpolator(new CycleInterpolator(0.5f))
                .start();
    }

    /**
     * Same nudge, moving horizontally to the left.
     */
    private void animatePreviousButton() {
        resetViewTransform(previousButton);
        previousButton.animate()
                .setStartDelay(0)
                .translationX(-translationOffset)
                .setInterpolator(new CycleInterpolator(0.5f))
                .start();
    }

    /**
     * Same nudge, moving upward.
     */
    private void animateUpButton() {
        resetViewTransform(upButton);
        upButton.animate()
                .setStartDelay(0)
                .translationY(-translationOffset)
                .setInterpolator(new CycleInterpolator(0.5f))
                .start();
    }

    /**
     * Steps forward only when loadAdjacentPrograms has already cached an entry at programOffset +
     * 1; otherwise the key press does nothing. After the move, the program just left sits at the
     * new offset - 1, so the previous button is shown and the next neighbour is requested. The
     * values 4 and 5 are the switcher state codes for stepping back and forward.
     */
    private void showNextProgram() {
        Program program = programsByOffset.get(programOffset + 1);
        if (program != null) {
            animateNextButton();
            programImageSwitcher.applyState(5, animationType);
            titleTimeView.applyState(5, animationType);
            programOffset++;
            updateProgramInfo(program);
            previousButton.setVisibility(View.VISIBLE);
            loadAdjacentPrograms();
        }
    }

    /**
     * Mirror of showNextProgram toward earlier programs: it uses the entry at programOffset - 1
     * and reveals the next button.
     */
    private void showPreviousProgram() {
        Program program = programsByOffset.get(programOffset - 1);
        if (program != null) {
            animatePreviousButton();
            programImageSwitcher.applyState(4, animationType);
            titleTimeView.applyState(4, animationType);
            programOffset--;
            updateProgramInfo(program);
            nextButton.setVisibility(View.VISIBLE);
            loadAdjacentPrograms();
        }
    }

    /**
     * Fetches the programs just before and after the one at programOffset so the left and right
     * keys have somewhere to go. Each side queries a single instant one second outside the current
     * program: for a 20:00–21:00 program those are 19:59:59 and 21:00:01. The first program
     * returned, or null, is stored at offset -1 or +1 and sets that arrow's visibility.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadAdjacentPrograms() {
        cancelProgramLoads();
        if (channels == null || channels.size() == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            return;
        }

        // No program is known at this offset, so there is no time range to search around and the
        // arrows are left as they are.
        if (programsByOffset.get(programOffset) == null) {
            return;
        }
        final Channel channel = channels.get(currentIndex);

        // Uses currentProgram, which updateProgramInfo sets to the entry at programOffset whenever
        // that offset or its entry changes.
        long start = currentProgram.getStartTime() - 1000;
        // Backward browsing stops at TimeUtils.getCurrentProgramDayStart; in this branch no
        // earlier program is requested.
        if (start < TimeUtils.getCurrentProgramDayStart()) {
            // No previous program before the start of the program day
            programsByOffset.put(programOffset - 1, null);
            previousButton.setVisibility(View.GONE);
        } else if (programsByOffset.get(programOffset - 1) == null) {
            previousProgramTask = new AsyncTask<Void, Void, ChannelPrograms>() {
                @Override
                protected ChannelPrograms doInBackground(Void... params) {
                    if (isCancelled()) {
                        return null;
                    }

                    System.currentTimeMillis();
                    return viewModel.getProgramsInRange(channel, start, start);
                }

                @Override
                protected void onPostExecute(ChannelPrograms channelPrograms) {
                    if (isCancelled() || channelPrograms == null) {
                        return;
                    }

                    Channel channel = channelPrograms.getChannel();
                    List<Program> programs = channelPrograms.getPrograms();
                    Program program = programs.size() > 0 ? programs.get(0) : null;
                    // The result is stored relative to programOffset at delivery time. Every
                    // offset change is followed by loadAdjacentPrograms, which cancels the running
                    // task, and a cancelled AsyncTask never reaches onPostExecute, so the offset
                    // still matches the one at launch.
                    programsByOffset.put(programOffset - 1, program);
                    previousButton.setVisibility(program == null ? View.GONE : View.VISIBLE);
                }
            };
            previousProgramTask.execute();
        }

        long end = currentProgram.getEndTime() + 1000;
        if (programsByOffset.get(programOffset + 1) == null) {
            nextProgramTask = new AsyncTask<Void, Void, ChannelPrograms>() {
                @Override
                protected ChannelPrograms doInBackground(Void... params) {
                    if (isCancelled()) {
                        return null;
                    }

                    System.currentTimeMillis();
                    return viewModel.getProgramsInRange(channel, end, end);
                }

                @Override
                protected void onPostExecute(ChannelPrograms channelPrograms) {
                    if (isCancelled() || channelPrograms == null) {
                        return;
                    }

                    Channel channel = channelPrograms.getChannel();
                    List<Program> programs = channelPrograms.getPrograms();
                    Program program = programs.size() > 0 ? programs.get(0) : null;
                    programsByOffset.put(programOffset + 1, program);
                    nextButton.setVisibility(program == null ? View.GONE : View.VISIBLE);
                }
            };
            nextProgramTask.execute();
        }
    }

    /**
     * Cancels with interruption and drops both references; does nothing when neither task exists.
     */
    private void cancelProgramLoads() {
        if (previousProgramTask != null) {
            previousProgramTask.cancel(true);
            previousProgramTask = null;
        }

        if (nextProgramTask != null) {
            nextProgramTask.cancel(true);
            nextProgramTask = null;
        }
    }

    private void cancelPreviewLoad() {
        if (programLoadTask != null) {
            programLoadTask.cancel(true);
            programLoadTask = null;
        }
    }

    /**
     * Each show starts the five-second hide timer and returns browsing to the playing channel
     * (selectedIndex) before fading in. A second call while visible does nothing.
     */
    private void show() {
        if (visible) {
            return;
        }

        resetHideTimer();
        visible = true;
        selectChannel(selectedIndex, 0);
        animateVisibility(true, null);
    }

    /**
     * Cancels both kinds of program loading, then fades out. The root view becomes GONE and the
     * listener is told only when the center fade ends. With no preview views, animateVisibility
     * returns before starting any animator, so neither of these happens.
     */
    private void hide() {
        if (!visible) {
            return;
        }

        cancelPreviewLoad();
        cancelProgramLoads();

        visible = false;
        animateVisibility(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onMiniGuideHidden();
                }
            }
        });
    }

    /**
     * Wraps around: with 10 channels, index 9 gives 0. A null list gives 0.
     */
    private int getNextChannelIndex() {
        if (channels == null) {
            return 0;
        }

        if (currentIndex + 1 < channels.size()) {
            return currentIndex + 1;
        }
        return 0;
    }

    /**
     * Wraps around: with 10 channels, index 0 gives 9. The callers check that the list is
     * non-empty first.
     */
    private int getPreviousChannelIndex() {
        if (channels == null) {
            return 0;
        }
        if (currentIndex - 1 < 0) {
            return channels.size() - 1;
        }
        return currentIndex - 1;
    }

    /**
     * Returns the number of preview views placed before the center panel, which is half of those
     * that updatePreviewViews uses: 0 for fewer than 3 channels, 1 for 3–4, 2 for 5–6 and 3 for 7
     * or more.
     */
    private int getPreviewCenterIndex() {
        if (channels.size() < 7) {

            if (channels.size() >= 5) {
                return 2;
            } else if (channels.size() >= 3) {
                return 1;
            }

            return 0;
        }
        return 3;
    }

    /**
     * Returns the channel index of the first preview filled: currentIndex minus the center index,
     * wrapped once. For example, 10 channels, currentIndex 1 and center 3 give -2 + 10 = 8. One
     * wrap is enough because the center index is always below the channel count when there are
     * channels.
     */
    private int getFirstPreviewIndex() {
        int index = currentIndex - getPreviewCenterIndex();
        if (index < 0) {
            index += channels.size();
        }
        return index;
    }

    /**
     * Picks how many of the six preview slots to use from the channel count: 6 for 7 or more
     * channels, 4 for 5–6, 2 for 3–4 and none below 3. The count stays below the number of
     * channels, so with the current channel excluded no channel appears twice. Views are added in
     * layout order from preview_1 to preview_6, and unused slots become GONE. Without a root view
     * the list stays empty.
     */
    private void updatePreviewViews() {
        previewViews.clear();
        if (rootView == null) {
            return;
        }

        View view = rootView.findViewById(R.id.preview_1);
        if (channels.size() >= 7) {
            previewViews.add((MiniGuidePreviewView) view);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        view = rootView.findViewById(R.id.preview_2);
        if (channels.size() >= 5) {
            previewViews.add((MiniGuidePreviewView) view);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        View thirdPreview = rootView.findViewById(R.id.preview_3);
        View fourthPreview = rootView.findViewById(R.id.preview_4);
        if (channels.size() >= 3) {
            previewViews.add((MiniGuidePreviewView) thirdPreview);
            previewViews.add((MiniGuidePreviewView) fourthPreview);
            thirdPreview.setVisibility(View.VISIBLE);
            fourthPreview.setVisibility(View.VISIBLE);
        } else {
            thirdPreview.setVisibility(View.GONE);
            fourthPreview.setVisibility(View.GONE);
        }

        view = rootView.findViewById(R.id.preview_5);
        if (channels.size() >= 5) {
            previewViews.add((MiniGuidePreviewView) view);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        view = rootView.findViewById(R.id.preview_6);
        if (channels.size() >= 7) {
            previewViews.add((MiniGuidePreviewView) view);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // Lets a guide that was shown while it had no channels fade in now that it has previews.
        if (visible) {
            animateVisibility(true, null);
        }
    }

    public boolean isGuideVisible() {
        return visible;
    }

    public View.OnKeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Restarts the countdown by removing any pending MSG_HIDE before posting a new one, so the
     * guide hides five seconds after the last call.
     */
    private void resetHideTimer() {
        if (autoHideHandler != null) {
            autoHideHandler.removeMessages(MSG_HIDE);
            autoHideHandler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
        }
    }

    /**
     * While the guide is hidden, every key is consumed. On ACTION_DOWN, B and Back hide the guide,
     * the select-style keys call onSelectPressed, and D-pad keys navigate at a speed taken from
     * the repeat count. Other keys return false so they pass on. Any other action, such as
     * ACTION_UP, is consumed.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (!visible) {
                return true;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_B:
                        hide();
                        break;
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Play selected channel or program
                        onSelectPressed();
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        // Hide guide but keep playing
                        hide();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        onNavigationKey(keyCode, getRepeatSpeed(event));
                        break;
                    default:
                        return false;
                }
                return true;
            }

            return true;
        }
    };

    /**
     * The hide timer restarts before the visibility check. speed replaces animationType, which the
     * switcher and preview widgets read for the following transitions. Up and down move between
     * channels; left and right move between programs of the browsed channel.
     */
    public void onNavigationKey(int keyCode, int speed) {
        resetHideTimer();
        if (!isGuideVisible()) {
            return;
        }

        animationType = speed;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveChannelUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveChannelDown();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    showPreviousProgram();
                } else {
                    showNextProgram();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps key auto-repeat to a speed level: 0 for the first press, 1 for repeats 1–19, 2 for
     * 20–39 and 3 from 40 on. For example, a held key on its 25th repeat gives 2.
     */
    private int getRepeatSpeed(KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        if (repeatCount == 0) {
            return 0;
        }

        if (repeatCount < 20) {
            return 1;
        }

        if (repeatCount < 40) {
            return 2;
        }

        return 3;
    }

    /**
     * currentIndex is updated even when the list is empty or the guide is hidden; in those cases
     * nothing is drawn. While visible, it redraws the previews and then resets program browsing to
     * offset 0. That offset is seeded with the channel's cached program, which may be null until
     * loadPreviewPrograms fetches one.
     */
    private void selectChannel(int position, int animationType) {
        currentIndex = position;
        if (channels == null || channels.isEmpty()) {
            return;
        }

        // Nothing to refresh while the guide is hidden
        if (!visible) {
            return;
        }

        refreshPreviews(animationType);

        Channel channel = channels.get(position);
        Program program = programByChannel.get(channel);
        programOffset = 0;
        programsByOffset.clear();
        programsByOffset.put(programOffset, program);

        updateProgramInfo(program);
        loadAdjacentPrograms();
    }

    /**
     * Assigns channels to preview views around currentIndex and refreshes the center panel. Views
     * are filled from last to first, starting at getFirstPreviewIndex, stepping forward with
     * wrap-around and skipping currentIndex, which belongs to the center. For example, with 10
     * channels, currentIndex 0 and six views, the first index is 7: views 5, 4 and 3 get channels
     * 7, 8 and 9, channel 0 is skipped, and views 2, 1 and 0 get channels 1, 2 and 3.
     */
    private void refreshPreviews(int animationType) {

        if (channels == null || channels.isEmpty()) {
            return;
        }

        cancelPreviewLoad();
        cancelProgramLoads();

        int previewIndex = getFirstPreviewIndex();
        channelViews.clear();
        for (int i = previewViews.size() - 1; i >= 0; i--) {
            MiniGuidePreviewView previewView = previewViews.get(i);
            Channel previewChannel = channels.get(previewIndex);
            Program previewProgram = programByChannel.get(previewChannel);

            // isCurrentChannel tells the view, through the third argument of applyMode, whether it
            // shows the playing channel.
            boolean isCurrentChannel = previewIndex == selectedIndex;
            previewView.applyMode(animationType, this.animationType, isCurrentChannel);
            previewView.loadLogo(previewChannel);
            previewView.setProgramTitle(previewProgram == null ? null : previewProgram.getTitle());

            // channelViews maps each shown channel to its view so loaded program titles can be
            // routed to it. It is cleared above, so channels that scrolled out of view get no
            // updates.
            channelViews.put(previewChannel, previewView);

            previewIndex++;
            if (previewIndex >= channels.size()) {
                previewIndex = 0;
            }
            if (previewIndex == currentIndex) {
                previewIndex = getNextChannelIndex();
            }
        }

        loadChannelImage(animationType);
        programImageSwitcher.applyState(animationType, this.animationType);
        titleTimeView.applyState(animationType, this.animationType);

        // Starts fetching fresh current programs for the center and preview channels.
        loadPreviewPrograms();
    }

    /**
     * Fetches the current program for the browsed channel first, then for each preview channel,
     * skipping any whose cached program has not ended yet. Each result is published as progress,
     * so it is applied on the main thread as soon as it arrives instead of after the whole batch.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadPreviewPrograms() {
        cancelPreviewLoad();

        // Uses copies of the channelViews keys and cached programs, since both maps are changed
        // on the main thread while the task may still be running in the background.
        final Set<Channel> channelKeys = new LinkedHashSet<>(channelViews.keySet());
        final Map<Channel, Program> knownPrograms = new HashMap<>(programByChannel);
        final Channel selectedChannel = channels.get(currentIndex);

        programLoadTask = new AsyncTask<Void, ChannelPrograms, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (isCancelled()) {
                    return null;
                }

                System.currentTimeMillis();

                // Load the selected channel first
                loadProgram(selectedChannel);

                for (Channel channel : channelKeys) {
                    if (isCancelled()) {
                        return null;
                    }


                    loadProgram(channel);
                }

                return null;
            }

            // Queries the single instant of now. For example, called at 20:05, a cached program
            // ending at 20:00 is fetched again, while one ending at 21:00 is kept.
            private void loadProgram(Channel channel) {
                Program p = knownPrograms.get(channel);
                long startTime = System.currentTimeMillis();
                if (p == null || p.getEndTime() < startTime) {
                    ChannelPrograms channelPrograms = viewModel.getProgramsInRange(channel, startTime, startTime);
                    publishProgress(channelPrograms);
                }
            }

            @Override
            protected void onProgressUpdate(ChannelPrograms... values) {
                // Ignores results once a newer selection has cancelled the task.
                if (isCancelled() || values == null) {
                    return;
                }

                for (ChannelPrograms channelPrograms : values) {
                    Channel channel = channelPrograms.getChannel();
                    List<Program> programs = channelPrograms.getPrograms();
                    if (programs.isEmpty()) {
                        continue;
                    }
                    Program newProgram = programs.get(0);
                    Program program = programByChannel.get(channel);
                    // A cached program is replaced only by one that starts later, so a slower,
                    // older answer cannot overwrite newer data.
                    if (program == null || program.getStartTime() < newProgram.getStartTime()) {
                        // Updating with more recent information
                        programByChannel.put(channel, newProgram);
                        MiniGuidePreviewView previewView = channelViews.get(channel);
                        if (previewView != null) {
                            previewView.setProgramTitle(newProgram.getTitle());
                        } else {
                            // No view ? it's maybe the current channel
                            if (programOffset == 0) {
                                // The center panel is updated only while the user is still on
                                // offset 0, so browsing earlier or later programs is not
                                // interrupted. Its offset cache is reset to the new program and
                                // the neighbours are reloaded.
                                try {
                                    Channel liveChannel = channels.get(currentIndex);
                                    if (liveChannel.equals(channel)) {
                                        programsByOffset.clear();
                                        programsByOffset.put(0, newProgram);
                                        updateProgramInfo(newProgram);
                                        loadAdjacentPrograms();
                                    }
                                } catch (IndexOutOfBoundsException exception) {
                                    // If for some reason the channel list has changed
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
        };

        programLoadTask.execute();
    }

    /**
     * The listener receives play requests and the hidden notification. With null, neither is sent,
     * and onSelectPressed does nothing.
     */
    public void setListener(MiniGuideListener listener) {
        this.listener = listener;
    }

    /**
     * An identity ColorMatrix leaves the colours unchanged, and saturation 0 turns the image grey.
     * Only the playing channel (selectedIndex) keeps its colours.
     */
    private void applyUnselectedGrayscale(ImageView logoView, int index) {
        ColorMatrix matrix = new ColorMatrix();
        if (index != selectedIndex) {
            matrix.setSaturation(0);
        }

        logoView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * currentProgram is recorded even when the fragment is not resumed, so loadAdjacentPrograms
     * and onSelectPressed still see it; the views are touched only while resumed. With no program,
     * or while the guide is hidden, the panel shows the unavailable text and the placeholder
     * image.
     */
    private void updateProgramInfo(Program program) {

        currentProgram = program;

        // Prevent showing anything if not resumed
        if (!isResumed()) {
            return;
        }

        timeIndicator.animate().cancel();

        final int placeHolderResource = contentProvider.getLandscapePlaceholder(getContext(), Content.ContentType.PROGRAM);
        if (program == null || !isGuideVisible()) {
            timeIndicator.animate().alpha(0.0f).start();
            titleTimeView.setTitleTime(getString(R.string.exoplayer_live_ui_unavailable_program), null, "");
            programImageSwitcher.getVisibleImageView().setImageResource(placeHolderResource);
            progressBar.setVisibility(View.GONE);
        } else {
            // Cancels any image request still pending on the visible image view before starting
            // the new one.
            com.bumptech.glide.Glide.with(getContext()).clear(programImageSwitcher.getVisibleImageView());

            String timeLabel = TimeUtils.formatRelativeDate(getContext(), program);
            // An empty relative label fades the indicator out instead of showing blank text.
            if (TextUtils.isEmpty(timeLabel)) {
                timeIndicator.animate().alpha(0.0f).start();
            } else {
                timeIndicator.setText(timeLabel);
                timeIndicator.animate().alpha(1.0f).start();
            }

            titleTimeView.setTitleTime(program.getTitle(), program.getCsaRating(), formatTimeRange(program));

            Uri imgUrl = program.getImageUri(Image.ImageType.LANDSCAPE);
            com.bumptech.glide.Glide.with(getContext())
                    .load(imgUrl)
                    .apply(com.bumptech.glide.request.RequestOptions.centerInsideTransform().placeholder(placeHolderResource).error(placeHolderResource))
                    .into(programImageSwitcher.getVisibleImageView());
            if (program.isLive()) {
                progressBar.setVisibility(View.VISIBLE);
                // getProgress is scaled by 100, so 0.25 becomes 25.
                progressBar.setProgress((int) (program.getProgress() * 100));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats start and end as 24-hour local times, such as "20:00 - 21:30".
     */
    private String formatTimeRange(Program program) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(program.getStartTime());
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(program.getEndTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return dateFormat.format(startCal.getTime()) + " - " + dateFormat.format(endCal.getTime());
    }

    /**
     * One Glide target is shared by all logo loads. Each callback reads currentIndex when it is
     * delivered, so a failure shows the title of the channel browsed at that moment.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> imageTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(@Nullable Drawable drawable) {
            Channel channel = channels.get(currentIndex);
            channelImageSwitcher.showText(channel.getTitle());
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            channelImageSwitcher.showBitmap(resource);
        }
    };

    /**
     * Reset a view transform including translation x and y
     *
     * @param view the view to rest
     */
    private void resetViewTransform(View view) {
        // Cancelling first keeps a running animation from writing over the reset translation.
        view.animate().cancel();
        view.setTranslationX(0.f);
        view.setTranslationY(0.f);
    }

    /**
     * Animate in or out entire mini guide
     *
     * @param fadeIn   <code>true</code> to fade in content, <code>false</code> to fade out content
     * @param listener a listener to notify when animation is finished
     */
    public void animateVisibility(boolean fadeIn, final AnimatorListenerAdapter listener) {

        // With no preview views (fewer than three channels, or no view yet), the content stays
        // transparent, nothing animates and listener is never called.
        if (previewViews.isEmpty()) {
            mainContent.setAlpha(0f);
            return;
        }

        // contentShown turns repeated calls for the same state into no-ops, which also keeps a
        // running fade from restarting.
        if (contentShown == fadeIn) {
            return;
        }

        centerLayout.animate().cancel();
        contentShown = fadeIn;

        if (fadeIn) {
            rootView.setVisibility(View.VISIBLE);
        }

        centerLayout.animate().cancel();
        // The listener is set on every call. Passing null on fade-in replaces the one hide may
        // have left, which would otherwise hide the view again when the fade-in ends.
        centerLayout.animate()
                .setListener(listener)
                .setDuration(FADE_DURATION_MS)
                .alpha(fadeIn ? 1f : 0f);

        if (!previewViews.isEmpty()) {
            MiniGuidePreviewView previewView = previewViews.get(0);
            // The slide distance is one preview height, or 80 pixels before layout has measured
            // the view. Its sign flips at the center index: six previews 100 pixels tall get
            // offsets -100, -100, -100, 100, 100 and 100.
            int offset = previewView.getMeasuredHeight() == 0
                    ? -80
                    : -previewView.getMeasuredHeight();
            for (int i = 0; i < previewViews.size(); i++) {
                if (i == getPreviewCenterIndex()) {
                    offset = -offset;
                }
                animatePreview(fadeIn, offset, i);
            }
        }

        // Also requests the programs adjacent to the one shown.
        loadAdjacentPrograms();
        animateButton(nextButton, true, 50, fadeIn);
        animateButton(previousButton, true, -50, fadeIn);
        mainContent.setAlpha(1f);
    }

    /**
     * Computes the stagger delay for preview i. With four previews (center 2) fading in, views 0
     * to 3 wait 200, 100, 0 and 100 ms; fading out subtracts each from 200, giving 0, 100, 200 and
     * 100 ms. A fade-in starts at the offset and slides to rest, while a fade-out slides from rest
     * to the offset as it turns transparent.
     */
    private void animatePreview(boolean fadeIn, int offset, int i) {
        long startDelay;
        if (i < getPreviewCenterIndex()) {
            startDelay = (2 - i) * STAGGER_DELAY_MS;
        } else {
            startDelay = (i - getPreviewCenterIndex()) * STAGGER_DELAY_MS;
        }

        if (!fadeIn) {
            startDelay = 200 - startDelay;
        }

        MiniGuidePreviewView previewView = previewViews.get(i);
        previewView.animate().cancel();

        previewView.setTranslationY(fadeIn ? offset : 0f);
        previewView.animate()
                .setStartDelay(startDelay)
                .setDuration(PREVIEW_DURATION_MS)
                .translationY(fadeIn ? 0f : offset)
                .alpha(fadeIn ? 1f : 0f)
                .setListener(null);
    }

    /**
     * On fade-in, the button starts transparent and shifted by offset, then returns to rest after
     * the center index × 100 ms, for example 300 ms with six previews. On fade-out, it shifts away
     * and fades with no delay. The interpolator is reset to the default because the nudge
     * animations leave a CycleInterpolator on the same animator.
     */
    private void animateButton(View button, boolean horizontal, int offset, boolean fadeIn) {
        if (fadeIn) {
            button.setAlpha(0f);
        }

        long startDelay = fadeIn ? getPreviewCenterIndex() * STAGGER_DELAY_MS : 0;
        button.animate().cancel();

        if (horizontal) {
            button.setTranslationX(fadeIn ? offset : 0f);
        } else {
            button.setTranslationY(fadeIn ? offset : 0f);
        }

        ViewPropertyAnimator buttonAnimator = button.animate()
                .alpha(fadeIn ? 1f : 0f)
                .setStartDelay(startDelay)
                .setInterpolator(null);

        if (horizontal) {
            buttonAnimator = buttonAnimator.translationX(fadeIn ? 0f : offset);
        } else {
            buttonAnimator.translationY(fadeIn ? 0f : offset);
        }
    }

    /**
     * Down moves to the previous index in the list, wrapping from the first to the last, and
     * nudges the up arrow. The value 2 is the transition code passed to the widgets.
     */
    private void moveChannelDown() {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        animateUpButton();
        selectChannel(getPreviousChannelIndex(), 2);
    }

    /**
     * Up moves to the next index, wrapping from the last to the first, nudges the down arrow, and
     * passes transition code 3.
     */
    private void moveChannelUp() {
        if (channels == null || channels.isEmpty()) {
            return;
        }

        selectChannel(getNextChannelIndex(), 3);
        animateDownButton();
    }

}
