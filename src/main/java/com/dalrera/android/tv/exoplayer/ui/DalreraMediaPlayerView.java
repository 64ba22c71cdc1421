/*
 * Hosts a media player's video surface together with a control overlay, artwork, subtitles and a
 * quick-settings panel. setPlayer swaps one of two surface views (a PlayerView or an
 * AspectRatioFrameLayout) into the container and registers playerListener on the player. That
 * listener resizes the view when the video ratio changes, fades the artwork out once playback is
 * READY and shows timed subtitle text. updateHeight sizes the view from orientation, device type
 * and height mode, and the view stays invisible until a delayed handler message reveals it. Most
 * public setters forward straight to the MediaPlayerControlView, and release unhooks the listener
 * and the quick-settings panel.
 */
package com.dalrera.android.tv.exoplayer.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.android.services.common.ui.DeviceHelper;
import com.dalrera.android.tv.v2.animation.SimpleAnimatorListener;
import com.dalrera.android.tv.v2.core.ui.util.TouchAreaHelper;
import com.dalrera.android.tv.v2.exoplayer.qs.MediaQsInfo;
import com.dalrera.android.tv.v2.player.MediaPlayer;
import com.dalrera.android.tv.v2.player.MediaPlayer.PlayerEvent;
import com.dalrera.android.tv.v2.player.MediaPlayer.PlayerListener;
import com.dalrera.android.tv.v2.player.MediaPlayer.PlayerState;
import com.dalrera.android.tv.v2.model.MediaStream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.welvelia.android.player.core.QuickSettingsPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import com.welvelia.android.sfrplay.R;

/**
 * Represent the MediaPlayer view (a framelayout with controller above a mediaPlayer view)
 *
 */
@SuppressLint("ShiftFlags")
public class DalreraMediaPlayerView extends RelativeLayout implements MediaPlayerControlView.PlayPauseListener, MediaPlayerControlView.QsVisibilityListener {

    // CONSTS

    /**
     * Listener notified of the touch events intercepted by this view
     */
    public interface TouchListener {
        /**
         * Receives each event seen by onInterceptTouchEvent before the layout decides on
         * interception; it has no way to consume the event.
         */
        void onTouch(MotionEvent event);
    }

    // STATIC INTERNAL

    @Retention(RetentionPolicy.SOURCE) public @interface ViewTypeDef {}

    /**
     * Which surface view setPlayer puts into the container; NONE means none is attached, and
     * setPlayer throws if NONE is requested as the new type.
     */
    public enum ViewType {
        NONE,
        SIMPLE_EXO_PLAYER,
        ASPECT_RATIO_FRAME_LAYOUT,
    }

    @Retention(RetentionPolicy.SOURCE) public @interface ModeType {}

    /**
     * Height modes read from the updateHeightInPortrait attribute; updateHeight handles only
     * FIXED_WIDTH and FIXED_BOTH specially, and every other value derives the height from screen
     * width and aspectRatio.
     */
    public static final int FIXED_WIDTH = 1;
    public static final int FIXED_HEIGHT = 2;
    public static final int FIXED_BOTH = 3;
    public static final int PORTRAIT = 4;
    public static final int LANDSCAPE = 5;
    public static final int SQUARE = 6;
    public static final int CUSTOM = 7;
    /**
     * Display modes passed to setMode and the control view; they reuse the numbers of the height
     * modes above (FIT equals FIXED_WIDTH, ZOOM equals FIXED_BOTH), so a bare value does not tell
     * which set it came from.
     */
    public static final int FIT = 1;
    public static final int FILL = 2;
    public static final int ZOOM = 3;
    /**
     * AUTO is the mode used when the layout gives no mode attribute.
     */
    public static final int FULL_SCREEN = 10;
    public static final int AUTO = 11;

    /**
     * Also used as the time in milliseconds that subtitle text stays on screen after each cue or
     * play request.
     */
    static final int DEFAULT_CONTROLLER_TIMEOUT = 5000;
    /**
     * Initial width-to-height ratio, about 1.778, used by updateHeight until a video size is
     * reported in FIXED_HEIGHT mode.
     */
    protected static final float DEFAULT_ASPECT_RATIO = (16f / 9f);

    // STATIC

    private static final Logger LOG = LoggerFactory.getLogger(DalreraMediaPlayerView.class);

    /**
     * What code of the delayed message that makes this view visible.
     */
    private static final int MSG_SHOW_VIEW = 1;

    private static final long SUBTITLE_FADE_DURATION = 1000;

    // FIELDS

    private boolean fullScreenTablet;

    private boolean portraitMode;

    private TouchListener touchListener;

    /**
     * Player currently bound; null until the first setPlayer call.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Surface type currently in playerContainer; NONE until setPlayer adds one.
     */
    private ViewType viewType = ViewType.NONE;

    /**
     * Height mode from the layout attribute, FIXED_BOTH by default; checked by updateHeight and by
     * the video-size callback.
     */
    private int updateHeightMode;

    /**
     * Ratio used to derive the portrait height; replaced by the video's ratio only in FIXED_HEIGHT
     * mode.
     */
    private float aspectRatio;

    /**
     * Delivers the delayed show message, so the view stays INVISIBLE for a moment after its first
     * sizing.
     */
    private Handler visibilityHandler;

    /**
     * Registered on the current player by setPlayer, and removed by release or when a different
     * player replaces it.
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelRatio) {
            // Float division, e.g. 1280x720 gives 1.778; a height of zero yields infinity or NaN
            // here instead of an exception.
            final float videoRatio = (float)width / height;
            // Only FIXED_HEIGHT follows the video: a 4:3 video moves the ratio from 1.778 to
            // 1.333, so a 1080-pixel-wide screen gets 810 pixels of height instead of 607.
            if (updateHeightMode == FIXED_HEIGHT && videoRatio != aspectRatio) {
                aspectRatio = videoRatio;
                updateHeight();
            }
            if (quickSettings != null) {
                quickSettings.setVideoSize(width, height);
            }
        }

        @Override
        public void onPlayerError(PlayerListener.PlayerError errorType, Exception error) {}

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            // Once the player is READY, each visible artwork fades out over one second and is set
            // GONE when the fade ends, whether or not it was canceled.
            if (state == PlayerState.READY) {
                // The gradient is faded only together with the landscape artwork, since the two
                // are shown as a pair.
                if (landscapeArtwork.getVisibility() == View.VISIBLE) {
                    // Cancelling first stops any running animation so the new fade and its end
                    // listener are the only ones acting.
                    landscapeArtwork.animate().cancel();
                    landscapeArtwork.animate().alpha(0).setDuration(1000).setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationFinished(Animator animation, boolean canceled) {
                            landscapeArtwork.setVisibility(View.GONE);
                        }
                    });
                    landscapeGradient.animate().cancel();
                    landscapeGradient.animate().alpha(0).setDuration(1000).setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationFinished(Animator animation, boolean canceled) {
                            landscapeGradient.setVisibility(View.GONE);
                        }
                    });
                }
                if (posterArtwork.getVisibility() == View.VISIBLE) {
                    posterArtwork.animate().cancel();
                    posterArtwork.animate().alpha(0).setDuration(1000).setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationFinished(Animator animation, boolean canceled) {
                            posterArtwork.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        @Override
        public void onPlayerEvent(PlayerEvent playerEvent) {
            // Blank cue text is ignored, so a subtitle already shown keeps its pending hide timer.
            if (playerEvent.getText() != null && !TextUtils.isEmpty(playerEvent.getText())) {
                // Removing the pending hide first gives each new cue a full subtitlesDuration of
                // display, e.g. 5000 ms from its own arrival.
                cancelHideSubtitles();
                subtitlesView.setVisibility(View.VISIBLE);
                subtitlesView.setText(playerEvent.getText());
                postDelayed(hideSubtitlesRunnable, subtitlesDuration);
            }
        }

    };

    /**
     * Held as one instance so removeCallbacks can find and drop the pending hide.
     */
    private final Runnable hideSubtitlesRunnable = this::hideSubtitles;

    /**
     * Milliseconds a subtitle stays visible; set to DEFAULT_CONTROLLER_TIMEOUT in the constructor.
     */
    private int subtitlesDuration;

    private FrameLayout playerContainer;
    private PlayerView playerView;
    private AspectRatioFrameLayout aspectRatioLayout;
    private MediaPlayerControlView controlView;

    private ImageView landscapeArtwork;
    private View landscapeGradient;
    private ImageView posterArtwork;
    private TextView subtitlesView;

    /**
     * Shared by both surface views: fill the container and center.
     */
    private FrameLayout.LayoutParams playerLayoutParams;

    /**
     * Package-visible; created in the constructor, and its panel view is moved into
     * quickSettingsLayout whenever quick settings are shown.
     */
    MediaQsInfo quickSettings;
    private RelativeLayout quickSettingsLayout;

    // API

    public DalreraMediaPlayerView(Context c) {
        this(c, null);
    }

    public DalreraMediaPlayerView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    /**
     * Reads mode and height mode from XML attributes when present, builds both surface views up
     * front so setPlayer can swap them, wires the control view and starts INVISIBLE.
     */
    public DalreraMediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.viewType = ViewType.NONE;
        this.updateHeightMode = FIXED_BOTH;
        this.aspectRatio = DEFAULT_ASPECT_RATIO;
        // Only MSG_SHOW_VIEW makes the view visible; returning false passes the message on to the
        // Handler's own handleMessage, which is empty.
        this.visibilityHandler = new Handler(message -> {
            if (message != null && message.what == MSG_SHOW_VIEW) {
                setVisibility(View.VISIBLE);
            }
            return false;
        });

        // Inflating must come before the findViewById calls below, because every child looked up
        // comes from this layout.
        LayoutInflater.from(context).inflate(R.layout.player_ui_dalrera_media_player_view, this);

        this.subtitlesDuration = DEFAULT_CONTROLLER_TIMEOUT;

        // AUTO stays the mode when no attributes are given, as with the one-argument constructor.
        int mode = AUTO;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes( attrs,  R.styleable.DalreraMediaPlayerView, 0,0);
            // recycle in finally releases the TypedArray even if reading an attribute throws.
            try {
                mode = readMode(a);
                updateHeightMode = readUpdateHeightMode(a);
            } finally {
                a.recycle();
            }
        }

        this.playerContainer = findViewById(R.id.exoplayer_container);

        // SimpleExo player view
        this.playerView = new PlayerView(this.getContext());
        // Controls come from MediaPlayerControlView rather than the PlayerView's built-in
        // controller.
        this.playerView.setUseController(false);
        this.playerView.setKeepScreenOn(true);

        // Default player view
        this.aspectRatioLayout = new AspectRatioFrameLayout(this.getContext());
        this.aspectRatioLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // Styling embedded in the stream's subtitles is ignored by the PlayerView's subtitle view.
        this.playerView.getSubtitleView().setApplyEmbeddedStyles(false);

        // Controller modes
        this.controlView = findViewById(R.id.media_player_control_view);
        controlView.setMode(mode);
        controlView.setMediaPlayerControlPlayPauseListener(this);
        controlView.setMediaPlayerControlQSVisibilityListener(this);

        // Artwork
        this.landscapeArtwork = findViewById(R.id.media_player_landscape_artwork);
        this.landscapeGradient = findViewById(R.id.media_player_landscape_gradient);
        this.posterArtwork = findViewById(R.id.media_player_poster_artwork);

        // Subtitles view
        subtitlesView = findViewById(R.id.media_player_subtitles_view);

        // Player settings
        this.playerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // Interactions
        setOnClickListener(v -> toggleControls());

        // Default state
        setVisibility(View.INVISIBLE);
        // Returns early here because the view has no parent or layout params yet; the real sizing
        // and delayed show happen from onAttachedToWindow.
        updateHeight();
        setGravity(Gravity.CENTER);

        quickSettings = new MediaQsInfo();
        quickSettingsLayout = findViewById(R.id.media_player_qs_layout);
    }

    // MOTION

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        // Interception is still decided by the superclass, so the listener never changes which
        // view receives the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnDalreraMediaPlayerTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    // BOUNDS

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sizing needs the layout params and parent, which exist only once the view is attached.
        updateHeight();
    }

    /**
     * Sets full width and a height chosen from orientation, tablet state and updateHeightMode,
     * then schedules the view to become visible. Landscape on a phone, or on a tablet in
     * full-screen mode, takes the whole screen height; otherwise FIXED_WIDTH leaves the size
     * alone, FIXED_BOTH matches the parent and other modes divide screen width by aspectRatio.
     */
    public void updateHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        ViewParent parent = getParent();

        if (params == null || parent == null) {
            // Cannot handle void view & params
            return;
        }

        // Any orientation other than portrait, including undefined, counts as landscape.
        final boolean landscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;

        final int newHeight;
        if (landscape && (!DeviceHelper.isTablet(getContext()) || fullScreenTablet)) {
            // Fullscreen in landscape mode: use the whole screen height
            final int screenHeight = TouchAreaHelper.getDisplayMetrics(getContext()).heightPixels;
            newHeight = screenHeight;
        } else {
            // FIXED_WIDTH keeps the current layout and shows the view at once, bypassing the
            // delayed show.
            if (updateHeightMode == FIXED_WIDTH) {
                setVisibility(View.VISIBLE);
                return;
            } else if (updateHeightMode == FIXED_BOTH) {
                newHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                final int screenWidth = TouchAreaHelper.getDisplayMetrics(getContext()).widthPixels;
                // The cast truncates toward zero: 1920 pixels wide at 16:9 gives 1080, and 1080
                // wide gives 607.
                newHeight = (int) (screenWidth / aspectRatio);
            }
        }

        // setLayoutParams runs only when width or height actually changes, avoiding a relayout on
        // every call.
        if (FrameLayout.LayoutParams.MATCH_PARENT != params.width || newHeight != params.height) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = newHeight;

            setLayoutParams(params);
        }

        // The pending-message check keeps repeated calls from queuing more than one show; the view
        // appears 500 ms after the first call that reaches here.
        if (getVisibility() != View.VISIBLE && !visibilityHandler.hasMessages(MSG_SHOW_VIEW)) {
            visibilityHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEW, 500);
        }
    }

    // SIZING

    public void setFullScreenTablet(boolean fullscreen) {
        // Only read by updateHeight, which this method does not call, so the size changes on the
        // next updateHeight.
        fullScreenTablet = fullscreen;
        controlView.setFullScreenTabletMode(fullscreen);

        // The full-screen subtitle size applies only on tablets; phones keep the normal size even
        // when fullscreen is true.
        if (fullscreen && DeviceHelper.isTablet(getContext())) {
            subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.player_ui_fullScreen_tablet_subtitles_size));
        } else {
            subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.player_ui_subtitles_size));
        }
    }

    public void setControlsEnabled(boolean enable) {
        controlView.setTabletModeEnabled(enable);
    }

    // DELEGATES

    @ModeType
    private static int readMode(TypedArray array) {
        // Falls back to AUTO when the attribute is absent.
        return array.getInt(R.styleable.DalreraMediaPlayerView_mode, AUTO);
    }

    private static int readUpdateHeightMode(TypedArray array) {
        // Falls back to FIXED_BOTH when the attribute is absent.
        return array.getInt(R.styleable.DalreraMediaPlayerView_updateHeightInPortrait, FIXED_BOTH);
    }

    // PLAYER PART

    public void setPlayer(@ViewTypeDef ViewType newViewType, MediaPlayer player) {

        // Switching surface type stops the old player, detaches it from the old view and empties
        // the container; requesting the same type keeps the current surface. This relies on
        // mediaPlayer being set whenever viewType is not NONE.
        if (viewType != ViewType.NONE && newViewType != viewType) {
            mediaPlayer.stop(MediaStream.StopReason.OTHER);
            // Remove old player with old type
            switch (viewType) {
                case SIMPLE_EXO_PLAYER:
                    mediaPlayer.detachView(playerView);
                    break;
                case ASPECT_RATIO_FRAME_LAYOUT:
                    mediaPlayer.detachView(aspectRatioLayout);
                    break;
                default:
                    break;
            }
            playerContainer.removeAllViews();

            // Reset so the block below adds the new surface.
            viewType = ViewType.NONE;
        }

        // Set new view to container
        if (viewType == ViewType.NONE) {
            // A surface is added only when the container is empty; any other type throws before
            // the player is touched.
            switch (newViewType) {
                case SIMPLE_EXO_PLAYER:
                    playerContainer.addView(playerView, 0, playerLayoutParams);
                    break;
                case ASPECT_RATIO_FRAME_LAYOUT:
                    playerContainer.addView(aspectRatioLayout, 0, playerLayoutParams);
                    break;
                default:
                    throw new RuntimeException("Bad newViewTypeUsed parameter (" + newViewType + ")");
            }
        }
        // The new player replaces the old one, and playerListener is removed from the old player.
        if (mediaPlayer != null && mediaPlayer != player) {
            mediaPlayer.removeListener(playerListener);
        }
        viewType = newViewType;
        mediaPlayer = player;

        // Attach player
        switch (newViewType) {
            // attachView runs on every call, including when the same surface type was already
            // attached.
            case SIMPLE_EXO_PLAYER:
                mediaPlayer.attachView(playerView);
                break;
            case ASPECT_RATIO_FRAME_LAYOUT:
                mediaPlayer.attachView(aspectRatioLayout);
                break;
            default:
                throw new RuntimeException("Bad newViewTypeUsed parameter (" + newViewType + ")");
        }

        // A player that is not yet playing gets its playback controls enabled right away.
        if (!mediaPlayer.isPlaying()) {
            setPlaybackControlsEnabled(true);
        }

        // The control view and listener are bound last, after the surface is attached.
        controlView.setMediaPlayer(mediaPlayer);
        mediaPlayer.addListener(playerListener);
    }

    // SUBTITLES

    private void cancelHideSubtitles() {
        // Removes only the pending subtitle hide; other posted callbacks stay queued.
        removeCallbacks(hideSubtitlesRunnable);
    }

    private void hideSubtitles() {
        subtitlesView.setText(null);
        subtitlesView.setVisibility(GONE);
    }

    // EVENT

    @Override
    public void onPauseRequested() {
        // While paused, the current subtitle stays on screen with no hide timer.
        cancelHideSubtitles();
    }

    @Override
    public void onPlayRequested() {
        // Resuming starts a new hide timer, so a subtitle left from the pause disappears
        // subtitlesDuration ms after play.
        postDelayed(hideSubtitlesRunnable, subtitlesDuration);
    }

    /**
     * Handle click
     */
    private void toggleControls() {
        controlView.showControls();
    }

    // QS

    @Override
    public void onQsVisibilityChanged(boolean visible) {
        // Hiding detaches the panel and clears it from a QuickSettingsPlayer; showing hands
        // quickSettings to such a player and moves its view into quickSettingsLayout.
        if (quickSettings != null) {
            if (!visible) {

                quickSettings.detachPanel();
                if (mediaPlayer instanceof QuickSettingsPlayer) {
                    ((QuickSettingsPlayer) mediaPlayer).setQuickSettings((MediaQsInfo) null);
                }

            } else if (quickSettings != null) {

                // With a null view nothing is added, but the close and copy buttons below are
                // still wired.
                View qsView = quickSettings.getView(getContext());
                if (qsView != null) {

                    if (mediaPlayer instanceof QuickSettingsPlayer) {
                        ((QuickSettingsPlayer) mediaPlayer).setQuickSettings(quickSettings);
                    }

                    qsView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // A view can have only one parent, so it is taken out of any previous parent
                    // before being added here.
                    if (qsView.getParent() != null) {
                        ((ViewGroup) qsView.getParent()).removeView(qsView);
                    }
                    quickSettingsLayout.addView(qsView);
                }

                // Configure buttons
                findViewById(R.id.media_player_qs_close_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing goes through this same method with false, so it runs the same
                        // detach path as any other hide.
                        onQsVisibilityChanged(false);
                    }
                });
                // The copy button builds diagnostic text and opens an email chooser.
                findViewById(R.id.media_player_qs_copy_button).setOnClickListener(QSVisible -> sendDiagnosticData());
            }
        }

        // The layout's visibility follows the requested state even when quickSettings is null.
        quickSettingsLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    // API

    public void setModeAndRefresh(@ModeType int newMode) {
        setMode(newMode);
        updateHeight();

        // Hide quick settings in this mode
        if (newMode == FIT) {
            onQsVisibilityChanged(false);
        }
    }

    /**
     * Unhooks playerListener, clears the player's quick settings and detaches the panel; the
     * player is not stopped and mediaPlayer keeps its reference.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.removeListener(playerListener);

            if (mediaPlayer instanceof QuickSettingsPlayer) {
                ((QuickSettingsPlayer) mediaPlayer).setQuickSettings((MediaQsInfo) null);
            }
        }

        controlView.releasePlayer();

        if (quickSettings != null) {
            quickSettings.detachPanel();
        }
    }

    /**
     * The Uri is kept as the view's tag so a repeat call with an equal Uri skips reloading, and
     * null hides the poster. A loaded bitmap is shown at full opacity, cancelling any fade started
     * on READY.
     */
    public void setPosterArtwork(Uri uri) {
        if (uri != null) {
            Uri tag = (Uri) posterArtwork.getTag();
            if (tag == null || !tag.equals(uri)) {
                Glide.with(getContext())
                        .asBitmap()
                        .load(uri)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                posterArtwork.animate().cancel();
                                posterArtwork.setAlpha(1f);
                                posterArtwork.setVisibility(View.VISIBLE);
                                posterArtwork.setImageBitmap(resource);
                            }
                        });
            }
        } else {
            posterArtwork.setVisibility(View.GONE);
        }

        // The tag is set before the asynchronous load completes, so a second call with the same
        // Uri during loading starts no new request.
        posterArtwork.setTag(uri);
    }

    /**
     * Same tag caching as setPosterArtwork, with the gradient shown and hidden together with the
     * landscape image.
     */
    public void setLandscapeArtwork(Uri uri) {
        if (uri != null) {
            Uri tag = (Uri) landscapeArtwork.getTag();
            if (tag == null || !tag.equals(uri)) {
                Glide.with(getContext())
                        .asBitmap()
                        .load(uri)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                landscapeArtwork.animate().cancel();
                                landscapeArtwork.setAlpha(1f);
                                landscapeArtwork.setVisibility(View.VISIBLE);
                                landscapeArtwork.setImageBitmap(resource);
                                landscapeGradient.animate().cancel();
                                landscapeGradient.setAlpha(1f);
                                landscapeGradient.setVisibility(View.VISIBLE);
                            }
                        });
            }
        } else {
            landscapeArtwork.setVisibility(View.GONE);
            landscapeGradient.setVisibility(View.GONE);
        }

        landscapeArtwork.setTag(uri);
    }

    /**
     * This and the setters and getters below pass their argument straight to controlView and keep
     * no state in this view, apart from portraitMode in setMode.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        controlView.updateSeekRange(videoWidth, videoHeight);
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        controlView.updateCatchupSeekRange(surfaceWidth, surfaceHeight);
    }

    public void hideControls() {
        controlView.hideSeekBarForMode();
    }

    public void showControls() {
        controlView.showControls();
    }

    public void setMode(@ModeType int mode) {
        // portraitMode becomes true only for ZOOM (3) and PORTRAIT (4).
        portraitMode = mode == ZOOM || mode == PORTRAIT;
        controlView.setMode(mode);
    }

    public int getMode() {
        return controlView.getUserMode();
    }

    public void setPlaybackState(int state) {
        controlView.setMaxSeekValue(state);
    }

    public void setControlsLocked(boolean enabled) {
        controlView.setPipEnabled(enabled);
    }

    public void setQuickSettingsEnabled(boolean enabled) {
        controlView.setMiniGuideEnabled(enabled);
    }

    public void setMediaPlayerControlViewListener(MediaPlayerControlView.ViewListener listener) {
        controlView.setViewListener(listener);
    }

    public boolean isControlsShowing() {
        return controlView.isHiddenMode();
    }

    public void setControlsTimeout(int timeout) {
        controlView.inflateCustomBottom(timeout);
    }

    public void setHideDelay(int delay) {
        controlView.inflateTitle(delay);
    }

    public boolean isPlayerReady() {
        return controlView.isOptionsVisible();
    }

    public void resetControls() {
        controlView.hideControls();
    }

    public void setTitle(String title) {
        controlView.showMessage(title);
    }

    public void setPlaybackControlsEnabled(boolean enabled) {
        controlView.showControlsInternal(enabled);
    }

    public MediaRouteButton getMediaRouteButton() {
        return controlView.getMediaRouteButton();
    }

    // DIAGNOSTIC

    private void sendDiagnosticData() {
        // Nothing is sent while quickSettings is null.
        if (quickSettings != null) {
            String data = quickSettings.buildDebugInfo(getContext());

            // The cast requires this view to be created with an Activity context; any other
            // context type throws ClassCastException.
            sendEmail(
                    (Activity) getContext(),
                    getContext().getString(R.string.media_player_qs_diagnostic_data),
                    data,
                    R.string.media_player_qs_diagnostic_data,
                    R.string.media_player_qs_diagnostic_recipient);
        }
    }

    /**
     * Opens a chooser for an email send intent and returns false instead of throwing when no app
     * can handle it; a zero recipient resource leaves the recipient field out.
     */
    private static boolean sendEmail(@NonNull Activity activity, @Nullable String subject, @Nullable String text, @StringRes int titleResId, @StringRes int recipientResId) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (recipientResId != 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(recipientResId) });
            }

            // The chooser title comes from titleResId, which the diagnostic caller sets to the
            // same string as the subject.
            activity.startActivity(Intent.createChooser(intent, activity.getText(titleResId)));

            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
