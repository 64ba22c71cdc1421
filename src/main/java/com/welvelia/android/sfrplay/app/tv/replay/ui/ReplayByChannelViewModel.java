/*
 * Fetches the replay items under a given category from the application's ContentService and hands
 * them back as LiveData; the view model keeps no state beyond the service reference.
 */
package com.welvelia.android.sfrplay.app.tv.replay.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.services.ContentService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplayByChannelViewModel extends AndroidViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(ReplayByChannelViewModel.class);

    private ContentService replayRepository;

    /**
     * The service is looked up once, so the Application must implement ServiceProvider, or the
     * cast throws ClassCastException.
     */
    public ReplayByChannelViewModel(Application application) {
        super(application);

        replayRepository = ((ServiceProvider) getApplication()).getService(ContentService.class);
    }


    /**
     * Each call forwards straight to the service; whatever LiveData it returns goes to the caller,
     * and nothing is cached here.
     */
    LiveData<List<Item>> loadReplayChannels(Category parentChannel) {
        return replayRepository.getReplayItems(parentChannel);
    }

}
