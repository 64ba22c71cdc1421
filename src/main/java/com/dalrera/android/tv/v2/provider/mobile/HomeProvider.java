/*
 * Exposes the home contents as LiveData to observe on the UI thread, each value an Either carrying
 * HomeContents or, in its place, a TvError.
 */
package com.dalrera.android.tv.v2.provider.mobile;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.sport.home.HomeContents;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

public interface HomeProvider extends Provider, Connectable {
    /**
     * Observe home contents
     */
    @NonNull
    @UiThread
    LiveData<Either<HomeContents, TvError>> observeHome();
}
