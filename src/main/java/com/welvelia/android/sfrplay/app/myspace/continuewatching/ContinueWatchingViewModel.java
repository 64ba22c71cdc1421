/*
 * Exposes the continue-watching list held by ContinueWatchingService and lets the screen remove an
 * entry, with each call forwarded directly to the service. The application must implement
 * ServiceProvider, or the cast in the constructor throws ClassCastException.
 */
package com.welvelia.android.sfrplay.app.myspace.continuewatching;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.services.ContinueWatchingService;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import java.util.List;

public class ContinueWatchingViewModel extends AndroidViewModel {

    private ContinueWatchingService contentService;

    public ContinueWatchingViewModel(Application application) {
        super(application);
        contentService = ((ServiceProvider) application).getService(ContinueWatchingService.class);
    }

    LiveData<List<ContinueWatchingService.Item>> getContinueWatchingItems() {
        // The range is fixed at 0 and 100 here, so the screen cannot ask for any other slice of
        // the list through this view model.
        return contentService.getItems(0, 100);
    }

    void removeItem(Content item) {
        contentService.removeItem(item);
    }
}
