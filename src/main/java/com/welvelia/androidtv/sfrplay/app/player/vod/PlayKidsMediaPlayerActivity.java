/*
 * Hosts a video player with a detail panel laid over it. Intents and in-app calls resolve a
 * content id and type. playVod resets playback, has the playback fragment load the title, and then
 * adds, replaces or re-shows the VodDetailMainFragment stored under the tag
 * "VodDetailMainFragment". Back and B keys go to that panel's key handler first, and when the
 * panel is hidden they show it again. Starting a content hides the panel. Tracking events travel
 * through a message queue client that is bound in initViews and unbound in releasePlayer, and
 * errors go to a PlayErrorHandler that follows the activity's pause and resume.
 */
package com.welvelia.androidtv.sfrplay.app.player.vod;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.ui.detail.episodes.SeriesEpisodesFragment;
import app.ui.detail.episodes.VodDetailMainFragment;
import app.ui.detail.episodes.VodDetailsFragment;

import app.profile.client.MessageQueueClient;

import com.dalrera.android.services.core.ui.config.StatusDialogFragment;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.exoplayer.ui.KeyHandler;
import com.welvelia.androidtv.exoplayer.ui.MediaPlayerOverlayActivity;
import com.welvelia.androidtv.sfrplay.BaseActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.PlayErrorHandler;
import com.welvelia.androidtv.sfrplay.app.authentication.AuthenticationHelper;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.item.PromoItem;
import com.welvelia.androidtv.sfrplay.app.job.PlayTvService;
import com.welvelia.androidtv.sfrplay.app.offers.SelfcareIntents;
import com.welvelia.androidtv.sfrplay.app.search.PlaySearchActivity;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PlayKidsMediaPlayerActivity extends MediaPlayerOverlayActivity implements
        VodDetailMainFragment.BackPressListener,
        SeriesEpisodesFragment.SeriesDetailListener,
        VodDetailsFragment.DetailsHost {

    /**
     * Bundle and intent keys. Their values match the literal keys that launch writes and that the
     * first branch of handleIntent reads back; KEY_CW_ITEM carries a serializable
     * continue-watching item.
     */
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_VOD_TYPE = "vod_type";
    public static final String KEY_CW_ITEM = "cw_item_to_play";

    private static final Logger LOG = LoggerFactory.getLogger(PlayKidsMediaPlayerActivity.class);

    /**
     * Created and bound in initViews and unbound in releasePlayer, so trackEvent relies on
     * initViews having run first.
     */
    private MessageQueueClient messageQueueClient;
    protected PlayErrorHandler errorHandler;
    /**
     * Taken from the "key_from_launcher" extra each time handleIntent runs, defaulting to false.
     */
    private boolean fromLauncher = false;

    /**
     * Keeps the player view and the detail panel apart: the playback fragment's view is shown when
     * the panel hides and set to GONE when it shows. The null checks cover callbacks that arrive
     * before a playback fragment exists.
     */
    private VodDetailMainFragment.VisibilityListener visibilityListener = new VodDetailMainFragment.VisibilityListener() {
        @Override
        public void onHidden() {
            if (playbackFragment != null) {
                playbackFragment.getView().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onShown() {
            if (playbackFragment != null) {
                playbackFragment.getView().setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initViews() {
        // Pairs with the unbind in releasePlayer; the client is bound to PlayTvService.
        messageQueueClient = new MessageQueueClient(this, PlayTvService.class);
        messageQueueClient.bind();
    }

    @Override
    protected void onStopRequested() {
        stopPlayback();
    }

    @Override
    public boolean isNavigationAllowed() {
        // Kids profiles are not allowed to navigate; every other profile is.
        return !KidsModeHelper.isKidsProfile(getApplication());
    }

    @Override
    protected boolean isPlayerActive() {
        // Here "active" means the detail panel is on screen. It is false when no panel has been
        // added or the panel is hidden.
        Fragment detailFragment = getDetailMainFragment();
        return detailFragment != null && detailFragment.isVisible();
    }

    @Override
    public void trackEvent(String category, String action) {
        this.messageQueueClient.send(category, action);
    }

    @Override
    public void onClosed() {
        // Closing hands control back to authentication, passing all three flags as true.
        AuthenticationHelper.startAuthentication(this, true, true, true);
    }

    @Override
    public boolean isPipEnabled() {
        // Picture-in-picture follows the level-3 lock value from the application's PlayPreferences
        // service.
        return ((BaseApplication) getApplication()).getService(PlayPreferences.class).isLevel3Locked();
    }

    @Override
    public void stopPlayback() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VodDetailMainFragment vodDetailMainFragment = (VodDetailMainFragment) fragmentManager.findFragmentByTag("VodDetailMainFragment");

        // Only hides the detail panel, with a fade-out, and only while the activity and its
        // fragment manager are alive. commitAllowingStateLoss lets the hide run even after state
        // is saved, where a plain commit would throw.
        if(vodDetailMainFragment != null && !isFinishing() && !fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction().setCustomAnimations(0, android.R.animator.fade_out).hide(vodDetailMainFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isBackgroundPlaybackEnabled() {
        return ((BaseApplication) getApplication()).getService(PlayPreferences.class).isProfileLocked();
    }

    @Override
    public void finishActivity() {
        // Back is first offered to the detail panel as a synthetic ACTION_DOWN event. The activity
        // finishes only when the panel neither consumed the key nor was shown again.
        if (!handleDetailKey(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            super.finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorHandler = new PlayErrorHandler(this, (PlayApplication) getApplication());

        // Adds a StatusDialogFragment without a container view, under the tag "upgrade_fragment",
        // on every creation.
        Fragment newFragment = StatusDialogFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(newFragment, "upgrade_fragment")
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // errorHandler is created in onCreate, so it exists before the first pause or resume
        // reaches it.
        errorHandler.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        errorHandler.resume();
    }

    @Override
    protected void releasePlayer() {
        messageQueueClient.unbind();
    }

    /**
     * Returns the panel found by tag, or null when none is added. The cast assumes that any
     * fragment under that tag is a VodDetailMainFragment.
     */
    public VodDetailMainFragment getDetailMainFragment() {
        VodDetailMainFragment vodDetailMainFragment = null;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VodDetailMainFragment");
        if (fragment != null) {
            vodDetailMainFragment = (VodDetailMainFragment) fragment;
        }
        return vodDetailMainFragment;
    }

    /**
     * Has three outcomes. A visible panel lets its key handler decide, and true means CONSUMMED. A
     * hidden panel with no error fragment on screen is shown again and the key counts as handled.
     * In every other case, such as no panel, an error fragment, or a panel neither visible nor
     * hidden, the result is false.
     */
    private boolean handleDetailKey(int keyCode,KeyEvent event) {
        VodDetailMainFragment vodDetailMainFragment = getDetailMainFragment();

        boolean res = false;
        if (vodDetailMainFragment != null && vodDetailMainFragment.isVisible()) {
            KeyHandler.KeyResult keyResult = vodDetailMainFragment.getKeyHandler().handleKey(keyCode, event);

            if (keyResult == KeyHandler.KeyResult.CONSUMMED) {
                res = true;
            }
        } else if (vodDetailMainFragment != null && vodDetailMainFragment.isHidden()) {
            if (getMediaPlayerErrorFragment() == null) {
                showDetailFragment(vodDetailMainFragment);
                res = true;
            }
        }

        return res;
    }

    protected AlertDialog.Builder createDialogBuilder(BaseActivity baseActivity) {
        // Kids profiles get the kids dialog style; all others get the standard one.
        if (KidsModeHelper.isKidsProfile(getApplication())) {
            return new AlertDialog.Builder(baseActivity, R.style.AndroidtvDialog_Kids);
        } else {
            return new AlertDialog.Builder(baseActivity, R.style.AndroidtvDialog);
        }
    }

    @Override
    protected boolean handleMediaKey(int keyCode, KeyEvent event) {
        // Only BACK and B are routed to the detail panel; all other media keys return false here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
                return handleDetailKey(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean isFavoriteAvailable() {
        return !KidsModeHelper.isKidsProfile(getApplication());
    }

    @Override
    public void goBack() {
        // Going back opens the selfcare screens rather than closing the player.
        SelfcareIntents.open(this);
    }

    @Override
    public void onEpisodeClicked(Content content) {
        // Playback is reset before the clicked episode starts, so the new content does not start
        // on top of the previous one.
        resetPlayback();
        playContent(content);
    }

    /**
     * Clears the error and continue-watching overlays, releases the player if it is playing, and
     * asks the playback fragment to load the title. It then makes sure a detail panel exists for
     * contentId.
     */
    private void showVodDetails(String contentId, Content.ContentType contentType, IContinueWatchingProvider.ContinueWatchingItem cwItemToPlay) {
        removeMediaPlayerErrorFragment();
        removeContinueWatchingFragment();

        if (playbackFragment.isPlaying()) {
            playbackFragment.releasePlayer(true);
        }

        playbackFragment.loadContentByTitle(contentId, contentType);

        VodDetailMainFragment vodDetailMainFragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment vodDetailMainFragmentRaw = fragmentManager.findFragmentByTag("VodDetailMainFragment");
        if (vodDetailMainFragmentRaw != null) {
            vodDetailMainFragment = (VodDetailMainFragment) vodDetailMainFragmentRaw;
            String previousItemId = vodDetailMainFragment.getItemId();
            // TextUtils.equals treats two nulls as equal. Example: a panel showing "A" and a
            // request for "B" makes the panel get removed, the playback fragment get told, and a
            // new panel for "B" get added below.
            if (!TextUtils.equals(previousItemId, contentId)) {
                fragmentManager.beginTransaction().remove(vodDetailMainFragment).commit();
                playbackFragment.setDetailRemoved(true);
                vodDetailMainFragment = null;
            }
        }

        if (vodDetailMainFragment == null) {
            // A null id creates no panel. After the removal above, that leaves no panel at all.
            if (contentId != null) {
                vodDetailMainFragment = new VodDetailMainFragment();
                vodDetailMainFragment.setVisibilityListener(visibilityListener);

                // The panel reads "item_id", "type" (the enum name) and the continue-watching
                // item, which may be null.
                Bundle bundle = new Bundle();
                bundle.putString("item_id", contentId);
                bundle.putString("type", contentType.toString());
                bundle.putSerializable(KEY_CW_ITEM, cwItemToPlay);

                vodDetailMainFragment.setArguments(bundle);
                // The panel is added into the overlay layout under the same tag, so
                // getDetailMainFragment and stopPlayback can find it later.
                fragmentManager.beginTransaction().setCustomAnimations(0, android.R.animator.fade_out).add(R.id.mediaPlayerOverlayLayout, vodDetailMainFragment, "VodDetailMainFragment").commit();
            }
        } else if (vodDetailMainFragment.isHidden()) {
            // An existing hidden panel for the same id is shown again only while the playback
            // fragment reports that it is not playing.
            if (!playbackFragment.isPlaying()) {
                showDetailFragment(vodDetailMainFragment);
            }
        }
    }

    @Override
    protected boolean handleKey(int keyCode, KeyEvent event) {

        VodDetailMainFragment vodDetailMainFragment = getDetailMainFragment();

        // Handle almost all keys with detail key handler
        KeyHandler.KeyResult keyHandlerResult = vodDetailMainFragment.getKeyHandler().handleKey(keyCode, event);
        // CONSUMMED ends handling. NOT_CONSUMMED_FORCE_DEFAULT_BEHAVIOUR returns false so the
        // caller applies its default handling.
        if (keyHandlerResult == KeyHandler.KeyResult.CONSUMMED) {
            return true;
        } else if (keyHandlerResult == KeyHandler.KeyResult.NOT_CONSUMMED_FORCE_DEFAULT_BEHAVIOUR) {
            return false;
        }

        // For any other result, BACK or B also closes the continue-watching row. Both this branch
        // and the fall-through return true, so the key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            removeContinueWatchingFragment();
            return true;
        }

        return true;
    }

    public void playContent(Content content) {
        // newTask is false, so startPlayback hides the detail panel before playing.
        startPlayback(content, false);
    }

    @Override
    public boolean handleContinueWatching(Object item) {
        // Accepts a Content, or a MediaItem whose data is a Content; both are played as a clicked
        // episode. Any other item returns false so the caller can handle it.
        boolean res = true;
        if (item instanceof Content) {
            resetPlayback();
            onEpisodeClicked((Content) item);
        } else if (item instanceof MediaItem) {
            Object cwItem = ((MediaItem) item).getData();
            if (cwItem instanceof Content) {
                resetPlayback();
                onEpisodeClicked((Content) cwItem);
            } else {
                res = false;
            }
        } else {
            res = false;
        }

        return res;
    }

    @Override
    public boolean handleIntent(Intent intent) {

        // Three intent sources are checked in order and the first match wins: this class's own
        // extras, external "VOD_ID_BUNDLE_KEY" extras, and then the deep link.
        fromLauncher = intent.getBooleanExtra("key_from_launcher", false);

        // The own-format intent written by launch plays in place through playVod, and the
        // "vod_type" extra must be present.
        if (intent.hasExtra("item_id")) {
            String contentId = intent.getStringExtra("item_id");
            Content.ContentType contentType = Content.ContentType.valueOf(intent.getStringExtra("vod_type"));
            Serializable cwItemSerializable = intent.getSerializableExtra("cw_item_to_play");
            IContinueWatchingProvider.ContinueWatchingItem cwItemToPlay = null;
            if (cwItemSerializable != null) {
                cwItemToPlay = (IContinueWatchingProvider.ContinueWatchingItem)cwItemSerializable;
            }

            playVod(contentId, contentType, cwItemToPlay);
            return true;
        }

        // External extras default the type to VOD. An unparsable type name is swallowed by the
        // catch, which leaves VOD.
        if (intent.hasExtra("VOD_ID_BUNDLE_KEY")) {
            String contentId = intent.getStringExtra("VOD_ID_BUNDLE_KEY");
            Content.ContentType contentType = Content.ContentType.VOD;
            if (intent.hasExtra("VOD_TYPE_BUNDLE_KEY")) {
                try {
                    contentType = Content.ContentType.valueOf(intent.getStringExtra("VOD_TYPE_BUNDLE_KEY"));
                } catch (Exception ignore) {
                }
            }

            Serializable cwItemSerializable = intent.getSerializableExtra("VOD_CW_ITEM_TO_PLAY_BUNDLE_KEY");
            IContinueWatchingProvider.ContinueWatchingItem cwItemToPlay = null;
            if (cwItemSerializable != null) {
                cwItemToPlay = (IContinueWatchingProvider.ContinueWatchingItem)cwItemSerializable;
            }
            // autoplay is true only when the launcher category extra is present, whatever its
            // value.
            boolean autoplay = intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY");
            // this is a PlayKidsMediaPlayerActivity, so launch goes straight to playVod and does
            // not use autoplay on this path.
            launch(this, contentId, contentType, autoplay, cwItemToPlay);
            return true;
        }

        // Deep link: the first path segment carries "VOD_ID_BUNDLE_KEY=...&VOD_TYPE_BUNDLE_KEY=..."
        if (intent.getData() != null && intent.getData().getAuthority() != null && intent.getData().getAuthority().equals("com.welvelia.androidtv.sfrplay") && intent.getData().getPath().contains("VOD_ID_BUNDLE_KEY")) {
            // Example: the path "/VOD_ID_BUNDLE_KEY=abc&VOD_TYPE_BUNDLE_KEY=VOD" gives the segment
            // that splits into "VOD_ID_BUNDLE_KEY=abc" and "VOD_TYPE_BUNDLE_KEY=VOD", so the id is
            // "abc" and the type is VOD.
            String query = intent.getData().getPathSegments().get(0);

            String[] queryParts = query.split("&");
            String[] contentIdPart = null;
            String[] contentTypePart = null;
            if (queryParts.length > 0 && !queryParts[0].isEmpty()) {
                contentIdPart = queryParts[0].split("=");
            }
            if (queryParts.length > 1 && !queryParts[1].isEmpty()) {
                contentTypePart = queryParts[1].split("=");
            }
            // A part with no "=" yields a one-element array: an id part without a value starts
            // nothing, and the type lookup is guarded.
            if (contentIdPart != null && contentIdPart.length > 1 && contentIdPart[0].equals("VOD_ID_BUNDLE_KEY")) {
                String contentId = contentIdPart[1];
                Content.ContentType contentType = Content.ContentType.VOD;
                // With no type part, another key or an unknown name, the type stays VOD.
                if (contentTypePart != null && contentTypePart[0].equals("VOD_TYPE_BUNDLE_KEY")) {
                    try {
                        contentType = Content.ContentType.valueOf(contentTypePart[1]);
                    } catch (Exception e) {
                    }
                }
                boolean autoplay = intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY");
                launch(this, contentId, contentType, autoplay, null);

                return true;
            }
        }

        // No source matched, so the intent is left to the caller.
        return false;
    }

    @Override
    public boolean isPlaybackActive() {
        return super.isPlaybackActive();
    }

    @Override
    public boolean handleAction(Object item) {
        // Start playing a content
        if (item instanceof ContentItem) {
            playContent((Content) item);
            return true;
        } else if (item instanceof Content) {
            playContent((Content) item);
            return true;
        } else if (item instanceof PromoItem) {
            // Promo items open a search for their query except on kids profiles. The action is
            // reported as handled either way, so the click is consumed.
            if (!KidsModeHelper.isKidsProfile(getApplication())) {
                PromoItem promo = (PromoItem) item;
                PlaySearchActivity.start(this, promo.getQuery());
            }
            return true;
        }

        return false;
    }

    /**
     * Launches without autoplay and without a continue-watching item.
     */
    public static void start(Activity activity, String contentId, Content.ContentType contentType) {
        launch(activity, contentId, contentType, false, null);
    }

    public static void launch(Activity activity, String contentId, Content.ContentType contentType, boolean autoplay, IContinueWatchingProvider.ContinueWatchingItem cwItemToPlay) {
        // A null activity does nothing.
        if (activity != null) {
            // An instance of this class reuses its own player instead of starting a new
            // activity; any other activity starts a new one.
            if (activity instanceof PlayKidsMediaPlayerActivity) {
                PlayKidsMediaPlayerActivity playMediaPlayerActivity = (PlayKidsMediaPlayerActivity) activity;
                playMediaPlayerActivity.playVod(contentId, contentType, cwItemToPlay);
            } else {
                // The extras written here are the ones handleIntent's first branch reads back:
                // "item_id", "vod_type" as the enum name, "key_from_launcher" and the optional
                // continue-watching item.
                Intent intent = new Intent(activity, PlayKidsMediaPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", contentId);
                bundle.putString("vod_type", contentType.toString());
                bundle.putBoolean("key_from_launcher", autoplay);
                if (cwItemToPlay != null) {
                    bundle.putSerializable(KEY_CW_ITEM, cwItemToPlay);
                }
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        }
    }

    private void showDetailFragment(VodDetailMainFragment vodDetailMainFragment) {
        removeMediaPlayerErrorFragment();
        removeContinueWatchingFragment();

        // Overlays are removed first so the panel is not shown underneath an error or the
        // continue-watching row. The fade-in is the enter animation.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, 0).show(vodDetailMainFragment).commit();
    }

    void playVod(String contentId, Content.ContentType contentType, IContinueWatchingProvider.ContinueWatchingItem cwItemToPlay) {
        // Playback is reset before the details for the new id are loaded.
        resetPlayback();
        showVodDetails(contentId, contentType, cwItemToPlay);
    }

    @Override
    public void startPlayback(Content content, boolean newTask) {
        // The continue-watching row is always closed before the new content plays.
        removeContinueWatchingFragment();

        VodDetailMainFragment vodDetailMainFragment = (VodDetailMainFragment) getSupportFragmentManager().findFragmentByTag("VodDetailMainFragment");
        // With newTask true the panel is left as it is. In both cases the playback fragment plays
        // the content.
        if (vodDetailMainFragment != null && !newTask) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, android.R.animator.fade_out).hide(vodDetailMainFragment).commit();
        }
        playbackFragment.playContent(content);
    }

    @Override
    public void handleError(TvError e) {
        // Errors go to the activity's PlayErrorHandler, which is paused while the activity is
        // paused.
        errorHandler.handleError(e);
    }

    @Override
    public void showRows(List<Object> list) {
        // The rows are passed on as the continue-watching items of the base overlay activity.
        super.setContinueWatchingItems(list);
    }
}
