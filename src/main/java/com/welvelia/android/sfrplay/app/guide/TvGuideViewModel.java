package com.welvelia.android.sfrplay.app.guide;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.persistence.SyncStatus;
import com.dalrera.android.tv.v2.repository.TvRepository;
import com.dalrera.android.tv.v2.repository.base.guide.PlaybackWindow;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ViewModel of the TV guide screen.
 */

public class TvGuideViewModel extends AndroidViewModel {


    private static final Logger logger = LoggerFactory.getLogger(TvGuideViewModel.class);

    private TvRepository repository;

    public TvGuideViewModel(Application application) {
        super(application);
        // Requires the application to implement TvServiceProvider, otherwise construction fails
        // with ClassCastException.
        this.repository = ((ServiceProvider) getApplication()).getService(TvRepository.class);
    }

    /**
     * Request channels
     * @param activeOnly filter flag passed to the repository
     */
    public LiveData<List<Category>> getChannels(boolean activeOnly) {
        // activeOnly is passed through unchanged; any filtering happens in the repository.
        return repository.getChannelCategories(activeOnly);
    }

    /**
     * Fetch programs for given channel
     * @param channel channel to fetch programs for
     */
    public LiveData<List<Content>> getProgramsForChannel(Category channel) {
        return repository.getCategoryContents(channel);
    }

    /**
     * Ask for all channels that we can retrieve information from
     */
    public LiveData<List<Category>> getAllChannels() {
        return repository.getAllChannelCategories();
    }

    /**
     * Get the playback window of a program
     * @param program program
     * @param startDate start date
     * @param duration duration
     */
    @WorkerThread
    public PlaybackWindow getPlaybackWindow(Program program, long startDate, long duration) {
        // Returns a value synchronously rather than LiveData, so the result reflects the
        // repository state at call time only.
        return repository.getPlaybackWindow(program, startDate, duration);
    }

    /**
     * Get database synchronization status
     */
    @NonNull
    @UiThread
    LiveData<SyncStatus> getSyncStatus() {
        // Observers receive database sync progress, which lets the guide tell an empty list apart
        // from a sync still running.
        return repository.getSyncStatus();
    }

}
