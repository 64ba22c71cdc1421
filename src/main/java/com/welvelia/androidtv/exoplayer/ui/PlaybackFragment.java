/*
 * Plays video in a leanback playback screen by wiring a VideoPlayerController into a
 * PlayerControlsGlue. The glue's controls row sits in a rows adapter, and the video surface,
 * artwork and subtitle views are borrowed from a sibling fragment tagged "PlayerViewFragment".
 * Playback starts either from the activity intent (a direct URL, set up at once) or from a Content
 * item, whose playback metadata is fetched as LiveData from ContentProvider2 and then handed to
 * the controller together with those views. Depending on the SDK level the player is built in
 * onActivityCreated or onStart, and it is released in onStop. The isPlaybackReady flag decides
 * whether tickle may show the controls, and the landscape artwork is shown while loading and faded
 * out once playback begins.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.PlaybackSupportFragment;
import android.support.v17.leanback.app.PlaybackSupportFragmentGlueHost;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.PlaybackSeekDataProvider;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.presenters.DimmableRowPresenter;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.Util;

/**
 * Handles video playback with media controls.
 */
@TargetApi(21)
public class PlaybackFragment extends PlaybackSupportFragment
{
    /**
     * Tag of this fragment
     */
    public static final String TAG = "PlaybackFragment";

    /**
     * Logger
     */
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PlaybackFragment.class);

    /**
     * Set to the URL by playVideoWithOptions and cleared by playContent, so it is non-null only
     * during direct URL playback.
     */
    private String videoUrl;
    /**
     * These views come from the PlayerViewFragment layout in onCreate and stay null when that
     * fragment or its view is absent, so every later use must tolerate null.
     */
    private AspectRatioFrameLayout contentFrame;
    private ImageView foregroundView;
    private SurfaceView surfaceView;
    private ImageView artworkView;
    private SubtitleView subtitleView;
    private GridFragmentHost app;
    private ContentProvider2 contentProvider;
    private Handler handler;
    /**
     * Index 0 always holds the glue's controls row; setSelectedRow may append one ListRow after
     * it.
     */
    private android.support.v17.leanback.widget.ArrayObjectAdapter rowsAdapter;
    private MediaController mediaController;
    private MediaController.Callback mediaControllerCallback;
    private PlayerControlsGlue playerHelper;
    private PlaybackSupportFragmentGlueHost playerAdapter;
    private VideoPlayerController playbackController;
    private PlaybackListener playbackListener;

    /**
     * Pending playback metadata request for the current content; its observer detaches on the
     * first emission, so each request is handled once.
     */
    private LiveData<Response2<Playback>> liveMetadata;
    private LiveData<Content> liveContent;
    /**
     * The Content being played, or null for direct URL playback; returned by getPlaybackData.
     */
    private Object currentContent;
    /**
     * Id of the content whose artwork was last loaded. The artwork view is made visible and opaque
     * again only when a different id arrives.
     */
    private String currentContentId = "";

    /**
     * Waits for content details that carry images, then detaches itself so it acts once per
     * loadContentByTitle request. Emissions that are null or have no images leave it attached.
     */
    private Observer<Content> contentObserver = new Observer<Content>()
    {
        @Override
        public void onChanged(@Nullable Content content)
        {
            if (contentObserver != null && content != null && content.getImages() != null && liveContent != null)
            {
                liveContent.removeObserver(contentObserver);
                Uri uri = content.getImageUri(Image.ImageType.LANDSCAPE);

                if (uri != null)
                {
                    // For the same content the view is left as it is and the new image cross-fades
                    // in, so the artwork does not flash back to full opacity.
                    if (!currentContentId.equals(content.getId()))
                    {
                        artworkView.setVisibility(View.VISIBLE);
                        artworkView.setAlpha(1.0f);
                    }

                    currentContentId = content.getId();
                    com.bumptech.glide.Glide.with(getContext()).load(uri).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(artworkView);
                }
            }
        }
    };

    /**
     * One-shot handler for a playback metadata response: it removes itself on any emission,
     * including null, before acting.
     */
    private Observer<Response2<Playback>> metadataObserver = new Observer<Response2<Playback>>()
    {
        @Override
        public void onChanged(@Nullable Response2<Playback> metaDataResponse)
        {
            if (liveMetadata != null && metadataObserver != null)
            {
                liveMetadata.removeObserver(metadataObserver);
            }

            if (metaDataResponse != null)
            {
                Playback metaData = metaDataResponse.getData();
                // The && short-circuits, so getUri is only called once hasData has confirmed a
                // payload exists.
                if (metaDataResponse.hasData() && (metaData.getUri() != null))
                {
                    if (artworkView.getVisibility() == View.VISIBLE)
                    {
                        // Fades the artwork to transparent over 300 ms and removes it from layout
                        // only once the animation ends, so the video is revealed smoothly.
                        artworkView.animate().alpha(0).setDuration(300).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter()
                        {

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                artworkView.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Cleared seek data means the controls offer no thumbnail positions for the
                    // new stream.
                    playerHelper.setSeekProvider((PlaybackSeekDataProvider) null);
                    showControlsOverlay(true);

                    // Hands the stream to the controller with the borrowed views; nothing plays
                    // until this call.
                    playerHelper.getController().setup(metaData, surfaceView, subtitleView, contentFrame);
                }
                else
                {
                    TvError error = metaDataResponse.getError();

                    // Errors only reach the user when the host is a MediaPlayerOverlayActivity;
                    // under any other host a failed response is dropped silently.
                    if (getActivity() instanceof MediaPlayerOverlayActivity)
                    {
                        MediaPlayerOverlayActivity activity = (MediaPlayerOverlayActivity) getActivity();
                        activity.showError(getString(R.string.androidtv_error_default_message));

                        if (error != null)
                        {
                            activity.handleError(error);
                        }
                    }
                }
            }
            else
            {
                if (getActivity() instanceof MediaPlayerOverlayActivity)
                {
                    ((MediaPlayerOverlayActivity) getActivity()).showError(getString(R.string.androidtv_error_default_message));
                }
            }
        }
    };

    /**
     * Extra row shown below the controls; playContent takes it out of the adapter before starting
     * a new item.
     */
    private ListRow selectedRow = null;

    private void playFromActivityIntent()
    {
        playFromIntent(getActivity().getIntent());
    }

    private void initializePlayer()
    {
        // Order matters: the controller and its callback exist before the glue that wraps them,
        // and the glue is hosted before setupRows reads its controls row and row presenter.
        playbackController = new VideoPlayerController(getActivity());
        playbackController.setListener(playbackCallback);
        playbackListener = new PlaybackListener();
        playerHelper = new PlayerControlsGlue(getActivity(), playbackController, playbackListener);

        playerAdapter = new PlaybackSupportFragmentGlueHost(this);
        playerHelper.setHost(playerAdapter);

        setFadeCompleteListener(rowsListener);

        handler = new Handler();

        setupRows();

        boolean isPlaybackReady = playbackController.hasMetadata();
        boolean isPlaying = playbackController.isPlaying();
        // Progress updates run only when the controller already has metadata and is playing;
        // otherwise they stay off until playback is set up.
        playbackController.setProgressUpdatingEnabled(isPlaybackReady && isPlaying);

        // The activity's media controller is read only after the media session is initialised. A
        // non-null mediaController is what onStart later checks to skip rebuilding.
        playbackController.initMediaSession();
        mediaControllerCallback = playbackController.getMediaControllerCallback();
        mediaController = getActivity().getMediaController();
        mediaController.registerCallback(mediaControllerCallback);
    }

    private void setupRows()
    {

        // Maps the glue's controls row class to its own presenter and every ListRow to a
        // DimmableRowPresenter, so rows added by setSelectedRow render as dimmable lists.
        android.support.v17.leanback.widget.ClassPresenterSelector classPresenterSelector = new android.support.v17.leanback.widget.ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(playerHelper.getControlsRow().getClass(), playerHelper.getPlaybackRowPresenter());
        classPresenterSelector.addClassPresenter(ListRow.class, new DimmableRowPresenter());
        rowsAdapter = new android.support.v17.leanback.widget.ArrayObjectAdapter(classPresenterSelector);
        rowsAdapter.add(playerHelper.getControlsRow());
        // Refreshes the single controls row at position 0 so it binds with the presenter chosen
        // above.
        rowsAdapter.notifyArrayItemRangeChanged(0, 1);

        setOnItemViewClickedListener(itemClickedListener);
        setOnItemViewSelectedListener(itemSelectedListener);

        setAdapter(rowsAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On API 23 and below, the player is built here; above 23 it is built in onStart. The
        // surfaceView check also builds it here when the PlayerViewFragment views were not found
        // in onCreate. The intent is played once the player is built.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || surfaceView == null)
        {
            initializePlayer();
            playFromActivityIntent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Playback starts inactive, so tickle() will not show controls until a video or content is
        // loaded.
        setPlaybackActive(false);

        // We need to retrieve SurfaceView contained into PlayerViewFragment to play videos
        Fragment mediaControllerFrag = getFragmentManager().findFragmentByTag("PlayerViewFragment");
        // When the sibling fragment or its view is missing, the view fields stay null, and
        // onActivityCreated then builds the player whatever the SDK level.
        if (mediaControllerFrag != null && mediaControllerFrag.getView() != null)
        {
            contentFrame = mediaControllerFrag.getView().findViewById(R.id.content_frame);
            surfaceView = mediaControllerFrag.getView().findViewById(R.id.surface_view);
            foregroundView = mediaControllerFrag.getView().findViewById(R.id.surface_view_foreground);
            artworkView = mediaControllerFrag.getView().findViewById(R.id.exo_artwork);
            subtitleView = mediaControllerFrag.getView().findViewById(R.id.exo_subtitles);
        }

        // Type 0 is PlaybackSupportFragment.BG_NONE, so no dark background is drawn behind the
        // controls over the video.
        setBackgroundType(0);

        // The application must be a GridFragmentHost; any other type makes this cast throw
        // ClassCastException.
        app = (GridFragmentHost) getActivity().getApplication();
        contentProvider = app.getService(ContentProvider2.class);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // release player
        playerHelper.getController().release();

        // set to null player callbacks
        playbackController = null;
        playbackCallback = null;
        playerHelper = null;

        // Detaching both observers stops late LiveData emissions from touching the released player
        // or views.
        if (liveMetadata != null && metadataObserver != null)
        {
            liveMetadata.removeObserver(metadataObserver);
        }

        if (liveContent != null && contentObserver != null)
        {
            liveContent.removeObserver(contentObserver);
        }

        liveMetadata = null;
        liveContent = null;
    }

    @Override
    @TargetApi(24)
    public void onPause()
    {
        super.onPause();
        // Keeps playback going when the activity may stay visible behind another one or is in
        // picture-in-picture mode; otherwise the video is paused. Either way the controls overlay
        // is hidden with animation.
        if (playerHelper != null && playerHelper.isPlaying())
        {
            boolean requestedPlaybackInBkg = getActivity().requestVisibleBehind(true);
            boolean isInPipMode = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isInPipMode = MediaPlayerOverlayActivity.isPictureInPictureSupported(getContext()) && getActivity().isInPictureInPictureMode();
            }
            else
            {
                isInPipMode = MediaPlayerOverlayActivity.isPictureInPictureSupported(getActivity()) && getActivity().isInPictureInPictureMode();
            }

            if ((!requestedPlaybackInBkg) && (!isInPipMode))
            {
                playerHelper.getController().pause();
            }

            hideControlsOverlay(true);
        }
        else
        {
            // Withdraws any earlier visible-behind request when nothing is playing.
            getActivity().requestVisibleBehind(false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The player is built here unless onActivityCreated already built it, and built again
        // after onStop released it.
        if (mediaController == null)
        {
            // A null playerHelper means the player was never built. After onStop, releasePlayer
            // nulls mediaController but leaves playerHelper set, so a restart rebuilds the player
            // without replaying the launch intent.
            boolean firstStart = playerHelper == null;
            initializePlayer();
            if (firstStart)
            {
                playFromActivityIntent();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (mediaController != null)
        {
            // releasePlayer below also drops mediaController, which is what makes the next onStart
            // build the player again.
            mediaController.unregisterCallback(mediaControllerCallback);
        }

        if (playerHelper != null)
        {
            playerHelper.pause();
        }

        // Forced release: the player is freed even when it is still playing.
        releasePlayer(true);
        playerHelper.getController().onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void tickle()
    {
        // Until playback is marked active, user input and progress callbacks cannot bring up the
        // controls overlay.
        if (isPlaybackReady)
        {
            super.tickle();
        }
    }

    public Object getPlaybackData()
    {
        return currentContent;
    }

    public boolean isPlaying()
    {
        // playerHelper must exist here; only the controller is checked for null.
        return playerHelper.getController() != null && playerHelper.getController().isPlaying();
    }

    private void loadMetadata(Content content)
    {
        // Marked active before the request so tickle works while the metadata loads.
        setPlaybackActive(true);
        // Drops the observer from any earlier request so a stale response cannot set up the player
        // for the previous content.
        if (liveMetadata != null && metadataObserver != null)
        {
            liveMetadata.removeObserver(metadataObserver);
        }

        Uri uri = content.getImageUri(Image.ImageType.LANDSCAPE);

        if (uri != null)
        {
            // The artwork loads immediately so it covers the surface until metadataObserver or
            // onVideoSizeChanged fades it out.
            com.bumptech.glide.Glide.with(getContext()).load(uri).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(artworkView);
        }

        liveMetadata = contentProvider.getPlayback(content, StreamProvider.StreamType.DASH_SUPPORTED);
        // Observed with this fragment as lifecycle owner, so delivery stops when the fragment is
        // destroyed.
        liveMetadata.observe(this, metadataObserver);
    }

    /**
     * If force is false and playback is running, the player is kept. Either way, the listeners and
     * the media controller link are dropped. The fragment cannot receive player events again until
     * initializePlayer runs again.
     */
    public void releasePlayer(boolean force)
    {
        // With force false, a player that is playing keeps running; only the listener and media
        // controller links below are dropped.
        if ((!playerHelper.getController().isPlaying()) || force)
        {
            playerHelper.getController().setProgressUpdatingEnabled(false);
            playerHelper.getController().release();
        }

        // Clearing mediaController here is the signal onStart uses to run initializePlayer again.
        playbackListener = null;
        setFadeCompleteListener(null);
        if (mediaController != null && mediaControllerCallback != null)
        {
            mediaController.unregisterCallback(mediaControllerCallback);
        }
        mediaControllerCallback = null;
        mediaController = null;
    }

    /**
     * Marking playback inactive also calls hideControlsOverlay(false) when
     * isControlsOverlayVisible() holds. Marking it active changes nothing else.
     */
    public void setPlaybackActive(boolean isPlaybackReady)
    {
        // Also read by isStartingPlayback and tickle.
        this.isPlaybackReady = isPlaybackReady;
        if (!isPlaybackReady)
        {
            if (isControlsOverlayVisible())
            {
                hideControlsOverlay(false);
            }
        }
    }

    /**
     * False while the video is shrunk to leave room for the continue watching card.
     */
    public boolean isFullScreen()
    {
        return !reducedMode;
    }

    /**
     * Shrinks the video to the top right corner (controls hidden), or restores it to full screen.
     */
    public void setReducedMode(boolean reduced)
    {
        reducedMode = reduced;
        if (reduced && isControlsOverlayVisible())
        {
            hideControlsOverlay(true);
        }
        if (contentFrame != null)
        {
            // The pivot is the top-right corner, so a scale of 0.5 keeps that corner fixed. For
            // example, a 1920 px wide frame then covers x 960 to 1920 and only the top half of its
            // height.
            contentFrame.setPivotX(contentFrame.getWidth());
            contentFrame.setPivotY(0);
            contentFrame.setScaleX(reduced ? 0.5f : 1.0f);
            contentFrame.setScaleY(reduced ? 0.5f : 1.0f);
        }
    }

    /**
     * Called when the detail screen of the current content was removed for another content: the
     * current content is dropped, so the next one is loaded as new.
     */
    public void setDetailRemoved(boolean removed)
    {
        if (removed)
        {
            currentContent = null;
            // With the id cleared, the next contentObserver delivery treats any content as new and
            // makes the artwork visible and opaque again.
            currentContentId = "";
        }
    }

    /**
     * True once playback was requested and until the player actually plays.
     */
    public boolean isStartingPlayback()
    {
        return isPlaybackReady && playerHelper != null && !isPlaying();
    }

    public void setActivityControlsVisible(boolean visible)
    {
        // Does nothing when the host is not a MediaPlayerOverlayActivity; visible shows the
        // activity's spinner and false removes it.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MediaPlayerOverlayActivity)
        {
            if (visible)
            {
                ((MediaPlayerOverlayActivity) activity).showSpinner();
            }
            else
            {
                ((MediaPlayerOverlayActivity) activity).removeSpinnerFragment();
            }
        }
    }

    public void playFromIntent(Intent intent)
    {
        // Failures are only recorded as fatal errors in the ErrorReporter; nothing is played and
        // no message is shown from here.
        final ErrorReporter reporter = ((GridFragmentHost) getActivity().getApplication()).getService(ErrorReporter.class);

        if (intent == null)
        {
            reporter.addError(TvError.builder().withFatal().withMessage("initializePlayer() - Bad intent on " + PlaybackFragment.class.getSimpleName()).build());
        }
        else
        {
            FragmentActivity activity = getActivity();
            // The activity gets first chance at the intent; when handleIntent returns true it has
            // consumed it and no URL playback starts.
            if (activity != null && activity instanceof MediaPlayerOverlayActivity && ((MediaPlayerOverlayActivity) activity).handleIntent(intent))
            {
                return;
            }

            if (intent.hasExtra("key_video_url"))
            {
                // Only key_video_url is required; the other extras may be null. Stream format, DRM
                // type and token are passed as null, so playVideoWithOptions applies its defaults.
                playVideoWithOptions(intent.getStringExtra("key_video_label"),
                        intent.getStringExtra("key_video_desc"),
                        intent.getStringExtra("key_video_url"),
                        intent.getStringExtra("key_video_id"),
                        intent.getStringExtra("key_video_keyword"), null, null, null);
            }
            else
            {
                reporter.addError(TvError.builder().withFatal().withMessage("initializePlayer() - MediaPlayer Error - Bad intent").build());
            }
        }
    }

    public void loadContentByTitle(String contentTitle, Content.ContentType contentType)
    {
        Vod detailContent;

        // Drops any earlier details request so only the latest title triggers an artwork update.
        if (contentObserver != null && liveContent != null)
        {
            liveContent.removeObserver(contentObserver);
        }

        Vod.VodBuilder builder = Vod.builder();

        builder.setContentType(contentType);
        // The given title is used as the id of a placeholder Vod; getContentDetails resolves the
        // full item from it.
        builder.setId(contentTitle);

        // Series and season types are wrapped into catalog and collection groups; any other type
        // is requested as a plain Vod.
        if (contentType == Content.ContentType.VOD_SERIE)
        {
            detailContent = ContentCatalog.fromGroup(builder.build()).build();
        }
        else if (contentType == Content.ContentType.VOD_SEASON)
        {
            detailContent = ContentCollection.fromGroup(builder.build()).build();
        }
        else
        {
            detailContent = builder.build();
        }

        if (detailContent != null && contentProvider != null)
        {
            liveContent = contentProvider.getContentDetails(detailContent);
            liveContent.observe(this, contentObserver);
        }
    }

    public void playContent(Content content)
    {
        // Without an attached activity the call is ignored and the current content is not
        // replaced.
        if (getActivity() != null)
        {
            currentContent = content;
            videoUrl = null;
            if (selectedRow != null)
            {
                rowsAdapter.remove(selectedRow);
            }

            VideoItem videoItem = new VideoItem(content);

            playerHelper.setTitle(videoItem.getTitle(getContext()));
            playerHelper.setSubtitle(videoItem.getDescription());

            // When startPlayback accepts the item, the metadata is fetched and the player is set
            // up once it arrives; otherwise the current playback is restarted if it had ended.
            if (playerHelper.getController().startPlayback(videoItem))
            {
                loadMetadata(content);
            }
            else
            {
                playerHelper.getController().restartIfEnded();
            }
        }
    }

    public void playVideo(String title, String desc, String videoUrl, String mediaId, String endPoint)
    {
        playVideoWithOptions(title, desc, videoUrl, mediaId, endPoint, null, null, null);
    }

    public void playVideoWithOptions(String title, String desc, String videoUrl, String mediaId, String endPoint, Playback.StreamFormat streamFormat, Playback.DrmType drmType, String drmToken)
    {
        playerHelper.isPlaying();
        // Marked active first so tickle may show the controls as soon as the player reports
        // progress.
        setPlaybackActive(true);
        currentContent = null;
        this.videoUrl = videoUrl;
        VideoItem videoItem = new VideoItem(title, desc, videoUrl, mediaId, endPoint);

        playerHelper.setTitle(videoItem.getTitle(getContext()));
        playerHelper.setSubtitle(videoItem.getDescription());

        if (playerHelper.getController().startPlayback(videoItem))
        {
            // Builds playback metadata directly from the URL instead of asking the content
            // provider. A null stream format becomes UNKNOWN and a null DRM type becomes NONE,
            // while the token is passed as given.
            Playback metaData = Playback.builder().withError(Playback.ContentType.OTHER).withDrmType(drmType == null ? Playback.DrmType.NONE : drmType)
                    .withStreamFormat(streamFormat == null ? Playback.StreamFormat.UNKNOWN : streamFormat).withUri(videoUrl).withToken(drmToken).build();

            playerHelper.getController().setup(metaData, surfaceView, subtitleView, contentFrame);
        }
        else
        {
            playerHelper.getController().restartIfEnded();
        }
    }

    public void setSelectedRow(ListRow selectedRow)
    {
        // At most one extra row is kept after the controls row: the old one is removed before the
        // new one is added, and null just removes it.
        if (this.selectedRow != null)
        {
            rowsAdapter.remove(this.selectedRow);
        }

        this.selectedRow = selectedRow;
        if (this.selectedRow != null)
        {
            rowsAdapter.add(this.selectedRow);
        }
    }

    /**
     * Seek positions spread evenly over a time range, for use as a PlaybackSeekDataProvider.
     */
    private class PositionArray extends PlaybackSeekDataProvider
    {
        protected long[] positions;

        /**
         * Spreads the positions from 0 to endPos.
         */
        public PositionArray(long endPos, int nbPos)
        {
            this(0, endPos, nbPos);
        }

        @Override
        public long[] getSeekPositions()
        {
            return positions;
        }

        public PositionArray(long startPosition, long endPosition, int nbOfPosition)
        {
            this.positions = new long[nbOfPosition];

            for (int i = 0; i < positions.length; i++)
            {
                // The multiplication happens in long before the division, so only the final result
                // truncates. For 0 to 10 with 4 positions: i*10/3 gives 0, 3, 6, 10. nbOfPosition
                // must be at least 2, because the divisor is nbOfPosition - 1.
                this.positions[i] = startPosition + i * (endPosition - startPosition) / (nbOfPosition - 1);
            }
        }

    }

    @Override
    protected void onVideoSizeChanged(int oldPosition, int newPosition)
    {
        // Each size report rebuilds the glue's actions and, if the artwork is still visible, fades
        // it out over 300 ms and removes it, in the same way a successful metadata response does.
        playerHelper.rebuildActions();
        if (artworkView != null && artworkView.getVisibility() == View.VISIBLE)
        {
            artworkView.animate().alpha(0).setDuration(300).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter()
            {

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    artworkView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Bridge from controller events to this fragment's overlay and rows.
     */
    VideoPlayerController.PlayerCallback playbackCallback = new VideoPlayerController.PlayerCallback()
    {
        @Override
        public void onProgressUpdated()
        {
            // Progress can be reported before setupRows has created the adapter; those updates are
            // skipped.
            if (rowsAdapter == null)
            {
                return;
            }

            notifyPlaybackRowChanged();
        }

        @Override
        public void onUserInteraction()
        {
            // Goes through the overridden tickle, so input before playback is active shows
            // nothing.
            tickle();
        }

        @Override
        public void onControlsVisibilityChanged(boolean isPlaying)
        {
            // The overlay is always hidden; the flag only picks whether the hide is animated.
            hideControlsOverlay(isPlaying);
        }

        @Override
        public void onFullscreenChanged(boolean backgroundEnabled)
        {
            if (foregroundView != null)
            {
                // The foreground layer is opaque while the background is enabled and transparent
                // otherwise, the same alpha values rowsListener uses.
                foregroundView.setAlpha(backgroundEnabled ? 1.0f : 0.0f);
            }
        }

        @Override
        public void onWatchStarted(Channel channel)
        {
        }

        @Override
        public void onStateChanged(VideoItem videoItem, VideoPlayerController.PauseReason pauseReason)
        {
        }

        @Override
        public void onWatchStopped(Channel channel)
        {
        }

    };

    /**
     * The foreground overlay goes opaque on onFadeInComplete() and transparent on
     * onFadeOutComplete().
     */
    PlaybackSupportFragment.OnFadeCompleteListener rowsListener = new PlaybackSupportFragment.OnFadeCompleteListener()
    {
        @Override
        public void onFadeInComplete()
        {
            if (foregroundView != null)
            {
                foregroundView.setAlpha(1.0f);
            }
        }

        @Override
        public void onFadeOutComplete()
        {
            if (foregroundView != null)
            {
                foregroundView.setAlpha(0.0f);
            }
        }
    };

    /**
     * Empty listener handed to PlayerControlsGlue; showing and hiding the controls triggers
     * nothing extra here.
     */
    class PlaybackListener implements PlayerControlsGlue.ControlsListener
    {
        @Override
        public void showControls()
        {
        }

        @Override
        public void hideControls()
        {
        }
    }

    /**
     * Set only through setPlaybackActive. It gates tickle and isStartingPlayback.
     */
    private boolean isPlaybackReady = false;
    /**
     * Starts in full screen; setReducedMode changes it and isFullScreen reports it.
     */
    private boolean reducedMode = false;

    OnItemViewClickedListener itemClickedListener = new OnItemViewClickedListener()
    {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
        {
            // Clicking an action only marks it as the glue's focused action. Clicking any other
            // item clears that focus and passes the item to a MediaPlayerOverlayActivity host.
            if (item instanceof android.support.v17.leanback.widget.Action)
            {
                playerHelper.setFocusedAction((android.support.v17.leanback.widget.Action) item);
            }
            else
            {
                playerHelper.setFocusedAction((android.support.v17.leanback.widget.Action) null);

                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MediaPlayerOverlayActivity)
                {
                    ((MediaPlayerOverlayActivity) activity).handleAction(item);
                }
            }
        }
    };

    OnItemViewSelectedListener itemSelectedListener = new OnItemViewSelectedListener()
    {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
        {
            // Tracks the focused action in the same way as clicks, but a selected non-action item
            // is not passed on to the activity.
            if (item instanceof android.support.v17.leanback.widget.Action)
            {
                playerHelper.setFocusedAction((android.support.v17.leanback.widget.Action) item);
            }
            else
            {
                playerHelper.setFocusedAction((android.support.v17.leanback.widget.Action) null);
            }
        }
    };

    private enum ConsumeState
    {
        NOT,
        PENDING,
        CONSUMED
    }
}
