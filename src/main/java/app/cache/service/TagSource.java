/*
 * Declares tag and push-configuration access. The list-based observe, get and set methods are
 * deprecated, which leaves addTag and removeTag as the non-deprecated write path. A filter toggle
 * and observable current and blocking selected PushConfiguration complete the interface.
 */
package app.cache.service;

import android.arch.lifecycle.LiveData;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.PushConfiguration;

import java.util.List;

public interface TagSource {

    @Deprecated
    @NonNull
    @UiThread
    LiveData<List<String>> observeTags();

    @Deprecated
    @NonNull
    @WorkerThread
    List<String> getTags();

    @Deprecated
    @AnyThread
    void setTags(@NonNull List<String> tags);

    /**
     * addTag accepts a null tag while removeTag requires a non-null one, so implementations must
     * tolerate a null add.
     */
    @AnyThread
    void addTag(@Nullable String tag);

    @AnyThread
    void setFilterEnabled(boolean enabled);

    @NonNull
    @UiThread
    LiveData<PushConfiguration> observeCurrent();

    @AnyThread
    void removeTag(@NonNull String tag);

    @NonNull
    @WorkerThread
    PushConfiguration getSelected();
}
