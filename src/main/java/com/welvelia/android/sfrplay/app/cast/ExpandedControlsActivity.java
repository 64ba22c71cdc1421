/*
 * Runs the expanded Cast controller screen, binding custom buttons for captions, channel skipping
 * and 30-second seeks, and switching live channels from the skip buttons. Switching works through
 * a chain of LiveData observers. A skip click asks the TvLiveViewModel for the adjacent channel,
 * and the selected-content observer requests that channel's stream. The stream observer stores the
 * stream in CastInformation and updates the focused content, which in turn makes the
 * focused-content observer load the channel's current program into CastInformation.
 * startCastIfNeeded starts casting only when CastInformation reports ready and a skip-triggered
 * change is pending. Observers are attached in onResume and detached in onStop, and the track
 * listener lives from onResume to onPause.
 */
package com.welvelia.android.sfrplay.app.cast;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.dalrera.android.tv.v2.model.DataResult;
import com.dalrera.android.tv.v2.model.MediaContent;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.CastProvider;
import com.dalrera.android.tv.v2.provider.MediaStreamProvider;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.welvelia.android.sfrplay.PlayApplication;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.tv.live.TvLiveViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Each CastCustomButton receives this activity as its listener, so clicks arrive in
 * onCastCustomUIButtonClicked with the slot's button type id.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity implements CastCustomButton.Listener {

    /** Logger **/
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpandedControlsActivity.class);

    /**
     * Fragment tag used when the caption fragment replaces the whole content view.
     */
    private static final String FRAGMENT_CLOSED_CAPTION_TAG = "closed_caption";

    private TvLiveViewModel mTvLiveViewModel;
    /**
     * Channels of the first category; replaced each time categories arrive, after its old
     * observers are removed so only the newest list feeds setChannelList.
     */
    LiveData<List<Content>> mChannelByThematicLiveData;
    /**
     * Stream request for the last selected channel; kept as a field so onResume can reattach its
     * observer and onStop can detach it.
     */
    LiveData<DataResult<MediaContent>> mGetMediaContentLiveData;
    /**
     * Set only by the skip buttons and cleared once startCast runs, so streams or programs loaded
     * for other reasons do not start a cast.
     */
    private boolean mIsChangingChannel;

    private CastManager.ProviderListener mCastProviderListener;
    /**
     * Assigned in onCreate only when a slot has the closed-caption type and the cast provider
     * exists; otherwise it stays null.
     */
    private View captionButton;

    /**
     * Collects the program and the stream for the next cast; cleared when a different channel is
     * selected.
     */
    private CastInformation mCastInformation;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.action_chromecast);
        // Hides the status and navigation bars whenever the menu is created, laying content out as
        // if full screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // get entry point ViewModel
        mTvLiveViewModel = ViewModelProviders.of(this).get(TvLiveViewModel.class);
        // Channel lists are loaded only while live media is being cast; otherwise skipping has no
        // channel list in the view model to move through.
        if (this.isCastingLiveMedia()) {
            mTvLiveViewModel.loadChannels(false).observe(this, mChannelThematicObserver);
        }

        CastProvider castManager = ((PlayApplication) getApplication()).getProvider(CastProvider.class);

        // Each slot's button type id, as set up by the parent controller, decides which custom
        // button is bound there; types not matched below are left as the parent set them.
        for (int i = 0; i < getButtonSlotCount(); i++) {
            ImageView imageView = getButtonImageViewAt(i);
            int buttonType = getButtonTypeAt(i);
            switch (buttonType) {
                case R.id.cast_button_type_closed_caption:
                    if (castManager != null) {
                        String[] audioTracks = castManager.getAudioTracks();
                        String[] textTracks = castManager.getTextTracks();
                        // Enabled when at least one audio or text track exists, e.g. audio null
                        // and text ["fr"] gives true, while both null or empty gives false.
                        boolean enabled = (audioTracks != null && audioTracks.length > 0) || (textTracks != null && textTracks.length > 0);
                        captionButton = imageView;
                        CastCustomButton customButton = new CastCustomButton(this, this, imageView,
                                buttonType, enabled);
                        getUIMediaController().bindViewToUIController(imageView, customButton);
                    }
                    break;

                case R.id.cast_button_type_skip_next:
                case R.id.cast_button_type_skip_previous:
                case R.id.cast_button_type_rewind_30_seconds:
                case R.id.cast_button_type_forward_30_seconds:
                    // Enabled whenever a view model was obtained, which the lookup above provides.
                    CastCustomButton customButton = new CastCustomButton(this, this, imageView,
                            buttonType, mTvLiveViewModel != null);
                    getUIMediaController().bindViewToUIController(imageView, customButton);
                    break;
            }
        }

        // Created in onCreate so it exists before onResume attaches the observers that read it.
        mCastInformation = new CastInformation();
    }

    // Start cast when the channel changed
    private void startCastIfNeeded() {
        // Cast to CastManager because startCast is called on that type.
        CastManager c = ((CastManager) ((PlayApplication) getApplication()).getProvider(CastProvider.class));

        // Needs the provider, a ready CastInformation and a pending skip; clearing the flag
        // afterwards stops later program or stream updates for the same channel from casting
        // again.
        if (null !=  c && mCastInformation.isReady() && mIsChangingChannel) {
            c.startCast(mCastInformation.getProgram(), mCastInformation.getMediaContent());
            mIsChangingChannel = false;
        }
    }

    boolean isCastingLiveMedia() {
        CastManager castManager = ((CastManager) ((PlayApplication) getApplication()).getProvider(CastProvider.class));
        return castManager.isCastingLive();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered again on every resume because onStop removes them; the stream observer is
        // reattached only if a channel was already selected.
        if (this.isCastingLiveMedia() && mTvLiveViewModel != null) {
            // Observe clicked channel
            mTvLiveViewModel.getSelectedContent().observe(this, mClickedChannelObserver);
            mTvLiveViewModel.getFocusedContent().observe(this, mLastPlayedChannelObserver);
            if (mGetMediaContentLiveData != null) {
                mGetMediaContentLiveData.observe(this, mMediaStreamObserver);
            }
        }

        final CastManager castManager = ((CastManager) ((PlayApplication) getApplication()).getProvider(CastProvider.class));
        if (null != castManager) {
            // A new listener is built on each resume and removed in onPause, so one is registered
            // at a time.
            mCastProviderListener = new CastManager.ProviderListener() {
                @Override
                public void onTracksChanged() {
                    String[] audioTracks = castManager.getAudioTracks();
                    String[] textTracks = castManager.getTextTracks();
                    boolean enabled = (audioTracks != null && audioTracks.length > 0) || (textTracks != null && textTracks.length > 0);
                    captionButton.setEnabled(enabled);
                }

                @Override
                public void onChannelChanged(String channelId) {

                }

                @Override
                public void onSessionStarted() {

                }

                @Override
                public void onSessionEnded() {

                }
            };
            castManager.addProviderListener(mCastProviderListener);
        }
    }




    @Override
    public void onPause() {
        // Removes the listener created by the matching onResume.
        CastManager castManager = ((CastManager) ((PlayApplication) getApplication()).getProvider(CastProvider.class));
        if (null != castManager) {
            castManager.removeProviderListener(mCastProviderListener);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only removes what onResume attached; the channel-list observers added in onCreate are
        // removed by LiveData when the activity is destroyed.
        if (mTvLiveViewModel != null) {
            mTvLiveViewModel.getSelectedContent().removeObservers(this);
            mTvLiveViewModel.getFocusedContent().removeObservers(this);
            if (mGetMediaContentLiveData != null) {
                mGetMediaContentLiveData.removeObservers(this);
            }
        }
    }

    @Override
    public void onCastCustomUIButtonClicked(int i) {
        CastManager castManager = ((CastManager) ((PlayApplication) getApplication()).getProvider(CastProvider.class));

        switch (i) {
            case R.id.cast_button_type_closed_caption:
                // The fragment replaces android.R.id.content and covers the controller; the
                // transaction is not added to the back stack.
                ClosedCaptionFragment fragment = ClosedCaptionFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment,
                        FRAGMENT_CLOSED_CAPTION_TAG).commit();
                break;

            case R.id.cast_button_type_skip_previous:
                if (null != castManager) {
                    // The pending channel id from the cast manager is the starting point;
                    // TextUtils.isEmpty treats null and "" alike, and both mean no skip.
                    final String selectedChannelId = castManager.getPendingChannelId();
                    if (!TextUtils.isEmpty(selectedChannelId)) {
                        if (null != mTvLiveViewModel) {
                            // Set before the selection so that, once the stream and program arrive
                            // through the observers, startCastIfNeeded casts the new channel.
                            mIsChangingChannel = true;
                            mTvLiveViewModel.selectChannelOrPrevious(selectedChannelId);
                        }
                    }
                }
                break;

            case R.id.cast_button_type_skip_next:
                if (null != castManager) {
                    final String selectedChannelId = castManager.getPendingChannelId();
                    if (!TextUtils.isEmpty(selectedChannelId)) {
                        if (null != mTvLiveViewModel){
                            mIsChangingChannel = true;
                            mTvLiveViewModel.selectChannelOrNext(selectedChannelId);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Uses only the first category, e.g. [A, B] loads A's channels; an empty or null list changes
     * nothing.
     */
    private Observer<List<Category>> mChannelThematicObserver = new Observer<List<Category>>() {
        @Override
        public void onChanged(@Nullable List<Category> channels) {
            if (channels != null) {
                if (channels.size() > 0) {
                    Category thematic = channels.get(0);

                    if (mChannelByThematicLiveData != null) {
                        mChannelByThematicLiveData.removeObservers(ExpandedControlsActivity.this);
                    }

                    mChannelByThematicLiveData = mTvLiveViewModel.loadChannelContents(thematic);
                    mChannelByThematicLiveData.observe(ExpandedControlsActivity.this, mChannelFromThematicObserver);

                }
            }

        }
    };

    private Observer<List<Content>> mChannelFromThematicObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> channels) {
            // Passes the list straight to the view model, null included.
            mTvLiveViewModel.setChannelList(channels);
        }
    };

    /**
     * Expects Channel content. Only included channels lead to a stream request. The provider's
     * current program is reset first. Cast information is cleared only when the stored program
     * belongs to another channel, so reselecting the same channel keeps its loaded program.
     */
    Observer<Content> mClickedChannelObserver = new Observer<Content>() {
        @Override
        public void onChanged(@Nullable Content content) {
            if (content != null) {

                final Channel channel = (Channel) content;

                if (channel != null && channel.isIncluded()) {

                    final PlayApplication app = (PlayApplication) getApplication();
                        CastProvider castWatcherService = app.getProvider(CastProvider.class);
                        if (castWatcherService != null) {
                            castWatcherService.setCurrentProgram((Program) null);
                        }

                    Program currentProgram = mCastInformation.getProgram();
                    if (null == currentProgram || !TextUtils.equals(currentProgram.getChannelId(), channel.getId() ) ) {
                        mCastInformation.clear();
                    }

                    if (mGetMediaContentLiveData != null) {
                        mGetMediaContentLiveData.removeObservers(ExpandedControlsActivity.this);
                    }
                    // Observers of the previous request were removed above, so a late answer for
                    // an earlier channel is not delivered; a DASH-capable stream is requested.
                    mGetMediaContentLiveData = app.getProvider(MediaStreamProvider.class).getMediaContent(channel, MediaStreamProvider.DashSupport.DASH_SUPPORTED);
                    mGetMediaContentLiveData.observe(ExpandedControlsActivity.this, mMediaStreamObserver);

                }

            }
        }
    };

    Observer<DataResult<MediaContent>> mMediaStreamObserver = new Observer<DataResult<MediaContent>>() {
        @Override
        public void onChanged(@Nullable DataResult<MediaContent> result) {
            if (result != null) {
                // Only successful results with a stream are used; failures and stream-less results
                // leave everything unchanged.
                if (result.isSuccess() && result.getData().getStream() != null) {
                    MediaContent mediaContent = result.getData();

                    final PlayApplication app = (PlayApplication) getApplication();

                    // Store the media content and start the cast if needed.
                    boolean hasChanged = false;

                    CastProvider castWatcherService = app.getProvider(CastProvider.class);
                    if (castWatcherService != null) {
                        mCastInformation.setMediaContent(mediaContent);
                        startCastIfNeeded();
                        // Read after startCastIfNeeded, so it reflects the state after any cast
                        // just started.
                        hasChanged = castWatcherService.hasChanged();
                    }

                    // Update the focused content.
                    // Avoid to notify twice the same media content (except on chromecast transitions)
                    Content _currentPlayingChannel = mTvLiveViewModel.getFocusedContent().getValue();
                    // Skips repeats, e.g. focused X and a new stream for X with hasChanged false
                    // sets nothing, which avoids reloading the program through the focused-content
                    // observer.
                    if ((_currentPlayingChannel == null) || !_currentPlayingChannel.equals(mediaContent.getContent()) || hasChanged) {
                        mTvLiveViewModel.setFocusedContent(mediaContent.getContent());
                    }
                }
            }
        }
    };



    // Observe current program
    private Observer<Program> currentProgramObserver = new Observer<Program>() {
        @Override
        public void onChanged(@Nullable Program program) {
            final PlayApplication app = (PlayApplication) getApplication();
            CastProvider castWatcherService = app.getProvider(CastProvider.class);
            if (castWatcherService != null) {
                mCastInformation.setProgram(program);
                startCastIfNeeded();
            }
        }
    };

    // Observer for last played channel
    private Observer<Content> mLastPlayedChannelObserver = new Observer<Content>() {

        // Held per observer so the previous channel's program LiveData can be detached, keeping
        // only the latest channel's program feeding currentProgramObserver.
        private LiveData<Program> programLiveData;

        @Override
        public void onChanged(@Nullable Content content) {
            Channel lastPlayedChannel = (Channel) content;
            final PlayApplication app = (PlayApplication) getApplication();
            CastProvider castWatcherService = app.getProvider(CastProvider.class);
            if (castWatcherService != null) {
                // Resets the provider's program before the new channel's program is loaded.
                castWatcherService.setCurrentProgram((Program) null);
            }

            // A null focused content only resets the program and loads nothing.
            if (lastPlayedChannel != null) {
                if (programLiveData != null) {
                    programLiveData.removeObserver(currentProgramObserver);
                }
                programLiveData = mTvLiveViewModel.loadCurrentProgram(lastPlayedChannel);
                programLiveData.observe(ExpandedControlsActivity.this, currentProgramObserver);
            }
        }
    };
}
