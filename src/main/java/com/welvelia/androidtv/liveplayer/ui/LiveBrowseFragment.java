/*
 * Shows a live mosaic: a horizontal header row built from the content provider's channel list,
 * above a three-column grid of channel cards, where a selected card can play its stream inline.
 * When the channels arrive, the first entry is loaded at once. Each later header focus stops the
 * player, fades the grid out and posts MSG_LOAD_CHANNEL, and the handler then loads the contents
 * of the entry focused at that moment into the grid. A single Handler runs all delayed work:
 * channel loads, a refresh every minute while resumed, deferred stream requests and a delayed
 * spinner. playerView, currentContent and streamLiveData are shared by startPlayback, stopPlayer
 * and the stream observer, which attaches the secured stream to the card once and then unregisters
 * itself.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.SupportGridBrowseFragment;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.common.widget.HeaderFragmentHelper;
import com.welvelia.androidtv.exoplayer.ui.SimpleMediaPlayerView;
import app.tv.connection.TvSession;
import app.playback.session.PlayerFacade;
import app.player2.session.PlaybackSession;
import app.tv.util.TvIntents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class LiveBrowseFragment extends SupportGridBrowseFragment {

    /**
     * Argument keys for the four playback flags that onCreate reads. newInstanceWithOptions sets
     * all four, and setPmFlags can rewrite the last two.
     */
    private static final String KEY_BBK_ETS = "bbk_ets";

    private static final String KEY_BBK_ELR = "bbk_elr";

    private static final String KEY_BBK_PMLVL3F = "bbk_pmlvl3f";

    private static final String KEY_BBK_PMPRF = "bbk_pmprf";

    /**
     * The load is posted 300 ms after a header focus, while the grid fade-out lasts
     * SHOW_PLAYER_DELAY_MS (100 ms), so the fade has finished before new contents arrive.
     */
    private static final int HIDE_DELAY_MS = 300;

    /**
     * Delay before MSG_START_PLAYBACK fires: 300 ms on devices that TvIntents reports as TV boxes,
     * otherwise 100 ms.
     */
    private static final long HIDE_GRID_DELAY_MS = 300L;

    private static final long SHOW_PLAYER_DELAY_MS = 100L;

    public static final String ARG_USED_IN_BROWSE = "used_in_browse";

    /**
     * Screen name sent in the ContentReport from onActivityCreated.
     */
    public static final String MOSAIC_TV_ID = "mosaic_tv";
    /**
     * Interface permettant de remonter et de renvoyer des informations depuis/vers l'activit√©.
     */
    public interface LiveUiListener {
        /**
         * onNoChannelSelected is called when a card whose channel is not hidden is clicked.
         * onChannelFocused receives a clicked hidden card and its channel code.
         */
        void onNoChannelSelected();

        void onChannelFocused(View channelView, String channelId);
    }


    /**
     * Callback notified when an entry of the header list gains focus.
     */
        public interface OnChannelFocusListener {
        /**
         * The adapter passes the newly focused header view and the entry's id. Within this class,
         * headerFocusListener implements it.
         */
        void onChannelFocused(View view, String id);
    }

    /**
     * header Helper
     */
    private HeaderFragmentHelper headerWidget;

    /**
     * Created in onCreateView. Its focusedPosition decides which entry MSG_LOAD_CHANNEL loads.
     */
    private ChannelHeaderAdapter headerAdapter;

    private BrowseFrameLayout browseFrame;

    private RecyclerView headerRecyclerView;
    /**
     * Grid presenter that adds a BottomSpacingDecoration of BOTTOM_SPACING_PX to the grid view
     * when its holder is set up.
     */
    private class LiveGridLayout extends VerticalGridPresenter {
        public LiveGridLayout(int maxRows, boolean focusSearchDisabled) {
            super(maxRows, focusSearchDisabled);
        }
        @Override
        protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder holder) {
            super.initializeGridViewHolder(holder);
            holder.getGridView().addItemDecoration(new BottomSpacingDecoration(BOTTOM_SPACING_PX));
        }
    }


    private static final int GRID_ROWS = 3;

    // Bottom space
    private static final int BOTTOM_SPACING_PX = 40;

    private ViewGroup gridDock;

    private TextView messageTextView;

    // Message handler
    private static final int MSG_LOAD_CHANNEL = 1;

    /**
     * onPause removes MSG_LOAD_CHANNEL, MSG_REFRESH and MSG_START_PLAYBACK but leaves
     * MSG_SHOW_SPINNER queued.
     */
    private static final int MSG_REFRESH = 2;

    private static final int MSG_START_PLAYBACK = 3;

    private static final int MSG_SHOW_SPINNER = 4;

    private static final Logger LOG = LoggerFactory.getLogger(LiveBrowseFragment.class);

    /**
     * Channel that is playing, or is about to play, in playerView. It is kept across a pause so
     * onResume can restart the same channel.
     */
    private Channel currentContent = null;

    private ContentProvider2 contentProvider;

    /**
     * Supplies the secured playback LiveData requested when MSG_START_PLAYBACK fires.
     */
    private LicenseProvider streamProvider;

    // Renew UI handler
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is built with the looper of the thread that creates the fragment, so
            // every message runs there. A load reads the focused position when the message fires,
            // not when it was posted, and it is skipped (returning false) once the fragment is no
            // longer resumed.
            if (msg.what == MSG_LOAD_CHANNEL && isResumed()) {
                loadChannel(headerAdapter.getChannels().get(headerAdapter.getFocusedPosition()));
                return true;
            } else if (msg.what == MSG_REFRESH) {
                refreshGrid();
                return true;
            } else if (msg.what == MSG_START_PLAYBACK) {
                // The last argument is true only when both elrEnabled and etsEnabled are set. The
                // observer is bound to the activity's lifecycle, and it removes itself after its
                // first emission.
                streamLiveData = streamProvider.getSecuredPlayback(currentContent, StreamProvider.StreamType.DASH_SUPPORTED, elrEnabled && etsEnabled);
                streamLiveData.observe(requireActivity(), streamObserver);
                return true;
            } else if (msg.what == MSG_SHOW_SPINNER && isAdded()) {
                // The spinner appears only if no channels have arrived within 600 ms of
                // onViewCreated. checkEdgeAlignment hides it when contents are loaded.
                if (channelList == null || channelList.isEmpty()) {
                    SupportSpinnerDialogHelper.showSpinnerDefault(LiveBrowseFragment.this);
                }
            }
            return false;
        }
    });

    // Logic
    private Boolean usedInBrowse = null;

    /**
     * Replaced with a new list on each channels update rather than cleared. The header adapter
     * keeps a reference to the list it was given.
     */
    private ArrayList<Asset> channelList = new ArrayList<>();

    private boolean etsEnabled;

    private boolean elrEnabled;

    /**
     * These flags are read only in onCreate. Because setPmFlags changes only the arguments, new pm
     * values take effect the next time the fragment is created.
     */
    private boolean pmLvl3Forced;

    private boolean pmProfile;

    private LiveViewModel liveViewModel;

    /**
     * Profile id used for the last contents load. Together with selectedChannel, it lets
     * loadChannel skip reloading the same entry for the same profile.
     */
    private String lastProfileId;

    private Asset selectedChannel;

    private ArrayObjectAdapter gridAdapter;

    private LiveUiListener uiListener = null;

    /**
     * Cleared when a hidden card is clicked and handed to the listener, so the next onPause leaves
     * the player attached. onResume sets it again.
     */
    private boolean handlingFocus = true;

    /**
     * Forces the next startPlayback to restart the player, even for the same card and channel. It
     * is set on every resume.
     */
    private boolean firstResume = true;

    private LiveCardView playerView;

    /**
     * Non-null only while a stream request is pending. removeStreamObserver resets it.
     */
    private LiveData<Response2<Playback>> streamLiveData;

    private LiveData<List<Asset>> channelsLiveData;

    private LiveData<List<Content>> contentLiveData;

    private List<Channel> contentList = new ArrayList<>();

    // Grid top margin
    private int topMargin;

    /**
     * Playback starts only if the response has a URI and both the card and the channel are still
     * set when the data arrives. In every case the observer then removes itself, so a null or
     * failed response simply ends the request.
     */
    private Observer<Response2<Playback>> streamObserver = new Observer<Response2<Playback>>() {
        @Override
        public void onChanged(@Nullable Response2<Playback> response) {
            if (response != null && playerView != null) {
                Playback p = response.getData();
                if (response.hasData() && p.getUri() != null && currentContent != null) {
                    playerView.getSimpleMediaPlayerView().setSimpleLiveMediaPlayerViewListener(playerVisibilityListener);
                    playerView.getSimpleMediaPlayerView().setMedia(getActivity(), p, pmLvl3Forced, pmProfile);
                    playerView.play();
                    playerView.setPlayerVisible(true);
                }
            }
            removeStreamObserver();
        }
    };


    private final SimpleMediaPlayerView.SimpleLiveMediaPlayerViewListener playerVisibilityListener = new SimpleMediaPlayerView
            .SimpleLiveMediaPlayerViewListener() {
        @Override
        public void onPlayerEvent() {
           // Do Nothing
        }

        @Override
        public void onVisibilityChange(int visibility) {
            // VISIBLE hides the still image behind the video. INVISIBLE and GONE bring the image
            // back and mark the player hidden. Other values change nothing.
            if (playerView != null) {
                switch (visibility) {
                    case View.VISIBLE:
                        playerView.getImageView().setVisibility(View.INVISIBLE);
                        playerView.setPlayerVisible(true);
                        break;
                    case View.INVISIBLE:
                    case View.GONE:
                        playerView.getImageView().setVisibility(View.VISIBLE);
                        playerView.setPlayerVisible(false);
                        break;
                    default:
                        // Do nothing
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A screen view is reported under MOSAIC_TV_ID only if the application is a
        // GridFragmentHost that provides an EventLogger.
        final Application application = getActivity().getApplication();

        if (application instanceof GridFragmentHost) {
            EventLogger eventLogger = ((GridFragmentHost) application).getProvider(EventLogger.class);

            if (eventLogger != null) {
                eventLogger.report(ContentReport.builder().setScreen(MOSAIC_TV_ID).build());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the profile id is shared with other fragments of that
        // activity.
        liveViewModel = ViewModelProviders.of(getActivity()).get(LiveViewModel.class);

        // Check Arguments
        if (getArguments() != null) {
            // Missing keys give false, as for fragments made by newInstance(boolean).
            etsEnabled = getArguments().getBoolean(KEY_BBK_ETS, false);
            elrEnabled = getArguments().getBoolean(KEY_BBK_ELR, false);
            pmLvl3Forced = getArguments().getBoolean(KEY_BBK_PMLVL3F, false);
            pmProfile = getArguments().getBoolean(KEY_BBK_PMPRF, false);
        }

        LiveGridLayout gridPresenter = new LiveGridLayout(GRID_ROWS, true);
        gridPresenter.setNumberOfColumns(3);
        setGridPresenter(gridPresenter);
        LiveCardPresenter cardPresenter = new LiveCardPresenter(getContext(), this);
        gridAdapter = new ArrayObjectAdapter(cardPresenter);
        setItemPresenter(gridAdapter);

        topMargin = (int) getResources().getDimension(R.dimen.mozaic_vertical_grid_default_top_margin);

        // A click first cancels pending or in-flight playback in the card, then opens the channel
        // (accessible) or the account screens.
        setItemAdapter((viewHolder, item, rowViewHolder, row) -> {
            handler.removeMessages(MSG_START_PLAYBACK);
            removeStreamObserver();

            if (item instanceof LiveItem) {
                final Channel channel = ((LiveItem) item).getChannel();
                final LiveCardView card = ((LiveCardView) viewHolder.view);

                // A hidden channel goes to the listener with its card and code. handlingFocus is
                // cleared so that onPause keeps the player running.
                if (channel.isHidden()) {
                    if (bindGridPresenter() != null) {
                        handlingFocus = false;
                        bindGridPresenter().onChannelFocused(card, channel.getCode());
                    }
                } else {
                    if (bindGridPresenter() != null) {
                        bindGridPresenter().onNoChannelSelected();
                    }
                }
            }
        });

        // Selecting a hidden channel plays it in its card. Any other selection calls startPlayback
        // with nulls, which stops the current player and plays nothing.
        setUserSelectedListener((viewHolder, item, rowViewHolder, row) -> {
            if (item instanceof LiveItem) {
                if (bindGridPresenter() != null) {
                    final Channel channel = ((LiveItem) item).getChannel();

                    if (channel.isHidden()) {
                        startPlayback((LiveCardView) viewHolder.view, channel);
                    } else {
                        // With nulls, the test in startPlayback passes and stopPlayer runs.
                        // playerView and currentContent are then cleared, so nothing is posted and
                        // onResume restarts nothing.
                        startPlayback(null, null);
                    }
                }
            }
        });

        // Fetch providers from the application
        TvSession session = (TvSession) getActivity().getApplication();
        // The application was cast to TvSession just above, which throws ClassCastException if it
        // is any other type.
        contentProvider = session.getService(ContentProvider2.class);
        streamProvider = session.getService(LicenseProvider.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        browseFrame = root.findViewById(R.id.grid_frame);
        gridDock = root.findViewById(R.id.browse_grid_dock);

        View view = inflater.inflate(R.layout.androidtv_message_row, root, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The message row fills the full height. It starts hidden and is shown only when there are
        // no channels or the grid is empty.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        messageTextView = view.findViewById(R.id.message_text_view);
        messageTextView.setText(getString(R.string.exoplayer_live_ui_tv_channels));
        messageTextView.setVisibility(View.GONE);
        root.addView(view);

        final View headerView = inflater.inflate(R.layout.androidtv_grid_header, root, false);
        headerRecyclerView = headerView.findViewById(R.id.header_recycler_view);
        headerRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        headerRecyclerView.setLayoutManager(linearLayoutManager);

        final float horizontalSpacing = getContext().getResources().getDimension(R.dimen.thematic_header_vertical_spacing);
        headerRecyclerView.addItemDecoration(new HorizontalSpacingDecoration((int) horizontalSpacing));
        headerWidget = new HeaderFragmentHelper(root, headerView, savedInstanceState);
        headerWidget.setHeaderFocusLocked(isUsedInBrowse());
        headerWidget.setHeaderProvider(new HeaderFragmentHelper.HeaderProvider() {
            @Override
            public View getFocusView() {
                // Before any header entry has been focused, the first child of the header list is
                // offered as the focus target.
                if (headerAdapter.getFocusedView() == null) {
                    return headerRecyclerView.getChildAt(0);
                } else {
                    return headerAdapter.getFocusedView();
                }
            }
        });

        // Focus searches inside the browse frame are routed through the header helper's listener.
        browseFrame.setOnFocusSearchListener(headerWidget.getFocusSearchListener());

        // The adapter is only attached to the list in setChannels, once channels arrive.
        headerAdapter = new ChannelHeaderAdapter(getActivity(), headerFocusListener);
        return root;
    }

    private OnChannelFocusListener headerFocusListener = new OnChannelFocusListener() {
        @Override
        public void onChannelFocused(View view, String id) {
            // A header focus change detaches the player and fades the grid out, then loads the
            // newly focused entry after HIDE_DELAY_MS.
            stopPlayer(true);
            hideGridForPlayback();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clean the channels observer
        if (channelsLiveData != null) {
            // Paired with the observe call in onViewCreated, which runs again whenever the view is
            // recreated.
            channelsLiveData.removeObserver(channelsObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping these messages keeps any load, refresh or stream start from running while the
        // fragment is paused.
        handler.removeMessages(MSG_LOAD_CHANNEL);
        handler.removeMessages(MSG_REFRESH);
        handler.removeMessages(MSG_START_PLAYBACK);

        // If a hidden card was just clicked, the player is kept. Otherwise it is fully detached.
        if (handlingFocus) {
            stopPlayer(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        firstResume = true;
        handlingFocus = true;

        // Restarts the last card's channel. Because firstResume is true, startPlayback does not
        // skip it as already playing.
        if (playerView != null && currentContent != null) {
            startPlayback(playerView, currentContent);
        } else {
            // With nothing to resume, a playback session is still created and set to live content.
            final PlaybackSession session = PlayerFacade.createWithOptions(getActivity(), new Handler(), pmLvl3Forced, pmProfile);

            if (session != null) {
                session.setContentType(Playback.ContentType.LIVE);
            }
        }

        scheduleRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the top margin dimension to the grid's window alignment.
        applyWindowAlignment(topMargin, true);

        // When used in browse, the grid does not save or restore its own or its children's state,
        // and its selection resets to the first card.
        if (gridDock.getChildAt(0) instanceof VerticalGridView && isUsedInBrowse()) {
            gridDock.getChildAt(0).setSaveEnabled(false);
            gridDock.getChildAt(0).setSaveFromParentEnabled(false);
            ((VerticalGridView) gridDock.getChildAt(0)).setSaveChildrenPolicy(0);
            ((VerticalGridView) gridDock.getChildAt(0)).setSelectedPosition(0);
        }

        // Fetch All channels
        channelsLiveData = contentProvider.getChannels(false);
        // Observed with the fragment as lifecycle owner. Each emission replaces the header
        // entries.
        channelsLiveData.observe(this, channelsObserver);

        handler.sendEmptyMessageDelayed(MSG_SHOW_SPINNER, 600L);
    }

    /**
     * All four playback flags stay false for a fragment created here.
     */
    public static LiveBrowseFragment newInstance(final boolean usedInBrowse) {
        LiveBrowseFragment fragment = new LiveBrowseFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_USED_IN_BROWSE, usedInBrowse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Observe the loaded channels
     */
    private Observer<List<Asset>> channelsObserver = new Observer<List<Asset>>() {
        @Override
        public void onChanged(@Nullable final List<Asset> response) {
            // A null response counts as an empty list: the message is shown, and the header keeps
            // its previous entries.
            channelList = new ArrayList<>();

            if (response != null) {
                channelList.addAll(response);
            }

            messageTextView.setVisibility(channelList.isEmpty() ? View.VISIBLE : View.GONE);

            if (!channelList.isEmpty()) {
                setChannels(channelList);
            }
        }
    };

    private Observer<List<Content>> contentObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> contents) {
            // Clear Content
            contentList = new ArrayList<>();

            // Contents that are not a Channel are dropped.
            for (Content content : contents) {
                if (content instanceof Channel) {
                    contentList.add((Channel) content);
                }
            }

            checkEdgeAlignment();

            scheduleRefresh();

            // Removing the observers after the first emission gives exactly one grid rebuild per
            // loadChannel request.
            contentLiveData.removeObservers(LiveBrowseFragment.this);
        }
    };

    /**
     * Hides the spinner and rebuilds the grid from contentList, one LiveItem per channel. It shows
     * the message when the grid ends up empty, then fades the grid back in over 500 ms after
     * hideGridForPlayback faded it out.
     */
    private void checkEdgeAlignment() {
        SupportSpinnerDialogHelper.hideSpinner(this);

        gridAdapter.clear();

        if (contentList != null && !contentList.isEmpty()) {
            // Add one item per channel
            for (Channel content : contentList) {
                gridAdapter.add(new LiveItem(content));
            }
        }

        messageTextView.setVisibility(gridAdapter.size() == 0 ? View.VISIBLE : View.GONE);
        gridDock.animate().setDuration(500L).alpha(1F);
    }

    /**
     * Refresh UI
     */
    private void refreshGrid() {
        // Rebinds every existing card in place (with 9 items, notifyItemRangeChanged(0, 9)), then
        // re-arms the timer.
        gridAdapter.notifyItemRangeChanged(0, gridAdapter.size());

        scheduleRefresh();
    }

    /**
     * Resolves the listener lazily and caches it. A value given through setListener wins, then the
     * activity, then the parent fragment. The result is null if none of them implements
     * LiveUiListener.
     */
    private LiveUiListener bindGridPresenter() {
        if (uiListener == null) {
            if (getActivity() instanceof LiveBrowseFragment.LiveUiListener) {
                uiListener = (LiveBrowseFragment.LiveUiListener) getActivity();
            } else if (getParentFragment() != null && getParentFragment() instanceof LiveUiListener) {
                uiListener = (LiveBrowseFragment.LiveUiListener) getParentFragment();
            }
        }

        return uiListener;
    }

    /**
     * Caches the result of the first call. Arguments without the key give false; otherwise the
     * stored value is used.
     */
    private boolean isUsedInBrowse() {
        if (usedInBrowse == null) {
            if (getArguments() != null && getArguments().containsKey(ARG_USED_IN_BROWSE)) {
                usedInBrowse = getArguments().getBoolean(ARG_USED_IN_BROWSE, true);
            } else {
                usedInBrowse = false;
            }
        }

        return usedInBrowse;
    }

    private void scheduleRefresh() {
        // Removing the message first keeps at most one refresh queued, so repeated calls do not
        // stack timers. The delay is 60 * 1000 = 60000 ms.
        handler.removeMessages(MSG_REFRESH);

        if (isResumed()) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 60 * 1000L);
        }
    }

    private void removeStreamObserver() {
        // Nulling the field makes later calls do nothing until a new stream request is made.
        if (streamLiveData != null) {
            streamLiveData.removeObserver(streamObserver);
            streamLiveData = null;
        }
    }

    /**
     * hard is passed straight to detachPlayer, and every call in this class passes true. Any
     * pending stream response is dropped before the card's image is shown again.
     */
    public void stopPlayer(boolean hard) {
        removeStreamObserver();

        if (playerView != null) {
            playerView.detachPlayer(hard);
            playerView.getImageView().setVisibility(View.VISIBLE);
            playerView.setPlayerVisible(false);
        }
    }

    private void hideGridForPlayback() {
        // The fade lasts 100 ms, and the load is posted 300 ms later. Reposting cancels the
        // previous load, so fast header scrolling loads only the last focused entry.
        gridDock.animate().setDuration(SHOW_PLAYER_DELAY_MS).alpha(0F);
        handler.removeMessages(MSG_LOAD_CHANNEL);
        handler.sendEmptyMessageDelayed(MSG_LOAD_CHANNEL, HIDE_DELAY_MS);
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        // Grid selection toggling is mapped onto enabling or disabling the header.
        setHeaderEnabled(enabled);
    }

    public void setHeaderEnabled(final boolean enabled) {
        if (headerWidget != null) {
            headerWidget.setHeaderEnabled(enabled);
        }
    }

    /**
     * Loads the contents of the given header entry, unless it is already loaded for the current profile.
     *
     * @param source The selected header entry
     */
    private void loadChannel(final Asset source) {
        // Example: for the same source, with profile A both last time and now and not in browse,
        // nothing reloads. If the profile changes from null to A, sameProfile is false and the
        // entry reloads. In browse mode, every call reloads.
        boolean sameProfile;

        if (liveViewModel.getUserProfileId() == null) {
            sameProfile = lastProfileId == null;
        } else {
            sameProfile = liveViewModel.getUserProfileId().equals(lastProfileId);
        }

        if (source == null || !source.equals(selectedChannel) || !sameProfile || isUsedInBrowse()) {
            lastProfileId = liveViewModel.getUserProfileId();
            selectedChannel = source;
            // Clean the old observer
            if (contentLiveData != null) {
                // Dropping the previous request's observers keeps a late response from overwriting
                // the grid for the new entry.
                contentLiveData.removeObservers(this);
            }

            contentLiveData = contentProvider.getContents(source);
            contentLiveData.observe(this, contentObserver);
        }
    }

    /**
     * Only the argument bundle is rewritten. pmLvl3Forced and pmProfile are read from it in
     * onCreate, so the values apply when the fragment is next created. With no arguments, nothing
     * is stored.
     */
    public void setPmFlags(final boolean isLvl3PmLive, boolean isProfilePmLive) {
        Bundle fragmentArgs = getArguments();

        if (fragmentArgs != null) {
            fragmentArgs.putBoolean(KEY_BBK_PMLVL3F, isLvl3PmLive);
            fragmentArgs.putBoolean(KEY_BBK_PMPRF, isProfilePmLive);
        }

        setArguments(fragmentArgs);
    }

    public void setListener(final LiveUiListener listener) {
        uiListener = listener;
    }

    /**
     * Starts playback of the provided channel in the provided player view.
     *
     * @param channelCard The player where playback must be performed
     * @param channel     The channel to play
     */
    private void startPlayback(final LiveCardView channelCard, final Channel channel) {
        // Restarts unless the same card is already attached and playing the same channel.
        // Refocusing the playing card right after a resume still restarts, because firstResume is
        // true.
        if (firstResume
                || playerView == null
                || !playerView.equals(channelCard)
                || !playerView.isPlayerAttached()
                || currentContent == null
                || !currentContent.equals(channel)) {
            firstResume = false;

            stopPlayer(true);

            currentContent = channel;

            playerView = channelCard;

            removeStreamObserver();

            // Only the latest request stays queued, so quickly moving between cards starts just
            // the last one.
            handler.removeMessages(MSG_START_PLAYBACK);

            if (currentContent != null && playerView != null) {
                handler.sendEmptyMessageDelayed(MSG_START_PLAYBACK, TvIntents.isTvBoxDevice() ? HIDE_GRID_DELAY_MS : SHOW_PLAYER_DELAY_MS);
            }
        }
    }

    /**
     * Add channels to header Adapter
     */
    private void setChannels(List<Asset> channels) {
        // Scrolls the header to its start and loads the first entry at once, without waiting for
        // focus. channelsObserver calls this only with a non-empty list, so index 0 exists.
        headerAdapter.setChannels(channels);
        headerRecyclerView.scrollToPosition(0);
        loadChannel(channels.get(0));
        headerRecyclerView.setAdapter(headerAdapter);
    }

    /**
     * Tracks one focused header entry. focusedPosition picks the entry to load, and focusedView is
     * scaled up and given white label text.
     */
    public static class ChannelHeaderAdapter extends RecyclerView.Adapter<ChannelHeaderAdapter.HeaderViewHolder> {


        private static final int ITEM_SPACING_PX = 150;
        private static final float FOCUS_SCALE = 1.15f;
        private List<Asset> channels;
        private View focusedView = null;
        private int focusedPosition = 0;
        private boolean initialBind = true;
        OnChannelFocusListener focusListener;

        public ChannelHeaderAdapter(final Context ctx, final OnChannelFocusListener listener) {
            focusListener = listener;
        }

        @Override
        public int getItemCount() {
            // Zero until setChannels is called.
            return channels == null ? 0 : channels.size();
        }

        @Override
        public ChannelHeaderAdapter.HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.thematic_header_view, parent, false);

            // Return a view holder with the new layout
            return new ChannelHeaderAdapter.HeaderViewHolder(view);
        }

        public View getFocusedView() {
            return focusedView;
        }


        public int getFocusedPosition() {
            return focusedPosition;
        }

        public List<Asset> getChannels() {
            return channels;
        }

        public void setChannels(List<Asset> channels) {
            this.channels = channels;
        }

        @Override
        public void onBindViewHolder(HeaderViewHolder holder, int position) {
            ChannelHeaderAdapter.HeaderViewHolder headerHolder = holder;

            Asset channel = channels.get(position);

            // The tag carries the bound position, so the focus listener reads it from the view
            // itself.
            headerHolder.itemView.setTag(position);

            headerHolder.label.setText(channel.getTitle());

            headerHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        int position = (int) v.getTag();

                        // Refocusing the same entry only scales it up again. A new entry notifies
                        // the listener, turns the old label back to the selector colors and moves
                        // the highlight.
                        if (focusedPosition != position) {

                            focusedPosition = position;

                            focusListener.onChannelFocused(v, channels.get(position).getId());

                            // -1 is the ARGB int for opaque white.
                            headerHolder.label.setTextColor(-1);

                            if (focusedView != null) {
                                TextView reset = focusedView.findViewById(R.id.header_label);

                                if (reset != null) {
                                    reset.setTextColor(headerHolder.label.getContext().getResources()
                                            .getColorStateList(R.color.color_white_alpha_selector));
                                }
                            }
                            updateFocusedView(v, true);
                        } else {
                            if (focusedView != null) {
                                animateScale(focusedView, FOCUS_SCALE);
                            }
                        }
                    } else if (v == focusedView) {
                        // Losing focus shrinks the entry back to normal size, but it stays
                        // focusedView and therefore remains the entry to load.
                        animateScale(focusedView, 1);
                    }
                }
            });

            if (focusedPosition == position) {
                headerHolder.label.setTextColor(-1);
                updateFocusedView(headerHolder.itemView, false);
            } else {
                headerHolder.label.setTextColor(headerHolder.label.getContext().getResources().getColorStateList(R.color
                        .color_white_alpha_selector));
            }

            // The very first bind marks its entry as focused without animation. After that, only
            // the bind at focusedPosition does.
            if (initialBind) {
                headerHolder.label.setTextColor(-1);
                updateFocusedView(headerHolder.itemView, false);
                focusedPosition = position;
                initialBind = false;
            }
        }

        private void updateFocusedView(View v, boolean animate) {
            if (focusedView != null) {
                animateScale(focusedView, 1);
            }

            focusedView = v;

            if (focusedView != null) {
                if (animate) {
                    animateScale(focusedView, FOCUS_SCALE);
                }

                ShadowOverlayHelper.setNoneWrapperOverlayColor(focusedView, View.DRAWING_CACHE_QUALITY_AUTO);
            }
        }

        private void animateScale(View v, float scale) {
            // Scales both axes over 150 ms. A scale of 1 restores normal size.
            v.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(150L)
                    .start();
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.header_label);
            }
        }
    }

    /**
     * Adds spacing to the right of each header item except the last adapter item.
     */
    public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public HorizontalSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // No spacing after the last item
            if (itemPosition != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing;
            }
        }
    }

    public static LiveBrowseFragment newInstance(final boolean usedInBrowse, final boolean etsEnabled, final boolean elrEnabled) {
        // Both pm flags are false for a fragment created here.
        return newInstanceWithOptions(usedInBrowse, etsEnabled, elrEnabled, false, false);
    }

    /**
     * Every option is stored as an argument so that onCreate reads it again after the fragment is
     * recreated.
     */
    public static LiveBrowseFragment newInstanceWithOptions(boolean usedInBrowse, boolean etsEnabled, boolean elrEnabled, boolean isPmLvl3,
                                                            boolean isProfilePm) {
        LiveBrowseFragment fragment = new LiveBrowseFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_USED_IN_BROWSE, usedInBrowse);

        args.putBoolean(KEY_BBK_ETS, etsEnabled);
        args.putBoolean(KEY_BBK_ELR, elrEnabled);
        args.putBoolean(KEY_BBK_PMLVL3F, isPmLvl3);
        args.putBoolean(KEY_BBK_PMPRF, isProfilePm);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: with 7 cards, items 0 to 5 get a 40 px bottom offset and item 6 gets none. Other
     * cards in the last grid row still get the offset, because only the last adapter item is
     * excluded.
     */
    public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public BottomSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // No spacing for the last row
            if (itemPosition != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        }
    }
}
