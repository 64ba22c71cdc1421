/*
 * Gives the My Selection screen its list of selection items by forwarding to the SelectionService.
 * The constructor gets that service from the application, which must implement ServiceProvider for
 * the cast to succeed.
 */
package com.welvelia.android.sfrplay.app.myspace.myselection;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.SelectionItem;
import com.dalrera.android.tv.v2.services.SelectionService;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import java.util.List;

public class MySelectionViewModel extends AndroidViewModel {

    private SelectionService selectionService;

    public MySelectionViewModel(Application application) {
        super(application);
        selectionService = ((ServiceProvider) application).getService(SelectionService.class);
    }

    LiveData<List<SelectionItem>> getSelection() {
        // Nothing is cached in this view model, so each call goes back to the service for its
        // LiveData.
        return selectionService.getSelection();
    }
}
