/*
 * Wires the Leanback playback controls row to a VideoPlayerController: it builds the primary
 * actions (play/pause plus rewind and fast forward) and the secondary actions (audio, subtitles,
 * quality, QS info), and turns clicks and remote keys into controller calls. Clicks on the custom
 * actions go through onActionClicked to handleAction, which either seeks or opens a single-choice
 * dialog built lazily and cached until rebuildActions clears it. onKey grows the seek step while
 * rewind or fast forward keys repeat within 200 ms. hideHandler hides the controls 5 seconds after
 * the last interaction, but only while playing.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackTransportRowPresenter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base.tv.player.glue.PlayerGlue;
import app.base.tv.player.glue.PlayerItem;
import app.playback.session.PlayerFacade;
import app.tv.device.TrackNames;
import app.player2.session.PlaybackSession;
import com.dalrera.android.tv.v2.exoplayer.qs.MediaQsInfo;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 'Glue' class to handle the actions of the player controls.
 */
public class PlayerControlsGlue extends PlayerGlue<VideoPlayerController> {

    /**
     * Receives the show and hide requests that onShowControls and onHideControls forward from the
     * glue.
     */
    public interface ControlsListener {
        /**
         * Display controls of player
         */
        void showControls();

        /**
         * Hide controls of player
         */
        void hideControls();
    }

    //==================================================================================================================
    // PRIVATE CONSTANTS

    /**
     * Log
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerControlsGlue.class);

    /**
     * Rewind or fast forward step
     */
    private static final long SEEK_STEP_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Delay before hiding controls
     */
    private static final int CONTROLS_HIDE_DELAY_MS = 5000;

    /**
     * Message hiding the controls
     */
    private static final int MSG_HIDE_CONTROLS = 1;

    /**
     * Seek direction
     */
    private static final int DIRECTION_NONE = 0;
    /**
     * The direction values are only compared with each other; DIRECTION_NONE marks a key that is
     * not a seek key.
     */
    private static final int DIRECTION_FORWARD = 2;
    private static final int DIRECTION_BACKWARD = 1;


    //==================================================================================================================
    // PRIVATE VARIABLES

    private final ControlsListener callback;

    /**
     * Created lazily by getPlaybackRowPresenter so that every caller configures and returns the
     * same instance.
     */
    private PlaybackTransportRowPresenter playbackRowPresenter;

    /**
     * Rewind and fast forward are matched by identity in handleAction and isPlayerAction, so these
     * instances must be the ones added to the adapters.
     */
    private PlaybackControlsRow.PlayPauseAction playPauseAction;
    private PlaybackControlsRow.SkipNextAction skipAction;
    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.RewindAction rewindAction;

    /**
     * Secondary actions are told apart by reference, not by the ids given in the constructor.
     */
    private Action subtitlesAction;
    private Action audioAction;
    private Action qualityAction;
    private Action qsInfoAction;

    /**
     * Cached dialogs: handleAction builds one only when it is null, and rebuildActions clears the
     * first three so the next item gets fresh lists; qsInfoDialog is rebuilt through
     * needsQsInfoRefresh instead.
     */
    private AlertDialog qualityDialog;
    private AlertDialog subtitlesDialog;
    private AlertDialog audioDialog;
    private AlertDialog qsInfoDialog;

    /**
     * Set by refreshQsInfo and cleared once showQsInfoDialog has built a new dialog, which forces
     * the next QS info click to rebuild it.
     */
    private boolean needsQsInfoRefresh = false;

    /**
     * Updated through setFocusedAction; onKey uses its type to tell the seek direction when the
     * key itself is not a media key.
     */
    private Action focusedAction;

    /**
     * Key repeat state for onKey: the time of the last applied seek, the direction of the previous
     * key, and how many seeks were applied in the current burst.
     */
    private long lastKeyTime = 0;
    private int lastDirection = DIRECTION_NONE;
    private int repeatCount = 0;

    /**
     * Runs on the thread that builds the glue. A MSG_HIDE_CONTROLS message calls
     * setControlsVisible(false) on the controller, and it does nothing once the controller is null.
     */
    private final Handler hideHandler = new Handler(new Handler.Callback() {
        // Returning true marks the message as handled; any other message code is left to the
        // handler's default handling.
        @Override public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_CONTROLS:
                    if (getController() != null) {
                        getController().setControlsVisible(false);
                    }
                    return true;
            }
            return false;
        }
    });

    //==================================================================================================================
    // INIT

    public PlayerControlsGlue(Context context, VideoPlayerController controller, ControlsListener callback) {
        // Uses the base glue's context and controller, which getContext and getController return
        // everywhere below.
        super(context, controller);
        this.callback = callback;

        this.playPauseAction = new PlaybackControlsRow.PlayPauseAction(context);
        this.skipAction = new PlaybackControlsRow.SkipNextAction(context);
        this.fastForwardAction = new PlaybackControlsRow.FastForwardAction(context);
        this.rewindAction = new PlaybackControlsRow.RewindAction(context);

        // Each custom action gets its own id (1 to 4) and its icon from the app's drawables.
        this.subtitlesAction = new Action(1);
        this.subtitlesAction.setIcon(ContextCompat.getDrawable(context, R.drawable.androidtv_player_ui_btn_subtitles));
        this.audioAction = new Action(2);
        this.audioAction.setIcon(ContextCompat.getDrawable(context, R.drawable.androidtv_player_ui_btn_vm));
        this.qualityAction = new Action(3);
        this.qualityAction.setIcon(ContextCompat.getDrawable(context, R.drawable.androidtv_player_ui_btn_quality));
        this.qsInfoAction = new Action(4);
        this.qsInfoAction.setIcon(ContextCompat.getDrawable(context, R.drawable.androidtv_player_ui_btn_qs_info));
    }

    /**
     * The anonymous subclass only overrides onReappear; all other presenter behaviour comes from
     * PlaybackTransportRowPresenter.
     */
    @Override public PlaybackTransportRowPresenter getPlaybackRowPresenter() {
        if (playbackRowPresenter == null) {
            playbackRowPresenter = new PlaybackTransportRowPresenter() {
                @Override public void onReappear(RowPresenter.ViewHolder vh) {
                    PlaybackTransportRowPresenter.ViewHolder playbackControlsRowViewHolder = (PlaybackTransportRowPresenter.ViewHolder) vh;
                    playbackControlsRowViewHolder.view.hasFocus();
                }
            };


        }
        return playbackRowPresenter;
    }

    /**
     * Builds, without showing, the audio track dialog; handleAction calls show afterwards.
     */
    private void showAudioDialog() {
        refreshControls();
        // Track ids come from the current media's tags, and each is mapped to a readable label
        // through TrackNames; the labels and ids share an index.
        final String[] tracks = getController().getPlayer().getCurrentMedia().getTags();
        String[] tracksNames = new String[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            tracksNames[i] = TrackNames.getTrackName(getContext(), tracks[i]).getHumanReadableName();
        }
        // The preselected row is the last tag equal to the media title, or row 0 when the title is
        // empty or matches nothing.
        int activeTrackIdx = 0;
        String defaultTrackName = getController().getPlayer().getCurrentMedia().getTitle();
        if (!TextUtils.isEmpty(defaultTrackName)) {
            for (int i = 0; i < tracks.length; i++) {
                if (defaultTrackName.equals(tracks[i])) {
                    activeTrackIdx = i;
                }
            }
        }

        // Picking a row or cancelling both restart the hide timer that handleAction cancelled
        // before showing the dialog.
        audioDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                .setTitle(R.string.exoplayer_ui_action_button_audio)
                .setSingleChoiceItems(tracksNames, activeTrackIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw tag, not its readable label, is passed to the controller.
                        String value = tracks[which];
                        getController().setContinueWatchingKey(value);
                        dialog.dismiss();
                        scheduleHideControls();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        scheduleHideControls();
                    }
                })
                .create();
    }

    /**
     * Builds the quality info dialog from the controller's tracker. It returns without a dialog if
     * there is no tracker or no view, and handleAction then shows the previous qsInfoDialog, if
     * there is one.
     */
    private void showQsInfoDialog() {
        MediaQsInfo qualityTracker = getController().getQualityTracker();
        PlaybackSession playbackSession = getController().getPlayer();

        if (qualityTracker == null) {
            return;
        }

        View infoView = qualityTracker.getView(getContext());

        if (infoView == null) {
            // no info view
            return;
        }

        // The tracker is attached to the underlying player only when the session is a
        // PlayerFacade; refreshQsInfo detaches it the same way.
        if (playbackSession instanceof PlayerFacade) {
            qualityTracker.attachPlayer(((PlayerFacade) playbackSession).getPlayer());
        }

        // The tracker may return the same view each time, so it is removed from its previous
        // parent before being set on the new dialog, since a view can only have one parent.
        infoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // rebind view
        if (infoView.getParent() != null) {
            ((ViewGroup) infoView.getParent()).removeView(infoView);
        }


        qsInfoDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                .setView(infoView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        scheduleHideControls();
                    }
                })
                .create();
        // Cleared only after a dialog was built, so an early return keeps a pending refresh for
        // the next click.
        needsQsInfoRefresh = false;
    }

    /**
     * The preselected quality is the last one equal to the player's current quality, or index 0 if
     * none matches.
     */
    private void showQualityDialog() {
        final List<VIDEO_PIXEL_QUALITY> qualities = getController().getPlayer().getAvailableQualities();
        String[] qualitiesNames = new String[qualities.size()];
        int activeQualityIdx = 0;
        for (int i = 0; i < qualities.size(); i++) {
            qualitiesNames[i] = qualities.get(i).getLabel();
            if (getController().getPlayer().getQuality().equals(qualities.get(i))) {
                activeQualityIdx = i;
            }
        }

        qualityDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                .setTitle(R.string.exoplayer_ui_action_button_quality)
                .setSingleChoiceItems(qualitiesNames, activeQualityIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen quality object is taken from the same list that supplied the
                        // labels, so the index always matches.
                        getController().getPlayer().setQuality(qualities.get(which));
                        dialog.dismiss();
                        scheduleHideControls();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        scheduleHideControls();
                    }
                })
                .create();
    }

    /**
     * Builds the subtitle dialog with an extra "none" row at index 0, so every track sits one row
     * lower than in the categories array.
     */
    private void showSubtitleDialog() {
        final String[] tracks = getController().getPlayer().getCurrentMedia().getCategories();
        // Example: categories {"fr", "en"} with description "en" gives rows [none, fr label, en
        // label] and preselects row 2.
        String[] tracksNames = new String[tracks.length + 1];
        tracksNames[0] = getContext().getString(R.string.exoplayer_ui_subtitle_none);
        for (int i = 0; i < tracks.length; i++) {
            tracksNames[i + 1] = TrackNames.getTrackName(getContext(), tracks[i]).getHumanReadableName();
        }
        int activeTrackIdx = 0;
        String defaultTrackName = getController().getPlayer().getCurrentMedia().getDescription();
        if (!TextUtils.isEmpty(defaultTrackName)) {
            for (int i = 0; i < tracks.length; i++) {
                if (defaultTrackName.equals(tracks[i])) {
                    activeTrackIdx = i + 1;
                }
            }
        }

        subtitlesDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                .setTitle(R.string.exoplayer_ui_action_button_subtitle)
                .setSingleChoiceItems(tracksNames, activeTrackIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 maps to an empty string, meaning no subtitle; any other row maps
                        // back to tracks[which - 1].
                        String value = which == 0 ? "" : tracks[which - 1];
                        getController().setContinueWatchingValue(value);
                        dialog.dismiss();
                        scheduleHideControls();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        scheduleHideControls();
                    }
                })
                .create();
    }

    /**
     * Drops any pending hide and posts a new one 5000 ms later only while playing, so a paused
     * player keeps its controls on screen.
     */
    private void scheduleHideControls() {
        if (hideHandler != null) {
            hideHandler.removeMessages(MSG_HIDE_CONTROLS);
            if (getController().isPlaying()) {
                hideHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
            }
        }
    }

    /**
     * Dialog actions cancel the hide timer before showing so the controls stay while the dialog is
     * open; the dialog listeners schedule it again.
     */
    private void handleAction(Action action) {

        if (action == subtitlesAction) {
            // Subtitle selection
            if (subtitlesDialog == null) {
                showSubtitleDialog();
            }
            cancelHideControls();
            subtitlesDialog.show();
        } else if (action == qualityAction) {
            if (qualityDialog == null) {
                showQualityDialog();
            }
            cancelHideControls();
            qualityDialog.show();
        } else if (action == audioAction) {
            if (audioDialog == null) {
                showAudioDialog();
            }
            cancelHideControls();
            audioDialog.show();
        } else if (action == qsInfoAction) {
            // QS info is rebuilt when missing or after refreshQsInfo; if building fails, any
            // previously cached dialog is still shown.
            if (qsInfoDialog == null || needsQsInfoRefresh) {
                showQsInfoDialog();
            }
            if (qsInfoDialog != null) {
                cancelHideControls();
                qsInfoDialog.show();
            }
        } else if (action == rewindAction) {
            // The click seeks by a fixed 10 seconds, unlike key presses, whose step grows in
            // onKey.
            getController().seekBy(false, 10 * 1000);
        } else if (action == fastForwardAction) {
            getController().seekBy(true, 10 * 1000);
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            // Advances the action to its next state and asks the primary actions adapter to redraw
            // just that item.
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            notifyActionChanged(multiAction, (ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter());
        }
    }

    /**
     * True for the six actions this class handles itself; onActionClicked passes every other
     * action, such as play/pause, to the base glue.
     */
    private boolean isPlayerAction(Action action) {
        return action == rewindAction
                || action == fastForwardAction
                || action == subtitlesAction
                || action == qualityAction
                || action == audioAction
                || action == qsInfoAction;
    }

    /**
     * Configures the shared presenter from getPlaybackRowPresenter rather than a new one, so later
     * calls see the same description presenter and progress colour.
     */
    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        // Return the Presenter for the entire playback controls here.
        AbstractDetailsDescriptionPresenter controlsRowPresenter = new AbstractDetailsDescriptionPresenter() {

            @Override
            protected void onBindDescription(ViewHolder holder, Object item) {
                // The row item must be a PlayerItem; its title and subtitle fill the description
                // area.
                PlayerItem playbackItem = (PlayerItem) item;

                // let's update our extra UI elements
                holder.getTitle().setText(playbackItem.getTitle());
                holder.getSubtitle().setText(playbackItem.getSubtitle());
            }
        };

        // extends our playback row presenter
        getPlaybackRowPresenter().setDescriptionPresenter(controlsRowPresenter);


        getPlaybackRowPresenter().setProgressColor(getContext().getResources().getColor(R.color.playback_glue_progress_color));

        return getPlaybackRowPresenter();
    }

    /**
     * Cancelling before super means a pause or stop never leaves a hide pending; playback resuming
     * relies on later interactions to schedule one.
     */
    @Override
    protected void onStateChanged() {
        // Do not hide control unless we are playing a video
        if (!getController().isPlaying()) {
            cancelHideControls();
        }
        super.onStateChanged();
    }

    /**
     * Call when the media changes: it drops the cached track and quality dialogs and rebuilds the
     * secondary actions from the controller's current capabilities.
     */
    public void rebuildActions() {

        qualityDialog = null;
        audioDialog = null;
        subtitlesDialog = null;

        // remove controls elements for next item if needed
        ArrayObjectAdapter newAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        // A new adapter is filled rather than clearing the old one, then swapped into the row in
        // one step.
        onCreateSecondaryActions(newAdapter);

        getControlsRow().setSecondaryActionsAdapter(newAdapter);

        refreshControls();
    }

    public void cancelHideControls() {
        if (hideHandler != null) {
            hideHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
    }

    /**
     * Adds the track, quality and QS info actions supported by the player
     *
     * @param playerAdapter
     */
    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter playerAdapter) {
        // Actions are added in a fixed order (audio, subtitles, quality, QS info), each only when
        // the controller reports the matching capability; QS info depends on isSeekable.
        if (getController().hasAudioTracks()) {
            playerAdapter.add(audioAction);
        }
        if (getController().hasTextTracks()) {
            playerAdapter.add(subtitlesAction);
        }
        if (getController().hasVideoQualities()) {
            playerAdapter.add(qualityAction);
        }
        if (getController().isSeekable()) {
            playerAdapter.add(qsInfoAction);
        }
    }

    /**
     * Both callbacks forward straight to the listener given in the constructor, which must not be
     * null.
     */
    @Override public void onShowControls() {
        callback.showControls();
    }

    @Override public void onHideControls() {
        callback.hideControls();
    }

    /**
     * Every key restarts the hide timer first, whether or not this method consumes the key.
     */
    @Override public boolean onKey(View view, int keyCode, KeyEvent event) {

        // Repeated rewind / fast forward presses make the seek step grow

        scheduleHideControls();

        // The seek direction comes from either the focused action's type or the media key code;
        // rewind is checked first, so it wins if both apply.
        int direction = DIRECTION_NONE;;
        boolean hasError = false;

        if (focusedAction instanceof PlaybackControlsRow.RewindAction || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            direction = DIRECTION_BACKWARD;
        } else if (focusedAction instanceof PlaybackControlsRow.FastForwardAction || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            direction = DIRECTION_FORWARD;
        }

        boolean applyKey = direction == DIRECTION_BACKWARD || direction == DIRECTION_FORWARD;

        // A change of direction ends the current burst: counters reset and this key is not applied
        // as a seek, unless it is a media rewind or fast forward key, which sets applyKey again
        // below.
        if (lastDirection != DIRECTION_NONE && lastDirection != direction) {
            repeatCount = 0;
            lastKeyTime = 0;
            applyKey = false;
        }
        // Stored even when it is DIRECTION_NONE, so a non-seek key between two seeks prevents the
        // direction-change reset.
        lastDirection = direction;

        switch (event.getKeyCode()) {

            // Back and button B refresh the QS info state and always go to the base glue.
            case KeyEvent.KEYCODE_BACK:
                // refresh qs info
                refreshQsInfo(getController().getPlayer(), getController().getQualityTracker());
                applyKey = false;
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                break;

            // Media keys always seek, whatever is focused; hasError is true for the first two
            // presses of a burst, using the count from before this key.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                applyKey = true;
                hasError = repeatCount <= 1;
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
                // refresh qs info
                refreshQsInfo(getController().getPlayer(), getController().getQualityTracker());
                applyKey = false;
                break;

            default:
                applyKey = false;
                break;

        }

        // Only key-down events seek; key-up events fall through to the base glue.
        boolean autoRepeat = applyKey && (event.getAction() == KeyEvent.ACTION_DOWN);

        // More than 200 ms since the last applied seek starts a new burst, so steps grow only
        // while keys repeat quickly.
        if (System.currentTimeMillis() - lastKeyTime > 200) {
            repeatCount = 0;
        }

        if (autoRepeat) {

            repeatCount += 1;
            lastKeyTime = System.currentTimeMillis();

            // Step grows with the burst: presses 1 to 10 seek 10 s, 11 to 50 seek 20 s, and 51
            // onward seek 60 s.
            int step = 10000;

            // Forward unless the focused direction is backward or the key itself is media rewind.
            boolean fw = direction != DIRECTION_BACKWARD && event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_REWIND;

            if (repeatCount > 50) {
                // long seek
                step += 50000;
            } else if (repeatCount > 10) {
                step += 10000;
            }

            // The seek is handled here and the key consumed, so the base glue never sees it.
            getController().seekByDelta(fw, step, hasError);
            return true;

        } else {
            // Non-seek keys, key-up events and the first key after a direction change all go to
            // the base glue.
            return super.onKey(view, keyCode, event);
        }
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter playerAdapter) {
        // The base actions come first, so rewind and fast forward appear after them in the row.
        super.onCreatePrimaryActions(playerAdapter);

        // We also add our custom rewind / fast forward actions
        playerAdapter.add(rewindAction);
        playerAdapter.add(fastForwardAction);
    }

    @Override
    public void onActionClicked(Action action) {
        // Returning early keeps the base glue from also acting on these actions.
        if (isPlayerAction(action)) {
            // Player actions are handled here
            this.handleAction(action);
            return;
        }

        super.onActionClicked(action);
    }

    /**
     * Keeps the focused action, used to find the seek direction on key events
     */
    public void setFocusedAction(Action action) {
        this.focusedAction = action;
    }

    /**
     * Only the changed item is redrawn, and nothing happens if the adapter is null or does not
     * contain the action.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action, ArrayObjectAdapter adapter) {
        if (adapter != null) {
            int index = adapter.indexOf(action);
            if (index >= 0) {
                adapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    /**
     * Resets the tracker and detaches it from the player, the reverse of the attach in
     * showQsInfoDialog, and marks the dialog for rebuilding on the next QS info click.
     */
    private void refreshQsInfo(PlaybackSession playbackSession, MediaQsInfo qualityTracker) {

        if (qualityTracker != null) {
            qualityTracker.reset();
        }

        // Set even without a tracker, so the next click still tries to rebuild the dialog.
        needsQsInfoRefresh = true;
        if (qualityTracker != null && playbackSession instanceof PlayerFacade) {
            MediaQsInfo qsInfo = qualityTracker;
            qsInfo.detachPlayer(((PlayerFacade) playbackSession).getPlayer());
        }
    }

}
