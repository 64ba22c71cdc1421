/*
 * Shows the detail panel for a single video, a season or a whole series on a TV screen, with
 * watch, episodes, favorite and login buttons, and starts playback by itself after a countdown.
 * The arguments give an id and a type. onViewCreated builds a bare content from them and observes
 * both the content provider and the continue-watching provider; their LiveData updates flow
 * through setContent into bindContent, updateActions and startProgress. A state machine held in
 * the state field decides the watch button's label, spinner or progress ring and when playback
 * starts; it is driven by a Handler's delayed messages, by focus leaving the watch button and by
 * lifecycle calls. Button clicks become VodAction objects, which onAction resolves to a play
 * target and dispatchAction passes to the hosting activity when it implements DetailsHost.
 */
package app.ui.detail.episodes;

import com.welvelia.android.sfrplay.R;
import android.animation.ValueAnimator;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import app.tv.episode.ContentNumbers;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.VIDEO_QUALITY;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.android.sfrplay.app.widget.CircleProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.regex.Pattern;

public class VodDetailsFragment extends Fragment {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VodDetailsFragment.class);

    public static final String TAG = VodDetailsFragment.class.getSimpleName();

    /**
     * Content type written into the analytics report sent from onActivityCreated.
     */
    public static final String ANALYTICS_SOURCE = "content_details";

    /**
     * These serve both as action ids stored in button tags and as the focus indices saved in
     * lastFocusIndex. FOCUS_PLAY_RESUME is only created by the countdown handler, while the watch
     * button itself is tagged FOCUS_PLAY.
     */
    public static final int FOCUS_PLAY_RESUME = 1;
    public static final int FOCUS_PLAY = 2;
    public static final int FOCUS_EPISODES = 3;
    public static final int FOCUS_FAVORITE = 4;
    public static final int FOCUS_LOGIN = 5;

    /**
     * Tag object that setActionButton puts on each visible action button; onAction fills in
     * content with the play target before dispatchAction hands the action to the host.
     */
    protected static class VodAction extends android.support.v17.leanback.widget.Action {
        com.dalrera.android.tv.v2.model.content.Content content = null;
        public VodAction(long id) {
            super(id);
        }
        public void setContent(com.dalrera.android.tv.v2.model.content.Content content) {
            this.content = content;
        }
        public com.dalrera.android.tv.v2.model.content.Content getContent() { return content; }
        @Override
        public String toString() {
            return "";
        }
    }

    private enum PlaybackState2 {
        UNSET,                                                              // No countdown started yet
        WAIT_CW_DATA,                                                       // Waiting for continue watching data before proposing to watch
        COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING,                       // Countdown to auto-play runs while the "watch" action is proposed
        COUNT_DOWN_WHILE_PROPOSING_TO_KEEP_WATCHING_AND_HIDE_DETAILS,       // Playback was started, countdown runs before the details are hidden
        PROPOSE_TO_WATCH_AND_HIDE_DETAILS,                                  // Countdown stopped or expired, the watch action stays proposed
        RESUME_WATCHING                                                     // Use action button to go back to playback
    }

    /**
     * Countdown state. The typical path for a season or series without continue-watching data is
     * UNSET, then WAIT_CW_DATA for up to 2000 ms, then the first countdown, then auto-play with
     * the second countdown, then PROPOSE_TO_WATCH_AND_HIDE_DETAILS. Handler messages act only when
     * the state still matches, so moving the state elsewhere is how a pending timer is cancelled.
     */
    private PlaybackState2 state = PlaybackState2.UNSET;

    /**
     * Implemented by the hosting activity. Every call site first checks getActivity() instanceof
     * DetailsHost; without such a host, actions go nowhere and no rows or analytics are sent.
     */
    public interface DetailsHost extends EventListener {

        /**
         * Hosts are informed that an action is requested by user
         * @param action the requested action
         * @return true if the action has been handled by the DetailsHost
         */
        boolean handleAction(Object action);
        /**
         * In this fragment, bookmark is true only for FOCUS_PLAY_RESUME actions, which come from
         * the automatic start after the first countdown.
         */
        void startPlayback(com.dalrera.android.tv.v2.model.content.Content content, boolean bookmark);
        void stopPlayback();
        boolean isPlaybackActive();
        void showRows(List<Object> rows);

        void goBack();

        boolean isFavoriteAvailable();
    }

    /**
     * Set at the end of the first setContent that accepts data. Until then, onHiddenChanged and
     * onResume skip refreshing, and onViewCreated never reuses cached content.
     */
    private boolean detailsShown = false;

    /**
     * When you request a play operation via action item selection, it it is handled by an external class that may start or resume
     * playback. When followed by back key, it brings again details screen without action nor updated information (such as position).
     * In order to focus previous action we store its index in order to restore it to focus whenever detail fragment is resumes.
     */
    private int lastFocusIndex = -1;

    /**
     * True when the arguments carried a continue-watching item for a Vod. observeContinueWatching
     * then returns early unless seriesId is set, so that item is kept and not replaced by provider
     * updates.
     */
    private boolean fromContinueWatching = false;
    /**
     * Id of the series or season taken from a continue-watching argument. When set,
     * observeContinueWatching watches that series instead of the content passed to it.
     */
    private String seriesId = null;

    /**
     * Content the watch button plays; chosen in startProgress or, if still null, in onAction.
     */
    private com.dalrera.android.tv.v2.model.content.Content playTarget = null;

    /**
     * Reports a content-details view when the activity is created, but only when the activity is a
     * DetailsHost; contentId stays empty when there are no arguments.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof DetailsHost) {
            String contentId = "";
            if (getArguments() != null)
                contentId = getArguments().getString("item_id");

            application.getService(EventLogger.class).report(com.dalrera.android.tv.v2.model.report.ContentReport
                    .builder().setContentType(ANALYTICS_SOURCE).setContentId(contentId).build());
        }
    }

    /**
     * Last content accepted by setContent; stays null until an update with a title arrives.
     */
    private com.dalrera.android.tv.v2.model.content.Content content = null;

    /**
     * First episode of the first season. setContent sets it only when no continue-watching item is
     * known, and it serves as the default play target for seasons and series.
     */
    private com.dalrera.android.tv.v2.model.content.Content nextEpisode;
    private com.welvelia.androidtv.common.GridFragmentHost application;
    private ContentProvider2 contentProvider;

    private IContinueWatchingProvider continueWatchingProvider;
    private IContinueWatchingProvider.ContinueWatchingItem continueWatchingItem;

    /**
     * Content updates from this LiveData reach setContent; the reference is kept so onDestroyView
     * can detach the observer.
     */
    private LiveData<com.dalrera.android.tv.v2.model.content.Content> contentLiveData;
    /**
     * Only one continue-watching source is observed at a time; observeContinueWatching removes the
     * previous one before replacing it.
     */
    private LiveData<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingLiveData;

    private long continueWatchingRequestTime;
    private long viewCreatedTime;

    private Observer<com.dalrera.android.tv.v2.model.content.Content> contentObserver = new Observer<com.dalrera.android.tv.v2.model.content.Content>() {
        @Override
        public void onChanged(@Nullable com.dalrera.android.tv.v2.model.content.Content content) {
            setContent(content);
        }
    };

    /**
     * Stores the latest continue-watching item, which may be null. The first update that arrives
     * in UNSET or WAIT_CW_DATA starts the full 8000 ms countdown. A pending MSG_WAIT_CW_DATA is
     * not removed, but the handler ignores it because the state has moved on. Later updates only
     * change the item used for labels and play targets.
     */
    private Observer<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingObserver = new Observer<IContinueWatchingProvider.ContinueWatchingItem>() {
        @Override
        public void onChanged(@Nullable IContinueWatchingProvider.ContinueWatchingItem item) {
            continueWatchingItem = item;
            if (state == PlaybackState2.UNSET || state == PlaybackState2.WAIT_CW_DATA) {
                state = PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING;
                startProgress(COUNTDOWN_MS);
                handler.removeMessages(MSG_KEEP_COUNTDOWN);
                handler.sendEmptyMessageDelayed(MSG_START_COUNTDOWN, COUNTDOWN_MS);
            }
        }
    };

    /**
     * Message id and timeout for waiting on continue-watching data before the countdown begins.
     */
    private int MSG_WAIT_CW_DATA = 1;
    private int WAIT_CW_TIMEOUT_MS = 2000;

    private int COUNTDOWN_MS = 8000;
    /**
     * 8000 - 2000 = 6000. When the wait for continue-watching data times out, the countdown
     * continues for 6000 ms, so auto-play still comes 8000 ms after the wait began.
     */
    private int COUNTDOWN_REMAINING_MS = COUNTDOWN_MS - WAIT_CW_TIMEOUT_MS;

    /**
     * Sent when the countdown proposing to start watching expires
     */
    private int MSG_START_COUNTDOWN = 2;

    /**
     * Sent when the countdown after playback was started expires
     */
    private int MSG_KEEP_COUNTDOWN = 3;

    /**
     * Drives the countdown on the main thread. Each message acts only if the state is still the
     * one that scheduled it; it then moves to the next state and schedules the next message. In
     * any other state, such as after focus loss, onStop or a click, the message does nothing and
     * returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The wait for continue-watching data timed out, so the countdown starts with the part
            // of the 8000 ms that is left.
            if (msg.what == MSG_WAIT_CW_DATA) {
                if (state == PlaybackState2.WAIT_CW_DATA) {
                    state = PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING;

                    // animate the progress for the remaining countdown
                    startProgress(COUNTDOWN_REMAINING_MS);

                    // start playing when the countdown ends
                    handler.removeMessages(MSG_KEEP_COUNTDOWN);
                    handler.sendEmptyMessageDelayed(MSG_START_COUNTDOWN, COUNTDOWN_REMAINING_MS);
                    return true;
                }
            } else if (msg.what == MSG_START_COUNTDOWN) {
                if (state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING) {
                    // Auto-play. The state is switched before startProgress so the label reads as
                    // resume, and a second 8000 ms countdown runs alongside playback. onAction
                    // with FOCUS_PLAY_RESUME leaves the state as it is.
                    state = PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_KEEP_WATCHING_AND_HIDE_DETAILS;

                    // animate the progress for COUNTDOWN_MS
                    startProgress(COUNTDOWN_MS);

                    // start next episode
                    onAction(new VodAction(FOCUS_PLAY_RESUME));

                    // hide details with WATCH action when the countdown ends
                    handler.removeMessages(MSG_KEEP_COUNTDOWN);
                    handler.sendEmptyMessageDelayed(MSG_KEEP_COUNTDOWN, COUNTDOWN_MS);
                    return true;
                }
            } else if (msg.what == MSG_KEEP_COUNTDOWN) {
                if (state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_KEEP_WATCHING_AND_HIDE_DETAILS) {
                    state = PlaybackState2.PROPOSE_TO_WATCH_AND_HIDE_DETAILS;

                    // Second countdown expired. onAction with FOCUS_PLAY sets RESUME_WATCHING and
                    // dispatches the watch action to the host.
                    onAction(new VodAction(FOCUS_PLAY));
                    return true;
                }
            }
            return false;
        }
    });

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus changed for details action, if it's the 'Watch' action, stop progression
            VodAction action = (VodAction)v.getTag();
            // The cast relies on setActionButton having tagged every view that carries this
            // listener. When the watch button loses focus during either countdown, the state moves
            // to PROPOSE_TO_WATCH_AND_HIDE_DETAILS and startProgress(0) swaps the ring for the
            // icon; pending handler messages then do nothing.
            if (action.getId() == FOCUS_PLAY && !hasFocus) {
                if (state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING || state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_KEEP_WATCHING_AND_HIDE_DETAILS) {
                    state = PlaybackState2.PROPOSE_TO_WATCH_AND_HIDE_DETAILS;
                    startProgress(0);
                }
            }
        }
    };

    /**
     * Every visible action button routes its clicks through onAction with its VodAction tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onAction((VodAction)v.getTag());
        }
    };

    /**
     * Animates the progress ring from 0 to 100; every startProgress call cancels it first, and
     * startProgress replaces it during a countdown or clears it outside the waiting and countdown
     * states.
     */
    private ValueAnimator progressAnimator;

    private ImageView providerImage;
    private ImageView qualityIcon;
    private TextView titleText;
    private TextView subtitleText;
    private TextView durationText;
    private ImageView csaIcon;
    private TextView yearText;
    private TextView directorText;
    private TextView actorsText;
    private TextView descriptionText;
    private View descriptionTopSpace;
    private ScrollView descScroll;

    private View watchButton;
    private View episodesButton;
    private View favoriteButton;
    private View loginButton;
    private TextView watchLabel;
    private View watchIcon;
    private View watchSpinner;
    private TextView favoriteLabel;
    private ImageView favoriteIcon;

    private CircleProgressBar watchProgress;
    private View scrollContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application must implement GridFragmentHost, or this cast throws ClassCastException;
        // both providers come from it.
        application = (com.welvelia.androidtv.common.GridFragmentHost) getActivity().getApplication();
        contentProvider = application.getService(ContentProvider2.class);
        continueWatchingProvider = application.getService(IContinueWatchingProvider.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every view id looked up in onViewCreated.
        return inflater.inflate(R.layout.play_vod_detail_view_content, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops content updates from reaching setContent once the view is gone.
        contentLiveData.removeObservers(this);
    }

    /**
     * Hiding the fragment records which button had focus. Showing it again rebuilds the buttons
     * and restores that focus through updateActions, but only after content has been bound once.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // only if detail was shown once
            if (detailsShown) {
                updateActions();
            }
        } else {
            lastFocusIndex = currentFocusIndex();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the focus so restoreFocus can bring it back when the details return after
        // playback.
        lastFocusIndex = currentFocusIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the cached content when the title view no longer shows its title.
        if (detailsShown && !titleText.getText().equals(content.getTitle())) {
            setContent(this.content);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any wait or countdown ends by leaving its state. Pending handler messages then do
        // nothing, and updateActions, which only starts timers from UNSET, does not restart them.
        if (state != PlaybackState2.RESUME_WATCHING) {
            state = PlaybackState2.PROPOSE_TO_WATCH_AND_HIDE_DETAILS;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreatedTime = System.currentTimeMillis();

        providerImage = view.findViewById(R.id.vod_details_provider_image);
        qualityIcon = view.findViewById(R.id.video_quality);
        titleText = view.findViewById(R.id.title);
        subtitleText = view.findViewById(R.id.subtitle);
        durationText = view.findViewById(R.id.duration);
        csaIcon = view.findViewById(R.id.csa);
        yearText = view.findViewById(R.id.vod_year);
        directorText = view.findViewById(R.id.director);
        actorsText = view.findViewById(R.id.actors);
        descScroll = view.findViewById(R.id.scroll_desc);
        scrollContent = view.findViewById(R.id.scroll_linear_layout);
        descriptionText = view.findViewById(R.id.description);
        descriptionTopSpace = view.findViewById(R.id.description_top_space);
        watchButton = view.findViewById(R.id.vod_detail_watch_btn);
        watchProgress = view.findViewById(R.id.vod_detail_watch_circle_progressBar);
        watchSpinner = view.findViewById(R.id.vod_detail_watch_spinner);
        watchIcon = view.findViewById(R.id.vod_detail_watch_icon);
        watchLabel = view.findViewById(R.id.vod_detail_watch_label);
        episodesButton = view.findViewById(R.id.vod_detail_see_all_episodes_btn);
        favoriteButton = view.findViewById(R.id.vod_detail_favorite_btn);
        favoriteIcon = view.findViewById(R.id.vod_detail_favorite_icon);
        favoriteLabel = view.findViewById(R.id.vod_detail_favorite_label);
        loginButton = view.findViewById(R.id.vod_detail_login_btn);

        // The buttons stay hidden until updateActions runs for content that has a title.
        hideActionButtons();

        Bundle args = getArguments();
        if (args != null) {
            String contentId = getArguments().getString("item_id");
            // A missing type defaults to VOD; an unknown type name makes valueOf throw
            // IllegalArgumentException.
            Content.ContentType contentType = Content.ContentType.valueOf(getArguments().getString("type", Content.ContentType.VOD.toString()));

            Serializable item = getArguments().getSerializable("cw_item_to_play");

            // A continue-watching item for a Vod is used directly. An item for a series or season
            // only supplies its id, so the provider can be asked for the next video to watch
            // within it.
            if (item != null && item instanceof IContinueWatchingProvider.ContinueWatchingItem) {
                IContinueWatchingProvider.ContinueWatchingItem cwItem = (IContinueWatchingProvider.ContinueWatchingItem) item;
                Object content = cwItem != null ? cwItem.getContent() : null;
                if (content != null && content instanceof com.dalrera.android.tv.v2.model.content.Vod) {
                    // we start with vod from continue watching
                    continueWatchingItem = cwItem;
                    fromContinueWatching = continueWatchingItem != null;
                } else if (content != null && content instanceof Identifiable) {
                    // if it's a serie / season in continue watching, we want to be able to get the one next video to watch in it
                    if (contentType == Content.ContentType.VOD_SEASON || contentType == Content.ContentType.VOD_SERIE) {
                        String serieId = ((Identifiable) cwItem.getContent()).getId();
                        if (!TextUtils.isEmpty(serieId)) {
                            seriesId = serieId;
                            observeContinueWatching(null);
                        }
                    }
                }
            }

            // Builds a content that holds only type and id, wrapped as a catalog for a series or
            // as a collection for a season; it is the request key for both providers.
            Vod.VodBuilder builder = com.dalrera.android.tv.v2.model.content.Vod.builder()
                    .setContentType(contentType)
                    .setId(contentId);

            com.dalrera.android.tv.v2.model.content.Content data;
            if (contentType == Content.ContentType.VOD_SERIE) {
                data = ContentCatalog.fromGroup(builder.build()).build();
            } else if (contentType == Content.ContentType.VOD_SEASON) {
                data = ContentCollection.fromGroup(builder.build()).build();
            } else {
                data = builder.build();
            }

            if (data == null) {
                throw new RuntimeException("No content to show information in " + VodDetailsFragment.class.getSimpleName());
            }

            // The same content is already shown, so it is re-bound instead of starting new
            // observations.
            if (this.detailsShown && this.content != null && this.content.getId().equals(data.getId())) {
                setContent(this.content);
            } else {
                // Observes continue-watching data for the bare content, and content updates that
                // arrive in setContent.
                observeContinueWatching(data);

                contentLiveData = contentProvider.observeContent(data);
                contentLiveData.observe(this, contentObserver);
            }
        } else {
            LOG.error("onViewCreated() | Launched with getArguments() = {} - Should not happen", args);
        }
    }

    /**
     * Looks up an episode by id in the current content. For a series, the seasons are searched in
     * order and the first match wins; for a season, only its own items are searched; any other
     * content returns null.
     */
    private com.dalrera.android.tv.v2.model.content.Content findEpisode(String id) {
        com.dalrera.android.tv.v2.model.content.Content episode = null;
        if (content instanceof ContentCatalog) {
            // let's check every season until we find a good match
            ContentCatalog contentCatalog = (ContentCatalog) content;
            for (ContentCollection contentCollection : contentCatalog.getBundles()) {
                episode = findEpisodeIn(contentCollection, id);
                if (episode != null)
                    break;
            }
        } else if (content instanceof ContentCollection) {
            episode = findEpisodeIn((ContentCollection) content, id);
        }
        return episode;
    }

    /**
     * Flattens episodes into row items for the host. A series gives the episodes of every season
     * in season order, with the series image as the last image fallback. A season gives its own
     * episodes, and any other content gives an empty list.
     */
    private List<Object> buildRowItems(com.dalrera.android.tv.v2.model.content.Content content) {
        ArrayList<Object> rowItems = new ArrayList<>();
        if (content instanceof ContentCatalog) {
            ContentCatalog catalogContent = (ContentCatalog) content;
            if (catalogContent.getBundles() != null && !catalogContent.getBundles().isEmpty()) {
                for (ContentCollection contentCollection : catalogContent.getBundles()) {
                    addEpisodes(rowItems, contentCollection, catalogContent);
                }
            }
        } else if (content instanceof ContentCollection) {
            ContentCollection contentCollection = (ContentCollection) content;
            addEpisodes(rowItems, contentCollection, null);
        }
        return rowItems;
    }

    private void bindContent(com.dalrera.android.tv.v2.model.content.Content data) {

        // Null data leaves every view as it was.
        if (data == null) {
            return;
        }

        // The black-and-white logo is preferred; the color logo is used only when there is none.
        Uri logoUri = data.getProviderImageUri(com.dalrera.android.tv.v2.model.Image.ImageType.BW_LOGO);
        Uri imageUri;
        if (logoUri == null) {
            imageUri = data.getProviderImageUri(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO);
        } else {
            imageUri = logoUri;
        }

        // Load the provider image, hidden until a bitmap is available
        com.bumptech.glide.Glide.with(this).asBitmap().load(imageUri).apply(RequestOptions.fitCenterTransform()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                providerImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                providerImage.setImageBitmap(bitmap);
                providerImage.setVisibility(View.VISIBLE);
            }
        });

        // title
        if (!TextUtils.isEmpty(data.getTitle())) {
            // An empty title leaves the previous text in place.
            titleText.setText(data.getTitle());
            titleText.setVisibility(View.VISIBLE);
        }

        // subtitle
        CharSequence subtitle = "";

        // The subtitle counts episodes for a season or seasons for a series; for example, a series
        // with 3 bundles passes 3 both as the plural quantity and as the format argument. For a
        // single video or an empty list it stays empty, and the view is hidden.
        if (data instanceof ContentCatalog || data instanceof ContentCollection) {
            // if it's a bundle, we should have episodes / seasons
            if (data instanceof ContentCollection) {
                ContentCollection collection = (ContentCollection) data;
                if (collection.getItems() != null && !collection.getItems().isEmpty()) {
                    subtitle = getContext().getResources().getQuantityString(
                            R.plurals.tv_detailed_content_nb_episodes, collection.getItems().size(), collection.getItems().size()
                    );
                }
            } else if (data instanceof ContentCatalog) {
                ContentCatalog catalog = (ContentCatalog) data;
                if (catalog.getBundles() != null && catalog.getBundles().size() > 0) {
                    subtitle = getContext().getResources().getQuantityString(
                            R.plurals.tv_detailed_content_nb_seasons, catalog.getBundles().size(), catalog.getBundles().size()
                    );
                }
            }
        }
        subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        subtitleText.setText(subtitle);

        // CSA
        bindCsa(csaIcon, data.getCsaRating());

        // HD / 4K
        if (data instanceof Vod) {
            // Only a Vod carries a quality, so for other content the icon keeps its last state.
            Vod vodData = (Vod) data;
            setQualityIcon(vodData.getQuality());
        }

        // duration
        if (data.getDurationMs() > 0) {
            // A duration is shown only when it is positive.
            durationText.setText(formatDuration(durationText.getContext(), data.getDurationMs()));
            durationText.setVisibility(View.VISIBLE);
        } else {
            durationText.setText("");
            durationText.setVisibility(View.GONE);
        }

        // year
        if (data.getYear() > 0) {
            // The separator is added only when a duration is shown, so a year of 2015 reads " |
            // 2015" after a duration and "2015" on its own.
            if (TextUtils.isEmpty(durationText.getText())) {
                yearText.setText(String.format("%d", data.getYear()));
            } else {
                yearText.setText(separator() + String.format("%d", data.getYear()));
            }
            yearText.setVisibility(View.VISIBLE);
        } else {
            yearText.setText("");
            yearText.setVisibility(View.GONE);
        }

        // director / actors
        String director = "";
        String actors = "";
        // Director and actor lines apply only to a single video of type VOD. Names with either of
        // the two director roles, or either of the two actor roles, are joined with ", " in cast
        // order.
        if (data instanceof com.dalrera.android.tv.v2.model.content.Vod && data.getContentType() == Content.ContentType.VOD) {
            com.dalrera.android.tv.v2.model.content.Vod vod = (com.dalrera.android.tv.v2.model.content.Vod) data;
            for (com.dalrera.android.tv.v2.model.content.Person person : vod.getCast()) {
                if (TextUtils.equals(person.getRole(), "R\u00e9alisateur") || TextUtils.equals(person.getRole(), "Director")) {
                    if (TextUtils.isEmpty(director)){
                        director = person.getName();
                    } else {
                        director += ", " + person.getName();
                    }
                }
                if (TextUtils.equals(person.getRole(), "Acteur") || TextUtils.equals(person.getRole(), "Actor")) {
                    if (TextUtils.isEmpty(actors)) {
                        actors = person.getName();
                    } else {
                        actors += ", " + person.getName();
                    }
                }
            }
            if (!TextUtils.isEmpty(director)) {
                directorText.setText(directorText.getContext().getString(R.string.play_detailed_content_director_prefix, director));
                directorText.setVisibility(View.VISIBLE);
            } else {
                directorText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(actors)) {
                actorsText.setText(actorsText.getContext().getString(R.string.play_detailed_content_actors_prefix, actors));
                actorsText.setVisibility(View.VISIBLE);
            } else {
                actorsText.setVisibility(View.GONE);
            }
        } else {
            directorText.setVisibility(View.GONE);
            actorsText.setVisibility(View.GONE);
        }

        // The spacer above the description appears only when a director or actor line is visible.
        descriptionTopSpace.setVisibility(actorsText.getVisibility() == View.VISIBLE || directorText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        // description
        String description = data.getDescription();
        // The literal text null counts as no description; in that case the view keeps its previous
        // text and visibility.
        if (!TextUtils.isEmpty(description) && !TextUtils.equals(description, "null")) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        }

        descScroll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // nudge the scroll position once the scroll view gets focus
                if (hasFocus) {
                    // Scrolling up and then down by one pixel leaves the position unchanged.
                    descScroll.scrollBy(0, -1);
                    descScroll.scrollBy(0, 1);
                }
            }
        });

        // Runs 300 ms later, and only if the fragment is still added and resumed. The scroll view
        // takes focus only when its content is at least as tall as the view, measured on the last
        // layout; for example, 400 px of text in a 300 px box becomes focusable.
        descScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && isResumed()) {
                    // Force view to measure before evaluating
                    descScroll.requestLayout();
                    descScroll.setFocusable(scrollContent.getMeasuredHeight() >= descScroll.getMeasuredHeight());
                }
            }
        }, 300);

        // justify the description where supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Inter-word justification exists only from API 26.
            descriptionText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

    }

    /**
     * A series counts as having episodes only when its first season has items; later seasons are
     * not checked. A season needs at least one item.
     */
    private boolean hasEpisodes() {
        return content != null
            && (content instanceof ContentCollection || content instanceof ContentCatalog)
            && (
                (content instanceof ContentCatalog && ((ContentCatalog) content).getBundles() != null && !((ContentCatalog) content).getBundles().isEmpty() && (((ContentCatalog) content).getBundles().get(0).getItems() != null && ((ContentCatalog) content).getBundles().get(0).getItems().size() > 0))
                || (content instanceof ContentCollection && ((ContentCollection) content).getItems() != null && ((ContentCollection) content).getItems().size() > 0)
            );
    }

    /**
     * A missing profile counts as logged out.
     */
    private boolean isLoggedIn() {
        return application.getService(com.dalrera.android.tv.v2.provider.ProfileProvider.class).getCurrentProfile() != null &&
                application.getService(com.dalrera.android.tv.v2.provider.ProfileProvider.class).getCurrentProfile().isLoggedIn();
    }


    private void hideActionButtons() {
        watchButton.setVisibility(View.GONE);
        episodesButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        watchProgress.setVisibility(View.GONE); // only visible for WATCH action
        watchSpinner.setVisibility(View.GONE); // only visible for WATCH action
    }

    /**
     * Rebuilds the action buttons and drives the first step of the countdown. When logged out,
     * only the login button shows, and it takes focus. When logged in, a season or series with no
     * continue-watching item first waits up to 2000 ms in WAIT_CW_DATA; content that needs no
     * wait, or already has its item, goes from UNSET straight into the 8000 ms countdown below.
     */
    private void updateActions() {
        // login action only when logged out
        setActionButton(loginButton, !isLoggedIn(), FOCUS_LOGIN);

        if (!isLoggedIn()) {
            watchButton.setVisibility(View.GONE);
            episodesButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            loginButton.requestFocus();
        }

        if (isLoggedIn()) {
            // The favorite button shows whether the provider has this content recorded.
            setFavoriteState(application.getService(ContentProvider2.class).isRecorded(this.content));

            boolean hasEpisodes = hasEpisodes();

            if ((this.content instanceof ContentCatalog || this.content instanceof ContentCollection) && continueWatchingItem == null && state == PlaybackState2.UNSET) {
                // maybe we have a continue watching item to show, so wait for it
                state = PlaybackState2.WAIT_CW_DATA;
                startProgress(WAIT_CW_TIMEOUT_MS);
                handler.removeMessages(MSG_WAIT_CW_DATA);
                handler.sendEmptyMessageDelayed(MSG_WAIT_CW_DATA, WAIT_CW_TIMEOUT_MS);
            }

            // When logged in, the watch button is always visible; the episodes button only when
            // hasEpisodes is true.
            setActionButton(watchButton, true, FOCUS_PLAY);
            setActionButton(episodesButton, hasEpisodes, FOCUS_EPISODES);

            // Brings back the focus saved by onPause or onHiddenChanged.
            restoreFocus();

            // start the countdown if none is running yet, then refresh the watch button
            if (watchButton.getVisibility() == View.VISIBLE) {
                if (state == PlaybackState2.UNSET) {
                    state = PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING;
                    // set timer
                    handler.removeMessages(MSG_KEEP_COUNTDOWN);
                    handler.sendEmptyMessageDelayed(MSG_START_COUNTDOWN, COUNTDOWN_MS);
                }
                // Refreshes the label and the indicator. In a countdown state, a zero duration
                // restarts the ring over the full 8000 ms; in WAIT_CW_DATA it only shows the
                // spinner.
                startProgress(0);
            }
        }

    }

    // Called to restore Focus
    public int currentFocusIndex() {
        // Reports the focused button. When no button has focus, a saved episodes choice is kept
        // while logged in; otherwise the result is login when logged out and watch when logged in.
        // FOCUS_PLAY_RESUME is never returned.
        if (watchButton.hasFocus()) {
            return FOCUS_PLAY;
        } else if (episodesButton.hasFocus()){
            return FOCUS_EPISODES;
        } else if (favoriteButton.hasFocus()){
            return FOCUS_FAVORITE;
        } else if (lastFocusIndex == FOCUS_EPISODES && isLoggedIn()) {
            return FOCUS_EPISODES;
        } else if (!isLoggedIn()) {
            return FOCUS_LOGIN;
        } else {
            return FOCUS_PLAY;
        }
    }

    // Called to restore Focus
    public void restoreFocus() {
        // Both play ids map to the watch button; -1 and any other value fall to the default
        // branch.
        switch (lastFocusIndex) {
            case FOCUS_PLAY:
            case FOCUS_PLAY_RESUME:
                watchButton.requestFocus();
                break;
            case FOCUS_EPISODES:
                episodesButton.requestFocus();
                break;
            case FOCUS_FAVORITE:
                favoriteButton.requestFocus();
                break;
            default:
                if (isLoggedIn()) {
                    watchButton.requestFocus();
                } else {
                    loginButton.requestFocus();
                }
        }
    }

    /**
     * The arguments read later are item_id, type (a Content.ContentType name, VOD by default) and
     * cw_item_to_play, an optional continue-watching item.
     */
    public static VodDetailsFragment newInstance(Bundle bundle) {
        VodDetailsFragment f = new VodDetailsFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Called with every content update. Non-null data first refreshes the continue-watching
     * observation. Data without a title, such as the bare request built in onViewCreated, is
     * otherwise ignored, so the view stays empty until an update with a title arrives.
     */
    public void setContent(com.dalrera.android.tv.v2.model.content.Content data) {

        if (data != null) {
            observeContinueWatching(data);
        }

        if (data == null || TextUtils.isEmpty(data.getTitle())) {
            return;
        }
        this.content = data;

        if (getActivity() != null && getActivity() instanceof DetailsHost) {
            DetailsHost host = (DetailsHost) getActivity();
            // When playback is active, the state becomes RESUME_WATCHING, so the watch button
            // offers to resume and updateActions starts no countdown.
            if (host.isPlaybackActive()) {
                state = PlaybackState2.RESUME_WATCHING;
            }
        }

        if (this.content instanceof ContentCollection || this.content instanceof ContentCatalog) {
            // without a continue watching item, default to the first episode
            if (continueWatchingItem == null) {
                // Without a continue-watching item, the default target is the first item of the
                // first season. If that season is empty, the earlier nextEpisode is kept.
                ContentCollection seasonCollection = null;
                if (this.content instanceof ContentCatalog) {
                    ContentCatalog contentCatalog = (ContentCatalog) this.content;
                    if (contentCatalog.getBundles() != null && !contentCatalog.getBundles().isEmpty()) {
                        seasonCollection = contentCatalog.getBundles().get(0);
                    }
                } else if (this.content instanceof ContentCollection) {
                    seasonCollection = (ContentCollection) this.content;
                }

                if (seasonCollection != null && seasonCollection.getItems() != null && seasonCollection.getItems().size() > 0) {
                    // first episode of the first season
                    this.nextEpisode = seasonCollection.getItems().get(0);
                }
            }

            // if season rows are displayed
            if (getActivity() instanceof DetailsHost) {
                DetailsHost host = (DetailsHost) getActivity();
                // The host receives the episode rows again with each season or series update.
                host.showRows(buildRowItems(data));
            }
        }

        bindContent(this.content);

        updateActions();

        // Details count as shown only after a successful bind; this enables the refresh paths in
        // onHiddenChanged and onResume.
        detailsShown = true;
    }

    /**
     * Points the continue-watching observer at a new source. A series id from the arguments takes
     * precedence over data. Otherwise, null data, or a Vod item handed in through the arguments,
     * stops here and keeps the current item. Seasons and series are observed with observeContent,
     * other content with observeItem.
     */
    public final void observeContinueWatching(com.dalrera.android.tv.v2.model.content.Content data) {
        // with a series id, observe continue watching for the whole serie
        if (!TextUtils.isEmpty(seriesId)) {
            data = ContentCatalog.fromGroup(Vod.builder()
                    .setContentType(Content.ContentType.VOD_SERIE)
                    .setId(seriesId)
                    .build()).build();
        } else {
            if (data == null || fromContinueWatching) {
                return;
            }
        }

        // Removing the old observer keeps an earlier content's updates from reaching
        // continueWatchingObserver.
        if (continueWatchingLiveData != null) {
            continueWatchingLiveData.removeObserver(continueWatchingObserver);
            continueWatchingLiveData = null;
        }

        continueWatchingRequestTime = System.currentTimeMillis();
        if (data instanceof ContentCatalog || data instanceof ContentCollection) {
            continueWatchingLiveData = continueWatchingProvider.observeContent(data);
            continueWatchingLiveData.observe(this, continueWatchingObserver);
        } else {
            continueWatchingLiveData = continueWatchingProvider.observeItem(data);
            continueWatchingLiveData.observe(this, continueWatchingObserver);
        }
    }

    /**
     * Sets the watch button's label and indicator for the current state, and during a countdown
     * animates the ring over duration ms. It also picks playTarget. The button is disabled only
     * while waiting for continue-watching data.
     */
    private void startProgress(int duration) {

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        // Apply text to watch button
        String buttonText = null;

        watchButton.setEnabled(state != PlaybackState2.WAIT_CW_DATA);
        if (state == PlaybackState2.WAIT_CW_DATA) {
            // disable action while waiting for continue watching data
            buttonText = getString(R.string.vod_details_watch_disabled_while_waiting_cw);
        } else if (state == PlaybackState2.RESUME_WATCHING || state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_KEEP_WATCHING_AND_HIDE_DETAILS) {
            // resuming playback
            buttonText = getString(R.string.vod_details_resume_watching);
        } else {
            if (hasEpisodes()) {
                // The target is picked again only when none is set or during the first countdown,
                // so it stays fixed once playback was started automatically. It is the
                // continue-watching content when there is one, and nextEpisode otherwise.
                if (playTarget == null || state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING) {
                    // first time (Content), take next episode as default view
                    if (continueWatchingItem == null) {
                        playTarget = nextEpisode;
                    } else {
                        if (continueWatchingItem.getContent() != null && continueWatchingItem.getContent() instanceof com.dalrera.android.tv.v2.model.content.Content) {
                            playTarget = (com.dalrera.android.tv.v2.model.content.Content) continueWatchingItem.getContent();
                        }
                    }
                }
                if (playTarget != null) {
                    if (continueWatchingItem != null && playTarget.equals(continueWatchingItem.getContent())) {
                        buttonText = getString(R.string.vod_details_start_continue_watching);
                    } else {
                        buttonText = getString(R.string.tv_detailed_content_action_watch);
                    }

                    // try to parse episode / season of the target content
                    int season = ContentNumbers.getSeasonNumber(playTarget);
                    int episode = ContentNumbers.getEpisodeNumber(playTarget);

                    // fallback, look the episode up in the loaded content
                    if (season <= 0 || episode <= 0) {
                        com.dalrera.android.tv.v2.model.content.Content foundEpisode = findEpisode(playTarget.getId());
                        if (foundEpisode != null) {
                            season = ContentNumbers.getSeasonNumber(foundEpisode);
                            episode = ContentNumbers.getEpisodeNumber(foundEpisode);
                        }
                    }
                    if ((this.content == null || this.content instanceof ContentCatalog) && season > 0) {
                        buttonText += " " + getString(R.string.tv_detailed_episode_season_prefix, season);
                    }
                    if (episode > 0) {
                        buttonText += " " + getString(R.string.tv_detailed_episode_episode_prefix, episode);
                    }
                }
            } else {
                // A single video plays itself; the continue label needs a positive saved position.
                playTarget = content;
                if (continueWatchingItem != null && continueWatchingItem.positionMs > 0) {
                    buttonText = getString(R.string.vod_details_start_continue_watching);
                } else {
                    buttonText = getString(R.string.tv_detailed_content_action_watch);
                }
            }
        }

        // With an episode list but no target yet, the label is null and the previous text stays.
        if (!TextUtils.isEmpty(buttonText)) {
            watchLabel.setText(buttonText);
        }

        if (state == PlaybackState2.WAIT_CW_DATA) {
            watchSpinner.setVisibility(View.VISIBLE);
            watchProgress.setVisibility(View.GONE);
            watchIcon.setVisibility(View.GONE);
        } else if (state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_KEEP_WATCHING_AND_HIDE_DETAILS || state == PlaybackState2.COUNT_DOWN_WHILE_PROPOSING_TO_START_WATCHING) {

            watchProgress.setVisibility(View.VISIBLE);
            watchSpinner.setVisibility(View.GONE);
            watchIcon.setVisibility(View.GONE);

            // Progress values run from 0 to 100 over the duration; a duration of zero or less
            // means the full 8000 ms.
            progressAnimator = ValueAnimator.ofInt(0, 100);
            if (duration <= 0) {
                duration = state == PlaybackState2.WAIT_CW_DATA ? WAIT_CW_TIMEOUT_MS : COUNTDOWN_MS;
            }
            progressAnimator.setDuration(duration);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    watchProgress.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            progressAnimator.start();
        } else {
            // Outside the waiting and countdown states, the play icon replaces both indicators.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }

            watchProgress.setVisibility(View.GONE);
            watchSpinner.setVisibility(View.GONE);
            watchIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Null and SD hide the icon. ULTRA_HD shows the 4K drawable, and HD or HD_PLUS show the HD
     * drawable.
     */
    private void setQualityIcon(com.dalrera.android.tv.v2.model.content.VIDEO_QUALITY quality) {

        if (quality != null && quality != com.dalrera.android.tv.v2.model.content.VIDEO_QUALITY.SD) {
            qualityIcon.setVisibility(View.VISIBLE);
            switch (quality) {
                case ULTRA_HD:
                    qualityIcon.setImageDrawable(
                            AppCompatResources.getDrawable(qualityIcon.getContext(), R.drawable.play_details_4k_vector)
                    );
                    break;
                case HD:
                case HD_PLUS:
                    qualityIcon.setImageDrawable(
                            AppCompatResources.getDrawable(qualityIcon.getContext(), R.drawable.play_details_hd_vector)
                    );
                    break;
                default:
                    break;
            }
        } else {
            qualityIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Integer division truncates at each step. Examples: 45,000 ms gives 45 s; 1,500,000 ms gives
     * 25 min; 5,400,000 ms gives 90 min, which becomes 1 h and 30 min; 7,200,000 ms gives 2 h with
     * no minutes part. Anything under 1,000 ms gives 0 s.
     */
    public String formatDuration(Context context, long time) {
        long seconds = time / 1000;
        long minutes = seconds / 60;
        StringBuilder result = new StringBuilder();
        if (seconds < 60) {
            result.append(context.getString(R.string.tv_detailed_content_duration_in_s, seconds));
        } else if (minutes < 60) {
            result.append(context.getString(R.string.tv_detailed_content_duration_in_mn, minutes));
        } else {
            long hours = minutes / 60;
            minutes = minutes % 60;
            if (minutes == 0) {
                result.append(context.getString(R.string.tv_detailed_content_duration_in_h, hours));
            } else {
                result.append(context.getString(R.string.tv_detailed_content_duration_in_h_and_mn, hours, minutes));
            }
        }

        return result.toString();
    }

    private void bindCsa(ImageView view, com.dalrera.android.tv.v2.model.content.Content.CsaRating csaRating) {
        // The helper reports whether it set an image; without one, the icon is hidden.
        boolean hasCsaIcon = com.welvelia.androidtv.common.util.CsaRatingHelper.setRatingImage(view, csaRating);
        view.setVisibility(hasCsaIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds one 16:9 video item for each episode of the collection, in list order.
     */
    private void addEpisodes(final List<Object> rowItems, final ContentCollection contentCollection, ContentCatalog catalogCollection) {

        // iterate through collection and add each episode
        for (com.dalrera.android.tv.v2.model.content.Vod vod : contentCollection.getItems()) {

            // Episode Image, falling back to the season then the serie image
            String episodeUrl = vod.getImageUrl(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE);

            // The image falls back from the episode to the season, then to the series when a
            // catalog is passed.
            if (TextUtils.isEmpty(episodeUrl)) {
                episodeUrl = contentCollection.getImageUrl(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE);
            }

            if (TextUtils.isEmpty(episodeUrl) && catalogCollection != null) {
                episodeUrl = catalogCollection.getImageUrl(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE);
            }

            // Episode Title
            String episodeTitle = "";

            int season = ContentNumbers.getSeasonNumber(vod);
            int episode = ContentNumbers.getEpisodeNumber(vod);

            // Example: season 2, episode 3, titled X gives the season prefix for 2, a space, the
            // episode prefix for 3, a space, then ": " and X. The episode prefix is dropped when
            // the lowercased title matches the case-insensitive episode-title pattern resource.
            // With neither a season nor an episode number, the title stands alone.
            if (season > 0) episodeTitle += getString(R.string.tv_detailed_episode_season_prefix, season) + " ";

            Pattern p = Pattern.compile(getString(R.string.lib_exoplayer_episode_title_regex), Pattern.CASE_INSENSITIVE);

            if (TextUtils.isEmpty(vod.getTitle()) || !p.matcher(vod.getTitle().toLowerCase()).find()) {
                if (episode > 0) episodeTitle += getString(R.string.tv_detailed_episode_episode_prefix, episode) + " ";
            }

            if (!TextUtils.isEmpty(episodeTitle)) episodeTitle += ": ";

            episodeTitle += vod.getTitle();

            rowItems.add(new MediaItem(vod, episodeTitle, "", episodeUrl, MediaItem.ItemType.VIDEO_16_9, true));
        }
    }

    /**
     * The favorite button is shown only when the host's isFavoriteAvailable returns true, or always
     * when there is no host. The label and star reflect onState.
     */
    private void setFavoriteState(boolean onState) {

        boolean favoriteVisible = true;
        if (getActivity() instanceof DetailsHost) {
            favoriteVisible = ((DetailsHost) getActivity()).isFavoriteAvailable();
        }

        int favLabelId = onState ? R.string.tv_detailed_content_action_remove_favorite : R.string.tv_detailed_content_action_add_favorite;
        favoriteIcon.setImageResource(onState ? R.drawable.picto_fiche_star_selected : R.drawable.picto_fiche_star);
        setActionButton(favoriteButton, favoriteVisible, FOCUS_FAVORITE, favoriteLabel, favoriteButton.getContext().getString(favLabelId));
    }

    /**
     * Returns the first item whose id matches; TextUtils.equals treats two nulls as equal.
     */
    private com.dalrera.android.tv.v2.model.content.Content findEpisodeIn(ContentCollection contentCollection, String id) {
        for (com.dalrera.android.tv.v2.model.content.Vod vod : contentCollection.getItems()) {
            if (TextUtils.equals(vod.getId(), id)) {
                return vod;
            }
        }
        return null;
    }

    /**
     * Receives the episodes action when the host does not handle it and the content is a Vod,
     * together with the current continue-watching item.
     */
    private PlayRequestListener playRequestListener;

    public void setPlayRequestListener(PlayRequestListener listener) {
        this.playRequestListener = listener;
    }

    private void setActionButton(View button, boolean visible, long callCode) {
        setActionButton(button, visible, callCode, null, null);
    }

    /**
     * A hidden button keeps whatever tag and listeners it had. A visible one gets a new VodAction
     * with callCode; its label changes only when both a view and non-empty text are given.
     */
    private void setActionButton(View button, boolean visible, long callCode, TextView textView, String buttonText) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (!TextUtils.isEmpty(buttonText) && textView != null) {
                textView.setText(buttonText);
            }
            button.setTag(new VodAction(callCode));
            button.setOnClickListener(clickListener);
            button.setOnFocusChangeListener(focusListener);
        }
    }

    /**
     * Turns a button action into a dispatch. FOCUS_PLAY, from a click on watch or from the end of
     * the second countdown, fixes the state at RESUME_WATCHING; FOCUS_PLAY_RESUME, from the first
     * countdown, leaves the state alone.
     */
    private void onAction(VodAction action) {
        if (action.getId() == FOCUS_PLAY || action.getId() == FOCUS_PLAY_RESUME) {
            // update action and ask for activity to hide details and play

            // force from now on in play mode
            if (action.getId() == FOCUS_PLAY) {
                if (state != PlaybackState2.RESUME_WATCHING) {
                    state = PlaybackState2.RESUME_WATCHING;
                }
            }

            // the play target may not be computed yet
            if (playTarget == null) {
                // Same fallback as in startProgress: the first episode for seasons and series, the
                // content itself otherwise.
                if (hasEpisodes()) {
                    playTarget = nextEpisode;
                } else {
                    playTarget = content;
                }
            }

            action.setContent(playTarget);

            dispatchAction(action);
        } else if (action.getId() == FOCUS_FAVORITE) {
            // The favorite button flips its display, based on the provider's current recorded
            // flag, before dispatch. The recorded flag itself changes in dispatchAction when the
            // host leaves the action to the fragment.
            setFavoriteState(!application.getService(ContentProvider2.class).isRecorded(this.content));
            dispatchAction(action);
        } else {
            dispatchAction(action);
        }
    }

    public void dispatchAction(Object action) {
        // Actions that arrive while the fragment is paused or detached are dropped, including
        // auto-play from the handler.
        if (!isAdded() || !isResumed()) return;

        if (getActivity() instanceof DetailsHost) {

            DetailsHost host = (DetailsHost) getActivity();

            // The host handles the action first; the fragment's own handling applies only when
            // handleAction returns false.
            if (!host.handleAction(action)
                    && action instanceof VodAction) {

                VodAction dAction = (VodAction) action;

                if (dAction.getId() == FOCUS_PLAY || dAction.getId() == FOCUS_PLAY_RESUME) {
                    if (dAction.getContent() != null) {
                        // Play toggles playback: active playback is stopped; otherwise playback
                        // starts, with bookmark set only for the auto-play id. Without a play
                        // target nothing happens.
                        if (host.isPlaybackActive()) {
                            host.stopPlayback();
                        } else {
                            host.startPlayback(dAction.getContent(), dAction.getId() == FOCUS_PLAY_RESUME);
                        }
                    }
                } else if (dAction.getId() == FOCUS_EPISODES) {
                    if (playRequestListener != null && this.content instanceof Vod) {
                        playRequestListener.onPlayRequested((Vod) this.content, continueWatchingItem);
                    }
                } else if (dAction.getId() == FOCUS_FAVORITE) {
                    // When logged out, the favorite action leaves through goBack, as the login
                    // action does.
                    if (!isLoggedIn()) {
                        host.goBack();
                    } else {
                        boolean onState = !contentProvider.isRecorded((Identifiable) this.content);
                        contentProvider.setRecorded(this.content, onState);
                    }
                } else if (dAction.getId() == FOCUS_LOGIN) {
                    host.goBack();
                }
            }
        }
    }

    /**
     * Callback used as the fallback for the episodes action.
     */
    public interface PlayRequestListener {
        void onPlayRequested(Vod content, IContinueWatchingProvider.ContinueWatchingItem previousContinueWatching);
    }

    /**
     * Separator placed between the duration and the year.
     */
    private String separator() {
        return " | ";
    }

}
