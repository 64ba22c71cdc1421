/*
 * Exposes frequently asked questions for one non-null DeviceType as LiveData observed on the UI
 * thread, each value an Either that holds the item list or, in its place, a TvError.
 */
package com.dalrera.android.tv.v2.provider.mobile;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.device.DeviceType;
import com.dalrera.android.tv.v2.model.sport.settings.FaqItem;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

public interface FaqProvider extends Provider, Connectable {
    /**
     * Observe frequently asked questions
     */
    @NonNull
    @UiThread
    LiveData<Either<List<FaqItem>, TvError>> observeFaq(@NonNull DeviceType deviceType);
}
