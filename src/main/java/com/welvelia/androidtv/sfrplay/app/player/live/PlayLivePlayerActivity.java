/*
 * Hosts live TV playback: a player fragment fills one container, while three overlay fragments (a
 * zapper, a mini guide and a control bar) are added lazily by tag into another and toggled with
 * hide and show transactions. The channel to play comes from the launch intent, either a URI with
 * authority channel or a service-id extra. That id is matched against the channel list the view
 * model delivers asynchronously, so playback starts once both are present. Remote keys go first to
 * the player, then to visible overlays, then open an overlay by direction. The player-control
 * interfaces are answered by forwarding to the player fragment, and onStop stops the player except
 * after a back press from an in-app picture-in-picture launch.
 */
package com.welvelia.androidtv.sfrplay.app.player.live;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.player2.session.PlaybackSession;

import com.dalrera.android.services.core.ui.config.StatusDialogFragment;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.liveplayer.ui.LiveControlFragment;
import com.welvelia.androidtv.liveplayer.ui.LiveViewModel;
import com.welvelia.androidtv.liveplayer.ui.MiniGuideFragment;
import com.welvelia.androidtv.liveplayer.ui.TvLivePlayerFragment;
import com.welvelia.androidtv.liveplayer.ui.ZapperFragment;
import com.welvelia.androidtv.sfrplay.app.detail.ProgramDetailActivity;
import com.welvelia.androidtv.sfrplay.app.offers.SelfcareIntents;
import com.welvelia.androidtv.sfrplay.BaseActivity;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import org.slf4j.LoggerFactory;


import java.util.ArrayList;
import java.util.List;

/**
 * Activity playing live TV channels
 */
public class PlayLivePlayerActivity extends BaseActivity implements TvLivePlayerFragment.PlayerHost, LiveControlFragment.PlayerControls {

    /**
     * authority for channel use
     */
    private static final String CHANNEL_AUTHORITY = "channel";

    /**
     * intent extra key to pass channel service id {@link Channel#getCode()}
     */
    public static final String CHANNEL_SERVICE_ID_KEY = "CHANNEL_SERVICE_ID_BUNDLE_KEY";

    /**
     * ui key
     */
    public static final String UI_KEY = "ui";
    /**
     * zapper key
     */
    public static final String ZAPPER_KEY = "zapper";

    /**
     * miniguide key
     */
    public static final String MINIGUIDE_KEY = "miniguide";

    /**
     * A message ID for hiding overlays
     */
    private static final int MSG_HIDE_OVERLAY = 1;

    /**
     * user inactivity to auto hide overlay, in millisecond
     */
    private static final long HIDE_DELAY_MS = 1000;

    private static final org.slf4j.Logger LOG18 = LoggerFactory.getLogger(PlayLivePlayerActivity.class);
    /**
     * Main player component
     */
    TvLivePlayerFragment playerFragment;
    /**
     * Source of the channel list and of the channel and recording selections; it is set in
     * onCreate and read by the observers and by playSelectedChannel.
     */
    private LiveViewModel viewModel;
    /**
     * channel service id, used to find channel to play from server returned list
     */
    private String channelId;
    /**
     * unified API to get error messages
     */
    private ErrorReporter messageProvider;
    /**
     * list of channels loaded asynchronously from server
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * indicates that the player is visible to the user
     */
    private boolean resumed = false;

    /**
     * indicates if the Activity was launched from the Launcher
     */
    private boolean fromLauncher = false;

    /**
     * indicates if the Activity was launched from a PIP
     */
    private boolean fromPip = false;

    /**
     * indicates that the player activity has been left by the user
     */
    private boolean leftByUser = false;

    /**
     * indicates if last user exit was done on back button press
     */
    private boolean backPressed = false;

    /**
     * Observer to manage hidden channel display
     */
    private Observer<Channel> channelObserver = channel -> {
        // Reacts to the view model's recording selection: when a channel arrives whose isHidden()
        // is true, the control bar is brought up, unless the zapper panel is on screen at that
        // moment.
        if (channel != null && channel.isHidden()) {
            ZapperFragment zapper = (ZapperFragment) findFragmentByTag("ZapperFragment");
            if (zapper == null || !zapper.isPanelVisible()) {
                showFragment("ControlFragment");
            }
        }
    };
    /**
     * Observer to manage channel list
     */
    private Observer<List<Content>> channelsObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> channelList) {
            // The list holds generic Content, and only Channel entries are kept, in a fresh list
            // that replaces the previous one; an empty emission leaves the old list untouched.
            // Playback is attempted afterwards because an intent channel id may have been waiting
            // for this list.
            if (channelList.size() > 0) {
                channels = new ArrayList<>();
                for (Content content : channelList) {
                    if (content instanceof Channel) {
                        channels.add((Channel) content);
                    }
                }
                playSelectedChannel();
            }
        }
    };
    /**
     * Listener on zapper panel
     */
    private ZapperFragment.HiddenListener zapperListener = new ZapperFragment.HiddenListener() {
        @Override
        public void onHidden() {
            // Keeps the fragment manager's hidden state in step with the zapper's own panel, so a
            // later showFragment call sees it as hidden and shows it again.
            hideFragment("ZapperFragment");
        }
    };
    /**
     * Listener on mini guide panel
     */
    private MiniGuideFragment.MiniGuideListener miniGuideListener = new MiniGuideFragment.MiniGuideListener() {
        @Override
        public void onPlayRequested(Channel channel, Program program) {
            // A program picked in the mini guide opens the detail screen rather than switching the
            // player directly.
            ProgramDetailActivity.start(PlayLivePlayerActivity.this, channel, program, PlayLivePlayerActivity.this);
        }

        @Override
        public void onMiniGuideHidden() {
            hideFragment("MiniGuideFragment");
        }
    };

    /**
     * Handler object used to hide Overlay
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // only be sent by the handler utilized to hide overlay fragments after a period of time
            if (msg.what == MSG_HIDE_OVERLAY) {
                // Timer expiry closes the navigation overlays and returns to the control bar;
                // returning true marks the message as handled, while any other message id falls
                // through as unhandled.
                hideFragment("ZapperFragment");
                hideFragment("MiniGuideFragment");
                showFragment("ControlFragment");
                return true;
            }
            return false;
        }
    });

    /**
     * Create a fragment instance according to the provided tag
     *
     * @param tag fragment tag
     * @return the created fragment instance
     */
    private Fragment createFragment(String tag) {
        // Each overlay is built with its listener already wired, since those callbacks are how the
        // overlays ask this activity to hide them. The control bar receives the application's
        // timeshift and live-restart flags as arguments. Any tag other than the three known ones
        // yields null; every caller in this class passes one of the three.
        if (TextUtils.equals("ZapperFragment", tag)) {
            ZapperFragment controlFragment = new ZapperFragment();
            controlFragment.setZapperListener(zapperListener);
            return controlFragment;
        } else if (TextUtils.equals("MiniGuideFragment", tag)) {
            MiniGuideFragment miniGuideFragment = new MiniGuideFragment();
            miniGuideFragment.setListener(miniGuideListener);
            return miniGuideFragment;
        } else if (TextUtils.equals("ControlFragment", tag)) {
            Fragment fragment = new LiveControlFragment();
            fragment.setArguments(LiveControlFragment.createLiveArguments(((BaseApplication) getApplication()).isTimeshiftingEnabled(),
                    ((BaseApplication) getApplication()).isLiveRestartEnabled()));
            return fragment;
        } else {
            return null;
        }
    }


    /**
     * Hide a fragment add in this activity fragment manager
     *
     * @param tag Tag of the fragment to hide
     */
    private void hideFragment(String tag) {
        // Hiding the control bar also drops a pending auto-hide message, which would otherwise
        // show the controls again when it fires. The transaction tolerates state loss, so hiding
        // from onPause or from listener callbacks does not throw if the instance state was already
        // saved.
        if (TextUtils.equals(tag, "ControlFragment")) {
            handler.removeMessages(MSG_HIDE_OVERLAY);
        }
        Fragment fragment = findFragmentByTag(tag);
        if (fragment != null && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Show a fragment with the specified code. If the fragment was not created, then it will be
     * automatically created
     *
     * @param tag Tag of the fragment to show
     * @return 'true' if the fragment has been made visible, 'false' if it was already visible
     */
    private boolean showFragment(@NonNull String tag) {
        // Returns true only when something changed: on first use a new instance is added into
        // frame_layout under the tag, and a hidden instance is shown. An already visible fragment
        // returns false, which onKeyDown treats as the key not being consumed, so the key then
        // reaches super.onKeyDown.
        boolean changed = false;
        Fragment fragment = findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(tag);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment, tag).commit();
            changed = true;
        } else if (fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            changed = true;
        }
        return changed;
    }

    @Override
    public void onPlaybackError() {
    }

    @Override
    public void onVideoSizeChanged() {
        // forward event to control layer
        Fragment controlFragment = findFragmentByTag("ControlFragment");
        if (controlFragment != null) {
            ((LiveControlFragment) controlFragment).updateControls();
        }
    }

    @Override
    public void pause() {
        // Only closes the quick-settings panel; the player itself is paused through
        // setPlayWhenReady.
        playerFragment.hideQsPanel();
    }

    @Override
    public String getSelectedSubtitle() {
        return playerFragment.getSubtitleLanguage();
    }

    @Override
    public boolean isPlaying() {
        return playerFragment.isPlaying();
    }

    @Override
    public void showQuickSettings() {
        playerFragment.toggleQsPanel();
    }

    @Override
    public VIDEO_PIXEL_QUALITY getSelectedVideoQuality() {
        return playerFragment.getCurrentQuality();
    }

    @Override
    public boolean hasSubtitles() {
        return playerFragment.hasSubtitleTracks();
    }

    @Override
    public PlaybackSession getPlayer() {
        return playerFragment.getMediaPlayer();
    }

    @Override
    public void onControlsHidden() {
        hideFragment("ControlFragment");
    }

    @Override
    public boolean hasAudioTracks() {
        return playerFragment.hasAudioTracks();
    }

    @Override
    public String getSelectedAudioTrack() {
        return playerFragment.getAudioLanguage();
    }

    @Override
    public void stop() {
        // Stop from the controls only hides the control bar and does not touch playback here.
        hideFragment("ControlFragment");
    }

    @Override
    public boolean hasVideoQualities() {
        return playerFragment.hasVideoQualities();
    }

    /**
     * While the player runs, the auto-hide timer is cancelled. When it is not running and the
     * activity is resumed, the timer restarts from zero, so with HIDE_DELAY_MS of 1000 the
     * overlays give way to the control bar one second after the last state change. The control
     * bar, if it exists, then refreshes its buttons.
     */
    @Override
    public void onPlaybackStateChanged() {
        // control auto-hiding display
        if (playerFragment.isPlaying()) {
            // stop auto hide timer
            handler.removeMessages(MSG_HIDE_OVERLAY);
        } else if (resumed && !playerFragment.isPlaying()) {
            // cancel timer if any
            handler.removeMessages(MSG_HIDE_OVERLAY);
            // start timer
            handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, HIDE_DELAY_MS);
        }

        // update info box buttons
        Fragment controlFragment = findFragmentByTag("ControlFragment");
        if (controlFragment != null) {
            ((LiveControlFragment) controlFragment).updatePlayerState();
        }
    }

    /**
     * Start playback of selected [Channel]
     */
    public void playSelectedChannel() {
        // Does nothing until the channel list has arrived. An id from the intent is looked up by
        // exact code match, and if nothing matches, an error with a localized message is reported.
        // Either way the id is cleared, so it is used only once and later calls go through the
        // other branch.
        if (channels != null && !channels.isEmpty()) {
            Channel match = null;
            if (!TextUtils.isEmpty(channelId)) {
                // from intent
                for (Channel channel : channels) {
                    if (TextUtils.equals(channel.getCode(), channelId)) {
                        match = channel;
                        break;
                    }
                }
                if (match == null) {
                    String message = getString(R.string.error_message_channel_not_found);
                    messageProvider.addError(TvError.builder().withErrorCode(TvError.ErrorCode.DEFAULT_WITH_MESSAGE).withMessage(message).build());
                }
                channelId = null;
            } else if (viewModel.getRecordingSelection().getValue() == null) {
                // try to find last channel code and play the best that match
                for (Channel candidate : channels) {
                    // This branch runs only while the recording selection is empty; a candidate
                    // found by code is kept only when its isHidden() is true.
                    if (TextUtils.equals(candidate.getCode(), channelId)) {
                        if (candidate.isHidden()) {
                            match = candidate;
                        }
                        break;
                    }
                }
                // When no candidate was kept, the first channel in list order whose isHidden() is
                // true is chosen. For channels A (false), B (true), C (true), B is played. If none
                // qualifies, match stays null and nothing is played.
                if (match == null) {
                    // no accessible last channel found, get first available accessible channel
                    for (Channel candidate : channels) {
                        if (candidate.isHidden()) {
                            match = candidate;
                            break;
                        }
                    }
                    playerFragment.logMessage("play first found accessible channel");
                } else {
                    playerFragment.logMessage("play last channel:" + match.getTitle());
                }
            }
            // A channel goes to the view model's selection only when isHidden() is true. A matched
            // channel failing that check sends the user to the self-care screens instead: the
            // offers path for a logged-in profile, login-or-create otherwise. Only the intent
            // branch can reach this with such a channel; the fallback branch keeps only channels
            // passing the check.
            if (match != null) {
                if (match.isHidden()) {
                    viewModel.setChannelSelection(match);
                } else {
                    // channel not accessible: redirect to offers
                    GridFragmentHost application = (GridFragmentHost) getApplication();
                    if (application != null && application.getService(ProfileProvider.class).getCurrentProfile().isLoggedIn()) {
                        SelfcareIntents.startSelfcare(this, false);
                    } else {
                        SelfcareIntents.startSelfcareLoginOrCreate(this);
                    }
                }
            }
        }
    }

    @Override
    public String[] getAudioTracks() {
        return playerFragment.getAudioTracks();
    }

    @Override
    public void setAudioTrack(String code) {
        playerFragment.setAudioLanguage(code);
    }

    @Override
    public void setSubtitleTrack(String code) {
        playerFragment.setSubtitleLanguage(code);
    }

    @Override
    public String[] getSubtitleTracks() {
        return playerFragment.getSubtitleTracks();
    }

    @Override
    public boolean isPlayingContent(Content content) {
        return playerFragment.isPlayingContent(content);
    }

    @Override
    public List<VIDEO_PIXEL_QUALITY> getVideoQualities() {
        return playerFragment.getVideoQualities();
    }

    @Override
    public void setVideoQuality(VIDEO_PIXEL_QUALITY quality) {
        playerFragment.setVideoQuality(quality);
    }

    /**
     * Find a Fragment from its provided [tag]
     */
    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super; onStop runs later and uses it to tell a back exit from other exits, and
        // onResume clears it again.
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showDialog();

        // The view model is scoped to this activity, so its channel list and selections survive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(LiveViewModel.class);
        setContentView(R.layout.play_live_activity);
        messageProvider = ((GridFragmentHost) getApplication()).getService(ErrorReporter.class);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // player
        playerFragment = (TvLivePlayerFragment) fragmentManager.findFragmentByTag("TvLivePlayerFragment");
        // A fresh player is configured once through arguments: the timeshift and live-restart
        // flags plus the level-3 and profile lock flags read from PlayPreferences. A restored
        // player keeps the arguments it was created with.
        if (playerFragment == null) {
            playerFragment = new TvLivePlayerFragment();
            boolean isTimeshiftingEnabled = ((BaseApplication) getApplication()).isTimeshiftingEnabled();
            boolean isLiveRestartEnabled = ((BaseApplication) getApplication()).isLiveRestartEnabled();
            PlayPreferences playPreferences = ((BaseApplication) getApplication()).getService(PlayPreferences.class);
            boolean level3Locked = playPreferences.isLevel3Locked();
            boolean profilLocked = playPreferences.isProfileLocked();
            playerFragment.setArguments(TvLivePlayerFragment.createArguments(isTimeshiftingEnabled, isLiveRestartEnabled, level3Locked, profilLocked));
            // The player is added fresh only when no instance was restored from saved state.
            fragmentManager.beginTransaction().add(R.id.mediaPlayerLayout, playerFragment, "TvLivePlayerFragment").commit();
        }

        ZapperFragment overlay = (ZapperFragment) fragmentManager.findFragmentByTag("ZapperFragment");
        // The zapper is created up front but committed hidden, so its key listener is available to
        // onKeyDown before it is ever shown. A restored zapper does not pass through
        // createFragment, so its listener is set again here.
        if (overlay == null) {
            overlay = (ZapperFragment) createFragment("ZapperFragment");
            fragmentManager.beginTransaction().add(R.id.frame_layout, overlay, "ZapperFragment").hide(overlay).commit();
        } else {
            overlay.setZapperListener(zapperListener);
        }

        // Both the list observer and handleIntent call playSelectedChannel, so the channel starts
        // from whichever of the two supplies its part last.
        viewModel.getRecordingSelection().observe(this, channelObserver);
        viewModel.getChannelList().observe(this, channelsObserver);

        handleIntent(getIntent());

        // The status dialog fragment is added without a container and only once; one restored
        // under the same tag is kept.
        if (fragmentManager.findFragmentByTag("upgrade_fragment") == null) {
            getSupportFragmentManager().beginTransaction().add(StatusDialogFragment.newInstance(), "upgrade_fragment").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key routing order: the player gets first refusal, then the mini guide and the control
        // bar but only while visible, then the zapper's listener. Only keys none of them claim
        // reach the directional shortcuts below.
        if (playerFragment.handleKeyDown(keyCode, event)) {
            return true;
        }

        MiniGuideFragment miniGuideFragment = (MiniGuideFragment) findFragmentByTag("MiniGuideFragment");
        if (miniGuideFragment != null && miniGuideFragment.isGuideVisible() && miniGuideFragment.getKeyListener().onKey(null, keyCode, event)) {
            return true;
        }

        LiveControlFragment liveControlFragment = (LiveControlFragment) findFragmentByTag("ControlFragment");
        if (liveControlFragment != null && liveControlFragment.isControlsVisible() && liveControlFragment.getKeyListener().onKey(null, keyCode, event)) {
            return true;
        }

        // forward to Overlay fragments
        ZapperFragment zapperFragment = (ZapperFragment) findFragmentByTag("ZapperFragment");
        if (zapperFragment != null && zapperFragment.getKeyListener().onKey(null, keyCode, event)) {
            // The zapper can claim a key while its panel is closed, and the fragment is then shown
            // so the result is visible.
            if (zapperFragment.isPanelVisible() == false) {
                showFragment("ZapperFragment");
            }
            return true;
        }


        boolean consumed;
        // Left opens the mini guide, up and down open the zapper, and select-type keys open the
        // control bar; each counts as consumed only if showFragment changed visibility. The letter
        // A key enters system picture-in-picture on API 24 and up and is unconsumed below that.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                consumed = showFragment("MiniGuideFragment");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                consumed = showFragment("ZapperFragment");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                consumed = showFragment("ZapperFragment");
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                consumed = showFragment("ControlFragment");
                break;

            case KeyEvent.KEYCODE_A:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    enterPictureInPictureMode();
                    consumed = true;
                } else {
                    consumed = false;
                }
                break;

            default:
                consumed = false;
                break;
        }
        if (consumed || super.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest launch, and handleIntent may then
        // switch channel while the activity is already running.
        setIntent(intent);
        handleIntent(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();

        // Clearing resumed stops onPlaybackStateChanged from arming the timer in the background;
        // pending messages are dropped and every overlay closed, so the activity comes back with
        // no overlay open.
        resumed = false;

        handler.removeMessages(MSG_HIDE_OVERLAY);

        hideFragment("ControlFragment");
        hideFragment("ZapperFragment");
        hideFragment("MiniGuideFragment");

        // request Android 'Visible Behind' feature to keep live tv visible behind other activities
        requestVisibleBehind(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both exit flags are reset on every resume, so backPressed reflects only the exit that
        // follows. Playback is attempted from the channel list when the view model has no program
        // selection.
        resumed = true;
        // reset left by user
        leftByUser = false;
        backPressed = false;

        if (viewModel.getProgramSelection() == null) {
            playSelectedChannel();
        }
    }

    @Override
    protected void onStop() {
        // Playback is stopped on every stop except one combination: fromPip true and backPressed
        // true skip the call, while any other combination stops the player.
        if (playerFragment != null && (!fromPip || !backPressed)) {
            playerFragment.stopPlayback();
        }
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        leftByUser = true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onVisibleBehindCanceled() {
        long delta = System.currentTimeMillis();
        super.onVisibleBehindCanceled();
    }

    @Override
    public boolean playContent(Content program) {
        // Both playContent and selectChannel hand the content straight to the player; playContent
        // reports true regardless of the player's outcome.
        playerFragment.playContent(program);
        return true;
    }

    @Override
    public void selectChannel(Channel program) {
        playerFragment.playContent(program);
    }

    @Override
    public boolean setPlayWhenReady(boolean playing) {
        // Maps the play/pause request onto resume or pause and returns the player's own result.
        if (playing) {
            return playerFragment.resumePlayback();
        } else {
            return playerFragment.pausePlayback();
        }
    }

    /**
     * Start a new activity to play the provided channel
     *
     * @param context  context where activity should de launched
     * @param serviceId channel service id
     * @param fromInAppPip whether the activity is launched from the in-app picture in picture
     */
    public static void startChannel(Context context, String serviceId, boolean fromInAppPip) {
        // The in-app PIP flag set here is read back by handleIntent into fromPip, which decides in
        // onStop whether playback survives a back press.
        Intent intent = new Intent(context, PlayLivePlayerActivity.class);
        intent.putExtra(CHANNEL_SERVICE_ID_KEY, serviceId);
        intent.putExtra("key_from_in_app_pip", fromInAppPip);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        // A URI with authority channel carries the id as its path without the leading slash, so
        // path /abc gives abc; a bare / has length 1 and is only logged. Without such a URI the
        // CHANNEL_SERVICE_ID_KEY extra is used. A non-empty id is stored and playback attempted;
        // if the list has not arrived, the id waits in channelId until channelsObserver fires.
        String channelServiceId = null;
        if (intent != null) {
            // Both flags are overwritten on every intent, so a later launch without these extras
            // resets them to false.
            fromLauncher = intent.getBooleanExtra("key_from_launcher", false);
            fromPip = intent.getBooleanExtra("key_from_in_app_pip", false);
        }
        if (intent.getData() != null && TextUtils.equals(intent.getData().getAuthority(), CHANNEL_AUTHORITY)) {
            if (intent.getData().getPath().length() > 1) {
                channelServiceId = intent.getData().getPath().substring(1);
            } else {
                // log issue, no channel id found
                String message = "no channelid from intent";
                playerFragment.logMessage(message);
            }
        } else if (intent.hasExtra(CHANNEL_SERVICE_ID_KEY)) {
            channelServiceId = intent.getStringExtra(CHANNEL_SERVICE_ID_KEY);
        }

        if (!TextUtils.isEmpty(channelServiceId)) {
            channelId = channelServiceId;
            playSelectedChannel();
        }
    }
}
