/*
 * Plays a live channel preview ("PIP") for a focused live card, either inside the card or in the
 * activity's overlay player fragment. bindContent records the card and channel, checkPipPosition
 * decides from the card's screen position whether to hide or refresh, and scheduleUpdate posts a
 * delayed message. The handler then requests a playback whose LiveData result the observer sends
 * to the chosen view. The mode is fixed in attachActivity on each onActivityResume, so that call
 * must come before the others. The header-aware mode also follows the browse fragment's header
 * transitions.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.view.View;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import app.playback.session.PlayerFacade;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.util.CommonUtils;
import com.welvelia.androidtv.exoplayer.ui.MainPipFragment;
import com.welvelia.androidtv.exoplayer.ui.SimpleMediaPlayerView;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.card.LiveCardView;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

public class PipController {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PipController.class);

    private static final int MSG_SHOW_PIP = 1;
    private static final long PIP_DELAY_MS = 300;
    private static final long UPDATE_DELAY_MS = 100;

    private MainActivity activity;
    private LiveCardView pipView;
    /**
     * Channel whose stream the handler requests; release and hidePip drop the card but keep this
     * value.
     */
    private Channel content;
    /**
     * Only pause reads this flag, to decide whether an in-card preview is hidden; onActivityResume
     * sets it back to true.
     */
    private boolean enabled = true;

    /**
     * Playback request currently observed, or null; clearing it through removeLiveDataObserver
     * stops a late answer for an earlier channel from reaching the views.
     */
    private LiveData<Response2<Playback>> liveData;

    /**
     * The mode decides where the stream goes: NO_PIP matches no case in any switch, so nothing
     * plays. OVERLAY_PIP uses the activity's player fragment, and both in-card modes play inside
     * the card. Only the last mode reacts to header transitions.
     */
    private enum PipMode {
        NO_PIP,
        OVERLAY_PIP,
        IN_CARD_PIP,
        IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS
    }

    public static PipController create() {
        PipController pipController = new PipController(PipMode.IN_CARD_PIP);
        return pipController;
    }

    /**
     * Kept apart from mode so that attachActivity can return to it whenever the overlay preference
     * is off.
     */
    private final PipMode defaultMode;
    private PipMode mode;

    public PipController(PipMode defaultMode) {
        this.defaultMode = defaultMode;
        this.mode = defaultMode;
    }

    public PipMode getMode() {
        return mode;
    }

    /**
     * Receives the playback answer and ignores null responses, responses without data, and a null
     * URI. Because of short-circuiting, getUri is only read once hasData is true. The header-aware
     * mode falls to default here, so it starts no player in this observer.
     */
    private Observer<Response2<Playback>> liveDataObserver = new Observer<Response2<Playback>>() {

        @Override
        public void onChanged(@Nullable Response2<Playback> playbackResponse) {
            if (playbackResponse == null || pipView == null) {
                return;
            }

            Playback playback = playbackResponse.getData();
            if (!playbackResponse.hasData() || playback.getUri() == null) {
                return;
            }

            switch (mode) {
                case OVERLAY_PIP:
                    MainPipFragment fragment = activity.getPlayerView();
                    if (fragment != null) {
                        fragment.getPlayerView().setSimpleLiveMediaPlayerViewListener(pipListener);
                        fragment.setOverlayVisible(true);
                        fragment.getPlayerView().setMedia(activity, playback);
                        fragment.getPlayerView().setVisibility(View.VISIBLE);
                    }
                    break;
                case IN_CARD_PIP:
                    pipView.getSimpleMediaPlayerView().setSimpleLiveMediaPlayerViewListener(pipListener);
                    pipView.getSimpleMediaPlayerView().setMedia(activity, playback);
                    pipView.showLiveInfo();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Swaps the card's still image against the player: the image is hidden while the player is
     * visible and shown again when the player becomes invisible or gone.
     */
    private final SimpleMediaPlayerView.SimpleLiveMediaPlayerViewListener pipListener = new SimpleMediaPlayerView.SimpleLiveMediaPlayerViewListener() {

        @Override
        public void onVisibilityChange(int visibility) {
            if (pipView != null) {
                switch (mode) {
                    case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                    case IN_CARD_PIP:
                        switch (visibility) {
                            case View.VISIBLE:
                                pipView.getImageView().setVisibility(View.INVISIBLE);
                                break;
                            case View.INVISIBLE:
                            case View.GONE:
                                pipView.getImageView().setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                }
            }
        }

        @Override
        public void onPlayerEvent() {
            switch (mode) {
                default:
                    break;
            }
        }
    };

    /**
     * Requests a stream only while an activity, a card and a channel are all bound; in the
     * header-aware mode nothing is requested while the headers panel is open.
     */
    private void updatePipIfNeeded() {
        if (activity != null && pipView != null && content != null) {
            switch (mode) {
                case OVERLAY_PIP:
                case IN_CARD_PIP:
                    scheduleUpdate();
                    break;
                case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                    if (!activity.getMainFragment().isShowingHeaders()) {
                        scheduleUpdate();
                    }
                    break;
            }
        }
    }

    /**
     * Debounces requests: the pending message is dropped and a new one is posted 100 ms out, so
     * three binds 40 ms apart lead to a single request 100 ms after the last one.
     */
    private void scheduleUpdate() {
        removeLiveDataObserver();
        handler.removeMessages(MSG_SHOW_PIP);
        handler.sendEmptyMessageDelayed(MSG_SHOW_PIP, UPDATE_DELAY_MS);
    }

    private void removeLiveDataObserver() {
        if (liveData != null) {
            liveData.removeObserver(liveDataObserver);
            liveData = null;
        }
    }

    /**
     * Used only in the header-aware mode: opening the headers stops the preview but keeps its
     * player, and closing them onto a row other than the first asks for a new stream while a card
     * is still bound.
     */
    private final BrowseSupportFragment.BrowseTransitionListener leanbackListener = new BrowseSupportFragment.BrowseTransitionListener() {

        @Override
        public void onHeadersTransitionStop(boolean isFirstRowSelected) {
            switch (mode) {
                case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                    if (!isFirstRowSelected) {
                        if (pipView != null) {
                            updatePipIfNeeded();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onHeadersTransitionStart(boolean isSelected) {
            switch (mode) {
                case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                    if (isSelected) {
                        hidePip(false);
                    }
                    break;
            }
        }
    };

    /**
     * Handler(Callback) takes the looper of the thread that builds this object, so it must be
     * built on a looper thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            int msgID = msg.what;
            switch (msgID) {
                case MSG_SHOW_PIP:
                    // The fresh LiveData is observed with the activity as lifecycle owner, so
                    // updates stop when that activity is destroyed.
                    LicenseProvider streamProvider = ((GridFragmentHost)activity.getApplication()).getService(ContentProvider2.class);
                    boolean timeshifting = ((BaseApplication)activity.getApplication()).isTimeshiftingEnabled();
                    boolean restartEnabled = ((BaseApplication)activity.getApplication()).isLiveRestartEnabled();
                    // Restart-capable playback is asked for only when both timeshifting and live
                    // restart are enabled.
                    liveData = streamProvider.getSecuredPlayback(content, StreamProvider.StreamType.DASH_SUPPORTED, timeshifting && restartEnabled);
                    liveData.observe(activity, liveDataObserver);
                    return true;
            }
            return false;
        }
    });

    /**
     * Chooses the mode for this activity: NO_PIP when the CommonUtils device check returns true,
     * OVERLAY_PIP when the overlay preference is set, and otherwise the constructor's default.
     */
    private void attachActivity(MainActivity activity) {
        this.activity = activity;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (CommonUtils.isFreeboxMini()) {
            this.mode = PipMode.NO_PIP;
        } else {
            boolean forceOverLayPip = sharedPrefs.getBoolean(activity.getString(R.string.pref_key_force_overlay_pip), false);
            if (forceOverLayPip) {
                this.mode = PipMode.OVERLAY_PIP;
            } else {
                this.mode = defaultMode;
            }
        }

    }

    /**
     * Stops in-card playback and unbinds the card; the channel and the observer state are reset as
     * described above.
     */
    public void release() {
        removeLiveDataObserver();
        if (pipView != null) {
            switch (mode) {
                case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                case IN_CARD_PIP:
                    pipView.stopPlayback();
                    break;
            }
        }
        pipView = null;
    }

    /**
     * Cancels any pending request. The header-aware mode detaches its transition listener, and the
     * in-card mode hides the preview and releases its player only while enabled.
     */
    public void pause() {
        handler.removeMessages(MSG_SHOW_PIP);
        switch (mode) {
            case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                activity.removeListener(leanbackListener);
                break;
            case IN_CARD_PIP:
                if (enabled) {
                    hidePip(true);
                }
                break;
        }
    }

    public void onDestroy() {
    }

    public void onHostStart() {
        checkPipPosition();
    }

    public void onHostStop() {
        checkPipPosition();
    }

    /**
     * Reattaches first so that the mode is current before the switches below run. The header-aware
     * mode listens to transitions and hides the overlay player.
     */
    public void onActivityResume(MainActivity activity) {
        enabled = true;
        attachActivity(activity);

        switch (mode) {
            case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                activity.addListener(leanbackListener);
                activity.getPlayerView().setOverlayVisible(false);
                break;
        }

        if (pipView != null) {
            switch (mode) {
                case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                case IN_CARD_PIP:
                    checkPipPosition();
                    break;
            }
        } else {
            // With no card bound, a PlayerFacade is built with the two lock flags from
            // PlayPreferences and set to live content; its result is not kept here.
            PlayPreferences prefs = ((BaseApplication) activity.getApplication()).getService(PlayPreferences.class);
            boolean level2Lock = prefs.isLevel3Locked();
            boolean level3Lock = prefs.isProfileLocked();
            PlayerFacade playerFacade = PlayerFacade.createWithOptions(activity, new Handler(), level2Lock, level3Lock);
            if (playerFacade != null) {
                playerFacade.setContentType(Playback.ContentType.LIVE);
            }
        }
    }

    /**
     * A card whose top edge is at or above the screen top is treated as scrolled away: a y of -20
     * or 0 hides the preview, while a y of 150 schedules an update. Without a card, any pending
     * request is cancelled.
     */
    private void checkPipPosition() {
        if (pipView != null) {
            int[] location = new int[2];
            pipView.getLocationOnScreen(location);
            if (location[1] <= 0) {
                hidePip(true);
            } else {
                updatePipIfNeeded();
            }
        } else {
            handler.removeMessages(MSG_SHOW_PIP);
            hidePip(true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns early only when the same card already holds a player for an equal channel, which
     * avoids restarting an identical stream.
     */
    public void bindContent(LiveCardView pipView, Channel content) {
        if (this.pipView != null && this.pipView.equals(pipView) && //looks like we have the same view
            this.pipView.hasPlayerView()) {                         //and a PIP playing
            if (this.content != null && this.content.equals(content)) {
                //already binded => nothing to do
                return;
            }
        }

        // Any earlier preview is torn down and its player released before the new card is
        // recorded.
        hidePip(true);

        this.pipView = pipView;
        this.content = content;

        // After this step a card stays bound only for a non-null channel whose isHidden() returns
        // true; in every other case both fields are cleared.
        if (content == null || !content.isHidden()) {
            this.pipView = null;
            this.content = null;
        }

        checkPipPosition();
    }

    /**
     * Stops pending and in-flight requests but leaves any current preview as it is.
     */
    public void disable() {
        enabled = false;
        handler.removeMessages(MSG_SHOW_PIP);
        removeLiveDataObserver();
    }

    /**
     * The argument is passed to the card's releasePlayer. Both in-card modes show the still image
     * again, and every mode unbinds the card, so a later update needs a new bindContent.
     */
    private void hidePip(boolean releasePlayer) {
        removeLiveDataObserver();
        if (pipView != null) {
            switch (mode) {
                case IN_CARD_PIP_NOT_WHILE_SHOWING_HEADERS:
                case IN_CARD_PIP:
                    pipView.releasePlayer(releasePlayer);
                    pipView.getImageView().setVisibility(View.VISIBLE);
                    break;
            }
        }
        pipView = null;
    }
}
