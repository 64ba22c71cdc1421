/*
 * Shows the detail screen for one TV program, recording or channel, and chooses which action
 * buttons appear: login, watch, watch-recording, record and cancel. A host calls loadIntent after
 * the view exists; it stores the channel, program, record and record flag from the intent extras.
 * It then shows the recording directly, or loads the program's content, and may subscribe to the
 * recordings list. The profile, content and recordings LiveData observers each update the shared
 * fields and call updateButtons, which recomputes every button from them. Clicks go to the hosting
 * activity through WatchActionListener and RecordActionListener, when it implements them.
 */
package com.welvelia.androidtv.common.detail;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalrera.android.tv.v2.core.vm.NpvrViewModel;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.dalrera.android.tv.v2.provider.content.ContentDataProvider;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.guide.GuideProgramViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ProgramDetailFragment extends Fragment {

    /**
     * Intent keys read by loadIntent: the channel, program and record extras are Serializable
     * objects, and record_enabled is a boolean that defaults to false when absent.
     */
    public static final String EXTRA_PROGRAM = "program";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_RECORD = "record";
    public static final String EXTRA_RECORD_ENABLED = "record_enabled";

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgramDetailFragment.class);

    private ContentDataProvider contentProvider;
    /**
     * Stays null when the recording service is missing, which keeps canRecord false and skips the
     * watch-recording fallback branch.
     */
    private RecordingProvider2 npvrProvider;
    private ProfileProvider settingsProvider;

    private WatchActionListener watchListener;
    private RecordActionListener recordListener;

    private Context application;
    private GridFragmentHost app;
    private NpvrViewModel npvrViewModel;

    private LiveData<Content> programLiveData;
    private LiveData<List<Recording>> recordingsLiveData;

    private ImageView programImage;
    private ContentDetailedView detailedView;
    private ImageView channelImage;

    private View loginButton;
    private View watchButton;
    private View watchRecordButton;
    private View restartButton;
    private View multiplexButton;
    private View recordButton;
    private View cancelRecordButton;

    /**
     * Starts true, so the logged-in layout is shown until the profile observer reports otherwise.
     */
    private boolean loggedIn = true;
    /**
     * Set once any button with focusListener loses focus and never reset here; after that,
     * updateButtons stops moving focus, except to the login button.
     */
    private boolean focusLost = false;

    // Data
    private Channel channel;
    private Program program;
    private boolean recordEnabled;
    /**
     * Result of the last recordings pass; true shows the cancel button and keeps the record button
     * hidden.
     */
    private boolean recordCancellable;

    /**
     * When present, updateButtons lets it override the program-based layout: the record button is
     * hidden and the cancel button is shown.
     */
    private Recording scheduledRecord;

    private Observer<ProfileProvider.Profile> userObserver = new Observer<ProfileProvider.Profile>() {
        @Override
        public void onChanged(@Nullable ProfileProvider.Profile profile) {
            // Registered in onCreate against the fragment's lifecycle, so each profile change
            // re-lays out the buttons.
            loggedIn = profile.isLoggedIn();
            updateButtons();
        }
    };

    /**
     * Kept in a field so showChannel can clear the previous logo request on this same target
     * before starting a new one.
     */
    private SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            channelImage.setImageBitmap(resource);
        }
    };

    // User focus
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                focusLost = true;
            }
        }
    };

    /**
     * Each recording first re-enables both record buttons. The first LOCAL-origin recording ends
     * the loop: it disables whichever of record or cancel is visible, checking record first. Other
     * recordings only raise the overlap flag when they overlap the program. Example: remote
     * overlapping, then local, with record visible gives true, then false; recordCancellable ends
     * false.
     */
    private Observer<List<Recording>> recordingsObserver =  new Observer<List<Recording>>() {

        @Override
        public void onChanged(@Nullable List<Recording> recordings) {

            // The builder wraps the program itself, so this sets its channel code, which overlaps()
            // matches against each recording's subject.
            Program.toBuilder(program).channelCode(channel.getCode()).build();
            boolean overlapCurrent = false;

            if (recordings != null) {
                for (Recording rec : recordings) {
                    recordButton.setEnabled(true);
                    cancelRecordButton.setEnabled(true);

                    // Every path through this branch breaks, so later recordings are never
                    // examined once a LOCAL one is met.
                    if (rec.getOrigin().equals(Recording.Origin.LOCAL)) {
                        if (recordButton.getVisibility() == View.VISIBLE) {
                            recordButton.setEnabled(false);
                            overlapCurrent = false;
                            break;
                        }
                        if (cancelRecordButton.getVisibility() == View.VISIBLE) {
                            cancelRecordButton.setEnabled(false);
                            overlapCurrent = true;
                            break;
                        }
                        break;
                    } else {
                        // Non-local recordings can only set the flag; they never clear one set by
                        // an earlier recording.
                        if (GuideProgramViewHolder.overlaps(rec, program)) {
                            overlapCurrent = true;
                        }
                    }
                }
            }

            // Stays false for a null list, so the cancel button is hidden.
            recordCancellable = overlapCurrent;

            updateButtons();
        }
    };

    private Observer<Content> programObserver = new Observer<Content>() {
        @Override
        public void onChanged(@Nullable Content content) {
            // Content that is not a Program is ignored, leaving the screen unchanged.
            if (content instanceof Program) {
                Program program = (Program) content;
                showProgram(program);
                // With no channel from the intent, one is rebuilt from the program: channel id,
                // secondary title as title and tertiary title as code. This only happens when the
                // tertiary title is non-empty.
                if (channel == null && !TextUtils.isEmpty(program.getTertiaryTitle())) {
                    channel = Channel.builder().setId(program.getChannelId())
                            .setTitle(program.getSecondaryTitle()).setCode(program.getTertiaryTitle()).build();
                    showChannel(channel);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is taken only if the hosting context implements it; otherwise clicks that
        // need it do nothing.
        if (context instanceof WatchActionListener) {
            this.watchListener = (WatchActionListener) context;
        }
        if (context instanceof RecordActionListener) {
            this.recordListener = (RecordActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so loadIntent reads recordings through an instance that lives
        // as long as the fragment.
        npvrViewModel = ViewModelProviders.of(this).get(NpvrViewModel.class);
        application =  requireActivity().getApplication();
        // The application must implement GridFragmentHost, or this cast throws ClassCastException.
        app = (GridFragmentHost) application;
        contentProvider = app.getProvider(ContentDataProvider.class);
        settingsProvider = app.getProvider(ProfileProvider.class);
        // Only the recording provider is optional; a MissingServiceException leaves npvrProvider
        // null.
        try {
            npvrProvider = app.getProvider(RecordingProvider2.class);
        } catch (MissingServiceException ignored) {}

        // Bound to the fragment rather than the view, so it keeps running across view recreation.
        settingsProvider.observeProfile().observe(this, userObserver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.program_detail_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The content and recordings observers were registered with the fragment as owner, which
        // outlives the view; removing them stops callbacks that touch destroyed buttons.
        if(programLiveData != null){
            programLiveData.removeObserver(programObserver);
        }
        if(recordingsLiveData != null){
            recordingsLiveData.removeObserver(recordingsObserver);
        }
    }

    @Override
    public void onDetach() {
        // Cleared so clicks after detaching cannot call into the old activity.
        watchListener = null;
        recordListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        programImage = view.findViewById(R.id.program_detail_image_view);

        detailedView = view.findViewById(R.id.program_detailed_view);
        detailedView.setHideDetails(true);

        channelImage = view.findViewById(R.id.program_detail_channel_image);

        loginButton = view.findViewById(R.id.program_detail_login_btn);
        // Hidden until updateButtons decides from the login state.
        loginButton.setVisibility(View.GONE);

        watchButton = view.findViewById(R.id.program_detail_watch_btn);
        watchRecordButton = view.findViewById(R.id.program_detail_watch_record_btn);
        restartButton = view.findViewById(R.id.program_detail_restart_btn);
        restartButton.setVisibility(View.GONE);
        multiplexButton = view.findViewById(R.id.program_detail_multiplex_btn);
        multiplexButton.setVisibility(View.GONE);
        recordButton = view.findViewById(R.id.program_detail_record_btn);
        cancelRecordButton = view.findViewById(R.id.program_detail_cancel_record_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchListener != null) {
                    watchListener.requestLogin(getContext(), channel);
                }
            }
        });

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for a live program with a known channel; other cases ignore the click.
                if (program != null && program.isLive() && channel != null && watchListener != null) {
                    watchListener.requestWatch(getContext(), channel);
                }
            }
        });

        watchRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both channel and program present, this always starts a recording. The
                // scheduled-record branch runs only when one of them is missing.
                if(channel != null && program != null && recordListener != null){
                    recordListener.startRecording(requireContext(), channel, program);
                } else if(scheduledRecord != null && npvrProvider != null){
                    // Watch from record
                    if (scheduledRecord.getBroadcastState() == Recording.BroadcastState.SCHEDULED) {
                        // A record that is still only scheduled has nothing to watch yet, so the
                        // user is told instead of being sent to options.
                        Toast.makeText(getActivity(), "Record is only scheduled",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (recordListener != null) {
                            recordListener.showRecordOptions(getContext(), scheduledRecord);
                        }
                    }
                }
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(application, "Restart clicked",
                        Toast.LENGTH_SHORT).show();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LOGGER.trace("record clicked : {}", program);

                // The channel passed may be null, but the button is only made visible when
                // canRecord holds, which requires a channel.
                if (program != null && recordListener != null) {
                    // Schedule record for broadcast record
                    recordListener.scheduleRecording(getContext(), channel, program);
                }
            }
        });

        cancelRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordListener != null) {
                    // A scheduled record takes priority over cancelling by program when both could
                    // apply.
                    if (scheduledRecord != null && channel != null) {
                        // Cancel scheduled record
                        recordListener.cancelScheduledRecording(getContext(), scheduledRecord, channel);
                    } else if (program != null && channel != null) {
                        // Cancel record of the current program
                        recordListener.cancelProgramRecording(getContext(), channel, program);
                    }
                }
            }
        });

        // Once the user has moved focus, updates no longer request focus
        loginButton.setOnFocusChangeListener(focusListener);
        watchButton.setOnFocusChangeListener(focusListener);
        watchRecordButton.setOnFocusChangeListener(focusListener);
        restartButton.setOnFocusChangeListener(focusListener);
        multiplexButton.setOnFocusChangeListener(focusListener);
        cancelRecordButton.setOnFocusChangeListener(focusListener);
    }

    // METHODS

    private void updateButtons() {

        // Builds the layout in stages, and later stages override earlier ones: base visibility,
        // then the live or non-live program case, then the scheduled-record case. For example, a
        // live program with a scheduled record that is no longer SCHEDULED shows watch,
        // watch-recording and cancel, and focuses watch-recording last.
        if (loggedIn) {
            loginButton.setVisibility(View.GONE);

            // A null program counts as not finished; a program whose end time equals now counts as
            // finished.
            final boolean programFinished = program != null && program.getEndTime() <= System.currentTimeMillis();
            // Replay and local recording require the channel to be both favorite and hidden.
            final boolean canReplayAndlocalRecord = channel != null && channel.isFavorite() && channel.isHidden();
            // Example: with a provider, a favorite hidden channel, a program ending later,
            // recordEnabled true and recordCancellable false, the record button shows. Any one
            // failing condition hides it.
            final boolean canRecord = npvrProvider != null && canReplayAndlocalRecord && !programFinished && recordEnabled && !recordCancellable;

            // Current broadcast record
            recordButton.setVisibility(canRecord ? View.VISIBLE : View.GONE);
            // Cancel current broadcast record
            cancelRecordButton.setVisibility(recordCancellable ? View.VISIBLE : View.GONE);

            // Watch current broadcast
            watchButton.setVisibility(View.GONE);
            // Both watch buttons are reset first, so a stale state from an earlier call cannot
            // remain.
            watchRecordButton.setVisibility(View.GONE);

            if (program != null) {

                // Live program: watch is always offered, and watch-recording only when a current
                // recording can be cancelled.
                if (program.isLive()) {
                    watchButton.setVisibility(View.VISIBLE);
                    watchRecordButton.setVisibility(recordCancellable ? View.VISIBLE : View.GONE);

                    if (!focusLost) {
                        watchButton.requestFocus();
                    }
                } else {
                    // Non-live program: record gets focus before cancel; neither is focused once
                    // the user has moved focus.
                    if (canRecord && !focusLost) {
                        recordButton.requestFocus();
                    } else if (recordCancellable && !focusLost) {
                        cancelRecordButton.requestFocus();
                    }
                }
            }

            if (scheduledRecord != null) {

                recordButton.setVisibility(View.GONE);

                // Watch is kept only for a live program, even with a record present.
                if (program == null || !program.isLive()) {
                    watchButton.setVisibility(View.GONE);
                }

                // Only a record that has moved past SCHEDULED can be watched.
                if (scheduledRecord.getBroadcastState() != Recording.BroadcastState.SCHEDULED) {
                    // Record is no longer only scheduled
                    watchRecordButton.setVisibility(View.VISIBLE);
                    if (!focusLost) {
                        watchRecordButton.requestFocus();
                    }
                } else {
                    watchRecordButton.setVisibility(View.GONE);
                }
                cancelRecordButton.setVisibility(View.VISIBLE);
            }

        } else {
            // Logged out: every action is hidden and login takes focus, whatever focusLost says.
            loginButton.setVisibility(View.VISIBLE);
            loginButton.requestFocus();
            watchButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            cancelRecordButton.setVisibility(View.GONE);
            watchRecordButton.setVisibility(View.GONE);
        }
    }

    public void loadIntent(Intent intent) {
        // Observers from an earlier load are detached before the fields change, so old callbacks
        // cannot act on the new program.
        if (programLiveData != null) {
            programLiveData.removeObserver(programObserver);
        }
        // The recordings observer of an earlier load is removed too: it reads the channel, which a
        // new intent may leave null, and a load without recording must not keep it.
        if (recordingsLiveData != null) {
            recordingsLiveData.removeObservers(this);
        }

        // A null intent leaves all fields as they were, with both observers already detached.
        if(intent != null) {
            this.channel = (Channel) intent.getSerializableExtra(EXTRA_CHANNEL);
            this.program = (Program) intent.getSerializableExtra(EXTRA_PROGRAM);
            this.scheduledRecord = (Recording) intent.getSerializableExtra(EXTRA_RECORD);
            this.recordEnabled = intent.getBooleanExtra(EXTRA_RECORD_ENABLED, false);

            // Recordings are watched only with recording enabled, a program, and a favorite
            // channel.
            if (recordEnabled && program != null && channel != null && channel.isFavorite()) {

                recordingsLiveData = npvrViewModel.getRecordings();
                recordingsLiveData.observe(this, recordingsObserver);

            }

            // A record takes precedence: its channel is filled in through the view model if
            // missing, and program content is not loaded in that case.
            if(scheduledRecord != null){
                if(channel == null){
                    channel = npvrViewModel.getContentForRecording(scheduledRecord);
                }
                showRecord(scheduledRecord);
            } else if(program != null) {
                // The observer's showProgram later replaces the program field with the loaded
                // content.
                programLiveData = contentProvider.getContent(program);
                programLiveData.observe(this, programObserver);
            }
            // Does nothing when no channel is known; a channel rebuilt in programObserver is shown
            // from there instead.
            showChannel(channel);
        }
    }

    public void showRecord(Recording record) {
        // Null records are ignored. Otherwise the record image is loaded center-cropped, the
        // details are bound, and the buttons are recomputed with scheduledRecord from loadIntent.
        if(record != null){
            Uri programImageUri = record.getImageUri();
            com.bumptech.glide.Glide.with(getContext())
                    .load(programImageUri).apply(RequestOptions.centerCropTransform())
                    .into(programImage);

            detailedView.bindBroadcast(record);
            updateButtons();
        }
    }

    public void showChannel(Channel channel) {
        if(channel != null){
            // Clearing the shared target first cancels an earlier logo load, so a slower old logo
            // cannot replace the new one.
            com.bumptech.glide.Glide.with(getContext()).clear(bitmapTarget);
            Uri logoImageUri = channel.getImageUri(Image.ImageType.LOGO);
            com.bumptech.glide.Glide.with(getContext())
                    .asBitmap()
                    .load(logoImageUri)
                    .into(bitmapTarget);
        }
    }

    private void showProgram(Program program){
        // Expects a non-null program; it replaces the intent's program, so button decisions use
        // the loaded content.
        this.program = program;
        Uri programImageUri = program.getImageUri(Image.ImageType.LANDSCAPE);
        com.bumptech.glide.Glide.with(getContext())
                .load(programImageUri).apply(RequestOptions.centerCropTransform())
                .into(programImage);
        detailedView.bindContent(program, this);
        updateButtons();
    }

    // LISTENERS

    public interface WatchActionListener {

        /**
         * Called by the login button with the current channel, which may be null.
         */
        void requestLogin(Context context, Channel channel);

        /**
         * Only called for a live program with a non-null channel.
         */
        void requestWatch(Context context, Channel channel);
    }

    public interface RecordActionListener {

        /**
         * Called from the watch-recording button for a record past the SCHEDULED state, when no
         * channel and program pair is available.
         */
        void showRecordOptions(Context c, Recording record);

        /**
         * Used when the fragment was opened for a record and a channel is known.
         */
        void cancelScheduledRecording(Context c, @NonNull Recording record, @NonNull Channel channel);

        /**
         * Used when there is no record but both channel and program are known.
         */
        void cancelProgramRecording(Context c, Channel channel, Program program);

        /**
         * Called from the record button, which is shown only when canRecord holds.
         */
        void scheduleRecording(Context c, Channel channel, Program program);

        /**
         * Called from the watch-recording button whenever channel and program are both present.
         */
        void startRecording(Context c, Channel channel, Program program);
    }
}
