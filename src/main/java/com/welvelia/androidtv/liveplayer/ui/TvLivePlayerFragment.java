/*
 * Plays live TV channels in an embedded player view and drives a PlaybackSession that is created
 * on the first onStart and reused afterwards. Selections arrive as LiveData from an
 * activity-scoped LiveViewModel: a channel goes through playContent, which asks for the
 * now-playing program and a secured playback, and mediaContentObserver hands that playback to the
 * player view, seeking near the program start when a restart was requested. Observers are attached
 * in onResume and removed in onStop, which also disconnects the media browser and stops playback.
 * Player events reach a PlayerHost found on the activity or the parent fragment.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.playback.session.PlayerFacade;
import app.player.TimeshiftUtils;
import app.player2.session.PlaybackSession;
import app.tv.util.TvIntents;

import com.dalrera.android.tv.v2.exoplayer.qs.MediaQsInfo;
import com.dalrera.android.tv.v2.exoplayer.qs.widget.MediaQSPanelView;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.exoplayer.ui.SimpleMediaPlayerView;
import com.welvelia.androidtv.exoplayer.ui.SpinnerFragment;
import com.welvelia.androidtv.liveplayer.ui.service.TvMediaBrowserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class TvLivePlayerFragment extends Fragment {

    public static final String TAG = "TvLivePlayerFragment";

    // Building flags
    private static final boolean DEBUG_ENABLED = true;

    public static final String KEY_FROM_IN_APP_PIP = "key_from_in_app_pip";

    // Logger
    private static final Logger LOG = LoggerFactory.getLogger(TvLivePlayerFragment.class);

    /**
     * The four bbk keys are written by createArguments and read back in onCreateView, each
     * defaulting to false when absent.
     */
    private static final String KEY_BBK_ETS = "bbk_ets";
    private static final String KEY_BBK_ELR = "bbk_elr";
    private static final String KEY_BBK_PMLVL3F = "bbk_pmlvl3f";
    private static final String KEY_BBK_PMPRF = "bbk_pmprf";
    /**
     * Both this record and the stream under KEY_NPVR_RECORD_STREAM must be present in the
     * arguments for onCreateView to call showPlayer.
     */
    public static final String KEY_NPVR_RECORD = "NPVR_RECORD_BUNDLE_KEY";
    public static final String KEY_NPVR_RECORD_STREAM = "NPVR_RECORD_STREAM_BUNDLE_KEY";
    /**
     * When true in the arguments, onCreateView adds a LogsFragment and logMessage starts writing
     * to it.
     */
    public static final String KEY_WITH_LOGGER = "WITH_LOGGER";

    // UI components
    private View rootView;
    private ViewGroup playerContainer;
    private MediaQSPanelView qsPanelView;

    // Player view
    private SimpleMediaPlayerView playerView;

    /**
     * Created once in onStart, then kept for the fragment's lifetime; most public getters return
     * null or false while it is still null.
     */
    PlaybackSession mediaPlayer;
    /**
     * Replaced by a new instance on every onStart and handed to the QS panel each time.
     */
    private MediaQsInfo exoPlayerQs;

    private MediaBrowserCompat mediaBrowser;

    // Global ViewModel
    private LiveViewModel viewModel;
    // Logs view (if enabled)
    private LogsFragment logsFragment;
    /**
     * Last channel passed to playContent; resumePlayback replays it when the player cannot simply
     * resume.
     */
    private Channel mediaContent;
    /**
     * Set by mediaItemObserver from the now-playing LiveData and reset to null on each
     * playContent, so a seek only uses the program of the current channel.
     */
    private Program currentItem;
    private LiveData<Response2<Playback>> mediaContentLiveData;
    private LiveData<Program> contentLiveData;
    private GridFragmentHost app;
    private boolean etsEnabled;
    private boolean elrEnabled;
    private boolean pmlvl3fEnabled;
    private boolean pmProfileEnabled;
    private PlayerHost host;
    private boolean pendingFlag = false;
    /**
     * Set by requestPlay and cleared by seekToLiveEdge; while set, playContent asks for a
     * restart-capable stream and the next loaded playback seeks near the program start.
     */
    private boolean seekPending = false;
    /**
     * Tracks whether this fragment added the spinner, so repeated showSpinner calls add it only
     * once.
     */
    private boolean spinnerShown = false;
    /**
     * Created in onCreate on the main thread; it posts the delayed channel-title broadcast.
     */
    private Handler handler;


    /**
     * Create bundle arguments for fragment
     *
     * @param etsEnabled enabled ETS flag by default
     * @param elrEnabled enabled ELR flag by default
     * @return a bundle arguments
     */
    public static Bundle createArguments(boolean etsEnabled, boolean elrEnabled) {
        // Delegates with both pm flags false.
        return createArguments(etsEnabled, elrEnabled, false, false);
    }

    /**
     * Create bundle arguments for fragment
     *
     * @param etsEnabled    enabled ETS flag by default
     * @param elrEnabled    enabled ELR flag by default
     * @param pmlvl3fEnabled enabled PMLVL3F flag by default
     * @param pmProfileEnabled enabled PMPROFILE support  PMPRF flag by default
     * @return a bundle arguments
     */
    public static Bundle createArguments(boolean etsEnabled, boolean elrEnabled,
                                         boolean pmlvl3fEnabled, boolean pmProfileEnabled) {
        final Bundle args = new Bundle();
        args.putBoolean(KEY_BBK_ETS, etsEnabled);
        args.putBoolean(KEY_BBK_ELR, elrEnabled);
        args.putBoolean(KEY_BBK_PMLVL3F, pmlvl3fEnabled);
        args.putBoolean(KEY_BBK_PMPRF, pmProfileEnabled);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment of the same activity shares this ViewModel and
        // its selections.
        viewModel = ViewModelProviders.of(getActivity()).get(LiveViewModel.class);
        // The application object must implement GridFragmentHost, otherwise this cast throws
        // ClassCastException.
        app = (GridFragmentHost) getContext().getApplicationContext();
        // The browser is only built here; onStart connects it and browserConnectionCallback
        // attaches the media session once connected.
        mediaBrowser = new MediaBrowserCompat(getContext(),
                new ComponentName(getContext(), TvMediaBrowserService.class),
                browserConnectionCallback,
                null);
        handler = new Handler();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tv_live_player_fragment, container, false);

        playerContainer = (ViewGroup) rootView.findViewById(R.id.live_insert_point_for_simple_media_player_view);

        qsPanelView = (MediaQSPanelView) rootView.findViewById(R.id.media_qs_panel_view);
        qsPanelView.setBottomLabelVisibility(View.VISIBLE);

        // Initialize player view
        if (playerView == null) {
            playerView = new SimpleMediaPlayerView(getContext(), null);
        }
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        playerContainer.addView(playerView);

        if (getArguments() != null) {
            if (getArguments().getBoolean(KEY_WITH_LOGGER, false)) {
                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                logsFragment = new LogsFragment();
                Bundle args = new Bundle();
                args.putBoolean("param", false);
                logsFragment.setArguments(args);
                transaction.add(R.id.logs_fragment_container, logsFragment);
                transaction.commit();
            }

            // This runs before the flags below are read and uses the two-argument setMedia, so the
            // pm flags play no part in recorded playback.
            Recording npvrRecord = (Recording) getArguments().getSerializable(KEY_NPVR_RECORD);
            Playback playback = (Playback) getArguments().getSerializable(KEY_NPVR_RECORD_STREAM);
            if (npvrRecord != null && playback != null) {
                showPlayer(npvrRecord, playback);
            }
            // The flags must be read here, before onStart, because onStart passes the pm flags to
            // PlayerFacade.createWithOptions.
            etsEnabled = getArguments().getBoolean(KEY_BBK_ETS, false);
            elrEnabled = getArguments().getBoolean(KEY_BBK_ELR, false);
            pmlvl3fEnabled = getArguments().getBoolean(KEY_BBK_PMLVL3F, false);
            pmProfileEnabled = getArguments().getBoolean(KEY_BBK_PMPRF, false);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener; onStop has normally removed it already through stopPlayback.
        if (mediaPlayer != null) {
            mediaPlayer.removeListener(playerListener);
            if (mediaPlayer instanceof PlayerFacade) {
                exoPlayerQs.attachPlayer(((PlayerFacade) mediaPlayer).getPlayer());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeContentObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        logMessage("onPause()");
    }

    @Override
    public void onPictureInPictureModeChanged(final boolean inPictureInPictureMode) {
        // The logs view only exists when the fragment was created with the logger
        if (logsFragment == null) {
            return;
        }
        if (inPictureInPictureMode) {
            logsFragment.setVisibilityMode(View.INVISIBLE);
        } else {
            logsFragment.setVisibilityMode(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logMessage("onResume()");
        // The fragment is the lifecycle owner and is already resumed, so each observer is active
        // at once and receives the current value if one is set.
        viewModel.getChannelSelection().observe(TvLivePlayerFragment.this, contentObserver);
        viewModel.getProgramSelection().observe(TvLivePlayerFragment.this, restartObserver);
        viewModel.getStatusLiveData().observe(TvLivePlayerFragment.this, authObserver);

        // With a channel already known this either resumes the paused player or reloads the
        // channel.
        resumePlayback();

    }

    @Override
    public void onStart() {
        super.onStart();
        logMessage("onStart()");
        // The player is created on the first start and reused afterwards. The pm flags must
        // already be read from the arguments, which onCreateView does before onStart.
        if (mediaPlayer == null) {
        mediaPlayer = PlayerFacade.createWithOptions(getActivity(),
                new Handler(),
                pmlvl3fEnabled,
                pmProfileEnabled);
        // The ExoPlayer listener is added only when the player is first created and forwards track
        // and video size changes into playerListener, which PlaybackSession.Listener does not
        // report.
        if (((PlayerFacade) mediaPlayer).getExoPlayer() != null) {
            ((PlayerFacade) mediaPlayer).getExoPlayer().addListener(new com.google.android.exoplayer2.Player.Listener() {
                @Override
                public void onTracksChanged(com.google.android.exoplayer2.Tracks tracks) {
                    playerListener.onTracksChanged(tracks);
                }

                @Override
                public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
                    playerListener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees);
                }
            });
        }
        }
        // Added on every start and removed in onStop through stopPlayback, which calls
        // setLiveMode(true), so the two calls stay paired.
        mediaPlayer.addListener(playerListener);
        exoPlayerQs = new MediaQsInfo();
        qsPanelView.setExoPlayerQS(exoPlayerQs);
        // Connecting twice would fail, so the call is skipped when a connection already exists;
        // onStop disconnects.
        if (!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        logMessage("onStop()");

        // Cancels a pending title broadcast so it cannot fire after the fragment stops.
        handler.removeCallbacks(hideTitleRunnable);

        viewModel.getChannelSelection().removeObservers(this);
        viewModel.getProgramSelection().removeObservers(this);
        viewModel.getStatusLiveData().removeObservers(this);
        // contentLiveData is observed with this fragment as owner, so its observer is dropped here
        // with the others; mediaContentLiveData is released in onDestroyView.
        if (null != contentLiveData) {
            contentLiveData.removeObservers(this);
        }

        mediaBrowser.disconnect();

        // Passes true, so the player listener is removed as well as the live content stopped.
        stopPlayback();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Start or restart playback of the current channel.
     *
     * @return true if playing.
     */
    public boolean resumePlayback() {
        // State code 3 resumes the existing media with play(); otherwise, if a channel is known
        // and the state is not 2, the whole channel is reloaded through playContent. With no
        // player or no channel it returns false.
        if (null != mediaPlayer
                && mediaPlayer.getPlaybackState() == 3) {
            mediaPlayer.play();
            return true;
        } else if (null != mediaContent
                && null != mediaPlayer
                && mediaPlayer.getPlaybackState() != 2) {
            playContent(mediaContent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stop playback
     */
    public void stopPlayback() {
        // Same as setLiveMode(true): removes playerListener and stops the live content.
        setLiveMode(true);
    }

    /**
     * Detaches the QS panel and the player from it.
     */
    public void releaseQsPanel() {

        // The player is detached only when mediaPlayer is a PlayerFacade; any other session type
        // is only logged.
        if (exoPlayerQs != null) {
            exoPlayerQs.detachPanel();
        }

        if (mediaPlayer instanceof PlayerFacade) {
            exoPlayerQs.detachPlayer(((PlayerFacade) mediaPlayer).getPlayer());
        } else {
            LOG.error("releaseQsPanelView - mediaPlayer is NOT a ExoMediaPlayerImplCompat (ignored)");
        }
    }

    /**
     * PlayerHost interface is used to forward player internal events to upper layers like Activity / Fragment in order to
     * perform specifics actions on some player events like video size changes.
     */
    public interface PlayerHost {

        /**
         * This method is executed each time the video size changes (ex : 4:3 => 16:9)
         */
        void onVideoSizeChanged();

        /**
         * This method is executed each time a critical error occurs from the player.
         */
        void onPlaybackError();

        /**
         * This method is executed each time the internal player state change.
         */
        void onPlaybackStateChanged();
    }

    /**
     * Reports mediaPlayer.isLive(), so false before onStart creates the player.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isLive();
    }

    /**
     * Subtitle tracks are read from the current media's categories; a single entry is enough to
     * return true.
     */
    public boolean hasSubtitleTracks() {
        if (mediaPlayer != null) {
            final String[] subtitles = mediaPlayer.getCurrentMedia().getCategories();
            if (subtitles != null && subtitles.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * More than one quality is required, since a single one leaves nothing to choose.
     */
    public boolean hasVideoQualities() {
        if (mediaPlayer != null) {
            final List<VIDEO_PIXEL_QUALITY> qualities = mediaPlayer.getAvailableQualities();
            if (qualities != null && qualities.size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a list of supported values from VIDEO_PIXEL_QUALITY enum
     */
    public List<VIDEO_PIXEL_QUALITY> getVideoQualities() {
        return mediaPlayer == null ? null : mediaPlayer.getAvailableQualities();
    }

    /**
     * Set the current video output resolution to be one of the tags that are available
     *
     * @param tag the VIDEO_PIXEL_QUALITY tag to set
     */
    public void setVideoQuality(VIDEO_PIXEL_QUALITY tag) {
        if (mediaPlayer != null) {
            mediaPlayer.setQuality(tag);
        }
    }

    /**
     * The subtitle language is stored as the current media's description; setSubtitleLanguage
     * writes the same field.
     */
    public String getSubtitleLanguage() {
        return mediaPlayer == null ? null : mediaPlayer.getCurrentMedia().getDescription();
    }

    public String[] getSubtitleTracks() {
        return mediaPlayer == null ? null : mediaPlayer.getCurrentMedia().getCategories();
    }

    /**
     * The audio language is stored as the current media's title and the audio track list as its
     * tags.
     */
    public String getAudioLanguage() {
        return mediaPlayer == null ? null : mediaPlayer.getCurrentMedia().getTitle();
    }

    public String[] getAudioTracks() {
        return mediaPlayer == null ? null : mediaPlayer.getCurrentMedia().getTags();
    }

    /**
     * Like hasVideoQualities, it needs at least two tags, so one audio track gives false.
     */
    public boolean hasAudioTracks() {
        if (mediaPlayer != null) {
            final String[] audioTracks = mediaPlayer.getCurrentMedia().getTags();
            if (null != audioTracks && audioTracks.length > 1) return true;
        }
        return false;
    }

    // Handling playback states
    private SessionListener playerListener = new SessionListener() {

        @Override
        public void onProgress(int videoPositionMs, int videoDurationMs, float videoBuffer) {
        }

        @Override
        public void onStateChanged(PlaybackSession.State state) {

            // DEBUG_ENABLED is a compile-time constant, so these branches are always kept; other
            // states are not logged.
            if (DEBUG_ENABLED) {
                if (state == PlaybackSession.State.BUFFERING) {
                    logMessage("BUFFERING");
                } else if (state == PlaybackSession.State.READY) {
                    logMessage("READY");
                } else if (state == PlaybackSession.State.ENDED) {
                    logMessage("ENDED");
                }
            }

            // Each lookup may cache the host, see getPlayerHost.
            if (getPlayerHost() != null) {
                getPlayerHost().onPlaybackStateChanged();
            }
        }

        @Override
        public void onError(PlaybackSession.Listener.ErrorType type, Exception e) {
            // Player errors are only logged and forwarded; playback is not retried here.
            logMessage("onPlayerError " + type.name() + " - " + e);
            if (null != getPlayerHost()) {
                getPlayerHost().onPlaybackError();
            }
        }

        @Override
        public void onTracksChanged(com.google.android.exoplayer2.Tracks availableTracks) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float unappliedRotationDegrees) {
            logMessage("onVideoSizeChanged " + width + "x" + height);
            if (getPlayerHost() != null) {
                getPlayerHost().onVideoSizeChanged();
            }
        }
    };

    /**
     * Return the host for player interactions.
     *
     * @return the current host
     */
    private PlayerHost getPlayerHost() {

        // Case where Fragment is hosted by Activity
        if (host == null && getActivity() instanceof PlayerHost) {
            host = (PlayerHost) getActivity();
        }

        // Case where Fragment is hosted by a parent Fragment
        if (host == null && getParentFragment() != null && getParentFragment() instanceof PlayerHost) {
            host = (PlayerHost) getParentFragment();
        }

        return host;
    }

    /**
     * Show QS Panel
     */
    private void showQsPanel() {
        // The player is attached before initialize and onPlay so the panel has data to show.
        qsPanelView.setVisibility(View.VISIBLE);
        if (mediaPlayer instanceof PlayerFacade) {
            exoPlayerQs.attachPlayer(((PlayerFacade) mediaPlayer).getPlayer());
        }
        qsPanelView.initialize();
        qsPanelView.onPlay();
    }

    /**
     * Returns 0 when there is no player, content or URI; otherwise the start time is parsed from
     * the stream URI by TimeshiftUtils.
     */
    private long getStartTime() {
        return mediaPlayer == null || mediaPlayer.getCurrentContent() == null || mediaPlayer.getCurrentContent().getUri() == null ?
                0L :
                TimeshiftUtils.parseStartTime(mediaPlayer.getCurrentContent().getUri().toString());
    }

    /**
     * Show Spinner
     */
    public void showSpinner() {

        // If a spinner already sits in the manager while this flag is false, nothing is added and
        // the flag stays false.
        if (spinnerShown) return;

        final FragmentManager fm = getFragmentManager();
        SpinnerFragment spinnerFragment = (SpinnerFragment) fm.findFragmentByTag("SpinnerFragment");
        final FragmentTransaction transaction = fm.beginTransaction();

        // commit throws IllegalStateException once the state is saved; spinnerShown then stays
        // false, so a later call tries again.
        if (spinnerFragment == null) {
            try {
                spinnerFragment = new SpinnerFragment();
                transaction.add(R.id.loading_fragment_container, spinnerFragment, "SpinnerFragment");
                transaction.commit();
                spinnerShown = true;
            } catch (IllegalStateException e) {
                // Ignored: the transaction cannot be committed in this state
            }
        }
    }

    /**
     * Hide Spinner
     */
    public void hideSpinner() {
        final FragmentManager fm = getFragmentManager();
        if (null != fm) {
            SpinnerFragment spinnerFragment = (SpinnerFragment) fm.findFragmentByTag("SpinnerFragment");
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved.
            if (!fm.isDestroyed() && spinnerFragment != null) {
                final FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(spinnerFragment);
                transaction.commitAllowingStateLoss();
                spinnerShown = false;
            }
        }
    }

    /**
     * Hide QS Panel
     */
    public void hideQsPanel() {
        // Hides the panel, then detaches the player and the panel from exoPlayerQs, reversing
        // showQsPanel.
        qsPanelView.setVisibility(View.GONE);
        if (mediaPlayer instanceof PlayerFacade) {
            exoPlayerQs.detachPlayer(((PlayerFacade) mediaPlayer).getPlayer());
        }
        exoPlayerQs.detachPanel();
    }

    public void setSubtitleLanguage(@NonNull String locale) {
        if (mediaPlayer != null) {
            mediaPlayer.getCurrentMedia().setDescription(locale);
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {

        // Only the key repeat whose count is exactly 40 counts as a long press, so holding OK
        // toggles the panel once rather than on every repeat.
        if (event.getRepeatCount() == 40) {
            // LONG PRESS
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_A
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                LOG.debug("onKeyDown() - OK button Long press detected", keyCode, event);
                toggleQsPanel();
                return true;
            }
        }

        return false;
    }

    /**
     * True only while the player is live and the content equals the item of its current playback.
     */
    public boolean isPlayingContent(Content content) {
        if (content != null && isPlaying()) {
            final Playback playback = mediaPlayer.getCurrentContent();
            if (playback != null && content.equals(playback.getItem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides by the panel's visibility, so showQsPanel and hideQsPanel must keep the visibility
     * in step.
     */
    public void toggleQsPanel() {
        if (qsPanelView.getVisibility() == View.VISIBLE) {
            hideQsPanel();
        } else {
            showQsPanel();
        }
    }

    /**
     * Switches the player back to the live playback type, optionally removing the player listener.
     */
    public void setLiveMode(boolean detachComponents) {
        // With false the listener stays attached, as restartObserver and authObserver need; with
        // true it is removed, as onStop needs.
        if (mediaPlayer != null) {
            if (detachComponents) {
                mediaPlayer.removeListener(playerListener);
            }
            mediaPlayer.stopContent(Playback.ContentType.LIVE);
        }
    }

    public void setAudioLanguage(String language) {
        if (mediaPlayer != null) {
            mediaPlayer.getCurrentMedia().setTitle(language);
        }
    }

    public VIDEO_PIXEL_QUALITY getCurrentQuality() {
        return mediaPlayer == null ? null : mediaPlayer.getQuality();
    }

    /**
     * Setting the field to null makes repeated calls harmless.
     */
    private void removeContentObserver() {
        if (mediaContentLiveData != null) {
            mediaContentLiveData.removeObserver(mediaContentObserver);
            mediaContentLiveData = null;
        }
    }

    /**
     * Observe channel selection.
     */
    private Observer<Channel> contentObserver = new Observer<Channel>() {

        @Override
        public void onChanged(@Nullable final Channel channel) {
            // A null channel is ignored by playContent, which needs a Channel; the program
            // selection is cleared so restartObserver does not act on an old one.
            playContent(channel);
            viewModel.setProgramSelection(null);
            viewModel.setRecordingSelection(channel);
        }
    };

    /**
     * Observe restart request.
     */
    private Observer<Channel> restartObserver = new Observer<Channel>() {

        @Override
        public void onChanged(@Nullable final Channel channel) {
            // Null values, including the null set by contentObserver, are ignored; the current
            // content is stopped while the listener is kept, then the channel is reloaded.
            if (null != channel) {
                setLiveMode(false);
                playContent(channel);
                viewModel.setRecordingSelection(channel);
            }
        }
    };

    /**
     * Observe authentication.
     */
    private Observer<ProfileProvider.Profile> authObserver = new Observer<ProfileProvider.Profile>() {

        @Override
        public void onChanged(@Nullable final ProfileProvider.Profile user) {
            // Nothing happens until the profile is ready; a logged-out profile stops playback and
            // a logged-in one resumes it.
            logMessage("authentication= " + (user == null ? null : user.getId() + " / " + user.getState()));
            if (user != null && user.isReady()) {
                if (!user.isLoggedIn()) {
                    setLiveMode(false);
                } else {
                    resumePlayback();
                }
            }
        }
    };

    public PlaybackSession getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean pausePlayback() {
        // Only live playback is paused; otherwise false is returned and nothing changes.
        if (mediaPlayer != null && mediaPlayer.isLive()) {
            mediaPlayer.pause();
            return true;
        } else {
            return false;
        }
    }

    private Runnable hideTitleRunnable = new Runnable() {

        @Override
        public void run() {
            // Broadcasts the code saved by the last scheduleTitleHide call.
            TvIntents.broadcastStartChannel(getContext(), currentTitle);
        }
    };
    private String currentTitle = null;

    /**
     * Any pending broadcast is cancelled before the 10 * 1000 = 10000 ms delay is posted again, so
     * switching channels within 10 s broadcasts only the last channel's code.
     */
    private void scheduleTitleHide(@NonNull final Channel channel) {
        handler.removeCallbacks(hideTitleRunnable);
        currentTitle = channel.getCode();
        handler.postDelayed(hideTitleRunnable, 10 * 1000);
    }

    /**
     * Only Channel content is played; anything else returns before any state changes, so
     * mediaContent keeps the previous channel.
     */
    public void playContent(final Content content) {

        if (content instanceof Channel) {
            mediaContent = (Channel) content;
        } else {
            return;
        }

        scheduleTitleHide(mediaContent);

        // The observer of the previous channel's now-playing data is dropped before the new
        // channel's is attached.
        if (null != contentLiveData) {
            contentLiveData.removeObservers(this);
        }
        currentItem = null;
        contentLiveData = viewModel.getNowPlaying(mediaContent);
        contentLiveData.observe(this, mediaItemObserver);

        // The previous playback request is released so a late result for the old channel cannot
        // reach mediaContentObserver.
        removeContentObserver();

        logMessage("playContentItem(" + content.getTitle() + ")");
        // The third argument is elrEnabled && (etsEnabled || seekPending): with elr on and ets off
        // it is false for a plain channel switch but true after requestPlay.
        mediaContentLiveData = app.getService(LicenseProvider.class).getSecuredPlayback(content,
                StreamProvider.StreamType.DASH_SUPPORTED, elrEnabled && (etsEnabled || seekPending));
        mediaContentLiveData.observe(this, mediaContentObserver);
    }

    private Observer<Program> mediaItemObserver = new Observer<Program>() {

        @Override
        public void onChanged(@Nullable Program program) {
            currentItem = program;
        }
    };

    private Observer<Response2<Playback>> mediaContentObserver = new Observer<Response2<Playback>>() {

        @Override
        public void onChanged(@Nullable final Response2<Playback> result) {

            // A null result or an unset channel is logged and otherwise ignored.
            if (null == result || null == mediaContent) {
                logMessage("getMediaContent.onChanged() - Failure result {}" + (mediaContent == null ? null : mediaContent.getTitle()));
                return;
            }

            final Playback playback = result.getData();
            // A playback is used only when it has data and a URI; anything else goes to the error
            // branch.
            if (result.hasData() && null != playback.getUri()) {
                playerView.setMedia(getActivity(), playback, pmlvl3fEnabled, pmProfileEnabled);
                // currentItem holds whatever program the now-playing LiveData has delivered so
                // far; if none has arrived, seekToLiveEdge skips the seek and just clears the
                // flag.
                if (seekPending) {
                    seekToLiveEdge(currentItem);
                }
            } else {
                final TvError error = result.getError();
                // The error is reported to the host and logged; it is not shown to the user here.
                if (null != getPlayerHost()) {
                    getPlayerHost().onPlaybackError();
                }
                logMessage("getMediaContent.onChanged() - error {}" + (mediaContent == null ? null : mediaContent.getTitle()) + ") - " + error);
            }
        }
    };

    /**
     * Program start minus the stream start parsed from the URI; when getStartTime returns 0 the
     * result is the program start time itself.
     */
    private long computeSeekOffset(Program item) {
        return item.getStartTime() - getStartTime();
    }

    private void showPlayer(@NonNull Recording item, @NonNull Playback playback) {
        playerView.setMedia(getActivity(), playback);
    }

    private final MediaBrowserCompat.ConnectionCallback browserConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {

                @Override
                public void onConnected() {
                    // Runs after mediaBrowser.connect in onStart, where the player has already
                    // been created, so mediaPlayer is not null here.
                    attachMediaSession(mediaBrowser.getSessionToken());
                }

                @Override
                public void onConnectionSuspended() {
                }

                @Override
                public void onConnectionFailed() {
                }
            };

    private void attachMediaSession(MediaSessionCompat.Token token) {
        // The player is given the session held statically by TvMediaBrowserService.
        mediaPlayer.setMediaSession(TvMediaBrowserService.mediaSession);
    }

    private void seekToLiveEdge(@Nullable final Program item) {

        // The seek is done only for a program that is known and a current playback whose
        // getError() equals LIVE_RESTART.
        if (null != item && null != mediaPlayer && mediaPlayer.getCurrentContent() != null
                && mediaPlayer.getCurrentContent().getError() == Playback.ContentType.LIVE_RESTART) {
            final long offset = computeSeekOffset(item);
            long seek = 0;
            if (offset > 0) {
                // A positive offset is pulled back by at most five minutes: an offset of 720000 ms
                // gives a seek of 300000 and a position of 420000; 180000 gives 0. A zero or
                // negative offset is passed to seekTo unchanged.
                final long bump = 5 * 60 * 1000;
                seek = offset >= bump ? bump : offset;
            }
            mediaPlayer.seekTo(offset - seek);
        }
        // Cleared even when no seek happened, so only the playback right after requestPlay can
        // seek.
        seekPending = false;
    }

    /**
     * The flag must be set before the selection changes, because restartObserver calls
     * playContent, which reads seekPending to choose the stream.
     */
    public void requestPlay(@NonNull Channel channel) {
        seekPending = true;
        viewModel.setProgramSelection(channel);
    }

    /**
     * Does nothing unless the fragment was created with KEY_WITH_LOGGER.
     */
    public void logMessage(String msg) {
        if (logsFragment != null) {
            logsFragment.log(msg);
        }
    }

    /**
     * Session events, plus the track and video size changes taken from ExoPlayer.
     */
    private abstract static class SessionListener implements PlaybackSession.Listener {
        /**
         * Implemented by playerListener, which receives these calls from the ExoPlayer listener
         * added in onStart.
         */
        public abstract void onTracksChanged(com.google.android.exoplayer2.Tracks availableTracks);

        public abstract void onVideoSizeChanged(int width, int height, float unappliedRotationDegrees);
    }
}
