/*
 * Exposes NPVR eligibility checks and recording operations to the UI. It combines the session's
 * profile service with two optional providers, each looked up once in the constructor. Eligibility
 * builds up in layers: isNpvrEnabled needs the capability provider, isNpvrReady adds the current
 * profile's readiness and rights, isRecordable adds a favorite channel, and isAgeAllowed adds the
 * rating check. The observer methods fall back to empty LiveData when the recording provider is
 * absent, but the mutating methods call it directly and so need it to have been found.
 */
package com.dalrera.android.tv.v2.core.vm;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.tv.connection.TvSession;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;
import com.dalrera.android.tv.v2.provider.NpvrCapabilityProvider;
import com.dalrera.android.tv.v2.provider.MissingClassException;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class NpvrViewModel extends AndroidViewModel {

    private static final Logger logger = LoggerFactory.getLogger(NpvrViewModel.class);

    public static class ExpiredRecordingException extends Exception {
    }

    public static class ShortRecordingException extends Exception {
    }

    @Nullable
    private NpvrCapabilityProvider npvrProvider;

    @Nullable
    private RecordingProvider2 recordingProvider;

    /**
     * Shared placeholder that getRecordings returns when there is no recording provider; nothing
     * ever posts to it, so observers receive no list.
     */
    private LiveData<List<Recording>> emptyRecordings = new MutableLiveData<>();

    private ProfileProvider accountProvider;

    /**
     * The application must be a TvSession. The profile service is required, while a missing
     * capability manager or recording service is caught and stored as null, so the view model
     * still works with recording features off.
     */
    public NpvrViewModel(@NonNull Application application) {
        super(application);

        accountProvider = ((TvSession) application).getService(ProfileProvider.class);
        try {
            npvrProvider = ((TvSession) application).getManager(NpvrCapabilityProvider.class);
        } catch (MissingClassException npe) {
            npvrProvider = null;
        }

        try {
            recordingProvider = ((TvSession) application).getService(RecordingProvider2.class);
        } catch (MissingServiceException rpe) {
            recordingProvider = null;
        }
    }

    public boolean isRecordable(@Nullable Channel channel) {
        return channel != null && isNpvrReady() && channel.isFavorite();
    }

    public boolean isAgeAllowed(@Nullable Channel channel, @Nullable Program program) {
        if (program != null && isRecordable(channel)) {
            Content.CsaRating rating = program.getCsaRating();
            // programs rated 18+ cannot be recorded
            return rating != Content.CsaRating.MOINS_18;
        }
        return false;
    }

    public boolean isRecordingAllowed(Channel channel, Program program) {
        return recordingProvider != null ? recordingProvider.canRecord(channel, program) : false;
    }

    @android.support.annotation.AnyThread
    public boolean isNpvrEnabled() {
        return npvrProvider != null ? npvrProvider.isSupported() : false;
    }

    /**
     * Re-reads the current profile on each check, so the result follows profile changes; a null
     * profile or a null rights object yields false instead of throwing.
     */
    public boolean isNpvrReady() {
        return isNpvrEnabled() && accountProvider.getCurrentProfile() != null && accountProvider.getCurrentProfile().isReady() && accountProvider.getCurrentProfile().getRights() != null && accountProvider.getCurrentProfile().getRights().isNpvr();
    }

    /**
     * Builds a recording window widened by minute counts from the provider, validates the program,
     * then registers the recording with the provider and returns it. Example: with now at 0, a
     * program from 3,600,000 ms to 7,200,000 ms, getCount() 2 and getMaxCount() 5 give a start of
     * 3,480,000 and an end of 7,500,000.
     */
    public Recording createRecording(Channel channel, Program program) throws ExpiredRecordingException, ShortRecordingException {

        final long sysTime = System.currentTimeMillis();

        long startTimeOffset = recordingProvider.getCount() * 60000L;
        long endTimeOffset = recordingProvider.getMaxCount() * 60000L;
        // The start is clamped to now, so a running or imminent program never gets a start in the
        // past; with now at 3,500,000 in the example above, the start becomes 3,500,000.
        long startTime = Math.max(sysTime, program.getStartTime() - startTimeOffset);
        final long endTime = program.getEndTime() + endTimeOffset;

        // Only a program whose start and end both lie more than one minute in the past is
        // rejected; a program that ended 30 seconds ago still records.
        if ((program.getStartTime() < sysTime - 60000L) && (program.getEndTime() < sysTime - 60000L)) {
            throw new ExpiredRecordingException();
        }
        // Both checks run before addRecording, so a thrown exception leaves the provider
        // untouched.
        if (program.getEndTime() - program.getStartTime() < 1000) {
            throw new ShortRecordingException();
        }

        Recording recordingProgram = Recording.builder()
                .setSubject(channel.getCode())
                .setStartTime(startTime)
                .setEndTime(endTime)
                .build();

        recordingProvider.addRecording(recordingProgram);

        return recordingProgram;
    }

    public LiveData<Tolerance> getNpvrStatus() {
        // Without a provider, every call creates a new empty LiveData, unlike getRecordings, which
        // reuses one instance.
        return (recordingProvider != null) ? recordingProvider.observeTolerance() : new MutableLiveData<Tolerance>();
    }

    public LiveData<List<Recording>> getRecordings() {
        return (recordingProvider != null) ? recordingProvider.observeRecordings() : emptyRecordings;
    }

    public Channel getContentForRecording(Recording recordedProgram) {
        return (recordingProvider != null) ? recordingProvider.getChannel(recordedProgram) : null;
    }

    /**
     * This method and the ones after it pass straight through to recordingProvider without a null
     * check, so they need the service to have been present at construction.
     */
    public void deleteRecording(@NonNull Integer recordingId) {
        recordingProvider.setIndex(recordingId);
    }

    public void addRecording(Recording recording) {
        recordingProvider.addRecording(recording);
    }

    public void removeRecording(String resourceId) {
        recordingProvider.setFilter(resourceId);
    }

    public void refreshRecordings() {
        recordingProvider.reload();
    }

    public void cancelRecording(@NonNull Integer recordingId) {
        recordingProvider.setPosition(recordingId);
    }
}
