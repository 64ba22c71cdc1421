/*
 * Drives video playback for a leanback transport-control UI through a PlayerFacade, and mirrors
 * its state into a MediaSession so that media keys and system controls reach the same pause,
 * resume, seek and skip logic. A self-rescheduling MSG_UPDATE tick on a Handler calls syncState().
 * syncState() compares position with duration and queues MSG_ENDING or MSG_ENDED, which open the
 * continue-watching screen or leave the activity. Seeks are debounced: the target is held in
 * seekPosition and applied 200 ms later, and getCurrentPosition() reports that target meanwhile.
 * The expected order is startPlayback() to set the metadata and session, then setup() to load and
 * attach the surface, and finally release().
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import app.tv.connection.TvSession;
import app.playback.session.PlayerFacade;
import app.network.TimeUtils;
import app.player2.session.PlaybackSession;

import com.dalrera.android.tv.v2.exoplayer.qs.MediaQsInfo;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.welvelia.androidtv.common.GridFragmentHost;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Controller used to manage the playback of a video.
 *
 * It also triggers the continue watching popup when the video is ending or has finished.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoPlayerController extends android.support.v17.leanback.media.PlayerAdapter {

    /**
     * Base time unit for the end-of-playback thresholds and the one-second checks below.
     */
    static final long SECOND_MS = 1000;
    /**
     * Once fewer than these 5000 ms remain, playback counts as ending even when the ratio is still
     * below END_RATIO.
     */
    static final long HIDE_DELAY_MS = 5 * SECOND_MS;
    /**
     * Position/duration ratio above which playback counts as ending; for a 600000 ms video that is
     * any position past 588000 ms.
     */
    static final float END_RATIO = 0.98f;

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(VideoPlayerController.class);

    /**
     * What codes for the private Handler; MSG_UPDATE drives the periodic sync, and the other two
     * carry the end-state decision made by sendEndMessage().
     */
    private static final int MSG_UPDATE = 1;
    private static final int MSG_ENDING = 2;
    private static final int MSG_ENDED = 3;

    /**
     * Item being played; null until startPlayback() or loadMetadata() sets it, and most queries
     * return defaults while it is null.
     */
    protected VideoItem metadata = null;

    private Activity activity;
    private PlayerFacade player;
    /**
     * Pending debounced seek target in ms, or null when none is queued; seekRunnable consumes it
     * and computePosition(true) reports it.
     */
    private Long seekPosition;
    private GridFragmentHost app;
    /**
     * Optional UI callback; seekTo() enters mini mode only when it is set.
     */
    private VideoPlayerController.PlayerCallback listener;
    private MediaSession mediaSession;
    /**
     * True while seekTo() has shrunk the surface into a preview; play() restores full size and
     * clears it.
     */
    private boolean miniMode = false;

    private SurfaceView surfaceView;
    private AspectRatioFrameLayout aspectRatioLayout;
    private MediaQsInfo qualityTracker;
    /**
     * Guards the one-time resume seek that runs on the first video size report after the player is
     * created.
     */
    private boolean initialized = false;

    /**
     * Result of getEndState(): ON means keep playing, ENDIND means close to the end, and FINISHED
     * means less than a second is left.
     */
    private enum PlaybackEndState {
        ON,
        ENDIND,
        FINISHED,
    }

    /**
     * Created with Handler(Callback), so messages run on the looper of the thread that built the
     * controller; it processes the tick and both end messages.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENDING:
                    // The continue-watching screen opens only when the player's current item
                    // matches metadata.contentItem or is unknown, so content that has already
                    // changed does not show a stale prompt.
                    if (player == null || player.getCurrentContent() == null || player.getCurrentContent().getItem() == null || player.getCurrentContent().getItem().equals(metadata.contentItem)) {
                        if (activity instanceof MediaPlayerOverlayActivity) {
                            ((MediaPlayerOverlayActivity)activity).showContinueWatching(metadata,
                                ContinueWatchingFragment.ContinueWatchingType.VIDEO_ENDING, getRemainingTime());
                            // Returning true marks the message handled; for other activity types
                            // the case breaks out and falls to return false.
                            return true;
                        }
                    }
                    break;
                case MSG_ENDED:
                    // Stop the periodic updates
                    setProgressUpdatingEnabled(false);

                    // The 1000 ms minimum keeps a zero or unknown (-1) duration from closing the
                    // player as finished.
                    if (getDuration() >= SECOND_MS && (player.getCurrentContent() == null ||
                        player.getCurrentContent().getItem() == null ||
                        player.getCurrentContent().getItem().equals(metadata.contentItem))) {
                        if (activity instanceof MediaPlayerOverlayActivity) {
                            // When showContinueWatching declines to show the screen, the activity
                            // is finished instead; if it does show, the handler returns false and
                            // the activity stays open.
                            if (!((MediaPlayerOverlayActivity)activity).showContinueWatching(metadata,
                                ContinueWatchingFragment.ContinueWatchingType.VIDEO_FINISHED, getRemainingTime())) {
                                ((MediaPlayerOverlayActivity)activity).finishActivity();
                                return true;
                            }
                            return false;
                        } else if (activity != null){
                            // Activities that are not the overlay activity are left through a
                            // simulated back press.
                            activity.onBackPressed();
                            return true;
                        }
                    }
                    break;
                // A self-rescheduling tick: each update syncs state and queues the next one after
                // getHideDelay(). The loop runs until setProgressUpdatingEnabled(false) removes
                // MSG_UPDATE or the player is released.
                case MSG_UPDATE:
                    syncState();
                    scheduleHideMessage();
                    return true;
            }
            return false;
        }
    });

    /**
     * Debounce target for scheduleSeek(): it applies the last queued position once and then clears
     * it, so later position reads return the player's real position.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekPosition != null) {
                if (player != null) {
                    player.seekTo(seekPosition);
                }
                seekPosition = null;
            }
        }
    };

    /**
     * Forwards MediaController events to the leanback adapter callback; a STATE_NONE update skips
     * syncState() and only refreshes the play state.
     */
    private MediaController.Callback mediaControllerCallback = new MediaController.Callback() {
        /**
         * Override to handle changes in playback state.
         */
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackState state) {
            // Player state changes
            if (state.getState() != PlaybackState.STATE_NONE) {
                syncState();
            }
            getCallback().onPlayStateChanged(VideoPlayerController.this);
        }

        /**
         * Override to handle changes to the current metadata.
         *
         * @param metadata The current metadata for the session or null
         *            if none.
         * @see MediaMetadata
         */
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            getCallback().onMetadataChanged(VideoPlayerController.this);
        }
    };

    /**
     * Receives session events from the PlayerFacade and the bridged ExoPlayer events from setup(),
     * and turns them into spinner changes, aspect-ratio updates, subtitle text and callback
     * notifications.
     */
    private SessionListener playerListener = new SessionListener() {
        @Override
        public void onError(ErrorType errorType, Exception e) {}

        @Override
        public void onProgress(int videoPositionMs, int videoDurationMs, float videoBuffer) {
            getCallback().onCurrentPositionChanged(VideoPlayerController.this);
        }

        @Override
        public void onStateChanged(PlaybackSession.State state) {
            // BUFFERING shows the spinner; READY and ENDED both remove it, and every state change
            // is then reported to the adapter callback.
            if (state == PlaybackSession.State.BUFFERING) {
                if (activity != null && (activity instanceof MediaPlayerOverlayActivity)) {
                    ((MediaPlayerOverlayActivity)activity).showSpinner();
                }
            } else if (state == PlaybackSession.State.READY) {
                if (activity != null && (activity instanceof MediaPlayerOverlayActivity)) {
                    ((MediaPlayerOverlayActivity)activity).removeSpinnerFragment();
                }
            } else if (state == PlaybackSession.State.ENDED) {
                if (activity != null && (activity instanceof MediaPlayerOverlayActivity)) {
                    ((MediaPlayerOverlayActivity)activity).removeSpinnerFragment();
                }
            }
            getCallback().onPlayStateChanged(VideoPlayerController.this);

        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

            getCallback().onVideoSizeChanged(VideoPlayerController.this, width, height);

            // Display aspect ratio is width times pixel ratio divided by height; 1440x1080 with a
            // pixel ratio of 4/3 gives 1.777. A zero dimension leaves the ratio at 1.
            float ratio = 1;
            if(height != 0 && width != 0) {
                ratio = (float) width * pixelWidthHeightRatio / height;
            }

            if(aspectRatioLayout != null) {
                aspectRatioLayout.setAspectRatio(ratio);
            }

            getCallback().onDurationChanged(VideoPlayerController.this);

            if (listener != null) {
                listener.onProgressUpdated();
            }

            // Copies the stored continue-watching key and value into the current media's title and
            // description, the same fields that setContinueWatchingKey/Value write. A missing
            // provider service skips this step.
            if (metadata != null && metadata.getContent() instanceof Content) {
                try {
                    IContinueWatchingProvider 	continueWatchingProvider = app.getService(IContinueWatchingProvider.class);
                    String continueWatchingKey = continueWatchingProvider.getKey((Content) metadata.getContent());
                    if (continueWatchingKey != null) {
                        player.getCurrentMedia().setTitle(continueWatchingKey);
                    }
                    String continueWatchingValue = continueWatchingProvider.getValue((Content) metadata.getContent());
                    if (continueWatchingValue != null) {
                        player.getCurrentMedia().setDescription(continueWatchingValue);
                    }
                } catch (MissingServiceException e) {
                    // ignore
                }
            }

            // Resumes from the saved position only on the first size report after creation, so
            // later size changes do not seek again.
            if (!initialized && player != null) {
                seekToLastPosition(player.getCurrentContent());
                initialized = true;
            }
        }

        @Override
        public void onSubtitleChanged(app.player.api.PlaybackSession.TextCue subtitle) {
            // A non-empty cue text shows the subtitle TextView, and a null or empty one clears and
            // hides it; without that view in the layout the cue is ignored.
            TextView textView = (TextView)activity.findViewById(R.id.media_player_subtitle);
            if (textView != null) {
                if (subtitle.getText() != null && !TextUtils.isEmpty(subtitle.getText().toString())){
                    textView.setText(subtitle.getText().toString());
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Routes MediaSession transport commands to this controller's methods, so remote or key input
     * follows the same rules as the UI; for example, pause is ignored for live content.
     */
    private class MediaSessionCallback extends MediaSession.Callback {

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPause() {
            // Goes through pause(), which does nothing without metadata and for LIVE items.
            VideoPlayerController.this.pause();
        }

        @Override
        public void onPlay() {
            VideoPlayerController.this.resume();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onSeekTo(long pos) {
            if (player != null) {
                // Seeks directly instead of through the debounce, so a session seek applies at
                // once.
                player.seekTo(pos);
            }
            super.onSeekTo(pos);
        }

        @Override
        public void onSkipToNext() {
            VideoPlayerController.this.next();
        }

        @Override
        public void onSkipToPrevious() {
            VideoPlayerController.this.previous();
        }

        @Override
        public void onStop() {
            // Drops any queued debounced seek so it cannot fire after the session stops.
            if (handler != null) {
                handler.removeCallbacks(seekRunnable);
            }
            super.onStop();
        }
    };

    /**
     * Expects the application object to be a GridFragmentHost; the player is created immediately,
     * so the controller holds a player from construction until release().
     */
    public VideoPlayerController(Activity activity) {
        this.activity = activity;
        this.app = (GridFragmentHost) activity.getApplication();

        if (player == null) {
            createPlayer(this.activity);
        }
    }

    /**
     * True only for REPLAY or VOD items whose player offers more than one quality; a single
     * quality means there is nothing to choose.
     */
    public boolean hasVideoQualities() {
        boolean hasQualities = false;
        if (player != null) {
            List<VIDEO_PIXEL_QUALITY> videoPixelQualities = player.getAvailableQualities();
            if (videoPixelQualities != null && videoPixelQualities.size() > 1) {
                if (metadata != null && metadata.getType() != null) {
                    if (metadata.getType() == VideoItem.ContentType.REPLAY ||
                            metadata.getType() == VideoItem.ContentType.VOD) {
                        hasQualities = true;
                    }
                }
            }
        }
        return hasQualities;
    }

    /**
     * Uses the current media's tags as the audio track list, and requires at least two tracks and
     * a REPLAY or VOD item.
     */
    public boolean hasAudioTracks() {
        boolean hasTracks = false;
        if (player != null) {
            String[] audioTracks = player.getCurrentMedia().getTags();
            if (audioTracks != null && audioTracks.length > 1) {
                if (metadata != null && metadata.getType() != null) {
                    if (metadata.getType() == VideoItem.ContentType.REPLAY ||
                        metadata.getType() == VideoItem.ContentType.VOD) {
                        hasTracks = true;
                    }
                }
            }
        }
        return hasTracks;
    }

    /**
     * Uses the current media's categories as the text track list; one track is enough, unlike the
     * audio check, and the item must be REPLAY or VOD.
     */
    public boolean hasTextTracks() {
        boolean hasTracks = false;
        if (player != null) {
            String[] textTracks = player.getCurrentMedia().getCategories();
            if (textTracks != null && textTracks.length != 0) {
                if (metadata != null && metadata.getType() != null) {
                    if (metadata.getType() == VideoItem.ContentType.REPLAY ||
                        metadata.getType() == VideoItem.ContentType.VOD) {
                        hasTracks = true;
                    }
                }
            }
        }
        return hasTracks;
    }

    /**
     * The 500 ms returned here is the interval scheduleHideMessage() uses between MSG_UPDATE
     * ticks.
     */
    public int getHideDelay() {
        return 500;
    }

    public boolean isSeekable() {
        return true;
    }

    /**
     * Stores the new item and, without waiting for the thumbnail, publishes session metadata and a
     * BUFFERING state. The Glide thumbnail load fills in the item's thumbnail later, when it
     * finishes.
     */
    private void loadMetadata(final VideoItem metaData) {
        metadata = metaData;

        com.bumptech.glide.Glide.with(activity)
                .asBitmap()
                .load(metadata.getLandscapeImageUrl())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            @NonNull Bitmap resource,
                            @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {

                        metadata.setThumbnail(new BitmapDrawable(activity.getResources(), resource));
                    }
                });

        updateMetadata();

        updatePlaybackState(PlaybackState.STATE_BUFFERING);

        getCallback().onPlayStateChanged(this);
    }

    /**
     * LIVE position is the time elapsed since the current program started; a program that began 30
     * minutes ago gives 1800000. Other stream types use the pending seek target when applySkips is
     * set, and the player position otherwise. The result is -1 without a player, metadata or live
     * program.
     */
    private int computePosition(boolean applySkips) {
        int position = -1;
        if (player != null && metadata != null && metadata.getStreamType() != null) {
            switch (metadata.getStreamType()) {
                case LIVE:
                    Program program = metadata.getCurrentProgram();
                    if (program != null) {
                        long startTime = program.getStartTime();
                        long timeInChannel = TimeUtils.getCurrentTimeMillis() - startTime;
                        position = (int) timeInChannel;
                    }
                    break;
                default:
                    if (applySkips && seekPosition != null) {
                        position = seekPosition.intValue();
                    } else {
                        position = (int) (player.getCurrentPosition().getDuration(TimeUnit.MILLISECONDS));
                    }
                    break;
            }
        }
        return position;
    }

    /**
     * Uses the real player position instead of the pending seek target. For a 600000 ms video,
     * position 590000 leaves 10000 ms at ratio 0.983, which gives ENDIND; position 599500 leaves
     * 500 ms, which gives FINISHED.
     */
    private PlaybackEndState getEndState() {
        long position = computePosition(false);
        long duration = getDuration();

        // A position past the duration, an unstarted position or an unknown duration counts as
        // still playing, so bad readings never end playback.
        if (position > duration || position <= 0 || duration <= 0) {
            return PlaybackEndState.ON;
        }

        float ratio = (float) position / duration;
        long endingPeriod = duration - position;

        if (endingPeriod < SECOND_MS) {
            return PlaybackEndState.FINISHED;
        }

        if (ratio > END_RATIO || endingPeriod < HIDE_DELAY_MS) {
            return PlaybackEndState.ENDIND;
        }

        return PlaybackEndState.ON;
    }

    public MediaQsInfo getQualityTracker() {
        return qualityTracker;
    }

    /**
     * Text fields go into the builder at once, but the MediaSession receives them only in the
     * artwork callback, bundled with the cropped image. If the activity is already destroyed or
     * the image never arrives, this call does not update the session metadata.
     */
    private void updateMetadata() {

        final MediaMetadata.Builder mb = new MediaMetadata.Builder();

        mb.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, metadata.getSeriesName(activity));
        mb.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, metadata.getSubtitle(activity));
        mb.putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, metadata.getDescription());
        // The value from getDuration() is multiplied by SECOND_MS before it goes into
        // METADATA_KEY_DURATION.
        mb.putLong(MediaMetadata.METADATA_KEY_DURATION, SECOND_MS * getDuration());
        mb.putString(MediaMetadata.METADATA_KEY_TITLE, metadata.getTitle(activity));

        // Glide is not started for a destroyed activity.
        if (!activity.isDestroyed()) {
            com.bumptech.glide.Glide
                    .with(activity)
                    .asBitmap()
                    .load(metadata.getLandscapeImageUrl())
                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(
                                @NonNull Bitmap resource,
                                @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {

                            mb.putBitmap(MediaMetadata.METADATA_KEY_ART, resource);
                            if (mediaSession != null) {
                                mediaSession.setMetadata(mb.build());
                            }
                        }
                    });
        }

        updateSessionActivity();
    }

    /**
     * Clears earlier end messages first, so at most one end decision is queued. Because
     * syncState() calls this on every tick, MSG_ENDING is sent again each tick for as long as the
     * state stays ENDIND.
     */
    private void sendEndMessage() {
        handler.removeMessages(MSG_ENDED);
        handler.removeMessages(MSG_ENDING);

        switch (getEndState()) {
        case FINISHED:
            handler.sendMessage(handler.obtainMessage(MSG_ENDED));
            break;
        case ENDIND:
            handler.sendMessage(handler.obtainMessage(MSG_ENDING));
            break;
        default:
            break;
        }
    }

    /**
     * Duration minus the actual player position, ignoring any pending seek; this is the figure
     * handed to the continue-watching screen.
     */
    private long getRemainingTime() {
        long position = computePosition(false);
        long duration = getDuration();

        return duration - position;
    }

    /**
     * The fresh message is obtained before the queue is cleared; it is not queued yet, so
     * removeMessages leaves it alone and exactly one tick stays pending.
     */
    private void scheduleHideMessage() {
        if (player != null) {
            Message msg = handler.obtainMessage(MSG_UPDATE);
            handler.removeMessages(MSG_UPDATE);
            handler.sendMessageDelayed(msg, getHideDelay());
        }
    }

    /**
     * Rebuilds the PendingIntent the session uses to reopen the player. FLAG_CANCEL_CURRENT
     * replaces any earlier one with request code 0 so new extras take effect.
     */
    private void updateSessionActivity() {
        if (mediaSession == null) {
            return;
        }

        Intent intent = new Intent(activity, MediaPlayerOverlayActivity.class);
        if (metadata != null && metadata.getStreamType() != null) {
            // The switch uses getType() even though the guard above checks getStreamType().
            switch (metadata.getType()) {
                case VOD:
                    String elementId = null;
                    Content.ContentType elementType = Content.ContentType.VOD;

                    Content vodContent = (Content) metadata.getContent();
                    // A series id takes precedence over a season id, and an empty extra counts as
                    // missing because of TextUtils.isEmpty.
                    if (!TextUtils.isEmpty(vodContent.getExtra("extra_series_id"))) {
                        elementId = vodContent.getExtra("extra_series_id");
                        elementType = Content.ContentType.VOD_SERIE;
                    } else if (!TextUtils.isEmpty(vodContent.getExtra("extra_season_id"))) {
                        elementId = vodContent.getExtra("extra_season_id");
                        elementType = Content.ContentType.VOD_SEASON;
                    }
                    //If no parent for vod, then vod is its own parent
                    if (elementId == null) {
                        elementId = vodContent.getId();
                    }

                    break;

                case MEDIA:

                    // For MEDIA items, everything needed to replay the clip goes into the intent
                    // extras.
                    intent.putExtra("key_video_label", metadata.getTitle(activity));
                    intent.putExtra("key_video_desc", metadata.getDescription());
                    intent.putExtra("key_video_url", metadata.getVideoUrl());
                    intent.putExtra("key_video_id", metadata.getVideoId());
                    intent.putExtra("key_video_keyword", metadata.getVideoKeyword());

                    break;
                default:
                    break;
            }
        }
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mediaSession.setSessionActivity(pIntent);
    }

    /**
     * Does nothing until initMediaSession() has created the session.
     */
    private void updatePlaybackState(int state) {
        if (mediaSession == null) {
            return;
        }
        PlaybackState.Builder psb = new PlaybackState.Builder();
        // The position comes from getCurrentPosition(), so a pending seek target is reported as the
        // current position.
        psb.setState(state, getCurrentPosition(), 1.0f)
            .setActions(getSkipDelay());
        mediaSession.setPlaybackState(psb.build());
    }

    /**
     * Builds the session action mask from the stream type: LIVE allows only play and pause, REPLAY
     * and VOD add rewind and fast forward, and other types or a missing player or metadata also
     * allow skipping.
     */
    private long getSkipDelay() {
        if (player != null && metadata != null && metadata.getStreamType() != null) {
            switch (metadata.getStreamType()) {
            case LIVE:
                return PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE;
            case REPLAY:
            case VOD:
                return PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_REWIND |
                    PlaybackState.ACTION_FAST_FORWARD;
            default:
            return PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_REWIND
                    | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT;
            }
        }
        return  PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_REWIND
                | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT;
    }

    /**
     * Maps isPlaying() to 1 or 0.
     */
    public int getPlaybackFlag() {
        return isPlaying() ? 1 : 0;
    }

    /**
     * True starts or restarts the MSG_UPDATE tick loop, and false cancels the pending tick, which
     * ends the loop.
     */
    @Override
    public void setProgressUpdatingEnabled(boolean hide) {
        if (hide) {
            scheduleHideMessage();
        } else {
            handler.removeMessages(MSG_UPDATE);
        }
    }

    public MediaController.Callback getMediaControllerCallback() {
        return mediaControllerCallback;
    }

    /**
     * Creates the session only once, activates it with a STATE_NONE state, and installs a
     * MediaController for it on the activity so that its transport controls reach
     * MediaSessionCallback.
     */
    public void initMediaSession() {
        if (mediaSession == null) {
            mediaSession = new MediaSession(activity, "VideoPlayer Session");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSessionCallback());
            mediaSession.setActive(true);

            updatePlaybackState(PlaybackState.STATE_NONE);

            MediaController controller = new MediaController(activity, mediaSession.getSessionToken());
            activity.setMediaController(controller);
        }
    }

    /**
     * LIVE items ignore pause, and nothing happens before metadata is set.
     */
    @Override
    public void pause() {
        if (!hasMetadata()) {
            return;
        }

        if (metadata.getType() != VideoItem.ContentType.LIVE) {
            pausePlayback();
        }
    }

    /**
     * Acts only while isPlaying() is true, which here reports player.isLive(). It publishes PAUSED
     * to the session and tells the listener the reason.
     */
    public void pausePlayback() {
        if (isPlaying()) {
            if (player != null) {
                player.pause();
            }
            updatePlaybackState(PlaybackState.STATE_PAUSED);
            if (listener != null) {
                listener.onStateChanged(metadata, VideoPlayerController.PauseReason.PAUSED);
            }
        }
    }

    /**
     * Skipped before metadata exists; otherwise it only asks the player to play, and no session
     * state is published here.
     */
    public void resume() {
        if (!hasMetadata()) {
            return;
        }
        if (player != null) {
            player.play();
        }
    }

    /**
     * After this the player and session are null, scheduleHideMessage() stops rescheduling, and
     * the player listener is detached and dropped.
     */
    public void release() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        if (player != null) {
            if (playerListener != null) {
                player.removeListener(playerListener);
            }
            // Make it stop displaying values
            player.stopContent(Playback.ContentType.OTHER);
            playerListener = null;
            player = null;
        }
    }

    public void onDestroy() {
    }

    /**
     * Runs on every MSG_UPDATE tick and on non-NONE controller state changes: it first
     * re-evaluates the end state, then refreshes position and buffer in the UI.
     */
    public void syncState() {
        sendEndMessage();
        getCallback().onCurrentPositionChanged(this);
        getCallback().onBufferedPositionChanged(this);
    }

    /**
     * Only LIVE items react: previous reports the channel as watch started, and next reports it as
     * watch stopped. The item's content must be a Channel.
     */
    @Override
    public void previous() {
        if (listener != null && metadata != null && metadata.getStreamType() != null) {
            if (metadata.getStreamType() == Playback.ContentType.LIVE) {
                listener.onWatchStarted((Channel) metadata.getContent());
            }
        }
    }

    /**
     * Returns 336 for LIVE items and 224 in every other case, including when there is no metadata.
     */
    @Override
    public long getSupportedActions() {
        if (metadata != null && metadata.getStreamType() != null) {
            switch (metadata.getStreamType()) {
            case LIVE:
                return 336;
            default:
                return 224;
            }
        }
        return 224;
    }

    @Override
    public void next() {
        if (listener != null && metadata != null && metadata.getStreamType() != null) {
            if (metadata.getStreamType() == Playback.ContentType.LIVE) {
                listener.onWatchStopped((Channel) metadata.getContent());
            }
        }
    }

    public boolean hasMetadata() {
        return metadata != null;
    }

    /**
     * LIVE duration is program end minus start, cast to int; other stream types return
     * player.getBufferPercentage(). The result is -1 without a player, metadata or current
     * program.
     */
    @Override
    public long getDuration() {
        int duration = -1;
        if (player != null && metadata != null && metadata.getStreamType() != null) {
            switch (metadata.getStreamType()) {
            case LIVE:
                Program program = metadata.getCurrentProgram();
                if (program != null) {
                    long startTime = program.getStartTime();
                    long endTime = program.getEndTime();
                    duration = (int) (endTime - startTime);
                }
                break;
            default:
                duration = player.getBufferPercentage();
                break;
            }
        }
        return duration;
    }

    public PlaybackSession getPlayer() {
        return player;
    }

    /**
     * Includes the pending debounced seek target, so the seek bar shows where a seek will land
     * before it is applied.
     */
    @Override
    public long getCurrentPosition() {
        long position = computePosition(true);
        return position;
    }

    /**
     * The playing flag is player.isLive(); false once the player is released.
     */
    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isLive();
        }
        return false;
    }

    /**
     * Negative positions are ignored. The surface is shrunk into a preview that follows the target
     * along the bar, and the real seek is debounced through scheduleSeek().
     */
    @Override
    public void seekTo(long position) {
        if (player != null && position >= 0) {
            // Mini mode is entered only when a listener is set. Otherwise play() will not restore
            // the surface.
            if (!miniMode) {
                if (listener != null) {
                    miniMode = true;
                }
            }

            if (surfaceView != null) {
                // X offset is 250 + position * 1420 / duration - 960; halfway through the video
                // this gives 250 + 710 - 960 = 0. The long division needs a non-zero
                // getDuration(), or it throws ArithmeticException.
                float x = (float)((250 + position * 1420 / getDuration()) - 960);
                surfaceView.setScaleX(0.25f);
                surfaceView.setScaleY(0.25f);

                surfaceView.setX(x);
                surfaceView.setY(190);

                if (listener != null) {
                    listener.onControlsVisibilityChanged(false);
                }
            }

            scheduleSeek(position);
        }
    }

    /**
     * Seeks straight to 0 when the end state is ENDIND or FINISHED, without the debounce; in the
     * ON state it does nothing.
     */
    public void restartIfEnded() {
        PlaybackEndState state = getEndState();
        switch (state) {
        case FINISHED:
        case ENDIND:
            if (player != null) {
                player.seekTo(0);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Step size is the smaller of delta and duration/40 (duration is cast to int before dividing).
     * For 600000 ms, a 30000 ms delta becomes 15000. The target is then clamped to between 0 and
     * duration minus 10000.
     */
    public void seekByDelta(boolean fastForward, int delta, boolean listenerMuted) {
        if (listener != null && !listenerMuted) {
            listener.onUserInteraction();
        }

        // Delta is in ms
        final long currentPosition = getCurrentPosition();
        final long duration = getDuration();

        // Use a fraction of the duration instead of a fixed step, so the seek adapts to the seek bar.
        long targetPosition = 0;

        final long step = Math.min(delta, (int) duration / 40);

        if (fastForward) {
            targetPosition = currentPosition + step;
        } else {
            targetPosition = currentPosition - step;
        }

        if (targetPosition < 0) {
            targetPosition = 0;
        }

        // Never seek closer than 10 seconds to the end.
        long maxTime = duration - 10000;
        if (targetPosition >= maxTime) {
            // When the duration is under 10000 ms, maxTime is negative and the target becomes 0.
            targetPosition = Math.max(0, maxTime);
        }

        scheduleSeek(targetPosition);
    }

    /**
     * Same as seekByDelta(), with the listener always notified of the interaction.
     */
    public void seekBy(boolean fastForward, int step) {
        seekByDelta(fastForward, step, false);

    }

    /**
     * Picture-in-picture and background playback options come from the overlay activity and are
     * off for other activities. Content still live from an earlier session is stopped before the
     * listener is attached. Each new player gets a new quality tracker.
     */
    private void createPlayer(Activity activity) {
        if ((player == null) || !(player instanceof PlayerFacade)) {
            if (activity instanceof MediaPlayerOverlayActivity) {
                player = PlayerFacade.createWithOptions(activity, new Handler(),
                    ((MediaPlayerOverlayActivity) activity).isPipEnabled(),
                    ((MediaPlayerOverlayActivity) activity).isBackgroundPlaybackEnabled());
            } else {
                player = PlayerFacade.createWithOptions(activity, new Handler(), false, false);
            }

            if (player.isLive()) {
                // If an old state is still present, reset it
                player.stopContent(Playback.ContentType.OTHER);
            }

            player.addListener(playerListener);
            qualityTracker = new MediaQsInfo();
        }
    }

    /**
     * Requires the application to be a TvSession and metadata to be set. VOD seeks to the saved
     * position even when it is 0, REPLAY and NEXT_VIDEO seek only to a positive one, and other
     * types stay where they are.
     */
    private void seekToLastPosition(Playback playback) {
        if (playback.getItem() != null && playback.getItem() instanceof Content) {
            TvSession application = (TvSession) activity.getApplication();
            IContinueWatchingProvider continueWatchingProvider = application.getService(IContinueWatchingProvider.class);
            IContinueWatchingProvider.ContinueWatchingItem item = continueWatchingProvider.getItem((Content) playback.getItem());

            if (item != null) {
                switch(metadata.getType()) {
                case VOD:
                    if (player != null) {
                        player.seekTo(item.getPositionMs());  // start seek regardless
                    }
                    break;
                case REPLAY:
                case NEXT_VIDEO:
                    long position = item.getPositionMs();
                    if (position > 0) {
                        player.seekTo(position);
                    }
                    break;
                }

            }
        }
    }

    /**
     * Each call replaces the target and restarts the 200 ms timer, so quick repeated seeks
     * collapse into one. Two calls 100 ms apart produce a single seek 200 ms after the second.
     */
    private void scheduleSeek(long position) {
        seekPosition = position;
        if (handler != null) {
            handler.removeCallbacks(seekRunnable);
            handler.postDelayed(seekRunnable, 200);
        }
    }

    /**
     * Replaces any earlier listener; null disables mini mode entry and all listener notifications.
     */
    public void setListener(VideoPlayerController.PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     *
     * @param metadata the video item to play
     * @return boolean informing if a restart is required (different metadata than last one provided)
     */
    public boolean startPlayback(final VideoItem metadata) {
        // Null metadata fails fast; the media session is created before either branch runs.
        if (metadata == null) {
            throw new RuntimeException("Provided metadata is null!");
        }

        initMediaSession();

        // Equal metadata with a live player only resumes and returns false. Anything else loads
        // the new metadata and returns true, so the caller knows it must run setup().
        if (metadata.equals(this.metadata) && player != null) {
            player.play();
            // Notify controls of the new state of the player
            getCallback().onPlayStateChanged(this);
            return false;
        } else {
            loadMetadata(metadata);
            return true;
        }
    }

    /**
     * Persists the key through the continue-watching provider and mirrors it into the current
     * media title, where onVideoSizeChanged also puts it. Requires metadata to be set.
     */
    public void setContinueWatchingKey(String value) {
        if (metadata.getContent() instanceof Content) {
            try {
                IContinueWatchingProvider cwProvider = app.getService(IContinueWatchingProvider.class);
                cwProvider.setKey((Content)metadata.getContent(), value);
            } catch (MissingServiceException e) {
                // Nothing to do
            }
        }
        if (player != null) {
            player.getCurrentMedia().setTitle(value);
        }
    }

    /**
     * Same as setContinueWatchingKey, but stores the value and mirrors it into the media
     * description.
     */
    public void setContinueWatchingValue(String value) {
        if (metadata.getContent() instanceof Content) {
            try {
                IContinueWatchingProvider cwProvider = app.getService(IContinueWatchingProvider.class);
                cwProvider.setValue((Content)metadata.getContent(), value);
            } catch (MissingServiceException e) {
                // Nothing to do
            }
        }
        if (player != null) {
            player.getCurrentMedia().setDescription(value);
        }
    }

    /**
     * Restores the surface from mini mode to full size at the origin before resuming, and shows
     * the controls again.
     */
    @Override
    public void play() {
        if (miniMode) {
            surfaceView.setX(0);
            surfaceView.setY(0);
            surfaceView.setScaleX(1f);
            surfaceView.setScaleY(1f);
            if (listener != null) {
                listener.onControlsVisibilityChanged(true);
            }
        }
        resume();
        miniMode = false;
    }

    public void setControlsVisible(boolean fullscreen) {
        if (listener != null) {
            listener.onFullscreenChanged(fullscreen);
        }
    }

    /**
     * Clears end messages left from earlier content so they cannot fire for the new load. It then
     * loads the playback onto the surface and keeps the view references that seekTo() and the
     * aspect-ratio update use.
     */
    protected void setup(Playback playback, final SurfaceView surfaceView, final SubtitleView subtitleView,
        AspectRatioFrameLayout aspectRatioLayout) {
        // Remove pending messages
        handler.removeMessages(MSG_ENDED);
        handler.removeMessages(MSG_ENDING);

        if (player == null) {
            createPlayer(activity);
        }

        if (player != null) {
            player.load(playback);
            player.setView(surfaceView);
            this.surfaceView = surfaceView;
            this.aspectRatioLayout = aspectRatioLayout;

            if (subtitleView != null && player.getExoPlayer() != null) {
                // Each call adds another ExoPlayer listener that passes cues and video size to
                // playerListener. Only the first cue's text reaches the subtitle TextView, while
                // the SubtitleView receives all cues.
                player.getExoPlayer().addListener(new com.google.android.exoplayer2.Player.Listener() {
                    @Override
                    public void onCues(CueGroup cueGroup) {
                        subtitleView.setCues(cueGroup.cues);
                        if (playerListener != null) {
                            CharSequence text = cueGroup.cues.isEmpty() ? null : cueGroup.cues.get(0).text;
                            playerListener.onSubtitleChanged(new app.player.api.PlaybackSession.TextCue(text, 0, 0, null, 0));
                        }
                    }

                    @Override
                    public void onVideoSizeChanged(VideoSize videoSize) {
                        if (playerListener != null) {
                            playerListener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio);
                        }
                    }
                });
            }

            // Notify controls of the new state of the player
            getCallback().onPlayStateChanged(this);
            getCallback().onMetadataChanged(this);
            getCallback().onCurrentPositionChanged(this);
        }
    }

    /**
     * Session events, plus the video size and subtitle cues that setup takes from ExoPlayer.
     */
    private abstract static class SessionListener implements PlaybackSession.Listener {
        public abstract void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        public abstract void onSubtitleChanged(app.player.api.PlaybackSession.TextCue subtitle);
    }

    /**
     * UI hooks for live channel watch start and stop, pause reasons, control and fullscreen
     * visibility, progress refreshes and user interaction during seeks.
     */
    public interface PlayerCallback {
        void onWatchStarted(Channel channel);
        void onWatchStopped(Channel channel);
        void onProgressUpdated();
        void onStateChanged(VideoItem metaData, PauseReason state);
        void onControlsVisibilityChanged(boolean visibility);
        void onUserInteraction();
        void onFullscreenChanged(boolean fullscreen);
    }

    public enum PauseReason {
        /**
         * The video has been paused by the user
         */
        PAUSED,

        /**
         * The video has been completed/is finished
         */
        COMPLETED
    }
}
