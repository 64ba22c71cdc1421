/*
 * Draws the on-screen controls over a media player. The view shows or hides its widgets, turns
 * touch gestures into seek, volume and brightness changes, and tells its listeners when playback
 * is near or at its end. Button clicks go to onControlAction, player callbacks go to
 * onPlayerStateChanged, and gesture callbacks come from GestureHandler through gestureListener;
 * all of these end in refreshControls, showControlsInternal or hideControls. The fields state,
 * hideTimeoutMs (0 means show with no timeout), locked, seeking, updatesEnabled and currentWindow
 * are shared by all these paths. Three runnables drive the timing: one auto-hides the controls,
 * one refreshes progress every second while the controls are shown, and one checks for the end of
 * playback every two seconds while playing. An integer mode, applied by applyModeLayout, picks
 * which widgets are visible. Posting only starts after onAttachedToWindow sets isAttached, and
 * setMediaPlayer must be called before any player data is shown.
 */
package com.dalrera.android.tv.exoplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrera.android.services.common.ui.DeviceHelper;
import com.dalrera.android.tv.exoplayer.ui.widget.MediaGestureProgressLayer;
import com.dalrera.android.tv.exoplayer.ui.widget.MediaOptionsPanelView;
import com.dalrera.android.tv.exoplayer.ui.widget.MediaSeekBar;
import com.dalrera.android.tv.v2.animation.AnimationEndListener;
import com.dalrera.android.tv.v2.core.ui.util.TimeFormatter;
import com.dalrera.android.tv.v2.core.ui.util.TouchAreaHelper;
import com.dalrera.android.tv.v2.player.MediaPlayer;
import com.dalrera.android.tv.v2.player.PlaybackWindow;
import app.tv.device.ScreenBrightness;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.EventListener;
import java.util.concurrent.TimeUnit;
import com.welvelia.android.sfrplay.R;

/**
 * Implements PlayerListener so that setMediaPlayer can register this view on the player and
 * receive onPlayerStateChanged. The view is built entirely in its three-argument constructor from
 * R.layout.player_ui_control_view.
 */
public class MediaPlayerControlView extends FrameLayout implements MediaPlayer.PlayerListener {

    //region Const values

    public static final int DEFAULT_TIMEOUT_MS = 5_000;

    /**
     * Default length of slideView and fadeView animations, in milliseconds.
     */
    private static final long ANIMATION_DURATION_MS = 300L;

    /**
     * Used by checkNearEnd. When less than this many milliseconds remain, onNearEnd is sent even
     * if the ratio test fails. For example, with a 60,000 ms duration at 55,000 ms, 5,000 ms
     * remain, so onNearEnd(5000) is sent even though the ratio is only 0.92.
     */
    static final long NEAR_END_THRESHOLD_MS = 6_000L;
    /**
     * When fewer than this many milliseconds remain, checkNearEnd and onSeekStop report
     * onEndReached instead of onNearEnd.
     */
    static final long END_THRESHOLD_MS = 1_000L;
    /**
     * Fraction of the duration after which onNearEnd fires. For example, at 295,000 of 300,000 ms
     * the ratio is 0.983, which is above 0.98.
     */
    static final float NEAR_END_RATIO = 0.98f;

    /**
     * Delay between updateProgress passes; each pass posts the next one while the controls are
     * shown.
     */
    private static final long PROGRESS_INTERVAL_MS = 1_000L;

    /**
     * Delay between checkNearEnd passes. A pass posts the next one unless onEndReached was just
     * sent.
     */
    private static final long NEAR_END_CHECK_DELAY_MS = 2_000L;

    //endregion Const values

    //region Enums

    private enum ControlAction {
        /**
         * Dispatched by onControlAction. The constructor wires each clickable control to one of
         * these values; FULL_SCREEN is sent by two buttons, and QS is sent through the options
         * panel.
         */
        MINI_GUIDE,
        PIP,
        PLAY,
        PAUSE,
        PREV,
        NEXT,
        LOCK,
        UNLOCK,
        FULL_SCREEN,
        PORTRAIT_SCREEN,
        OPTIONS,
        OPTIONS_CLOSE,
        QS,
    }

    /**
     * Notified after onControlAction has called play() or pause() on the player, and still
     * notified when no player is set.
     */
    public interface PlayPauseListener {
        void onPlayRequested();

        void onPauseRequested();
    }

    /**
     * In the code shown, it is only ever called with true, by the QS action after the options
     * layout is closed.
     */
    public interface QsVisibilityListener {
        void onQsVisibilityChanged(boolean visible);
    }

    /**
     * Host callbacks. onNearEnd and onEndReached come from checkNearEnd and from the end of a
     * seek-bar drag. The mini-guide and PIP buttons throw if no listener is set, while full-screen
     * and portrait requests are silently ignored without one.
     */
    public interface ViewListener extends EventListener {
        void onPipRequested();
        void onNearEnd(long endInMs);
        void onLockChanged(boolean locked);
        void onMiniGuideRequested();
        void onEndReached();
        void onFullScreenRequested();
        void onPortraitRequested();
    }

    /**
     * setState makes the controls container INVISIBLE only for HIDDEN and VISIBLE for the other
     * three values. isControlsShown counts only SHOWN and SHOWING as shown.
     */
    public enum ViewState {
        SHOWN,
        SHOWING,
        HIDDEN,
        HIDING
    }

    //endregion Enums

    //region Other classes

    public static class ViewAnimations {
        /**
         * Same as slideViewWithDuration with ANIMATION_DURATION_MS.
         */
        public static void slideView(final View view, final int fromXValue, final int toXValue, final int fromYValue, final int toYValue, final Runnable endAction) {
            slideViewWithDuration(view, ANIMATION_DURATION_MS, fromXValue, toXValue, fromYValue, toYValue, endAction);
        }

        /**
         * Translates the view by fractions of its own size (RELATIVE_TO_SELF); for example, fromY
         * 0 to toY 1 moves it down by its own height. When the view is not VISIBLE nothing is
         * animated and endAction is not run.
         */
        public static void slideViewWithDuration(final View view, final long duration, final int fromXValue, final int toXValue, final int fromYValue, final int toYValue, final Runnable endAction) {
            if (view.getVisibility() == View.VISIBLE) {
                Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
                slide.setDuration(duration);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // endAction may be null; it runs once the animation reports its end.
                        if (endAction != null) {
                            endAction.run();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(slide);
            }
        }

        public static void fadeView(View view, float fromAlpha, float toAlpha, final Runnable endAction) {
            fadeViewWithDuration(view, ANIMATION_DURATION_MS, fromAlpha, toAlpha, endAction);
        }

        /**
         * Fades alpha over the given duration. As with sliding, a view that is not VISIBLE is left
         * alone and endAction does not run.
         */
        public static void fadeViewWithDuration(View view, long duration, float fromAlpha, float toAlpha, final Runnable endAction) {
            if (view.getVisibility() == View.VISIBLE) {
                Animation fadeOut = new AlphaAnimation(fromAlpha, toAlpha);
                fadeOut.setDuration(duration);
                fadeOut.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (endAction != null) {
                            endAction.run();
                        }
                    }
                });
                view.startAnimation(fadeOut);
            }
        }

    }

    //endregion Other classes

    //region Fields

    //region Const fields

    private static final Logger LOG = LoggerFactory.getLogger(MediaPlayerControlView.class);

    //endregion Const fields

    //region Populated fields

    // region Tier 0
    private boolean tabletModeEnabled;
    // endregion Tier 0

    // region Tier 1
    @Nullable
    private MediaPlayer mediaPlayer;
    /**
     * Created lazily on the first brightness gesture or setBrightness call. releaseBrightness
     * later restores the saved value through it.
     */
    private ScreenBrightness brightnessController;
    /**
     * Read back from the player by checkNearEnd and updateProgress. For a LINEAR window, its start
     * time is the base, and seek-bar progress is counted from that start.
     */
    private PlaybackWindow currentWindow;
    private ViewListener viewListener;
    private PlayPauseListener playPauseListener;
    private QsVisibilityListener qsListener;

    /**
     * Mode last applied by applyModeLayout. It is -1 only until the constructor sets 11.
     */
    private int internalMode = -1;
    /**
     * Last mode passed to setMode. setMode rejects 10 and 11, so this is never an auto mode.
     * updateProgress falls back to it when the player is no longer live.
     */
    private int userMode = -1;
    /**
     * While true, touch gestures are ignored, the options panel cannot open, and only the unlock
     * button is shown.
     */
    private boolean locked = false;
    /**
     * Set during a seek-bar drag or a seek gesture; while it is true, updateProgress leaves the
     * seek bar alone.
     */
    private boolean seeking = false;
    private boolean pipEnabled = true;
    private boolean miniGuideEnabled = false;
    private boolean fullScreenTablet = false;
    private boolean optionsVisible = false;
    /**
     * Cleared while updateProgress writes to the seek bar and while a seek gesture is in progress,
     * so onSeekProgress does not redraw the seek times during those writes.
     */
    boolean updatesEnabled = true;
    /**
     * Orientation saved by setLocked on phones before forcing landscape; it is restored on unlock
     * unless it is still UNSPECIFIED.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Honoured by updateProgress only in modes 2 and 4, and only when positive. Modes 1, 5, 6, 7,
     * 11 and the default branch reset it to -1.
     */
    private int maxSeekValue = -1;
    private boolean isAttached;
    /**
     * Null until the first setState call; isControlsShown treats null as hidden.
     */
    private ViewState state = null;
    // endregion Tier 1

    // region Tier 2
    private final MediaSeekBar.SeekListener seekListener = new MediaSeekBar.SeekListener() {

        // Cancels the auto-hide so the controls stay up while the thumb is being dragged.
        @Override
        public void onSeekStart(long progress) {
            seeking = true;
            MediaPlayerControlView.this.cancelAutoHide();
        }

        @Override
        public void onSeekProgress(long progress, long secondaryProgress) {
            if (updatesEnabled && currentWindow != null) {
                // Difference between the dragged position and the secondary progress. For example,
                // progress 120,000 with secondary 150,000 gives an offset of -30,000 ms, which is
                // shown beside the time.
                int offset = (int) (progress - secondaryProgress);
                long position = progress;
                // On a LINEAR window the progress is relative, so the window start is added to
                // show a live clock time; otherwise the progress is formatted as a plain duration.
                if (isLinearWindow()) {
                    position += currentWindow.getStartTime(TimeUnit.MILLISECONDS);
                }
                String offsetStr = TimeFormatter.formatOffset(offset, true);
                String positionStr = isLinearWindow() ? TimeFormatter.formatLiveTime(position) : TimeFormatter.formatTime(position);
                progressLayer.setSeekTimes(positionStr, offsetStr);
            }
        }

        @Override
        public void onSeekStop(long progress) {
            seeking = false;
            progressLayer.scheduleFadeOut();
            if (mediaPlayer != null) {
                // Converts back to an absolute player position for LINEAR windows before seeking.
                mediaPlayer.seekTo(toAbsolutePosition(progress));
            }
            scheduleAutoHide();
            if (mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();
                // A drop near the end ends playback. For example, duration 600,000 and progress
                // 599,500 leave 500 ms, which is below END_THRESHOLD_MS, so onEndReached is sent.
                if (duration > 0 && progress > 0 && duration - progress < END_THRESHOLD_MS && viewListener != null) {
                    viewListener.onEndReached();
                }
            }
        }
    };

    /**
     * Posted by updateProgress itself, which gives a one-second loop that stops once the controls
     * are hidden or detached.
     */
    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            MediaPlayerControlView.this.updateProgress();
        }
    };

    /**
     * hideRunnable is posted by scheduleAutoHide; nearEndRunnable is posted by checkNearEnd.
     * onDetachedFromWindow removes both.
     */
    private final Runnable hideRunnable = MediaPlayerControlView.this::hideControls;
    private final Runnable nearEndRunnable = MediaPlayerControlView.this::checkNearEnd;
    // endregion Tier 2

    // region Tier 3
    private int hideTimeoutMs = DEFAULT_TIMEOUT_MS;

    /**
     * Bridges GestureHandler to this view: it reports sizes, progress, volume and brightness, and
     * applies the gesture results to the player, the screen and progressLayer.
     */
    private final GestureHandler.GestureListener gestureListener = new GestureHandler.GestureListener() {

        @Override
        public int getViewWidth() {
            return getWidth();
        }

        @Override
        public int getViewHeight() {
            return getHeight();
        }

        @Override
        public int getProgress() {
            // The seek bar stores progress as a long; it is cut to int for the gesture handler.
            return (int) seekBar.getProgress();
        }

        @Override
        public int getDuration() {
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getVolume() {
            if (mediaPlayer != null && mediaPlayer.getVolumeControl() != null) {
                return mediaPlayer.getVolumeControl().getVolume();
            }
            return 0;
        }

        @Override
        public int getMaxVolume() {
            if (mediaPlayer != null && mediaPlayer.getVolumeControl() != null) {
                return mediaPlayer.getVolumeControl().getMaxVolume();
            }
            return 0;
        }

        @Override
        public float getBrightness() {
            if (brightnessController == null) {
                // Captures the activity's brightness on first use. A negative current reading
                // falls back to the brightness that was captured at first use.
                Activity activity = (Activity) getContext();
                brightnessController = ScreenBrightness.capture(activity);
            }
            float brightness = brightnessController.getScreenBrightness();
            return brightness < 0 ? brightnessController.getOriginalBrightness() : brightness;
        }

        @Override
        public void onSizeChanged(int width, int height) {
        }

        @Override
        public void onGestureModeChanged(GestureHandler.GestureMode oldMode, GestureHandler.GestureMode newMode) {
            // Entering SEEK mode refreshes the seek bar first and then freezes updatesEnabled, so
            // the gesture preview is not overwritten. Any other mode turns updates back on and
            // takes seeking from whether the seek bar itself is still being dragged.
            progressLayer.setTouchMode(newMode);
            if (newMode == GestureHandler.GestureMode.SEEK) {
                updateProgress();
                showControlsWithTimeout();
                updatesEnabled = false;
            } else {
                seeking = seekBar.isTrackingTouch();
                updatesEnabled = true;
            }
        }

        @Override
        public void onSeekGesture(int progress, long offset) {
            // Builds a preview window so that updateSeekBar shows the gesture position. For a
            // LINEAR window with start 1,000,000 and progress 30,000, the window ends at
            // 1,030,000, so the bar shows 30,000 and the label shows the live time of 1,030,000.
            if (currentWindow != null) {
                seeking = true;
                if (isLinearWindow()) {
                    progressLayer.setSeekTimes(TimeFormatter.formatLiveTime(toAbsolutePosition(progress)), TimeFormatter.formatOffset(offset, true));
                    updateSeekBar(new PlaybackWindow(currentWindow.getStartTime(TimeUnit.MILLISECONDS), currentWindow.getStartTime(TimeUnit.MILLISECONDS) + progress, TimeUnit.MILLISECONDS, currentWindow.getType()), offset);
                } else {
                    progressLayer.setSeekTimes(TimeFormatter.formatTime(progress), TimeFormatter.formatOffset(offset, true));
                    // For non-linear windows, the window end is the progress itself.
                    updateSeekBar(new PlaybackWindow(currentWindow.getStartTime(TimeUnit.MILLISECONDS), progress, TimeUnit.MILLISECONDS, currentWindow.getType()), offset);
                }
            }
            // Runs even without a window, so a seek gesture always keeps the controls up until
            // onSeekGestureEnd reschedules.
            cancelAutoHide();
        }

        @Override
        public void onSeekGestureEnd() {
            seeking = false;
            if (mediaPlayer != null) {
                if (isLinearWindow()) {
                    // Adds the window start back for LINEAR windows, as toAbsolutePosition does.
                    mediaPlayer.seekTo(currentWindow.getStartTime(TimeUnit.MILLISECONDS) + seekBar.getProgress());
                } else {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }

            }
            scheduleAutoHide();
        }

        @Override
        public void onBrightnessChanged(float value) {

            // Applied brightness is never below 0.01, so the screen is not driven to zero, while
            // the layer shows the raw value. For example, 0.004 applies 0.01 but displays 0.
            float brightness = value < 0.01f ? 0.01f : value;
            setBrightness(brightness);
            // getMaxBrightness is fixed at 1, so the layer's maximum is 100 and brightness is
            // shown as a percentage.
            progressLayer.setMaxBrightness((int)(getMaxBrightness() * 100));
            progressLayer.setBrightness((int)(value * 100));
            scheduleAutoHide();
        }

        @Override
        public float getMaxBrightness() {
            return 1f;
        }

        @Override
        public void onVolumeChanged(int value) {
            // Without a volume control nothing changes, and the auto-hide is not rescheduled
            // either.
            if (mediaPlayer != null && mediaPlayer.getVolumeControl() != null) {
                mediaPlayer.getVolumeControl().setVolume(value);
                progressLayer.setMaxVolume(getMaxVolume());
                progressLayer.setVolume(value);
                scheduleAutoHide();
            }
        }

        @Override
        public void onGestureEnded() {
            scheduleAutoHide();
        }

        @Override
        public void onTouchDown(int x, int y, int width, int height) {
        }

        @Override
        public void onTouchUp(int x, int y, int width, int height) {
        }

        @Override
        public void onMiniGuideSwipe() {
            // Unlike the mini-guide button, a swipe is silently dropped when the mini guide is
            // disabled or no listener is set.
            if (viewListener != null && miniGuideEnabled) {
                viewListener.onMiniGuideRequested();
            }
        }

        @Override
        public void onGestureCancelled() {
            scheduleAutoHide();
        }
    };
    private View loadingView;
    private View pipActionView;
    private AppCompatImageButton miniGuideButton;
    private AppCompatImageButton settingsButton;
    private TextView qualityLabel;
    private View prevButton;
    private View nextButton;
    private MediaRouteButton castButton;
    private AppCompatImageButton playButton;
    private AppCompatImageButton pauseButton;
    private TextView messageView;
    private TextView durationView;
    private MediaSeekBar seekBar;
    private View lockButton;
    private View unlockButton;
    private View unlockedControlLayout;
    private View fullScreenButton;
    private View fullScreenNotHidingButton;
    private View portraitScreenButton;
    private View actionLayout;
    private MediaGestureProgressLayer progressLayer;
    private GestureHandler gestureHandler;
    private View optionsLayout;
    private MediaOptionsPanelView optionsPanel;
    private View optionsCloseButton;
    private FrameLayout customBottomContainer;
    private FrameLayout titleContainer;
    private View controlsContainer;
    // endregion Tier 3

    // endregion Populated fields

    //endregion Fields

    //region Constructor

    public MediaPlayerControlView(Context context) {
        this(context, null);
    }

    public MediaPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view; every findViewById below depends on ids in that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.player_ui_control_view, this);

        //Populate views
        loadingView = findViewById(R.id.media_player_control_loading_progress);

        pipActionView = findViewById(R.id.media_player_request_pip_action);
        pipActionView.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.PIP));

        castButton = (MediaRouteButton) findViewById(R.id.media_player_media_route_button);
        // Tapping the background hides the controls, except while they are shown with no timeout
        // (hideTimeoutMs 0).
        setOnClickListener(view -> {
            if (hideTimeoutMs != 0) {
                MediaPlayerControlView.this.hideControls();
            }
        });

        miniGuideButton = (AppCompatImageButton) findViewById(R.id.media_player_request_miniguide_action);
        miniGuideButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.MINI_GUIDE));
        // Enlarges the small mini-guide button's hit area by 20 on each side.
        TouchAreaHelper.expandTouchArea(miniGuideButton, 20, 20, 20, 20);

        actionLayout = findViewById(R.id.media_player_control_action_layout);
        // Starts hidden; onPlayerStateChanged, updateActionButtons and applyModeLayout make it
        // visible later when the mode allows the time bar.
        actionLayout.setVisibility(GONE);

        playButton = (AppCompatImageButton) findViewById(R.id.media_player_control_action_play);
        playButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.PLAY));

        pauseButton = (AppCompatImageButton) findViewById(R.id.media_player_control_action_pause);
        pauseButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.PAUSE));

        prevButton = findViewById(R.id.media_player_control_action_prev);
        prevButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.PREV));

        nextButton = findViewById(R.id.media_player_control_action_next);
        nextButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.NEXT));

        unlockedControlLayout = findViewById(R.id.media_player_unlocked_control_layout);

        settingsButton = (AppCompatImageButton) findViewById(R.id.media_player_control_bottom_settings);
        settingsButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.OPTIONS));

        qualityLabel = (TextView) findViewById(R.id.media_player_control_bottom_settings_hd);

        fullScreenButton = findViewById(R.id.media_player_control_bottom_full_screen_button);
        fullScreenButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.FULL_SCREEN));

        portraitScreenButton = findViewById(R.id.media_player_control_bottom_portrait_screen_button);
        portraitScreenButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.PORTRAIT_SCREEN));

        lockButton = findViewById(R.id.media_player_control_bottom_lock_button);
        lockButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.LOCK));

        unlockButton = findViewById(R.id.media_player_control_bottom_unlock_button);
        unlockButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.UNLOCK));

        customBottomContainer = (FrameLayout) findViewById(R.id.media_player_control_custom_bottom_container);

        titleContainer = (FrameLayout) findViewById(R.id.media_player_title_container);

        durationView = (TextView) findViewById(R.id.media_player_control_bottom_duration_view);

        seekBar = (MediaSeekBar) findViewById(R.id.media_player_control_bottom_seekbar);
        // Drag events go to seekListener; seeking and auto-hide follow the drag.
        seekBar.setOnSeekBarChangeListener(seekListener);

        optionsLayout = findViewById(R.id.media_player_control_options_layout);

        optionsCloseButton = findViewById(R.id.media_player_control_options_close_button);
        optionsCloseButton.setOnClickListener(view -> MediaPlayerControlView.this.onControlAction(ControlAction.OPTIONS_CLOSE));
        progressLayer = (MediaGestureProgressLayer) findViewById(R.id.media_player_progress_layer);

        // The listener reads progressLayer and seekBar only when gestures happen, so the handler
        // can be built before all views are found.
        gestureHandler = new GestureHandler(getContext(), gestureListener);

        optionsPanel = (MediaOptionsPanelView) findViewById(R.id.media_player_control_options_view);
        controlsContainer = findViewById(R.id.mediaplayer_control_view);

        // Choosing an option updates the quality text and hides the controls.
        optionsPanel.setOnOptionsClickedListener(() -> {
            MediaPlayerControlView.this.updateQualityLabel();
            MediaPlayerControlView.this.hideControls();
        });

        optionsPanel.setOnQSClickedListener(() -> onControlAction(ControlAction.QS));

        messageView = (TextView)findViewById(R.id.media_player_control_message);
        fullScreenNotHidingButton = findViewById(R.id.media_player_control_bottom_full_screen_not_hidding_button);
        // The non-hiding full-screen button triggers the same FULL_SCREEN action.
        fullScreenNotHidingButton.setOnClickListener((View v) -> MediaPlayerControlView.this.onControlAction(ControlAction.FULL_SCREEN));

        // Must come last because applyModeLayout touches every view found above. Mode 11 shows the
        // controls with no timeout, and hideControls ignores calls in that mode.
        setInternalMode(11);
    }

    //endregion Constructor

    //region Public methods

    public MediaRouteButton getMediaRouteButton() {
        return castButton;
    }

    public void setLoadingVisible(boolean visible) {
        // INVISIBLE keeps the spinner's space in the layout. Showing the spinner also hides the
        // play/pause row and any message.
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        if (visible) {
            actionLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    public void showMessage(String message) {
        // Null or empty text only hides the message; it does not bring back the spinner or the
        // action row.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        } else {
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // Setting the same player again does nothing, so it is not registered twice.
        if (this.mediaPlayer == mediaPlayer) {
            return;
        }

        if (this.mediaPlayer != null) {
            // Unregisters from the old player first so that its state changes stop reaching this
            // view.
            this.mediaPlayer.removeListener(this);
        }
        this.mediaPlayer = mediaPlayer;
        optionsPanel.setPlayerInterface(this.mediaPlayer);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.addListener(this);
        }
        // Redraws buttons and progress for the new player, then closes the options panel, which
        // now points at the new player.
        refreshControls();

        onMediaPlayerChanged();

        MediaPlayerControlView.this.setOptionsLayoutVisible(false);
    }

    public void setMaxSeekValue(int maxSeekValue) {
        this.maxSeekValue = maxSeekValue;
        // Redraws at once so the new limit shows; updateProgress applies it only in modes 2 and 4.
        updateProgress();
    }

    public void setInternalMode(int mode) {
        // Re-applies the layout even when the mode is unchanged.
        this.internalMode = mode;
        applyModeLayout();
    }

    /**
     * Selects the preferred mode of display of the component.
     * @param mode Desired mode
     */
    public void setMode(int mode) {
        // Modes 10 and 11 are rejected. Other modes are stored as userMode but applied at once
        // only when the current mode is not 10 or 11; otherwise updateProgress switches to
        // userMode once the player is not live.
        if (isAutoMode(mode)) {
            return;
        }
        userMode = mode;
        if (internalMode == mode) {
            return;
        }
        if (!isAutoMode(internalMode)) {
            setInternalMode(mode);
        }
    }

    @Override
    public void onPlayerStateChanged(MediaPlayer.PlayerState state) {
        // BUFFERING shows the spinner and starts the timeout; ENDED shows the controls with no
        // timeout; any other state hides the spinner and shows or hides the controls depending on
        // whether the mode allows the time bar.
        switch (state) {
            case BUFFERING:
                loadingView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                MediaPlayerControlView.this.showControlsWithTimeout();
                break;
            case ENDED:
                loadingView.setVisibility(View.INVISIBLE);
                // An ended stream shows the play/pause row only if the mode allows the time bar
                // and no message is showing.
                if (isTimeBarAllowed(internalMode) && messageView.getVisibility() != VISIBLE) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                MediaPlayerControlView.this.showControlsIndefinitely();
                break;
            default:
                loadingView.setVisibility(View.INVISIBLE);
                boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
                if (isPlaying) {
                    // Playing again clears any message left over from an earlier state.
                    messageView.setVisibility(View.INVISIBLE);
                }
                if (isTimeBarAllowed(internalMode) && messageView.getVisibility() != VISIBLE) {
                    actionLayout.setVisibility(View.VISIBLE);
                    // Does not restart the timeout while the user is still dragging the seek bar.
                    if (!seekBar.isTrackingTouch()) {
                        MediaPlayerControlView.this.showControlsWithTimeout();
                    }
                } else {
                    MediaPlayerControlView.this.hideControls();
                }
                break;
        }

        // Runs for every state, so the play/pause buttons and progress always match the new state.
        refreshControls();
    }

    public void showControls() {
        // Mode 6 never shows controls through this path.
        if (internalMode == 6) {
            return;
        }

        // Keeps the no-timeout setting if one is already active; otherwise the controls are shown
        // with the default timeout.
        showControlsInternal(hideTimeoutMs == 0);
    }

    public void hideControls() {
        // Controls stay up in mode 11.
        if (internalMode == 11) {
            return;
        }
        // On tablets the controls hide only in full-screen tablet mode or mode 7; on phones they
        // hide whenever they are shown.
        if ((!DeviceHelper.isTablet(getContext()) || fullScreenTablet || internalMode == 7) && isControlsShown()) {
            setState(ViewState.HIDDEN);
            removeCallbacks(updateProgressRunnable);
            removeCallbacks(hideRunnable);
            // Resets the timeout so the next show times out again, unless the caller asks for no
            // timeout.
            hideTimeoutMs = DEFAULT_TIMEOUT_MS;
        }
    }

    public void setPipEnabled(boolean enable) {
        pipEnabled = enable;
        // Takes effect at once; applyModeLayout also reapplies it, and modes 6 and 7 override it.
        pipActionView.setVisibility(pipEnabled ? View.VISIBLE : View.GONE);
    }

    public void setMiniGuideEnabled(boolean enable) {
        miniGuideEnabled = enable;
        miniGuideButton.setVisibility(miniGuideEnabled ? View.VISIBLE : View.GONE);
    }

    public void setFullScreenTabletMode(boolean fullScreenTabletMode) {
        // Read by hideControls: on a tablet, the controls only hide while this is true or in mode
        // 7.
        fullScreenTablet = fullScreenTabletMode;
    }

    public void setTabletModeEnabled(boolean isUsingSmallDevice) {
        // Read only by mode 2 in applyModeLayout, to decide whether the portrait button is shown.
        this.tabletModeEnabled = isUsingSmallDevice;
    }

    public void inflateCustomBottom(int resId) {
        // The inflated views are added into the container. The container is visible only in modes
        // 3 and 4.
        inflate(getContext(), resId, customBottomContainer);
    }

    public void inflateTitle(int resId) {
        inflate(getContext(), resId, titleContainer);
    }

    public int getUserMode() {
        return userMode;
    }

    public boolean isHiddenMode() {
        // True only in mode 11.
        return internalMode == 11;
    }

    public boolean isOptionsVisible() {
        // Both the panel and the outer controls container must be visible, so an open panel on
        // hidden controls counts as not visible.
        return optionsLayout.getVisibility() == View.VISIBLE && controlsContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }
    public void setMediaPlayerControlPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    public void setMediaPlayerControlQSVisibilityListener(QsVisibilityListener listener) {
        qsListener = listener;
    }

    public void releasePlayer() {
        // Unlike setMediaPlayer(null), this does not refresh the controls or close the options
        // panel.
        optionsPanel.setPlayerInterface(null);
        if (mediaPlayer != null) {
            mediaPlayer.removeListener(this);
        }
        mediaPlayer = null;
    }

    public void updateSeekRange(int start, int duration) {
        // Applied only in mode 11. It fills the whole bar with the given range and shows the start
        // time as text on the current indicator.
        if (internalMode == 11) {
            this.seekBar.setMax(duration);
            this.seekBar.setProgress(start);
            this.seekBar.setMaxAvailable(duration);
            this.seekBar.setVisibility(VISIBLE);
            this.seekBar.setCurrentIndicatorVisible(true);
            String currentText = TimeFormatter.formatTime(start);
            seekBar.setCurrentText(currentText);
        }
    }

    public void updateCatchupSeekRange(int start, int duration) {
        // Applied only in mode 3. It shows the bar without the current indicator; applyModeLayout
        // had hidden the bar in that mode.
        if (internalMode == 3) {
            this.seekBar.setMax(duration);
            this.seekBar.setProgress(start);
            this.seekBar.setMaxAvailable(duration);
            this.seekBar.setVisibility(VISIBLE);
            this.seekBar.setCurrentIndicatorVisible(false);
        }
    }

    public void hideSeekBarForMode() {
        if (internalMode == 3) {
            this.seekBar.setVisibility(GONE);
        }
    }

    public void onSeekComplete(int seekPosition) {
        // Restores the screen brightness that a brightness gesture may have changed.
        releaseBrightness();
    }

    //endregion Public methods

    //region Object methods

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isAttached must be set before scheduleAutoHide and refreshControls, because both skip
        // posting while detached.
        isAttached = true;
        scheduleAutoHide();
        refreshControls();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        // Removes all three runnables so no timer fires on a detached view, and puts the screen
        // brightness back.
        removeCallbacks(updateProgressRunnable);
        removeCallbacks(hideRunnable);
        removeCallbacks(nearEndRunnable);
        releaseBrightness();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are skipped while locked, but the show/hide toggle below still works, so the
        // unlock button can be reached.
        if (!locked) {
            gestureHandler.handleTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch-down toggles the controls: hidden controls are shown; shown controls hide
            // unless they were shown with no timeout.
            if (!isControlsShown()) {
                showControls();
            } else {
                if (controlsContainer.getVisibility() == VISIBLE && hideTimeoutMs != 0) {
                    hideControls();
                }
            }
        }
        // Each non-UP event restarts the auto-hide timer; the UP event only starts fading the
        // gesture overlay. The event is always consumed.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            scheduleAutoHide();
        } else {
            progressLayer.scheduleFadeOut();
        }
        return true;
    }

    //endregion Object methods

    //region Event publishers

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {}

    @Override
    public void onPlayerError(MediaPlayer.PlayerListener.PlayerError error, Exception e) {}

    @Override
    public void onPlayerEvent(MediaPlayer.PlayerEvent playerEvent) {}

    //endregion Event publishers

    //region Internal methods

    private void onControlAction(ControlAction action) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        switch (action) {
            // Throws IllegalStateException when no ViewListener has been set.
            case MINI_GUIDE:
                if (viewListener == null) {
                    throw new IllegalStateException("MediaPlayerControlView: mViewListener not set!");
                }
                viewListener.onMiniGuideRequested();
                break;
            case PIP:
                // Throws IllegalStateException when no ViewListener has been set.
                if (viewListener == null) {
                    throw new IllegalStateException("MediaPlayerControlView: mViewListener not set!");
                }
                viewListener.onPipRequested();
                break;
            case PLAY:
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.play();
                }
                if (playPauseListener != null) {
                    playPauseListener.onPlayRequested();
                }
                // Play restarts the timeout, while pause below cancels it, so the controls stay up
                // while paused.
                scheduleAutoHide();
                break;
            case PAUSE:
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.pause();
                }
                if (playPauseListener != null) {
                    playPauseListener.onPauseRequested();
                }
                cancelAutoHide();
                break;
            case PREV:
                // Previous and next only restart the auto-hide timer here.
                scheduleAutoHide();
                break;
            case NEXT:
                scheduleAutoHide();
                break;
            case LOCK:
                // setLocked also forces landscape on phones and tells the ViewListener.
                setLocked(true);
                break;
            case UNLOCK:
                setLocked(false);
                break;
            case OPTIONS:
                setOptionsLayoutVisible(true);
                break;
            case OPTIONS_CLOSE:
                setOptionsLayoutVisible(false);
                // Closing the panel also hides the controls, within the limits hideControls sets
                // on tablets and in mode 11.
                hideControls();
                break;
            case QS:
                setOptionsLayoutVisible(false);
                if (qsListener != null) {
                    qsListener.onQsVisibilityChanged(true);
                }
                break;
            case FULL_SCREEN:
                if (viewListener != null) {
                    // The flag is set before hideControls so that the tablet check there lets the
                    // controls hide.
                    fullScreenTablet = true;
                    hideControls();
                    viewListener.onFullScreenRequested();
                }
                break;
            case PORTRAIT_SCREEN:
                if (viewListener != null) {
                    // Clearing the flag means hideControls no longer hides the controls on a
                    // tablet, except in mode 7.
                    fullScreenTablet = false;
                    viewListener.onPortraitRequested();
                    releaseBrightness();
                }
                break;
            default:
                hideControls();
                break;
        }
    }

    private void refreshControls() {
        // Updates the buttons first, then progress, and then restarts the near-end polling; each
        // step does nothing while no player or view state allows it.
        updateActionButtons();
        updateProgress();
        checkNearEnd();
    }

    private void showControlsIndefinitely() {
        showControlsInternal(true);
    }

    private void showControlsWithTimeout() {
        showControlsInternal(false);
    }

    void showControlsInternal(boolean indefinite) {
        // 0 means show with no timeout, which scheduleAutoHide treats as never posting.
        hideTimeoutMs = indefinite ? 0 : DEFAULT_TIMEOUT_MS;
        progressLayer.scheduleFadeOut();
        // The one-time setup runs only when the controls go from hidden to shown. Later calls only
        // change the timeout and restart the timer.
        if (!isControlsShown()) {
            refreshQuality();
            updateLockLayout();
            setState(ViewState.SHOWN);
            if (!locked) {
                // While locked, the options panel and progress are left alone, since
                // updateLockLayout shows only the unlock button.
                MediaPlayerControlView.this.setOptionsLayoutVisible(false);
                refreshControls();
            }
        }
        scheduleAutoHide();
    }

    private void refreshQuality() {
        if (mediaPlayer != null) {
            updateQualityLabel();
        }
    }

    private void cancelAutoHide() {
        removeCallbacks(hideRunnable);
    }

    private void scheduleAutoHide() {
        // Removing first keeps at most one hide pending. Nothing is posted while detached or while
        // the timeout is 0.
        cancelAutoHide();
        if (hideTimeoutMs > 0 && isAttached) {
            postDelayed(hideRunnable, hideTimeoutMs);
        }
    }

    private void setState(ViewState state) {
        switch (state) {
            case HIDDEN:
                // INVISIBLE rather than GONE keeps the container's layout space.
                controlsContainer.setVisibility(INVISIBLE);
                break;
            case SHOWN:
            case SHOWING:
            case HIDING:
                controlsContainer.setVisibility(VISIBLE);
                break;
        }
        this.state = state;
    }

    private boolean isControlsShown() {
        return state != null && (state == ViewState.SHOWN || state == ViewState.SHOWING);
    }

    private void checkNearEnd() {
        // Removing first keeps only one check pending. When the player is missing or not playing,
        // polling stops until refreshControls runs again.
        removeCallbacks(nearEndRunnable);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentWindow = mediaPlayer.getWindow();
            boolean sent = false;
            int duration = mediaPlayer.getDuration();
            int position;
            if (isLinearWindow()) {
                // For LINEAR windows the position is measured from the window start; otherwise the
                // window end is the position itself.
                position = (int) (currentWindow.getEndTime(TimeUnit.MILLISECONDS) - currentWindow.getStartTime(TimeUnit.MILLISECONDS));
            } else {
                position = (int) currentWindow.getEndTime(TimeUnit.MILLISECONDS);
            }
            // A non-positive duration or position skips the checks but still posts the next poll.
            if (duration > 0 && position > 0) {
                long endInMs = duration - position;
                float ratio = position / (float) duration;
                if (endInMs < END_THRESHOLD_MS) {
                    if (viewListener != null) {
                        viewListener.onEndReached();
                    }
                    // Polling stops after onEndReached, even without a listener.
                    sent = true;
                } else if ((ratio > NEAR_END_RATIO || endInMs < NEAR_END_THRESHOLD_MS) && viewListener != null) {
                    viewListener.onNearEnd(endInMs);
                }
            }

            if (!sent) {
                postDelayed(nearEndRunnable, NEAR_END_CHECK_DELAY_MS);
            }
        }
    }

    private void updateActionButtons() {
        // Does nothing while the controls are hidden or the view is detached; showControlsInternal
        // calls it again on show.
        if (!isControlsShown() || !isAttached) {
            return;
        }

        boolean requestFocus = false;

        if (loadingView.getVisibility() == VISIBLE) {
            actionLayout.setVisibility(GONE);
        } else {
            if (messageView.getVisibility() != VISIBLE && isTimeBarAllowed(internalMode)) {
                actionLayout.setVisibility(View.VISIBLE);
            }

            boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
            // When the focused button is about to be hidden, focus moves to its partner. For
            // example, with the play button focused and playback starting, focus goes to pause.
            requestFocus |= isPlaying && playButton.isFocused();
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            requestFocus |= !isPlaying && pauseButton.isFocused();
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);

            if (requestFocus) {
                requestDefaultFocus();
            }

        }
    }

    private void requestDefaultFocus() {
        boolean isPlaying;
        isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        // Focuses whichever of play or pause is now visible.
        if (!isPlaying && playButton != null) {
            playButton.requestFocus();
        } else if (isPlaying && pauseButton != null) {
            pauseButton.requestFocus();
        }
    }

    private boolean isAutoMode(int mode) {
        // Modes 10 and 11 are never stored as userMode and are left automatically by
        // updateProgress.
        return mode == 10 || mode == 11;
    }

    private boolean isSeekAllowed(int mode) {
        // updateProgress only writes to the seek bar in modes other than 3, 6 and 7.
        return mode != 3 &&
                mode != 7
                && mode != 6;
    }

    private void onMediaPlayerChanged() {
        //Noop
    }

    private boolean isTimeBarAllowed(int mode) {
        // The play/pause row is allowed in every mode except 3, 6 and 11.
        return mode != 6 && mode != 3 && mode != 11;
    }

    private boolean isLinearWindow() {
        return currentWindow != null && currentWindow.getType() == PlaybackWindow.WindowType.LINEAR;
    }

    private long toAbsolutePosition(long progress) {
        // For LINEAR windows, progress is relative to the window start. For example, start
        // 1,000,000 and progress 45,000 give 1,045,000; other windows return the progress
        // unchanged.
        if (currentWindow != null && currentWindow.getType() == PlaybackWindow.WindowType.LINEAR) {
            return currentWindow.getStartTime(TimeUnit.MILLISECONDS) + progress;
        }
        return progress;
    }

    private void applyModeLayout() {
        // Every widget is first reset to a default, then the switch below adjusts it per mode. The
        // full-screen, non-hiding full-screen and portrait buttons are not reset here, so they
        // keep whatever a mode case or the layout last set.
        final boolean hasOptions = optionsPanel.hasOptions();

        settingsButton.setVisibility(hasOptions ? VISIBLE : GONE);
        qualityLabel.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        pipActionView.setVisibility(pipEnabled ? View.VISIBLE : GONE);
        miniGuideButton.setVisibility(miniGuideEnabled ? View.VISIBLE : GONE);

        seekBar.setSeekable(true);
        seekBar.setLiveIndicatorVisible(false);
        seekBar.setVisibility(VISIBLE);
        seekBar.setCurrentIndicatorVisible(false);

        gestureHandler.setSeekGestureEnabled(true);
        gestureHandler.setGesturesEnabled(true);
        durationView.setVisibility(GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        // A visible message keeps the action row hidden in every mode.
        if (messageView.getVisibility() != VISIBLE) {
            actionLayout.setVisibility(isTimeBarAllowed(internalMode) ? View.VISIBLE : GONE);
        } else {
            actionLayout.setVisibility(GONE);
        }
        castButton.setVisibility(VISIBLE);
        customBottomContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);

        // Per-mode adjustments on top of the defaults above
        switch (internalMode) {
            case 1:
                // Mode 1 keeps the bar visible but disables both dragging and seek gestures.
                seekBar.setSeekable(false);
                gestureHandler.setSeekGestureEnabled(false);

                maxSeekValue = -1;
                break;
            case 2:
                fullScreenButton.setVisibility(GONE);
                fullScreenNotHidingButton.setVisibility(GONE);
                portraitScreenButton.setVisibility(tabletModeEnabled ? VISIBLE : GONE);
                titleContainer.setVisibility(View.VISIBLE);
                durationView.setVisibility(VISIBLE);
                // Mode 2 cancels any pending hide before showing the controls; showControls keeps
                // a no-timeout setting if one is already active.
                cancelAutoHide();
                showControls();
                break;
            case 3:
                // Mode 3 hides the bar until updateCatchupSeekRange shows it again.
                seekBar.setVisibility(View.GONE);
                seekBar.setSeekable(false);
                gestureHandler.setSeekGestureEnabled(false);
                customBottomContainer.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.VISIBLE);
                fullScreenButton.setVisibility(GONE);
                fullScreenNotHidingButton.setVisibility(GONE);
                portraitScreenButton.setVisibility(DeviceHelper.isTablet(getContext())? VISIBLE :  GONE);
                cancelAutoHide();
                showControls();
                break;
            case 4:
                // Mode 4 is the only mode that turns on the live indicator.
                seekBar.setLiveIndicatorVisible(true);
                customBottomContainer.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Mode 5 hides the bar and shows the previous and next buttons; updateSeekBar also
                // skips the indicator in this mode.
                seekBar.setVisibility(View.GONE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                maxSeekValue = -1;
                break;
            case 6:
                // Mode 6 turns off gestures and most buttons, clears any lock, and hides the
                // controls; showControls refuses to show them in this mode.
                pipActionView.setVisibility(GONE);
                castButton.setVisibility(GONE);
                durationView.setVisibility(GONE);
                seekBar.setVisibility(GONE);
                gestureHandler.setGesturesEnabled(false);
                settingsButton.setVisibility(GONE);
                qualityLabel.setVisibility(GONE);
                lockButton.setVisibility(GONE);
                portraitScreenButton.setVisibility(GONE);
                fullScreenButton.setVisibility(GONE);
                fullScreenNotHidingButton.setVisibility(DeviceHelper.isTablet(getContext())? VISIBLE :  GONE);
                if (locked) {
                    setLocked(false);
                }
                maxSeekValue = -1;
                hideControls();
                break;
            case 7:
                // Mode 7 hides the same widgets as mode 6 but shows the controls; hideControls can
                // hide them even on a tablet in this mode.
                pipActionView.setVisibility(GONE);
                castButton.setVisibility(GONE);
                durationView.setVisibility(GONE);
                seekBar.setVisibility(GONE);
                gestureHandler.setGesturesEnabled(false);
                settingsButton.setVisibility(GONE);
                qualityLabel.setVisibility(GONE);
                lockButton.setVisibility(GONE);
                portraitScreenButton.setVisibility(GONE);
                fullScreenButton.setVisibility(GONE);
                fullScreenNotHidingButton.setVisibility(DeviceHelper.isTablet(getContext())? VISIBLE :  GONE);
                if (locked) {
                    setLocked(false);
                }
                maxSeekValue = -1;
                cancelAutoHide();
                showControls();
                break;
            case 11:
                // Mode 11 disables gestures and hides the bar with INVISIBLE, keeping its space,
                // then shows the controls with no timeout; updateSeekRange can show the bar again.
                castButton.setVisibility(View.GONE);
                seekBar.setSeekable(false);
                gestureHandler.setGesturesEnabled(false);
                maxSeekValue = -1;
                seekBar.setVisibility(View.INVISIBLE);
                settingsButton.setVisibility(View.GONE);
                qualityLabel.setVisibility(View.GONE);
                lockButton.setVisibility(View.GONE);
                fullScreenButton.setVisibility(View.GONE);
                portraitScreenButton.setVisibility(View.GONE);
                fullScreenNotHidingButton.setVisibility(View.GONE);
                showControlsIndefinitely();
                break;
            case 10:
                // Mode 10 keeps the defaults; updateProgress selects it whenever the player is
                // live.
                break;
            default:
                maxSeekValue = -1;
                break;
        }
        // Every mode change closes the options panel, except while locked, where
        // setOptionsLayoutVisible does nothing.
        setOptionsLayoutVisible(false);
        if (isControlsShown()) {
            refreshControls();
        }
    }

    private void setOptionsLayoutVisible(boolean visible) {
        // Applies to both opening and closing, so the panel state cannot change while locked.
        if (locked) {
            // displaying option panel is not allowed in locked mode
            return;
        }

        if (visible) {
            optionsPanel.refresh();
            // Opening the panel cancels the auto-hide so it stays up; closing does not reschedule
            // the hide.
            cancelAutoHide();
        }
        optionsLayout.setVisibility(visible ? VISIBLE : GONE);
        optionsVisible = visible;
        // The panel and the unlocked controls are shown one at a time, never together.
        unlockedControlLayout.setVisibility(optionsVisible ? GONE : VISIBLE);
    }

    private void updateQualityLabel() {
        if (mediaPlayer == null) {
            return;
        }

        // When the selected quality label contains "Auto", the quality actually playing is shown
        // instead, or blank when the player does not report one.
        if (mediaPlayer.getQuality().getLabel().contains("Auto")) {
            if (mediaPlayer.getPlayingQuality() != null) {
                qualityLabel.setText(mediaPlayer.getPlayingQuality().getLabel());
            } else {
                qualityLabel.setText("");
            }
        } else {
            qualityLabel.setText(mediaPlayer.getQuality().getLabel());
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;

        Activity activity = getActivity();

        if (locked) {
            // Only phones save the orientation and force landscape; tablets keep their
            // orientation.
            if (!DeviceHelper.isTablet(activity)) {
                savedOrientation = getActivity().getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // Restores only when an orientation was saved, so unlocking without an earlier lock on
            // a phone leaves the orientation as it is.
            if (!DeviceHelper.isTablet(activity) && savedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                activity.setRequestedOrientation(savedOrientation);
            }
        }

        updateLockLayout();
        // Restarts the hide timer with whatever timeout is currently set.
        scheduleAutoHide();

        if (viewListener != null) {
            viewListener.onLockChanged(locked);
        }
    }

    private void updateLockLayout() {
        if (locked) {
            unlockedControlLayout.setVisibility(GONE);
            unlockButton.setVisibility(View.VISIBLE);
        } else {
            // On unlock the controls are refreshed, the unlocked controls are shown again, and the
            // options panel is closed.
            refreshControls();
            unlockedControlLayout.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(GONE);
            setOptionsLayoutVisible(false);
        }
    }

    private void releaseBrightness() {
        // Nothing to restore until a brightness change has captured the controller.
        if (brightnessController != null) {
            brightnessController.restore();
        }
    }

    private void setBrightness(float value) {
        if (brightnessController == null) {
            Activity activity = getActivity();
            // When the context is not an Activity, no controller is created and the brightness
            // call does nothing.
            if (activity != null) {
                brightnessController = ScreenBrightness.capture(activity);
            }
        }
        if (brightnessController != null) {
            brightnessController.setScreenBrightness(value);
        }
    }

    public Activity getActivity() {
        // Null when the view was built with a non-Activity context.
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return null;
        }
    }

    private void updateProgress() {
        removeCallbacks(updateProgressRunnable);
        // Returning here skips posting the next tick, so the one-second loop stops while hidden,
        // detached or without a player; refreshControls restarts it.
        if (!isControlsShown() || !isAttached || mediaPlayer == null) {
            return;
        }

        // Also returns without posting the next tick.
        if (seeking) {
            // Do not update the seek bar while seeking
            return;
        }

        // A live player switches to mode 10; a non-live player in mode 10 or 11 returns to
        // userMode. The nested applyModeLayout call reaches updateProgress again only once,
        // because the new mode no longer matches the condition that caused the switch.
        if (mediaPlayer != null && mediaPlayer.isLive()) {
            if (internalMode != 10) {
                MediaPlayerControlView.this.setInternalMode(10);
            }
        } else if (isAutoMode(internalMode)) {
            setInternalMode(userMode);
        }

        if (isSeekAllowed(internalMode) && mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            currentWindow = mediaPlayer.getWindow();
            if (durationView.getVisibility() == View.VISIBLE) {
                durationView.setText(TimeFormatter.formatTime(toAbsolutePosition(toAbsolutePosition(duration))));
            }
            // Cleared around the seek-bar writes so that onSeekProgress does not redraw the seek
            // times for them.
            updatesEnabled = false;

            seekBar.setMaxAvailable(duration);
            // Modes 2 and 4 cap the bar at a positive maxSeekValue, while the available range
            // stays the full duration. For example, duration 3,600,000 and maxSeekValue 1,800,000
            // in mode 4 set max 1,800,000 and available 3,600,000.
            if ((internalMode != 2 && internalMode != 4) || maxSeekValue <= 0) {
                seekBar.setMax(duration);
            } else {
                seekBar.setMax(maxSeekValue);
                seekBar.getMaxMs();
            }
            updateSeekBar(currentWindow, 0);
            updatesEnabled = true;
        }

        // Schedule the next refresh unless the player state is 1 or 4
        int playbackState = mediaPlayer == null ? 1 : mediaPlayer.getPlaybackState();
        // Posts the next one-second refresh unless the playback state is 1 or 4, or the controls
        // have been hidden.
        if (playbackState != 1 && playbackState != 4 && MediaPlayerControlView.this.isControlsShown()) {
            postDelayed(updateProgressRunnable, PROGRESS_INTERVAL_MS);
        }
    }

    private void updateSeekBar(PlaybackWindow currentWindow, long offset) {
        // Update position
        if (isLinearWindow()) {
            // Whether the window is LINEAR is read from the field currentWindow, not from the
            // parameter, while the positions come from the parameter.
            this.seekBar.setProgress((int) (currentWindow.getEndTime(TimeUnit.MILLISECONDS) - currentWindow.getStartTime(TimeUnit.MILLISECONDS)));
        } else {
            this.seekBar.setProgress((int) (currentWindow.getEndTime(TimeUnit.MILLISECONDS)));
        }
        // Update indicator
        if (currentWindow.getEndTime(TimeUnit.MILLISECONDS) > 0 && this.seekBar.getMaxMs() > 0 && internalMode != 5) {
            if (offset == 0) {
                this.seekBar.setCurrentIndicatorVisible(false);
            } else {
                this.seekBar.setCurrentIndicatorVisible(true);
                String currentText = isLinearWindow() ?
                        TimeFormatter.formatLiveTime(currentWindow.getEndTime(TimeUnit.MILLISECONDS)) : TimeFormatter.formatTime(currentWindow.getEndTime(TimeUnit.MILLISECONDS));
                this.seekBar.setCurrentText(currentText);
            }
        }
    }

    //endregion Internal methods

}
