package com.welvelia.androidtv.sfrplay.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.UiThread;

import app.tv.connection.TvSession;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.provider.ContentProvider2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Android {@link AndroidViewModel} for all rows and categories of Youth
 * Replay.
 */
public class YouthReplayViewModel extends AndroidViewModel {
    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(YouthReplayViewModel.class);

    private ContentProvider2 provider;

    /**
     * Create a {@link YouthReplayViewModel} for a given {@link Application}
     *
     * @param application application instance
     */
    public YouthReplayViewModel(Application application) {
        super(application);
        // Here the application is cast to TvSession rather than BaseApplication, so it must
        // implement TvSession.
        provider = ((TvSession) getApplication()).getService(ContentProvider2.class);
    }

    @UiThread
    public LiveData<List<Identifiable>> getReplayRows(Asset category) {
        // Returns the replay rows of the given category.
        return provider.getReplayRows(category);
    }
}
