package com.welvelia.androidtv.liveplayer.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.welvelia.androidtv.common.util.CsaRatingHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import android.animation.AnimatorListenerAdapter;
import app.player.PlaybackPosition;
import app.player.TimeshiftUtils;
import app.tv.device.TrackNames;
import app.network.TimeUtils;
import app.player2.session.PlaybackSession;

/**
 * Live player control fragment
 * <p>
 * fragment arguments:
 * bbk_ets = true if the timeshift is enabled
 * bbk_elr = true if the live restart is enabled
 * bundle_npvr_record = contain the record if the control have to display a record
 */
public class LiveControlFragment extends Fragment {

    public static final String TAG = "ControlFragment";

    private static final String ARG_TIMESHIFT_ENABLED = "bbk_ets";
    private static final String ARG_LIVE_RESTART_ENABLED = "bbk_elr";
    private static final String ARG_NPVR_RECORD = "bundle_npvr_record";

    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int HIDE_DELAY_MS = 5000;

    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final long PROGRESS_UPDATE_DELAY_MS = 1000;

    // maximum margin applied before the program start in restart mode
    public static final long MAX_RESTART_MARGIN_MS = 5 * 60 * 1000;

    /**
     * logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(LiveControlFragment.class);

    /**
     * Listener for player controls such as play button
     */
    public interface PlayerControls {

        /**
         * Returns the player managed by the player listener
         *
         * @return the player instance which plays the video
         */
        PlaybackSession getPlayer();

        /**
         * Return the current selected video quality.
         *
         * @return the selected video quality
         */
        VIDEO_PIXEL_QUALITY getSelectedVideoQuality();

        /**
         * Tells if the current player have video qualities
         *
         * @return true if the player have video qualities, false otherwise
         */
        boolean hasVideoQualities();

        boolean hasAudioTracks();

        boolean hasSubtitles();

        /**
         * Asks the listener to play the selected program
         *
         * @param program the program to play
         * @return true if the program was set as selected, false if filtered
         */
        boolean playContent(Content program);

        boolean isPlayingContent(Content content);

        /**
         * Tells the listener to stop the current pending action
         */
        void stop();

        /**
         * Returns the audio tracks of the player
         *
         * @return the player audio tracks
         */
        String[] getAudioTracks();

        void setAudioTrack(String track);

        /**
         * Returns the selected audio track
         *
         * @return the selected audio track
         */
        String getSelectedAudioTrack();

        /**
         * Sets whether the player have to start playing the video
         *
         * @param playWhenReady true or false
         * @return true if the state was changed, false otherwise
         */
        boolean setPlayWhenReady(boolean playWhenReady);

        /**
         * tells whether the player is in playing state
         *
         * @return true if the player is playing, false otherwise
         */
        boolean isPlaying();

        /**
         * Tells the listener to select the specified channel
         *
         * @param channel the channel to select
         */
        void selectChannel(Channel channel);

        /**
         * Asks the listener to pause the currently playing stream
         */
        void pause();

        /**
         * Sets the current subtitle track
         *
         * @param lang the language of the subtitle track to set
         */
        void setSubtitleTrack(String lang);

        /**
         * Returns the subtitle tracks of the player
         *
         * @return the player subtitle tracks
         */
        String[] getSubtitleTracks();

        /**
         * Returns the selected subtitle track
         *
         * @return the selected subtitle track
         */
        String getSelectedSubtitle();

        /**
         * Tells the listener that the controls are hidden
         */
        void onControlsHidden();

        /**
         * Asks, to the player container, for video qualities
         *
         * @return a list of {@link VIDEO_PIXEL_QUALITY}
         */
        List<VIDEO_PIXEL_QUALITY> getVideoQualities();

        /**
         * Asks, to the player container, to define the video quality
         *
         * @param videoPixelQuality the video quality to set
         */
        void setVideoQuality(VIDEO_PIXEL_QUALITY videoPixelQuality);

        /**
         * Asks ,to the player, to show quick settings
         */
        void showQuickSettings();
    }

    /**
     * Listener for record controller
     */
    public interface RecordController {

        /**
         * Tells if a specific channel / program can be recorded
         *
         * @param channel channel of the program
         * @param program the program
         * @return true if the program can be recorded, false otherwise
         */
        boolean canRecord(Channel channel, Program program);

        /**
         * Asks to the recording controller to record a specific channel / program
         *
         * @param channel the channel of the program
         * @param program the program
         */
        void record(Channel channel, Program program);

        /**
         * Tells if a specific channel / program is already recorded or not
         *
         * @param channel the channel of the program
         * @param program the program
         * @return true if the program is recorded, false otherwise
         */
        boolean isRecorded(Channel channel, Program program);

    }

    /**
     * the currently displayed program
     */
    private Program currentContent;
    private PlaybackPosition currentPosition;

    private boolean controlsVisible = false;
    private PlayerControls playerControls;
    private ImageView playPauseButton;
    /**
     * Restart button
     */
    private View restartButton;

    private AlertDialog subtitleDialog;
    private AlertDialog qualityDialog;
    private AlertDialog audioDialog;

    private ImageView controlImage;
    private ImageView recordIcon;

    private SeekBar seekBar;

    private TextView currentPositionText;

    private View videoQualityButton;
    private View audioTrackButton;
    private View subtitlesButton;
    private View qsButton;
    private TextView programTitle;
    private TextView programSubtitle;
    private TextView programDesc;
    private TextView programTime;
    private View recordButton;

    // value returned by the seek bar for the up and down keys
    boolean verticalKeyResult = false;

    /**
     * Margin which is applied at the restart start position
     */
    private long restartMargin = 0;

    /**
     * currently selected channel
     */
    private Channel currentProgram;
    /**
     * live data of the displayed program
     */
    private LiveData<Content> currentProgramData;

    /**
     * View model if this fragment is displaying the live content
     */
    private LiveViewModel viewModel;

    private boolean timeshiftEnabled;
    private boolean liveRestartEnabled;

    private Recording npvrRecord;
    private AsyncTask<Void, Void, ChannelPrograms> updateTask;

    /**
     * target for recording live program / npvr
     */
    private RecordController recordListener = new RecordController() {


        // The record target is resolved lazily and cached, with the activity checked before the
        // parent fragment. Without a target, canRecord and isRecorded return false and record does
        // nothing.
        private RecordController resolveController() {
            if (listener == null) {
                if (getActivity() instanceof RecordController) {
                    listener = (RecordController) getActivity();
                } else if (getParentFragment() != null && getParentFragment() instanceof RecordController) {
                    listener = (RecordController) getParentFragment();
                }
            }
            return listener;
        }

        private RecordController listener;

        @Override
        public boolean canRecord(Channel channel, Program program) {
            if (resolveController() != null) {
                return resolveController().canRecord(channel, program);
            }
            return false;
        }

        @Override
        public void record(Channel channel, Program program) {
            if (resolveController() != null) {
                resolveController().record(channel, program);
            }
        }

        @Override
        public boolean isRecorded(Channel channel, Program program) {
            if (resolveController() != null) {
                return resolveController().isRecorded(channel, program);
            }
            return false;
        }
    };

    // <editor-fold desc="Life cycle">

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_control_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The channel observer is registered on the activity-scoped model, so it is removed here
        // explicitly.
        viewModel.getRecordingSelection().removeObserver(programObserver);
        cancelUpdateTask();
        if (currentProgramData != null) {
            currentProgramData.removeObservers(this);
            currentProgramData = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPlayerControls() != null) {
            getPlayerControls().pause();
        }

        // Dialogs are dismissed and nulled so they do not survive the pause and do not block the
        // hide timer.
        if (audioDialog != null) {
            audioDialog.dismiss();
            audioDialog = null;
        }
        if (subtitleDialog != null) {
            subtitleDialog.dismiss();
            subtitleDialog = null;
        }
        if (qualityDialog != null) {
            qualityDialog.dismiss();
            qualityDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        controlImage = view.findViewById(R.id.control_image);
        recordIcon = view.findViewById(R.id.control_record_icon);

        if (getArguments() != null) {
            timeshiftEnabled = getArguments().getBoolean(ARG_TIMESHIFT_ENABLED, false);
            liveRestartEnabled = getArguments().getBoolean(ARG_LIVE_RESTART_ENABLED, false);
            npvrRecord = (Recording) getArguments().getSerializable(ARG_NPVR_RECORD);
        }

        programTitle = view.findViewById(R.id.control_program_title);
        programSubtitle = view.findViewById(R.id.control_program_subtitle);
        programDesc = view.findViewById(R.id.control_program_desc);
        programTime = view.findViewById(R.id.control_program_time);

        playPauseButton = view.findViewById(R.id.control_play_pause_btn);
        playPauseButton.setOnClickListener((v) -> {
            // A click while the controls are hidden only clears focus and does nothing else.
            if (!controlsVisible) {
                getView().clearFocus();
                return;
            }

            if (getPlayerControls() != null) {
                // initiate a user playback action
                boolean playWhenReady = !playerControls.isPlaying();
                // The hide timer is dropped before toggling and rearmed afterwards, which only
                // happens if the player is now playing.
                handler.removeMessages(MSG_HIDE_CONTROLS);
                getPlayerControls().setPlayWhenReady(playWhenReady);
                scheduleHideControls();
            }
        });

        restartButton = view.findViewById(R.id.control_restart_btn);
        restartButton.setVisibility(liveRestartEnabled ? View.VISIBLE : View.GONE);
        restartButton.setOnClickListener((v) -> {
            if (!controlsVisible) {
                getView().clearFocus();
                return;
            }

            if (getPlayerControls() != null && currentContent != null) {
                scheduleHideControls();
                // In restart mode this seeks to the program start; otherwise it selects the
                // channel again.
                if (isLiveRestart()) {
                    restartProgram();
                } else if (playerControls != null && currentProgram != null) {
                    playerControls.selectChannel(currentProgram);
                }
            }
        });

        liveButton = view.findViewById(R.id.control_live_btn);
        liveButton.setVisibility(liveRestartEnabled ? View.VISIBLE : View.GONE);
        liveButton.setOnClickListener((v) -> {
            if (!controlsVisible) {
                getView().clearFocus();
                return;
            }

            if (getPlayerControls() != null && currentContent != null) {
                goToLive();
            }

        });


        recordButton = view.findViewById(R.id.control_record_btn);
        recordButton.setVisibility(View.GONE);
        recordButton.setOnClickListener((v) -> {
            recordListener.record(currentProgram, currentContent);
            // After a record request, the button is swapped for the icon without waiting for
            // confirmation.
            recordButton.setVisibility(View.GONE);
            recordIcon.setVisibility(View.VISIBLE);
        });

        seekBar = view.findViewById(R.id.control_seekbar);
        currentPositionText = view.findViewById(R.id.control_current_position_text);
        currentPositionText.setVisibility(View.GONE);

        // The seek bar is only focusable for records at first; updateControls makes it focusable
        // in restart mode.
        seekBar.setFocusable(npvrRecord != null);
        seekBar.setOnKeyListener((v1, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Seeking runs on key down, but both down and up are consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        fastForward();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MINUS:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        rewind();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Whether up/down are consumed here depends on verticalKeyResult.
                    return verticalKeyResult;
            }
            return false;
        });

        videoQualityButton = view.findViewById(R.id.control_video_quality_btn);
        audioTrackButton = view.findViewById(R.id.control_audio_track_btn);
        subtitlesButton = view.findViewById(R.id.control_subtitles_btn);
        qsButton = view.findViewById(R.id.control_qs_btn);

        videoQualityButton.setVisibility(View.GONE);
        audioTrackButton.setVisibility(View.GONE);
        subtitlesButton.setVisibility(View.GONE);

        videoQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlsVisible) {
                    getView().clearFocus();
                    return;
                }

                hideControls();
                showVideoQualityDialog();
            }
        });

        audioTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlsVisible) {
                    getView().clearFocus();
                    return;
                }

                hideControls();
                showAudioDialog();
            }
        });

        subtitlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlsVisible) {
                    getView().clearFocus();
                    return;
                }

                hideControls();
                showSubtitleDialog();
            }
        });

        qsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlsVisible) {
                    getView().clearFocus();
                    return;
                }

                hideControls();
                showQuickSettings();
            }
        });

        // Track buttons stay disabled until updateControls runs with a resolved container.
        setTrackButtonsEnabled(false);
        showControls();

        viewModel = ViewModelProviders.of(getActivity()).get(LiveViewModel.class);
        viewModel.getRecordingSelection().observe(this, programObserver);

        updatePlayerState();

        // A record has no channel observer to trigger the info, so it is loaded here.
        if (npvrRecord != null) {
            updateProgramInfo();
        }
    }

    /**
     * Called when the live selection changed
     */
    private Observer<Channel> programObserver = new Observer<Channel>() {
        @Override
        public void onChanged(@Nullable Channel program) {
            if (program != null && program.isIncluded()) {
                currentProgram = program;
            } else {
                currentProgram = null;
            }

            // Recording is only possible on an available, recordable channel.
            recordButton.setEnabled(program != null && program.isIncluded() && program.isRecordable());

            updateControls();

            // The program is cleared so the next lookup reattaches the observer even for the same
            // id.
            currentContent = null;
            if (controlsVisible) {
                updateProgramInfo();
                reloadProgram();
            }
        }
    };

    /**
     * Called when the content changed (refresh the currently displayed program / event info)
     */
    private Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onChanged(@Nullable Content program) {
            // Only Program contents are shown; any other content type is ignored.
            if (program instanceof Program) {
                currentContent = (Program) program;
                updateProgramInfo();
            }
        }
    };

    private void cancelUpdateTask() {
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
    }

    private void updateProgramInfo() {

        // nothing to update while the controls are hidden
        if (!controlsVisible) {
            return;
        }

        // reload the program once the current one has ended
        if (currentContent != null && getCurrentTime() > currentContent.getEndTime()) {
            updateCurrentProgram();
        }


        // With no program and no record, the restart and live buttons are disabled and the texts
        // are empty.
        String title = "";
        String subtitle = null;
        String desc;
        String time = "";
        Drawable cs = null;

        if (currentContent != null) {

            // check if the program is already recorded
            boolean recorded = recordListener.isRecorded(currentProgram, currentContent);
            // A recorded program shows the icon and hides the record button; otherwise the button
            // follows canRecord.
            recordIcon.setVisibility(recorded ? View.VISIBLE : View.GONE);
            if (recorded) {
                recordButton.setVisibility(View.GONE);
            } else {
                recordButton.setVisibility(recordListener.canRecord(currentProgram, currentContent) ? View.VISIBLE : View.GONE);
            }

            // display the current program data
            title = currentContent.getTitle();
            cs = CsaRatingHelper.getRatingDrawable(getContext(), currentContent.getCsaRating());
            subtitle = currentContent.getSubtitle();
            desc = currentContent.getDescription();
            time = formatProgramTime(currentContent);

            loadProgramImage();

        } else if (npvrRecord != null) {
            // display record data
            title = npvrRecord.getTitle();
            time = getString(R.string.control_fragment_npvr_record_time, formatRecordDate(getContext(), npvrRecord), formatRecordTime(npvrRecord));
            desc = npvrRecord.getDescription();
            recordIcon.setVisibility(View.VISIBLE);
            loadRecordImage();
        } else {
            // no data available
            title = "";
            desc = "";
            time = "";
            restartButton.setEnabled(false);
            liveButton.setEnabled(false);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            programSubtitle.setText(subtitle);
            programSubtitle.setVisibility(View.VISIBLE);
        } else {
            programSubtitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(desc)) {
            programDesc.setText(desc);
            programDesc.setVisibility(View.VISIBLE);
        } else {
            programDesc.setVisibility(View.GONE);
        }

        programTitle.setText(title);
        programTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, cs, null);
        programTime.setText(time);

        updateProgress();
    }


    /**
     * Update the program image / program info
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> imageTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

        // Failures or cleared loads hide the image view.
        @Override
        public void onLoadFailed(@Nullable Drawable drawable) {
            controlImage.setImageBitmap(null);
            controlImage.setVisibility(View.GONE);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            controlImage.setImageBitmap(resource);
            controlImage.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Loads the image of the npvr record
     */
    private void loadRecordImage() {
        Recording record = npvrRecord;
        Uri uri = record != null ? record.getImageUri() : null;
        Glide.with(this).asBitmap().load(uri).apply(RequestOptions.centerInsideTransform()).into(imageTarget);
    }

    /**
     * Loads the image of the current program
     */
    private void loadProgramImage() {
        Content content = currentContent;
        Uri uri = content != null ? content.getImageUri(Image.ImageType.LANDSCAPE_SMALL) : null;
        Glide.with(this).asBitmap().load(uri).apply(RequestOptions.centerInsideTransform()).into(imageTarget);
    }


    /**
     * Retrieves the program broadcast on the current channel at the current time,
     * then starts to observe it.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateCurrentProgram() {

        cancelUpdateTask();

        long requestTime;

        // A non-zero position means playback is in the stream, so the lookup uses the played time
        // plus the margin; otherwise it uses the wall clock.
        if (currentPosition != null && currentPosition.getPosition(TimeUnit.MILLISECONDS) != 0) {
            requestTime = getCurrentTime() + restartMargin;
        } else {
            requestTime = System.currentTimeMillis();
        }

        // 500 ms is added to the request time. The range start and end are the same instant, so
        // the query asks for the program at one point in time.
        requestTime += 500;

        final long finalRequestTime = requestTime;

        if (currentProgram != null) {

            updateTask = new AsyncTask<Void, Void, ChannelPrograms>() {
                @Override
                protected ChannelPrograms doInBackground(Void... params) {
                    // A task cancelled before it starts skips the query, and onPostExecute ignores
                    // cancelled or null results.
                    if (isCancelled()) {
                        return null;
                    }

                    return viewModel.getProgramsInRange(currentProgram, finalRequestTime, finalRequestTime);
                }

                @Override
                protected void onPostExecute(@Nullable ChannelPrograms result) {
                    if (isCancelled() || result == null) {
                        return;
                    }

                    List<Program> data = result.getPrograms();
                    Content nextProgram = null;

                    if (data.size() > 0) {
                        nextProgram = data.get(0);
                    }

                    if (nextProgram != null) {
                        // Observation is switched only when the program id changes; the same
                        // program just refreshes its info, for example its duration.
                        if (currentContent == null || !nextProgram.getId().equals(currentContent.getId())) {

                            // if the current program info is different , start to listen the program data

                            if (currentProgramData != null) {
                                // The previous live data is unobserved before the new one is
                                // attached, so only one program feeds contentObserver.
                                currentProgramData.removeObservers(LiveControlFragment.this);
                            }

                            currentProgramData = viewModel.getProgramLiveData(nextProgram);
                            currentProgramData.observe(LiveControlFragment.this, contentObserver);

                        } else {
                            // same program then just refresh the info of the current program (like duration)
                            updateProgramInfo();
                        }
                    }
                }
            };
            updateTask.execute();
        }
    }

    /**
     * Returns the time currently played
     *
     * @return the current time in live mode, the played stream time in restart mode
     */
    private long getCurrentTime() {

        if (!isLiveRestart()) {
            // live
            return System.currentTimeMillis();
        } else {
            // live restart
            long currentTime = getContentStartTime();

            if (currentPosition != null) {
                currentTime += currentPosition.getPosition(TimeUnit.MILLISECONDS);
            }

            return currentTime;
        }
    }

    /**
     * Returns the start time of the currently playing content
     *
     * @return the start time, 0 if there is no playing content
     */
    private long getContentStartTime() {
        return getPlayerControls() != null && getPlayerControls().getPlayer() != null && getPlayerControls().getPlayer().getCurrentContent() != null ? TimeshiftUtils.parseStartTime(getPlayerControls().getPlayer().getCurrentContent().getUri().toString()) : 0;
    }

    // </editor-fold>

    // <editor-fold desc="Keys management stuff..">

    private boolean goToLive() {

        PlaybackSession player = getPlayerControls() == null ? null : getPlayerControls().getPlayer();

        if (player != null && currentPosition != null) {

            if (isLiveRestart()) {
                // Without timeshift, going live reselects the channel through the view model; with
                // timeshift, it seeks within the current stream.
                if (!timeshiftEnabled) {
                    viewModel.setProgramSelection(currentProgram);
                } else {
                    scheduleHideControls();
                    player.seekTo(Long.MIN_VALUE + 1);
                    updateProgress();
                }
            }
        }

        return false;
    }

    private boolean restartProgram() {

        PlaybackSession player = getPlayerControls() == null ? null : getPlayerControls().getPlayer();

        if (player != null && currentPosition != null) {
            if (isLiveRestart()) {
                scheduleHideControls();

                // Restart seeks to the program start minus the margin, so playback begins up to 5
                // min before the program.
                player.seekTo(getProgramStartOffset() - restartMargin);
                updateProgress();
            }
        }

        return false;
    }

    private void rewind() {
        seekStep(false);
    }

    private void fastForward() {
        seekStep(true);
    }

    /**
     * Moves the playback position one step backward or forward
     *
     * @param forward true to move forward, false to move backward
     * @return false
     */
    private boolean seekStep(boolean forward) {

        PlaybackSession player = getPlayerControls() == null ? null : getPlayerControls().getPlayer();

        if (player != null) {
            long step = 10000;
            if (currentPosition != null && currentContent != null) {
                scheduleHideControls();

                int livePosition = getLiveEdgePosition();
                // the step grows with the available duration, from 10s up to 1min
                long proportionalStep = Math.round(livePosition / 100.0f);
                if (proportionalStep >= 10000) {
                    if (proportionalStep > 60000) {
                        step = 60000;
                    } else {
                        step = proportionalStep;
                    }
                }

                long position;
                long margin;
                // Repeated presses start from the pending position, so they add up instead of
                // rereading a player position that has not changed yet.
                if (pendingSeekPosition != null) {
                    position = pendingSeekPosition - getProgramStartOffset();
                    margin = restartMargin;
                } else {
                    position = getProgramPosition();
                    margin = restartMargin;
                }

                // The target is computed on the margin-shifted bar scale and clamped to 0..live
                // edge. Line 942 converts it back to a stream position by adding the program
                // offset and removing the margin.
                long target = position + margin + (!forward ? -step : step);
                long max = livePosition;
                if (target > max) {
                    target = max;
                } else if (target < 0) {
                    target = 0;
                }

                seekDelayed(target + getProgramStartOffset() - restartMargin);
                updateProgress();
            } else if (npvrRecord != null && player.getCurrentPosition() != null) {
                scheduleHideControls();

                long end;
                long start;
                // A finished record uses its own end time; a record still running uses the current
                // time as its end.
                if (System.currentTimeMillis() - npvrRecord.getEndTime() > 0) {
                    end = npvrRecord.getEndTime();
                    start = npvrRecord.getStartTime();
                } else {
                    end = System.currentTimeMillis();
                    start = npvrRecord.getStartTime();
                }

                int available = (int) (end - start);
                long availableLong = available;
                // Above 20 s, the last 20000 ms of the record are kept out of reach.
                if (availableLong > 20000) {
                    available = (int) (availableLong - 20000);
                }

                // the step grows with the record duration, from 10s up to 10min
                long proportionalStep = Math.round(available / 30);
                if (proportionalStep >= 10000) {
                    if (proportionalStep > 600000) {
                        step = 600000;
                    } else {
                        step = proportionalStep;
                    }
                }

                // For records, the seek is absolute in the record's own time from 0, and it is
                // sent immediately without the debounce.
                long target = (!forward ? -step : step) + (int) player.getCurrentPosition().getPosition(TimeUnit.MILLISECONDS);
                long max = available;
                if (target > max) {
                    target = max;
                } else if (target < 0) {
                    target = 0;
                }

                player.seekTo(target);
                updateProgress();
            }
        }

        return false;
    }

    /**
     * Position of the pending delayed seek
     */
    private Long pendingSeekPosition = null;

    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            PlaybackSession player = getPlayerControls() == null ? null : getPlayerControls().getPlayer();

            if (pendingSeekPosition != null) {
                if (player != null) {
                    player.seekTo(pendingSeekPosition);
                }
                // The pending position is cleared even when no player is available, so the UI
                // stops showing it.
                pendingSeekPosition = null;
            }
        }
    };

    /**
     * Change the position of the stream after a short delay
     *
     * @param time the position to seek to
     */
    private void seekDelayed(long time) {
        // Each call replaces the pending position and restarts the 200 ms timer, so a burst of key
        // presses sends a single seek.
        pendingSeekPosition = time;
        if (handler != null) {
            handler.removeCallbacks(seekRunnable);
            handler.postDelayed(seekRunnable, 200);
        }
    }

    private static String formatTime(long timeInMs) {
        // Non-positive times give "0"; the format uses the default time zone.
        if (timeInMs <= 0) {
            return "0";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMs);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    public View.OnKeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Calculates the current acceleration factor based on the hold time of a particular interaction.
     *
     * @param event {@link KeyEvent} to analyse the hey time in.
     * @return Current acceleration factor to (de)accelerate a forward or rewind sequence.
     */
    private int getAccelerationFactor(KeyEvent event) {
        // The factor is 0 on the first press, 1 for repeats 1–19, 2 for repeats 20–39, and 3
        // beyond that.
        int factor = 0;
        int repeat = event.getRepeatCount();
        if (repeat == 0) {
            factor = 0;
        } else if (repeat < 20) {
            factor = 1;
        } else if (repeat < 40) {
            factor = 2;
        } else {
            factor = 3;
        }
        return factor;
    }

    /**
     * Key listener to capture several interactions on the view
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            View next = null;
            View previous = getActivity().getCurrentFocus();

            int direction = -1;

            if (event.getAction() == KeyEvent.ACTION_DOWN && controlsVisible) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        direction = KeyEvent.KEYCODE_DPAD_LEFT == keyCode ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Left and right set the direction and then fall through to this shared
                        // code; -1 marks that no direction was set yet.
                        if (direction == -1) {
                            // if != -1 , the field already has changed
                            direction = KeyEvent.KEYCODE_DPAD_DOWN == keyCode ? View.FOCUS_DOWN : View.FOCUS_UP;
                        }
                        scheduleHideControls();
                        if (previous != null) {
                            // Focus moves by hand among the control views; when nothing has focus,
                            // focus goes to play/pause.
                            next = previous.focusSearch(direction);
                            if (next != null) {
                                next.requestFocus();
                            }
                        } else {
                            playPauseButton.requestFocus();
                        }
                        return true;

                    // on OK button pressed , start timer for hiding the control panel
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        scheduleHideControls();
                        // Returning false lets the focused view still receive the click; only the
                        // hide timer is restarted.
                        return false;


                    // on back button pressed , hide the control panel
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                        hideControls();
                        // Back is consumed so it only hides the controls while they are visible.
                        return true;

                    default:
                        return false;
                }
            }
            // Key ups, and every key while the controls are hidden, are not consumed.
            return false;
        }
    };
    private View liveButton;

    /**
     * Handler hiding the controls and refreshing the progress.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean res;
            switch (msg.what) {

                case MSG_HIDE_CONTROLS:
                    hideControls();
                    res = true;
                    break;

                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    res = true;
                    break;

                default:
                    res = false;
                    break;
            }
            return res;
        }
    });

    // </editor-fold>

    // <editor-fold desc="player control">


    private void showVideoQualityDialog() {
        if (getPlayerControls() != null) {

            List<VIDEO_PIXEL_QUALITY> qualities = getPlayerControls().getVideoQualities();

            VIDEO_PIXEL_QUALITY selectedQuality = getPlayerControls().getPlayer().getQuality();

            String[] qualityParticipants = new String[qualities.size()];

            int selectedIndex = 0;

            for (int i = 0; i < qualities.size(); i++) {
                VIDEO_PIXEL_QUALITY quality = qualities.get(i);
                // The dialog preselects the container's selected quality; if none matches, index 0
                // is used.
                if (getPlayerControls().getSelectedVideoQuality().equals(quality)) {
                    selectedIndex = i;
                }

                if (quality == null) {
                    qualityParticipants[i] = "undef";
                } else if (quality.getLabel().toLowerCase().equals("auto") && getPlayerControls().getSelectedVideoQuality().equals(quality) && selectedQuality != null) {
                    String autoParticipants = selectedQuality.getLabel() + " " + selectedQuality.getLabelHd();
                    qualityParticipants[i] = quality.getLabel() + " (" + autoParticipants.trim() + ")";
                } else {
                    String qualityLabelledAs = quality.getLabel() + " " + quality.getLabelHd();
                    qualityParticipants[i] = qualityLabelledAs;
                }

            }

            qualityDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                    .setTitle(R.string.exoplayer_ui_action_button_quality)
                    .setSingleChoiceItems(qualityParticipants, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int participant) {
                            getPlayerControls().setVideoQuality(qualities.get(participant));
                            dialog.dismiss();
                            scheduleHideControls();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            scheduleHideControls();
                        }
                    }).create();

            qualityDialog.show();
        }
    }


    private void showSubtitleDialog() {

        if (playerControls != null) {
            String[] trackParticipants = getPlayerControls().getSubtitleTracks();
            // Index 0 is the "none" entry and maps to an empty language; track i is at index i +
            // 1.
            String[] languages = new String[trackParticipants.length + 1];

            String noneTrackParticipant = getContext().getString(R.string.exoplayer_ui_subtitle_none);
            languages[0] = noneTrackParticipant;
            for (int i = 0; i < trackParticipants.length; i++) {
                languages[i + 1] = TrackNames.getTrackName(getContext(), trackParticipants[i]).getHumanReadableName();
            }

            int selectedParticipant = 0;

            String selectedTrack = getPlayerControls().getSelectedSubtitle();
            if (!TextUtils.isEmpty(selectedTrack)) {
                selectedParticipant = 0;
                for (int i = 0; i < trackParticipants.length; i++) {
                    if (selectedTrack.equals(trackParticipants[i])) {
                        selectedParticipant = i + 1;
                    }
                }
            }

            subtitleDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                    .setTitle(R.string.exoplayer_ui_action_button_subtitle)
                    .setSingleChoiceItems(languages, selectedParticipant, (dialog, participant) -> {
                        String lang = participant == 0 ? "" : trackParticipants[participant - 1];
                        getPlayerControls().setSubtitleTrack(lang);
                        dialog.dismiss();
                        scheduleHideControls();
                    }).setOnCancelListener(dialogInterface -> scheduleHideControls()).create();
            subtitleDialog.show();
        }
    }

    private void showAudioDialog() {

        if (getPlayerControls() != null) {
            String[] trackParticipants = getPlayerControls().getAudioTracks();
            // The audio list has no "none" entry, so indexes map straight to tracks.
            String[] languages = new String[trackParticipants.length];

            for (int i = 0; i < trackParticipants.length; i++) {
                languages[i] = TrackNames.getTrackName(getContext(), trackParticipants[i]).getHumanReadableName();
            }

            int selectedParticipant = 0;

            String selectedTrack = getPlayerControls().getSelectedAudioTrack();
            if (!TextUtils.isEmpty(selectedTrack)) {
                selectedParticipant = 0;
                for (int i = 0; i < trackParticipants.length; i++) {
                    if (selectedTrack.equals(trackParticipants[i])) {
                        selectedParticipant = i;
                    }
                }
            }

            audioDialog = new AlertDialog.Builder(getContext(), R.style.AndroidtvDialogForVodPlayer)
                    .setTitle(R.string.exoplayer_ui_action_button_audio)
                    .setSingleChoiceItems(languages, selectedParticipant, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int participant) {
                            getPlayerControls().setAudioTrack(trackParticipants[participant]);
                            dialog.dismiss();
                            scheduleHideControls();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            scheduleHideControls();
                        }
                    }).create();
            audioDialog.show();
        }
    }

    private void showQuickSettings() {
        if (getPlayerControls() != null) {
            getPlayerControls().showQuickSettings();
        }
    }
    // </editor-fold>

    // <editor-fold desc="controls display management">

    /**
     * Restarts the timer hiding the controls, when no dialog is shown and the player is playing
     */
    private void scheduleHideControls() {
        // The hide timer is only armed while the player is playing and no dialog is showing, so a
        // paused player keeps the controls on screen.
        if (handler != null && !isDialogShowing()) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
            if (getPlayerControls() != null && getPlayerControls().isPlaying()) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
            }
        }
    }

    /**
     * Tells if one of the audio, subtitle or quality dialogs is showing
     *
     * @return true if the first existing dialog is showing
     */
    private boolean isDialogShowing() {
        // Only the first non-null dialog is checked, in audio, subtitle, quality order.
        if (audioDialog != null) {
            return audioDialog.isShowing();
        }
        if (subtitleDialog != null) {
            return subtitleDialog.isShowing();
        }
        if (qualityDialog != null) {
            return qualityDialog.isShowing();
        }
        return false;
    }

    /**
     * Sets if the subtitle, audio and quality buttons are enabled according to passed in parameter.
     *
     * @param enabled controls enabled or not
     */
    private void setTrackButtonsEnabled(boolean enabled) {
        subtitlesButton.setEnabled(enabled);
        audioTrackButton.setEnabled(enabled);
        videoQualityButton.setEnabled(enabled);
    }

    /**
     * Updates the audio, subtitle, quality, restart and live buttons
     */
    public void updateControls() {

        if (getPlayerControls() != null) {

            setTrackButtonsEnabled(true);

            audioTrackButton.setVisibility(getPlayerControls().hasAudioTracks() ? View.VISIBLE : View.GONE);
            subtitlesButton.setVisibility(getPlayerControls().hasSubtitles() ? View.VISIBLE : View.GONE);
            videoQualityButton.setVisibility(getPlayerControls().hasVideoQualities() ? View.VISIBLE : View.GONE);

            boolean inRestart = isLiveRestart();
            currentPositionText.setVisibility(inRestart ? View.VISIBLE : View.GONE);
            if (inRestart) {
                seekBar.setFocusable(true);
            }
            restartButton.setVisibility(inRestart ? View.VISIBLE : View.GONE);
            liveButton.setVisibility(inRestart ? View.VISIBLE : View.GONE);

        }

        // update the focus target below the seek bar
        if (audioTrackButton.getVisibility() == View.VISIBLE) {
            seekBar.setNextFocusDownId(audioTrackButton.getId());
        } else if (subtitlesButton.getVisibility() == View.VISIBLE) {
            seekBar.setNextFocusDownId(subtitlesButton.getId());
        } else if (videoQualityButton.getVisibility() == View.VISIBLE) {
            seekBar.setNextFocusDownId(videoQualityButton.getId());
        }

        // hide dialogs whose button is not visible
        if (audioDialog != null && audioTrackButton.getVisibility() != View.VISIBLE) {
            audioDialog.dismiss();
        }
        if (subtitleDialog != null && subtitlesButton.getVisibility() != View.VISIBLE) {
            subtitleDialog.dismiss();
        }
        if (qualityDialog != null && videoQualityButton.getVisibility() != View.VISIBLE) {
            qualityDialog.dismiss();
        }
        scheduleHideControls();
    }


    /**
     * The container is resolved lazily and cached, with the activity checked before the parent
     * fragment.
     */
    private PlayerControls getPlayerControls() {
        if (playerControls == null) {
            if (getActivity() instanceof PlayerControls) {
                playerControls = (PlayerControls) getActivity();
            } else if (getParentFragment() != null && getParentFragment() instanceof PlayerControls) {
                playerControls = (PlayerControls) getParentFragment();
            }
        }
        return playerControls;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * Display the control fragment
     */
    public void showControls() {

        // Showing is idempotent. The fetch below is started only on the hidden-to-visible
        // transition.
        if (controlsVisible) {
            return;
        }

        controlsVisible = true;

        if (handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
        }

        // With no known program, this clears the texts; reloadProgram then fetches the program.
        if (currentContent == null) {
            updateProgramInfo();
        }

        reloadProgram();
        updatePlayPauseIcon();

        // Any running fade is stopped before the view is made visible and faded in.
        getView().animate().cancel();
        getView().setVisibility(View.VISIBLE);

        getView().animate()
                .alpha(1.0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scheduleHideControls();
                    }
                })
                .start();

        // Play/pause takes focus each time the controls appear.
        playPauseButton.requestFocus();
    }

    /**
     * Remove the control fragment from the view
     */
    public void hideControls() {
        // A pending hide message is dropped even when the controls are already hidden.
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
        }

        if (!controlsVisible) {
            return;
        }

        // The flag changes before the view check, so the fragment counts as hidden even without a
        // view.
        controlsVisible = false;
        if (getView() == null) {
            return;
        }

        // While hidden, no program is fetched or observed; updateProgramInfo and reloadProgram
        // return early in that state.
        cancelUpdateTask();

        if (currentProgramData != null) {
            currentProgramData.removeObservers(LiveControlFragment.this);
            currentProgramData = null;
        }

        getView().animate().cancel();
        getView().animate()
                .alpha(0)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }

                        // The container is told only after the fade-out ends.
                        if (getPlayerControls() != null) {
                            getPlayerControls().onControlsHidden();
                        }
                    }
                })
                .start();


    }

    /**
     * When resume, this method can be used to update the state of the mini controls related to the player state
     */
    public void updatePlayerState() {
        if (getPlayerControls() != null && getPlayerControls().getPlayer() != null) {
            getPlayerControls().getPlayer().isLive();
        }
        updatePlayPauseIcon();
        scheduleHideControls();
        updateProgress();
    }

    /**
     * Initiate the play pause button icon
     */
    private void updatePlayPauseIcon() {

        boolean playing = getPlayerControls() != null && getPlayerControls().isPlaying();
        playPauseButton.setImageResource(playing ? R.drawable.lb_ic_pause : R.drawable.lb_ic_play);
    }

    /**
     * When the control is visible , reload the program. This method is meant to be called:
     * - before displaying the mini control
     * - after the view get visible
     */
    private void reloadProgram() {
        if (!controlsVisible) {
            return;
        }

        // reload program from live tv
        updateCurrentProgram();
        // update the progress
        updateProgress();
    }

    /**
     * Updates the progress bar and the current position
     */
    private void updateProgress() {
        // Any queued refresh is removed first, so only one refresh loop exists at a time.
        handler.removeMessages(MSG_UPDATE_PROGRESS);

        // Once the played time passes the program end, the next program is fetched.
        if (currentContent != null && getCurrentTime() > currentContent.getEndTime()) {
            updateCurrentProgram();
        }

        PlaybackSession player = getPlayerControls() == null ? null : getPlayerControls().getPlayer();

        if (player != null) {

            currentPosition = player.getCurrentPosition();

            if (currentContent != null) {

                if (!isLiveRestart()) {
                    // In live mode, the bar is the program progress on a 0–100 scale.
                    seekBar.setProgress((int) (currentContent.getProgress() * 100));
                    seekBar.setMax(100);
                    seekBar.setSecondaryProgress(0);

                    restartButton.setVisibility((liveRestartEnabled && !timeshiftEnabled ? View.VISIBLE : View.GONE));
                    restartButton.setEnabled(true);
                    liveButton.setVisibility(View.GONE);

                    currentPositionText.setVisibility(View.VISIBLE);
                    currentPositionText.setText(TimeUtils.formatTime(System.currentTimeMillis()));

                } else {

                    boolean isPendingSeek = pendingSeekPosition != null;

                    // The margin is the offset capped at MAX_RESTART_MARGIN_MS, and 0 when the
                    // offset is zero or negative. For example, an offset of 120,000 ms gives a 2
                    // min margin, and 600,000 ms gives the 5 min cap.
                    long maxRestart = getProgramStartOffset();
                    if (maxRestart > 0) {
                        restartMargin = maxRestart >= MAX_RESTART_MARGIN_MS ? MAX_RESTART_MARGIN_MS : maxRestart;
                    } else {
                        restartMargin = 0;
                    }

                    long currentTime = System.currentTimeMillis();
                    // The seek bar covers the margin plus the program. For example, a 60 min
                    // program with a 5 min margin gives a max of 3,900,000.
                    long programDuration = currentContent.getEndTime() + restartMargin - currentContent.getStartTime();
                    int secondsoryPosition = getLiveEdgePosition();

                    // While a delayed seek is pending, the bar shows the requested position rather
                    // than the player's position, which has not moved yet.
                    int position = isPendingSeek ? (int) (pendingSeekPosition - getProgramStartOffset()) : getProgramPosition();

                    LOG.debug("updateProgress() mCurrentRestartStartMargin:{}({})", restartMargin, TimeUtils.formatDurationUnsigned(restartMargin));

                    // With a pending seek, the clock text is the stream start plus the pending
                    // stream position, so it follows the requested point.
                    long delta = isPendingSeek ? getContentStartTime() + pendingSeekPosition : getCurrentTime();
                    currentPositionText.setText(TimeUtils.formatTime(delta));
                    // The progress is shifted by the margin, so 0 on the bar is the margin start
                    // and not the program start. The live edge and the seek code use the same
                    // shifted scale.
                    seekBar.setProgress(position + (int) restartMargin);
                    seekBar.setSecondaryProgress(secondsoryPosition);
                    seekBar.setMax((int) programDuration);

                    // Restart is only offered once playback is more than 2 s into the bar.
                    restartButton.setEnabled(seekBar.getProgress() > 2000);
                    // Live is only offered while the played position is behind the live edge.
                    liveButton.setEnabled(seekBar.getProgress() < seekBar.getSecondaryProgress());
                }

            } else if (npvrRecord != null && player.getCurrentPosition() != null) {

                int currentPosition = (int) (player.getCurrentPosition().getPosition(TimeUnit.MILLISECONDS));

                player.getCurrentPosition().getDuration(TimeUnit.MILLISECONDS);

                // For records, the reachable part is the time since the record started, minus 20 s
                // once above 20 s.
                int secondsoryPosition = (int) (System.currentTimeMillis() - npvrRecord.getStartTime());
                if (secondsoryPosition > 20000) {
                    secondsoryPosition -= 20000;
                }

                int programDuration = (int) (npvrRecord.getEndTime() - npvrRecord.getStartTime());

                seekBar.setMax(programDuration);
                seekBar.setProgress(currentPosition);
                seekBar.setSecondaryProgress(secondsoryPosition);
            }


            // The refresh repeats every second only while visible and either playing or in restart
            // mode.
            if (controlsVisible && (player.isLive() || isLiveRestart())) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_DELAY_MS);
            }
        }

        // With no player or nothing to show, the bar is reset; a max of 1 avoids a zero range.
        if (player == null || (currentContent == null && npvrRecord == null)) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setMax(1);
        }

    }

    /**
     * Check whether the player is displaying live channel and is in restart timeshift content restart
     *
     * @return true if the played content is a live restart
     */
    private boolean isLiveRestart() {
        // This uses the field and not the getter, so it is false until getPlayerControls has
        // resolved the container.
        return playerControls != null && playerControls.getPlayer() != null && playerControls.getPlayer().getCurrentContent() != null && playerControls.getPlayer().getCurrentContent().getError() == Playback.ContentType.LIVE_RESTART;
    }

    /**
     * Returns the player position relative to the program start
     *
     * @return the position in milliseconds
     */
    private int getProgramPosition() {
        int pos = 0;
        if (currentContent != null) {
            long programStartOffset = getProgramStartOffset();
            // The player position is converted to a position relative to the program start.
            pos = (int) (currentPosition.getPosition(TimeUnit.MILLISECONDS) - programStartOffset);
        }
        return pos;
    }

    /**
     * Returns the last position available on the live player
     *
     * @return the position in milliseconds
     */
    private int getLiveEdgePosition() {
        if (currentContent == null) {
            return 0;
        }
        // The live edge is measured from the program start and moved right by the restart margin,
        // then pulled back by 20000 ms once it is above 20000. For example, a program that started
        // 30 min ago with a 5 min margin gives 1,800,000 + 300,000 - 20,000 = 2,080,000 ms.
        long secondsoryPosition = System.currentTimeMillis() + (int) restartMargin - currentContent.getStartTime();
        if (secondsoryPosition > 20000) {
            secondsoryPosition -= 20000;
        }
        return (int) secondsoryPosition;
    }

    /**
     * Returns the position of the programme start time
     *
     * @return the position in milliseconds
     */
    private long getProgramStartOffset() {
        // This is the offset of the program start inside the played stream. The stream start comes
        // from the media source. For example, a stream starting at 20:55 and a program starting at
        // 21:00 give 300,000 ms. It is negative when the stream starts after the program.
        return currentContent.getStartTime() - getContentStartTime();
    }


    /**
     * Builds the arguments to display the controls of a npvr record
     *
     * @param npvrRecord the record to display
     * @return the fragment arguments
     */
    public static Bundle createRecordArguments(Recording npvrRecord) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NPVR_RECORD, npvrRecord);
        return args;
    }

    /**
     * Builds the arguments to display the controls of a live channel
     *
     * @param timeshiftEnabled true if the timeshift is enabled
     * @param restartEnabled true if the live restart is enabled
     * @return the fragment arguments
     */
    public static Bundle createLiveArguments(boolean timeshiftEnabled, boolean restartEnabled) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_TIMESHIFT_ENABLED, timeshiftEnabled);
        args.putBoolean(ARG_LIVE_RESTART_ENABLED, restartEnabled);
        return args;
    }

    /**
     * Returns the formated time
     *
     * @param record the record
     * @return the start and end time of the record
     */
    private String formatRecordTime(Recording record) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(record.getStartTime());

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(record.getEndTime());

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return sdf.format(startTime.getTime()) + " - " + sdf.format(endTime.getTime());
    }

    /**
     * Returns the label of the record date: today, tomorrow or the day and the date
     */
    public static String formatRecordDate(Context context, Recording record) {
        // A null record gives an empty label.
        if (record != null) {
            String date = "";

            Calendar today = Calendar.getInstance();
            Calendar programDate = Calendar.getInstance();
            programDate.setTimeInMillis(record.getStartTime());
            Calendar programEndDate = Calendar.getInstance();
            programEndDate.setTimeInMillis(record.getEndTime());

            // Only the day of the year is compared: the same day gives "today", and a difference
            // of 1 gives "tomorrow".
            if (programDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                date += context.getString(com.welvelia.androidtv.common.R.string.tv_guide_dateformatter_today);
            } else if (programDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 1) {
                date += context.getString(com.welvelia.androidtv.common.R.string.tv_guide_dateformatter_tomorrow);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("EEEE dd/MM", Locale.getDefault());
                date += format.format(programDate.getTime());
            }
            return date;
        }
        return "";
    }


    // </editor-fold>

    private String formatProgramTime(Program program) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(program.getStartTime());

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(program.getEndTime());

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return sdf.format(startTime.getTime()) + " - " + sdf.format(endTime.getTime());
    }

}
