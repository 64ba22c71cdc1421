/*
 * Gives the live screens access to the program and profile services of the TvSession application.
 * Channel, program and profile queries go straight to the providers and come back as LiveData,
 * except program ranges, which are fetched as a blocking result. Three MutableLiveData fields
 * carry the channel, program and recording selections from the views that set them to whoever
 * observes them.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.tv.connection.TvSession;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.program.ProgramProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Android ViewModel to get connected to components
 */
public class LiveViewModel extends AndroidViewModel {
    private static final Logger LOG = LoggerFactory.getLogger(LiveViewModel.class);

    /**
     * provider that will be used to fetch needed information about channels
     */
    private ProgramProvider programProvider;

    /**
     * profileProvider provide some tv status
     */
    private ProfileProvider tvProvider;

    /**
     * user channel selection event
     */
    private MutableLiveData<Channel> channelSelection = new MutableLiveData<>();

    /**
     * program selection event
     */
    private MutableLiveData<Channel> programSelection = new MutableLiveData<>();

    /**
     * recording selection event
     */
    private MutableLiveData<Channel> recordingSelection = new MutableLiveData<>();

    /**
     * Application constructor
     */
    public LiveViewModel(Application application) {
        super(application);

        // The Application must implement TvSession, otherwise construction fails with
        // ClassCastException.
        TvSession tvSession = (TvSession) application;
        programProvider = tvSession.getService(ProgramProvider.class);
        tvProvider = tvSession.getService(ProfileProvider.class);
    }

    @MainThread
    @NonNull
    public LiveData<Program> getNowPlaying(com.dalrera.android.tv.v2.model.content.Channel channel) {
        // Each call returns the provider's LiveData for that channel; the view model neither
        // caches nor shares it.
        return programProvider.getCurrentProgram(channel);
    }

    @MainThread
    @NonNull
    public LiveData<List<Content>> getChannelList() {
        return programProvider.getChannels();
    }

    public LiveData<ProfileProvider.Profile> getStatusLiveData() {
        return tvProvider.observeProfile();
    }

    public String getUserProfileId() {
        // Reads the profile that is current at the time of the call; it does not follow later
        // profile changes, which getStatusLiveData reports.
        return tvProvider.getCurrentProfile().getId();
    }

    public MutableLiveData<Channel> getChannelSelection() {
        // Returned as mutable, so callers can post to it directly as well as through
        // setChannelSelection.
        return channelSelection;
    }

    public MutableLiveData<Channel> getProgramSelection() {
        return programSelection;
    }

    public MutableLiveData<Channel> getRecordingSelection() {
        return recordingSelection;
    }

    @WorkerThread
    @NonNull
    public ChannelPrograms getProgramsInRange(final com.dalrera.android.tv.v2.model.content.Channel channel, long start, long end) {
        // Blocks until the provider answers, so callers must stay off the main thread.
        return programProvider.getPrograms(channel, start, end);
    }

    /**
     * applies app user channel selection
     * @param channel user channel selection
     */
    public void setChannelSelection(Channel channel) {
        // setValue must be called on the main thread; observers are only sent the latest value, so
        // fast repeated selections may skip intermediate channels.
        channelSelection.setValue(channel);
    }

    /**
     * applies user program selection
     * @param channel user channel selection
     */
    public void setProgramSelection(Channel channel) {
        programSelection.setValue(channel);
    }

    /**
     * applies user record action
     * @param channel user channel selection
     */
    public void setRecordingSelection(Channel channel) {
        recordingSelection.setValue(channel);
    }

    public void refresh() {
        // Asks the provider to reload; the results reach the screens through the LiveData already
        // being observed.
        programProvider.reload();
    }

    @MainThread
    public LiveData<Content> getProgramLiveData(Content program) {
        // Gives the provider's live view of one content item, starting from the program passed in.
        return programProvider.observeContent(program);
    }
}
