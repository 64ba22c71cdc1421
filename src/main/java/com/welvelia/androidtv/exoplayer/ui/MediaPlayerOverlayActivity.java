/*
 * Abstract base for a player screen that stacks fragments in mediaPlayerOverlayLayout:
 * PlayerViewFragment and PlaybackFragment from onCreate, then on demand a spinner, an error panel
 * and a continue-watching panel, each looked up again by tag. Subclasses supply the player work
 * (stop, release, key and intent handling, error reporting), while this class picks which layer
 * gets a key: continue-watching, then the active player, then the error panel. Instance flags stop
 * duplicate spinner and continue-watching panels and let restartPlayback make the next new intent
 * play. Gamepad triggers and shoulder buttons drive the media controller's transport controls.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.os.BuildCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.BaseActivity;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class MediaPlayerOverlayActivity extends BaseActivity {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(MediaPlayerOverlayActivity.class);

    public static final String KEY_VIDEO_LABEL = "key_video_label";

    public static final String KEY_VIDEO_DESC = "key_video_desc";

    public static final String KEY_VIDEO_URL = "key_video_url";

    public static final String KEY_VIDEO_ID = "key_video_id";

    public static final String KEY_VIDEO_KEYWORD = "key_video_keyword";

    public static final String KEY_FROM_LAUNCHER = "key_from_launcher";

    /**
     * Hysteresis for the analog triggers: a trigger must pass 0.5 to start seeking and both must
     * drop below 0.45 to re-arm, so a value around 0.47 after a press neither re-fires nor
     * releases.
     */
    private static final float AXIS_THRESHOLD_ON = 0.5f;

    private static final float AXIS_THRESHOLD_OFF = 0.45f;

    private final boolean legacyMode = false;

    /* playback fragment child object*/
    protected PlaybackFragment playbackFragment;

    /**
     * Set when a SpinnerFragment is committed and cleared only by removeSpinnerFragment, so
     * showSpinner adds at most one spinner between removals.
     */
    private boolean spinnerShown = false;
    /**
     * Both continue-watching flags are cleared together by resetEndingFlags; once set,
     * showContinueWatching stops building new panels.
     */
    private boolean endingCwShown = false;
    private boolean cwShown = false;
    /**
     * Latch shared by both triggers in onGenericMotionEvent; while set, neither trigger sends
     * another rewind or fast-forward.
     */
    private boolean axisRewinding = false;
    /**
     * Set by restartPlayback so the next onNewIntent plays the intent even though the player was
     * released and is not playing.
     */
    private boolean restartRequested = false;

    protected abstract void initViews();

    protected abstract void stopPlayback();

    public abstract void handleError(TvError error);

    /**
     * A stop was requested from the player: playback is stopped.
     */
    protected void onStopRequested() {
        stopPlayback();
    }

    /**
     * Whether the user may leave the player for other screens.
     */
    public boolean isNavigationAllowed() {
        return true;
    }

    /**
     * Does nothing here; every argument is ignored unless a subclass overrides it.
     */
    public void showVideoInfo(String videoLabel, String videoDescription, String videoUrl, String videoId, String videoKeyword, Playback.StreamFormat streamFormat, Playback.DrmType DrmType, String Token) {
    }

    /**
     * Needs both Android N or later and the device declaring the picture-in-picture system
     * feature; either one missing gives false.
     */
    public static boolean isPictureInPictureSupported(Context context) {
        return (BuildCompat.isAtLeastN() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE));

    }

    /**
     * The tag string must match the one used when the panel is added in showContinueWatching; null
     * when no such panel is in the manager.
     */
    public ContinueWatchingFragment getContinueWatchingFragment() {
        return (ContinueWatchingFragment) getSupportFragmentManager().findFragmentByTag("ContinueWatchingFragment");
    }

    public MediaPlayerErrorFragment getMediaPlayerErrorFragment() {
        return (MediaPlayerErrorFragment) getSupportFragmentManager().findFragmentByTag(MediaPlayerErrorFragment.TAG);
    }

    public SpinnerFragment getSpinnerFragment() {
        return (SpinnerFragment) getSupportFragmentManager().findFragmentByTag("SpinnerFragment");
    }

    /**
     * Routes a key to the topmost layer. With a continue-watching panel present every key is
     * consumed: the panel's listener goes first, and if it declines BACK or B the panel is
     * removed. Without it, keys go to handleKey while isPlayerActive is true; otherwise the error
     * panel is treated the same way, and with no panel at all false lets the view system apply
     * default handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            ContinueWatchingFragment continueWatchingFragment = getContinueWatchingFragment();
            MediaPlayerErrorFragment mediaPlayerErrorFragment = getMediaPlayerErrorFragment();

            if (continueWatchingFragment != null) {
                // upper layer is CW card
                if (continueWatchingFragment.getKeyListener().onKey(v, keyCode, event)) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    MediaPlayerOverlayActivity.this.removeContinueWatchingFragment();
                    return true;
                }
                // by default, the continue watching key listener eats everything
                return true;
            } else if (isPlayerActive()) {
                // upper layer is player
                return MediaPlayerOverlayActivity.this.handleKey(keyCode, event);
            } else {
                // upper layer (if any) is error fragment
                if (mediaPlayerErrorFragment != null) {
                    if (mediaPlayerErrorFragment.getKeyListener().onKey(v, keyCode, event)) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                        MediaPlayerOverlayActivity.this.removeMediaPlayerErrorFragment();
                        return true;
                    }
                    // by default, the MediaPlayerErrorFragment eats everything
                    return true;
                } else {
                    return false;
                }
            }
        }
    };

    public View.OnKeyListener getKeyListener() {
        return keyListener;
    }

    public void setContinueWatchingItems(List<Object> items) {
        continueWatchingItems = items;
    }

    /**
     * More than one stored item selects the multiple-content panel; otherwise
     * continueWatchingContent, if set, is shown as a single next item.
     */
    private List<Object> continueWatchingItems = null;
    private Object continueWatchingContent = null;

    /**
     * Returns true when a panel is added or an existing one is updated. Trace with a type other
     * than VIDEO_ENDING and no panel yet: if shouldDisplay is false and two items are stored, the
     * multiple-content panel is added and true returned; with neither items nor content nothing is
     * added and false returned, yet cwShown is still set, so later calls return false until
     * resetEndingFlags runs.
     */
    public boolean showContinueWatching(VideoItem videoitem, ContinueWatchingFragment.ContinueWatchingType endType, long position) {

        // stop this on ending
        if (endType == ContinueWatchingFragment.ContinueWatchingType.VIDEO_ENDING) {
            LOG.error("showContinueWatching() - ignored (cw on video ending is disabled)");
            return false;
        }
        // avoid continuewatching spawning on each timeline.
        if (((endType == ContinueWatchingFragment.ContinueWatchingType.VIDEO_ENDING) && endingCwShown) || cwShown) {
            // Once a panel has been shown, further calls only report whether it is still attached
            // instead of adding another.
            Fragment fragment = getContinueWatchingFragment();
            return fragment != null && fragment.isAdded();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        ContinueWatchingFragment continueWatchingFragment = getContinueWatchingFragment();

        // Checked before beginTransaction, since a destroyed manager cannot run transactions.
        if (isFinishing() || fragmentManager.isDestroyed()) {
            return false;
        }

        boolean create = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (continueWatchingFragment == null) {


            if (!ContinueWatchingFragment.shouldDisplay(endType, position)) {
                if ((continueWatchingItems != null) && (continueWatchingItems.size() > 1)) {
                    // display multiple content
                    if (playbackFragment.isFullScreen()) {
                        // A full-screen player switches to reduced mode so it is not full screen
                        // while the panel is shown.
                        playbackFragment.setReducedMode(true);
                    }

                    continueWatchingFragment = ContinueWatchingFragment.newInstance(endType);
                    fragmentTransaction.add(R.id.mediaPlayerOverlayLayout, continueWatchingFragment, "ContinueWatchingFragment");
                    continueWatchingFragment.setMultipleContent(videoitem, continueWatchingItems);
                    create = true;
                } else if (continueWatchingContent != null) {
                    // display single next content
                    if (playbackFragment.isFullScreen()) {
                        playbackFragment.setReducedMode(true);
                    }

                    continueWatchingFragment = ContinueWatchingFragment.newInstance(endType);
                    fragmentTransaction.add(R.id.mediaPlayerOverlayLayout, continueWatchingFragment, "ContinueWatchingFragment");
                    continueWatchingFragment.setNextContent(videoitem, continueWatchingContent);
                    create = true;
                }
            }

            if (endType == ContinueWatchingFragment.ContinueWatchingType.VIDEO_ENDING) {
                endingCwShown = true;
            } else {
                cwShown = true;
            }

        } else {
            // An existing panel is only retargeted to the new type; the transaction below stays
            // empty in this branch.
            continueWatchingFragment.setEndType(endType);
            create = true;
            if (playbackFragment.isFullScreen()) {
                playbackFragment.setReducedMode(true);
            }
        }

        // Committed even when empty; plain commit, unlike the removal methods, throws if the
        // activity state was already saved.
        fragmentTransaction.commit();

        return create;
    }

    public abstract boolean handleIntent(Intent intent);

    /**
     * commitAllowingStateLoss lets the removal go through after the activity state was saved,
     * where commit would throw; a finishing activity, a destroyed manager or a missing panel make
     * this a silent no-op.
     */
    public void removeContinueWatchingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ContinueWatchingFragment continueWatchingFragment = getContinueWatchingFragment();

        if (isFinishing() || fragmentManager.isDestroyed() || (continueWatchingFragment == null)) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(continueWatchingFragment);
        fragmentTransaction.commitAllowingStateLoss();
        return;
    }

    public abstract void onEpisodeClicked(Content v);

    protected abstract boolean handleKey(int keyCode, KeyEvent event);

    protected abstract boolean handleMediaKey(int keyCode, KeyEvent event);

    public abstract boolean handleContinueWatching(Object content);

    /**
     * An item of the player rows was clicked; true when it was handled.
     */
    public abstract boolean handleAction(Object item);

    /**
     * True only with playback data loaded and the player playing; needs playbackFragment, which
     * onCreate sets.
     */
    public boolean isPlaybackActive() {
        return ((playbackFragment.getPlaybackData() != null) && playbackFragment.isPlaying());
    }

    protected abstract boolean isPlayerActive();

    /**
     * Same guard and state-loss commit as removeContinueWatchingFragment.
     */
    public void removeMediaPlayerErrorFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MediaPlayerErrorFragment mediaPlayerErrorFragment = getMediaPlayerErrorFragment();

        if (isFinishing() || fragmentManager.isDestroyed() || (mediaPlayerErrorFragment == null)) {
            return;
        }

        fragmentManager.beginTransaction().remove(mediaPlayerErrorFragment).commitAllowingStateLoss();
        return;
    }

    public void setContinueWatchingContent(Object content) {
        continueWatchingContent = content;
    }

    /**
     * Clearing spinnerShown here is what lets showSpinner add a spinner again; when no spinner is
     * found the flag is left as is.
     */
    public void removeSpinnerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SpinnerFragment spinnerFragment = getSpinnerFragment();

        if (isFinishing() || fragmentManager.isDestroyed() || (spinnerFragment == null)) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(spinnerFragment);
        fragmentTransaction.commitAllowingStateLoss();
        this.spinnerShown = false;
    }

    public boolean hasContinueWatching() {
        return getContinueWatchingFragment() != null;
    }

    public boolean hasMediaPlayerError() {
        return getMediaPlayerErrorFragment() != null;
    }

    /**
     * Tears down every other layer and stops playback before queueing the new error panel, and
     * reports the message through trackEvent under the category Error.
     */
    public void showError(String message) {
        removeMediaPlayerErrorFragment();
        removeSpinnerFragment();
        stopPlayback();
        removeContinueWatchingFragment();
        trackEvent("Error", message);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The previous error fragment, still found until its removal above runs, is replaced: the
        // removal is queued before this add.
        if (isFinishing() || fragmentManager.isDestroyed()) {
            return;
        }

        // The message travels in the arguments so MediaPlayerErrorFragment reads it in
        // onCreateView.
        MediaPlayerErrorFragment errorFragment = new MediaPlayerErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MediaPlayerErrorFragment.ERROR_MESSAGE_KEY, message);
        errorFragment.setArguments(bundle);

        fragmentManager.beginTransaction().add(R.id.mediaPlayerOverlayLayout, errorFragment, MediaPlayerErrorFragment.TAG).commit();
    }

    public boolean hasSpinner() {
        return getSpinnerFragment() != null;
    }

    public void finishActivity() {
        this.finish();
    }

    public void resetContinueWatching() {
        continueWatchingItems = null;
        continueWatchingContent = null;
    }

    public void resetEndingFlags() {
        endingCwShown = false;
        cwShown = false;
    }

    /**
     * Clears the continue-watching flags and panels and tells the player callback the controls are
     * hidden; playback is not stopped here.
     */
    public void resetPlayback() {
        resetEndingFlags();
        removeContinueWatchingFragment();
        removeMediaPlayerErrorFragment();
        if (playbackFragment != null) {
            VideoPlayerController.PlayerCallback playerCallback = playbackFragment.playbackCallback;
            if (playerCallback != null) {
                playerCallback.onControlsVisibilityChanged(false);
            }
        }
    }

    /**
     * Releases the player and relaunches the current intent; restartRequested makes onNewIntent
     * play that intent when it arrives, although nothing is playing after the release.
     */
    public void restartPlayback() {
        playbackFragment.releasePlayer(true);
        restartRequested = true;
        // retry to initialize player
        startActivity(getIntent());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * replace clears the container and puts in the PlayerViewFragment; the PlaybackFragment is
     * added above it in a second transaction and kept in playbackFragment, which several methods
     * here dereference without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);

        initViews();

        FragmentManager fragmentManager = getSupportFragmentManager();

        setContentView(R.layout.activity_media_player_overlay);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mediaPlayerOverlayLayout, new PlayerViewFragment(), "PlayerViewFragment");
        fragmentTransaction.commit();

        FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
        playbackFragment = new PlaybackFragment();
        fragmentTransaction2.add(R.id.mediaPlayerOverlayLayout, playbackFragment, "PlaybackFragment");
        fragmentTransaction2.commit();
    }

    /**
     * super runs first, then the subclass releases its player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Trace: the left trigger at 0.6 rewinds once and latches; later events at 0.55 or 0.47 do
     * nothing; once both triggers fall below 0.45 the latch clears and the next pass above 0.5
     * seeks again. The left trigger wins if both pass together, and the event always continues to
     * super.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > AXIS_THRESHOLD_ON && !axisRewinding) {
            // we should rewind
            getMediaController().getTransportControls().rewind();
            axisRewinding = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > AXIS_THRESHOLD_ON && !axisRewinding) {
            // we should forward
            getMediaController().getTransportControls().fastForward();
            axisRewinding = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < AXIS_THRESHOLD_OFF && event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < AXIS_THRESHOLD_OFF) {
            // trigger released
            axisRewinding = false;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * R1 and L1 skip and consume the key. L2 and R2 seek but still fall through to super, and
     * handleMediaKey is asked only for keys none of these match.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // gamepad shoulder buttons drive the transport controls
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            getMediaController().getTransportControls().skipToNext();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            getMediaController().getTransportControls().skipToPrevious();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            getMediaController().getTransportControls().rewind();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            getMediaController().getTransportControls().fastForward();
        } else if (handleMediaKey(keyCode, event)) {
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // reset playback without being stopped
        resetPlayback();
        // setIntent makes getIntent, and so restartPlayback, use the latest intent.
        setIntent(intent);
        // The new intent is only played if playback is already running or a restart was
        // requested; otherwise it is just stored for later.
        if (playbackFragment.isPlaying() || restartRequested) {
            restartRequested = false;
            playbackFragment.playFromIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onVisibleBehindCanceled() {
        // Playback is paused through the transport controls before the superclass handles the
        // cancellation.
        getMediaController().getTransportControls().pause();
        super.onVisibleBehindCanceled();
    }

    /**
     * Adds a single SpinnerFragment. If one is already in the manager while spinnerShown is false,
     * nothing is added and the flag stays false. An IllegalStateException from commit, such as
     * after the state was saved, abandons the add and leaves spinnerShown false so a later call
     * can retry.
     */
    public void showSpinner() {
        if (spinnerShown) {
            return;
        }
        SpinnerFragment spinnerFragment = getSpinnerFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (spinnerFragment == null) {
            try {
                spinnerFragment = new SpinnerFragment();
                fragmentTransaction.add(R.id.mediaPlayerOverlayLayout, spinnerFragment, "SpinnerFragment");
                fragmentTransaction.commit();
                spinnerShown = true;
            } catch (IllegalStateException i) {
                return;
            }

        }
    }

    protected abstract void releasePlayer();

    protected abstract void trackEvent(String catgory, String message);

    /**
     * Off unless a subclass overrides it; the same holds for background playback below.
     */
    public boolean isPipEnabled() {
        return false;
    }

    public boolean isBackgroundPlaybackEnabled() {
        return false;
    }
}
