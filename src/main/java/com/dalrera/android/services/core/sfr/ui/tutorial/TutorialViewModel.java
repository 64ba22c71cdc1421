/*
 * Supplies tutorial data to both tutorial fragments through TutorialProvider's API: a list of
 * tutorials chosen by whether the device is a tablet, and a bitmap for each tutorial. The list
 * LiveData is fetched once and cached for the view model's lifetime, while each bitmap request
 * goes to the provider again.
 */
package com.dalrera.android.services.core.sfr.ui.tutorial;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import app.ui.view.ViewUtils;
import com.dalrera.android.services.core.sfr.api.data.Tutorial;
import core.sfr.TutorialProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class TutorialViewModel extends ViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(TutorialViewModel.class);

    private LiveData<List<Tutorial>> tutorials;

    @NonNull
    private LiveData<List<Tutorial>> loadTutorials(@NonNull Context context) {
        return TutorialProvider.getApi().getTutorials(ViewUtils.isTablet(context));
    }

    /**
     * Only the first call's context decides the tablet flag; later calls return the cached
     * LiveData and ignore their context.
     */
    @NonNull
    public LiveData<List<Tutorial>> getTutorials(@NonNull Context context) {
        if (tutorials == null) {
            tutorials = loadTutorials(context);
        }
        return tutorials;
    }

    @NonNull
    public LiveData<Bitmap> getBitmap(@NonNull Tutorial tutorial) {
        return TutorialProvider.getApi().getPicture(tutorial);
    }

}
