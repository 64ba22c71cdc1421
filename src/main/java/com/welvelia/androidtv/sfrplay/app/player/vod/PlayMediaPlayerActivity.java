/*
 * Plays VOD content with a details overlay on top of the player. Calls from inside the app,
 * launcher extras, recommendation intents and deep links all lead to openVod. openVod resets
 * playback, loads the title and then adds, replaces or re-shows the details fragment tagged
 * "VodDetailMainFragment" in the overlay layout. A visibility listener shows the player view only
 * while the details are hidden, and hides it while they are shown. Back and B keys go to the
 * details first, and when the details are hidden those keys bring them back. Errors go to a
 * PlayErrorHandler that follows the activity lifecycle, and tracking goes through a message-queue
 * client that is bound in initViews and unbound in releasePlayer.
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

import app.tv.connection.TvSession;
import app.ui.detail.episodes.SeriesEpisodesFragment;
import app.ui.detail.episodes.VodDetailMainFragment;
import app.ui.detail.episodes.VodDetailsFragment;
import app.profile.client.MessageQueueClient;

import com.dalrera.android.services.core.ui.config.StatusDialogFragment;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider.ContinueWatchingItem;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.TvChannelProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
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
import com.welvelia.androidtv.sfrplay.app.service.PlayRecoService;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Media player activity showing VOD details over the playback
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PlayMediaPlayerActivity extends MediaPlayerOverlayActivity implements
    VodDetailMainFragment.BackPressListener,
    SeriesEpisodesFragment.SeriesDetailListener, VodDetailsFragment.DetailsHost {

   /**
    * start writes these intent extra keys and handleIntent reads them back. start always writes
    * ITEM_ID_ARG and VOD_TYPE_ARG together, because handleIntent calls valueOf on the type
    * whenever the id is present.
    */
   public static final String ITEM_ID_ARG = "item_id";
   public static final String VOD_TYPE_ARG = "vod_type";
   public static final String CW_ITEM_TO_PLAY_ARG = "cw_item_to_play";

   private final static Logger LOG = LoggerFactory.getLogger(PlayMediaPlayerActivity.class);

   /**
    * Bound in initViews and unbound in releasePlayer, so trackEvent relies on initViews having
    * already run.
    */
   private MessageQueueClient messageQueueClient;
   protected PlayErrorHandler errorHandler;

   /**
    * Reset from the "key_from_launcher" extra on every handleIntent call. A missing extra means
    * false.
    */
   private boolean fromLauncher = false;

   /**
    * Returns true only when the application provides a ContentProvider2 and that provider reports
    * a subscription. A missing provider counts as not subscribed.
    */
   private boolean isSubscribed() {
      TvSession application = (GridFragmentHost) getApplication();

      return application.getService(ContentProvider2.class) != null && application.getService(ContentProvider2.class).hasSubscription();
   }

   @Override
   protected void initViews() {
      // Instantiates and binds to MessageQueue
      messageQueueClient = new MessageQueueClient(this, PlayTvService.class);
      messageQueueClient.bind();
   }

   @Override
   protected void onStopRequested() {
      // Stopping hides the details overlay and does not end the activity.
      stopPlayback();
   }

   @Override
   protected boolean isPlayerActive() {
      // Returns true only while the details fragment exists and is visible. A hidden or absent
      // fragment gives false.
      Fragment fragment = getVodDetailFragment();
      return fragment != null && fragment.isVisible();
   }

   @Override
   public void trackEvent(String category, String action) {
      messageQueueClient.send(category, action);
   }

   @Override
   public void onClosed() {
      // Closing hands control to the authentication flow with all three flags set to true.
      AuthenticationHelper.startAuthentication(this, true, true, true);
   }

   @Override
   public boolean isPipEnabled() {
      // Picture-in-picture follows the PlayPreferences level-3 lock flag, which is read again on
      // every call.
      return ((BaseApplication) getApplication()).getService(PlayPreferences.class).isLevel3Locked();
   }

   @Override
   public void stopPlayback() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // Uses the same tag as showVodDetails, so this finds the fragment that method added.
      VodDetailMainFragment vodDetailMainFragment = (VodDetailMainFragment) fragmentManager.findFragmentByTag("VodDetailMainFragment");

      // Skips the transaction while the activity is finishing or the manager is destroyed.
      // commitAllowingStateLoss lets the hide run even after the state has been saved.
      if (vodDetailMainFragment != null && !isFinishing() && !fragmentManager.isDestroyed()) {
         fragmentManager.beginTransaction()
            .setCustomAnimations(0, android.R.animator.fade_out)
            .hide(vodDetailMainFragment)
            .commitAllowingStateLoss();
      }
   }

   @Override
   public boolean isBackgroundPlaybackEnabled() {
      // Background playback follows the profile-lock preference.
      return ((BaseApplication) getApplication()).getService(PlayPreferences.class).isProfileLocked();
   }

   @Override
   public void finishActivity() {
      // A synthetic back press goes to the details fragment first, and the activity finishes only
      // when nothing consumes it. For example, with the details hidden and no error fragment, the
      // back press shows the details again and the activity stays open.
      if (!dispatchDetailKey(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
         super.finishActivity();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Created here and enabled at once, so that the onPause and onResume calls below always have
      // a handler.
      errorHandler = new PlayErrorHandler(this, (PlayApplication) getApplication());
      errorHandler.setEnabled(true);

      // Adds a status dialog fragment under the tag "upgrade_fragment" with no container view.
      getSupportFragmentManager().beginTransaction()
         .add(StatusDialogFragment.newInstance(), "upgrade_fragment")
         .commit();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Pauses error handling along with the activity. onResume resumes it.
      errorHandler.pause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      errorHandler.resume();
   }

   @Override
   protected void releasePlayer() {
      // Only unbinds the message-queue client, as the counterpart of the bind in initViews.
      messageQueueClient.unbind();
   }

   /**
    * @return The fragment for displaying VOD details
    */
   public VodDetailMainFragment getVodDetailFragment() {
      // Returns null until showVodDetails has added the details fragment.
      return (VodDetailMainFragment) getSupportFragmentManager().findFragmentByTag("VodDetailMainFragment");
   }

   /**
    * Has three outcomes. Visible details receive the key, and the method returns true only if
    * their key handler consumes it. Hidden details with no player error fragment are shown again
    * and the key is consumed. In every other case the method returns false so the caller applies
    * its default handling.
    */
   private boolean dispatchDetailKey(int keyCode, KeyEvent keyEvent) {
      VodDetailMainFragment vodDetailFragment = getVodDetailFragment();
      if (vodDetailFragment != null && vodDetailFragment.isVisible()) {
         KeyHandler.KeyResult keyResult = vodDetailFragment.getKeyHandler().handleKey(keyCode, keyEvent);
         if (keyResult == KeyHandler.KeyResult.CONSUMMED) {
            return true;
         }
      } else if (vodDetailFragment != null && vodDetailFragment.isHidden() && getMediaPlayerErrorFragment() == null) {
         showDetailFragment(vodDetailFragment);
         return true;
      }
      return false;
   }

   /**
    * Chooses the kids dialog theme when the current profile is a kids profile, and the standard
    * theme otherwise.
    */
   protected AlertDialog.Builder createDialogBuilder(BaseActivity activity) {
      if (KidsModeHelper.isKidsProfile(getApplication())) {
         return new AlertDialog.Builder(activity, R.style.AndroidtvDialog_Kids);
      }
      return new AlertDialog.Builder(activity, R.style.AndroidtvDialog);
   }

   /**
    * Handle KeyEvents that targets the VOD details fragment
    */
   @Override
   protected boolean handleMediaKey(int keyCode, KeyEvent keyEvent) {
      // Only back and gamepad B are routed to the details. Every other media key returns false.
      if ((keyCode == KeyEvent.KEYCODE_BUTTON_B) ||
         (keyCode == KeyEvent.KEYCODE_BACK)) {
         return dispatchDetailKey(keyCode, keyEvent);
      } else {
         return false;
      }
   }

   @Override
   public boolean isFavoriteAvailable() {
      // Favorites are offered to every profile except kids profiles.
      return !KidsModeHelper.isKidsProfile(getApplication());
   }

   @Override
   public void goBack() {
      // Opens the selfcare login-or-create flow instead of navigating within the activity.
      SelfcareIntents.startSelfcareLoginOrCreate(this);
   }

   @Override
   public void onEpisodeClicked(Content episode) {
      // Resets the current playback, then plays the episode through showContent, which also hides
      // the details.
      resetPlayback();
      showContent(episode);
   }

   /**
    * Keeps the player view and the details overlay exclusive. Hidden details make the playback
    * view visible, and shown details set it to GONE. Both callbacks do nothing when the playback
    * fragment or its view is missing.
    */
   private VodDetailMainFragment.VisibilityListener visibilityListener = new VodDetailMainFragment.VisibilityListener() {
      @Override
      public void onHidden() {
         if (playbackFragment != null && playbackFragment.getView() != null) {
            playbackFragment.getView().setVisibility(View.VISIBLE);
         }
      }

      @Override
      public void onShown() {
         if (playbackFragment != null && playbackFragment.getView() != null) {
            playbackFragment.getView().setVisibility(View.GONE);
         }
      }
   };

   /**
    * Clears the error and continue-watching overlays and releases a running player. It then loads
    * the title into the playback fragment and reconciles the details fragment. For example, if
    * details for item "A" exist and the call is for "B", then "A" is removed,
    * setDetailRemoved(true) is recorded, and a new fragment for "B" is added. A later call for "B"
    * while hidden and not starting playback shows the existing fragment again.
    */
   private void showVodDetails(final String itemId, final Content.ContentType vodType, final ContinueWatchingItem cwItemToPlay) {
      // Remove Player error
      removeMediaPlayerErrorFragment();

      // Remove continue watching menu
      removeContinueWatchingFragment();

      if (playbackFragment.isPlaying()) {
         playbackFragment.releasePlayer(true); // Clear playback fragment before displaying new details (only if playback is active/starting)
      }

      // Loads the title even when the existing details fragment is kept.
      playbackFragment.loadContentByTitle(itemId, vodType);
      FragmentManager fm = getSupportFragmentManager();
      VodDetailMainFragment fragment = (VodDetailMainFragment) fm.findFragmentByTag("VodDetailMainFragment");
      // TextUtils.equals treats two nulls as equal, so a stored null id combined with a null
      // itemId keeps the fragment.
      if (fragment != null && !TextUtils.equals(fragment.getItemId(), itemId)) {
         // Replace the details only when the item is different
         fm.beginTransaction()
            .remove(fragment)
            .commit();
         // Clearing the reference sends the code into the creation branch below.
         fragment = null;
         playbackFragment.setDetailRemoved(true); // Detail fragment has been removed
      }
      if (fragment == null) {
         // With a null itemId and no fragment, nothing is added and no details appear.
         if (itemId != null) {
            fragment = new VodDetailMainFragment();
            fragment.setVisibilityListener(visibilityListener);

            Bundle args = new Bundle();
            // The fragment reads the keys "item_id" and "type". The type is stored as its enum
            // name, so vodType must not be null here.
            args.putString("item_id", itemId);
            args.putString("type", vodType.toString());
            // May be null when no continue-watching item was given.
            args.putSerializable(CW_ITEM_TO_PLAY_ARG, cwItemToPlay);
            fragment.setArguments(args);
            // commit only schedules the transaction, so findFragmentByTag may not see the new
            // fragment until the transaction runs.
            fm.beginTransaction()
               .setCustomAnimations(0, android.R.animator.fade_out)
               .add(R.id.mediaPlayerOverlayLayout, fragment, "VodDetailMainFragment")
               .commit();
         }
      } else {
         // Otherwise the fragment stays hidden so the player remains in front while playback
         // starts.
         if (fragment.isHidden() && !playbackFragment.isStartingPlayback()) {
            // Show details fragment ONLY when we're not starting playback
            showDetailFragment(fragment);
         }
      }

   }

   @Override
   protected boolean handleKey(int keyCode, KeyEvent keyEvent) {

      // Every key goes to the details key handler first. This relies on the details fragment being
      // present.
      KeyHandler.KeyResult keyResult = getVodDetailFragment().getKeyHandler().handleKey(keyCode, keyEvent);
      if (keyResult == KeyHandler.KeyResult.CONSUMMED) {
         return true;
      }
      // This result hands the key back to the default activity handling.
      if (keyResult == KeyHandler.KeyResult.NOT_CONSUMMED_FORCE_DEFAULT_BEHAVIOUR) {
         return false;
      }

      switch (keyCode) {
         // If back keys reached here, remove continue watching fragment
         case KeyEvent.KEYCODE_BACK:
         case KeyEvent.KEYCODE_BUTTON_B:
            // Any back key that the details did not consume dismisses the continue-watching menu.
            removeContinueWatchingFragment();
            break;

         default:
      }

      // If the key is not consummed in the details fragment, then don't forward to Activity
      return true;
   }

   /**
    * Show VOD content, hiding the details fragment
    */
   public void showContent(Content content) {
      // Passing collapse as false makes startPlayback hide the details before it plays.
      startPlayback(content, false);
   }

   @Override
   public boolean handleContinueWatching(Object object) {

      // Accepts a Content, either directly or as a MediaItem's data. Anything else returns false
      // so the caller can handle it.
      if (object instanceof Content) {
         resetPlayback();
         onEpisodeClicked((Content) object);
      } else if (object instanceof MediaItem) {
         MediaItem mediaItem = (MediaItem) object;

         if (mediaItem.getData() instanceof Content) {
            resetPlayback();
            onEpisodeClicked((Content) mediaItem.getData());
         } else {
            return false;
         }
      } else {
         // Not VOD or EPISODE to play...
         return false;
      }

      return true;
   }

   @Override
   public boolean handleIntent(Intent intent) {

      fromLauncher = intent.getBooleanExtra("key_from_launcher", false);

      // When started from the launcher with a kids' profile, playback should not start automatically
      if (KidsModeHelper.isKidsProfile(getApplication()) && fromLauncher) {
         // Turns autoplay off in PlayPreferences and refreshes home. This runs before any routing
         // below, even when the intent then carries no playable item.
         PlayPreferences playPreferences = ((TvSession) getApplication()).getService(PlayPreferences.class);
         playPreferences.setAutoplay(false);
         ((BaseApplication) getApplication()).refreshHome();
      }

      // first check direct call from the app
      if (intent.hasExtra(ITEM_ID_ARG)) {
         String itemId = intent.getStringExtra(ITEM_ID_ARG);
         // The id needs the type alongside it, because valueOf throws on a missing or unknown
         // name, unlike the tolerant parsing in the later branches.
         Content.ContentType vodType = Content.ContentType.valueOf(intent.getStringExtra(VOD_TYPE_ARG));

         // CW item to play
         ContinueWatchingItem cwItem = null;
         // A missing extra leaves cwItem null, and openVod then receives no specific item.
         Serializable serializableExtra = intent.getSerializableExtra(CW_ITEM_TO_PLAY_ARG);
         if (serializableExtra != null) {
            cwItem = (ContinueWatchingItem) serializableExtra;
         }

         openVod(itemId, vodType, cwItem);
         return true;
      } else if (intent.hasExtra("VOD_ID_BUNDLE_KEY")) {
         // The type defaults to VOD, and a missing or invalid type string silently keeps that
         // default.
         String vodId = intent.getStringExtra("VOD_ID_BUNDLE_KEY");
         Content.ContentType vodType = Content.ContentType.VOD;
         if (intent.hasExtra("VOD_TYPE_BUNDLE_KEY")) {
            try {
               vodType = Content.ContentType.valueOf(intent.getStringExtra("VOD_TYPE_BUNDLE_KEY"));
            } catch (Exception ignore) {
            }
         }

         // CW item to play
         ContinueWatchingItem cwItem = null;
         Serializable serializableExtra = intent.getSerializableExtra("VOD_CW_ITEM_TO_PLAY_BUNDLE_KEY");
         if (serializableExtra != null) {
            cwItem = (ContinueWatchingItem) serializableExtra;
         }

         // Check whether the content linked to a store id may be played
         if (intent.hasExtra("VOD_STORE_ID_BUNDLE_KEY")) {

            // Content linked to a store needs a subscription. Without one, the login-or-create
            // flow opens and the intent is reported as not handled.
            if (!isSubscribed()) {
               SelfcareIntents.startSelfcareLoginOrCreate(this);
               return false;
            }

            ContentProvider2 provider = ((GridFragmentHost) getApplication()).getService(ContentProvider2.class);
            if (provider != null) {
               // A store id that the provider has not bookmarked opens selfcare instead of
               // playback.
               if (!provider.isBookmarked(intent.getStringExtra("VOD_STORE_ID_BUNDLE_KEY"))) {
                  SelfcareIntents.startSelfcare(this, false);
                  return false;
               }
            }
         }

         // Because this activity is itself a PlayMediaPlayerActivity, start calls openVod
         // directly. The launcher-category flag is passed as fromLauncher but is not used on that
         // path.
         start(this, vodId, vodType, intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY"), cwItem);
         return true;
      } else if (intent.hasExtra(PlayRecoService.KEY_CONTENT_ID)) {
         // A continue-watching card of the launcher names its item as ContentLauncher.openContinueWatching does
         Content.ContentType cwType = Content.ContentType.valueOf(intent.getStringExtra(PlayRecoService.KEY_TYPE));
         // Chooses which id extra to read based on the type: the series id for VOD_SERIE, the
         // season id for VOD_SEASON, and the content id otherwise. For example, a VOD_SEASON type
         // reads KEY_SEASON_ID even though this branch was entered through KEY_CONTENT_ID.
         openVod(intent.getStringExtra(cwType == Content.ContentType.VOD_SERIE ? PlayRecoService.KEY_SERIE_ID
               : cwType == Content.ContentType.VOD_SEASON ? PlayRecoService.KEY_SEASON_ID : PlayRecoService.KEY_CONTENT_ID), cwType, null);
         return true;
      } else if (intent.getData() != null && intent.getData().getAuthority() != null
         && intent.getData().getAuthority().equals("com.welvelia.androidtv.sfrplay")
         && intent.getData().getPath().contains("VOD_ID_BUNDLE_KEY")) {

         // extract parameters from path segments
         String[] firstsSegment = intent.getData().getPathSegments().get(0).split("&");
         // Splits the first path segment on "&" and then on "=". For example,
         // "VOD_ID_BUNDLE_KEY=123&VOD_TYPE_BUNDLE_KEY=VOD_SERIE" gives the id "123" and the type
         // VOD_SERIE.
         String[] vodIdParam = null;
         String[] vodTypeParam = null;
         if (firstsSegment.length > 0 && !firstsSegment[0].isEmpty()) {
            vodIdParam = firstsSegment[0].split("=");
         }
         if (firstsSegment.length > 1 && !firstsSegment[1].isEmpty()) {
            vodTypeParam = firstsSegment[1].split("=");
         }

         // A URI with no id key and value pair is rejected with false.
         if (vodIdParam != null && vodIdParam.length > 1 && vodIdParam[0].equals("VOD_ID_BUNDLE_KEY")) {

            String vodId = vodIdParam[1];
            Content.ContentType vodType = Content.ContentType.VOD;
            if (vodTypeParam != null && vodTypeParam[0].equals("VOD_TYPE_BUNDLE_KEY")) {
               try {
                  // A type key with no value makes the index [1] throw. The catch absorbs that,
                  // and the type stays VOD.
                  vodType = Content.ContentType.valueOf(vodTypeParam[1]);
               } catch (Exception e) {
                  // in case of exception just set the ContentType to default value (ie VOD)
               }
            }

            // Deep links never carry a continue-watching item.
            start(this, vodId, vodType, intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY"), null);
            return true;
         }

         return false;
      }

      // Intents that match none of the branches are reported as not handled.
      return false;
   }

   @Override
   public boolean isPlaybackActive() {
      return super.isPlaybackActive();
   }

   @Override
   public boolean handleAction(Object obj) {

      // ContentItem and Content both start playback through showContent. A PromoItem opens search
      // with its query unless the profile is a kids profile, and is reported as handled either
      // way.
      if (obj instanceof ContentItem) {
         showContent((Content) obj);
         return true;
      } else if (obj instanceof Content) {
         showContent((Content) obj);
         return true;
      } else if (obj instanceof PromoItem) {
         // Start search
         if (!KidsModeHelper.isKidsProfile(getApplication())) {
            PlaySearchActivity.start(this, ((PromoItem) obj).getQuery());
         }
         return true;
      }

      return false;
   }

   /**
    * Start activity with VOD content
    *
    * @param activity context activity
    * @param itemId   VOD id of the VOD to display
    * @param vodType  VOD type of the VOD to display
    */
   public static void start(Activity activity, String itemId, Content.ContentType vodType) {
      // Convenience overload that is not from the launcher and has no continue-watching item.
      PlayMediaPlayerActivity.start(activity, itemId, vodType, false, null);
   }

   /**
    * Start activity with VOD content
    *
    * @param activity     context activity
    * @param itemId       VOD id of the VOD to display
    * @param vodType      VOD type of the VOD to display
    * @param fromLauncher activity started from deeplink on launcher
    * @param cwItemToPlay specific episode to play
    */
   public static void start(Activity activity, String itemId, Content.ContentType vodType, boolean fromLauncher,
                            ContinueWatchingItem cwItemToPlay) {
      // A null activity does nothing.
      if (activity != null) {
         if (activity instanceof PlayMediaPlayerActivity) {
            // If activity is already MediaPlayerActivity, no need to start new activity
            PlayMediaPlayerActivity playMediaPlayerActivity = (PlayMediaPlayerActivity) activity;
            // Reuses the current activity instead of starting a new one, so fromLauncher is not
            // applied on this path.
            playMediaPlayerActivity.openVod(itemId, vodType, cwItemToPlay);
         } else {
            Intent intent = new Intent(activity, PlayMediaPlayerActivity.class);
            Bundle extras = new Bundle();
            extras.putString(ITEM_ID_ARG, itemId);
            // vodType must not be null. It is stored as the enum name, which handleIntent parses
            // with valueOf.
            extras.putString(VOD_TYPE_ARG, vodType.toString());
            extras.putBoolean("key_from_launcher", fromLauncher);
            // Added only when present, so handleIntent then finds null and passes no item to
            // openVod.
            if (cwItemToPlay != null) {
               extras.putSerializable(CW_ITEM_TO_PLAY_ARG, cwItemToPlay);
            }
            intent.putExtras(extras);
            activity.startActivity(intent);
         }
      }
   }

   /**
    * Shared by dispatchDetailKey and showVodDetails. It clears the error and continue-watching
    * overlays before fading the details in.
    */
   private void showDetailFragment(VodDetailMainFragment fragment) {
      // Remove Player error
      removeMediaPlayerErrorFragment();

      // Remove continue watching menu
      removeContinueWatchingFragment();

      // Show details
      getSupportFragmentManager().beginTransaction()
         .setCustomAnimations(android.R.animator.fade_in, 0)
         .show(fragment)
         .commit();
   }

   /**
    * Open VOD fragment in current activity
    */
   void openVod(String itemId, Content.ContentType vodType, ContinueWatchingItem cwItemToPlay) {
      // Resets the current playback before showVodDetails reconciles the details for the new item.
      resetPlayback();
      showVodDetails(itemId, vodType, cwItemToPlay);
   }

   /**
    * Starts the playback of a VOD content
    *
    * @param collapse if false, the VOD details are hidden before playback
    */
   @Override
   public void startPlayback(Content vod, boolean collapse) {
      // Remove continue watching menu
      removeContinueWatchingFragment();

      // Hide VOD details
      VodDetailMainFragment fragment = (VodDetailMainFragment) getSupportFragmentManager().findFragmentByTag("VodDetailMainFragment");
      // When collapse is true, the details stay visible while playback starts.
      if (fragment != null && !collapse) {
         getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(0, android.R.animator.fade_out)
            .hide(fragment)
            .commit();
      }

      // Start playback
      playbackFragment.playContent(vod);
   }

   @Override
   public void handleError(TvError tvError) {
      // Delegates to the handler created and enabled in onCreate.
      errorHandler.handleError(tvError);
   }

   @Override
   public void showRows(List<Object> rows) {
      // Passes the rows unchanged to the base class as continue-watching items.
      super.setContinueWatchingItems(rows);
   }
}
