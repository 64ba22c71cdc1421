/*
 * Downloads the package's more-info settings and replaces every stored more-info entry with the
 * files listed for the mobile and tv targets. call flattens each target's list into MoreInfo rows,
 * swaps them in inside a database transaction, reports an event and returns the rows. Every other
 * outcome reports an event and then throws: a CdnException for network errors and a plain
 * Exception otherwise. CdnManager.syncMoreInfo catches both and marks the attempt as done.
 */
package cdn.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.database.MoreInfo;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoDataFile;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;

import app.cache.service.CacheEventListener;
import app.cdn.error.CdnException;
import core.sfr.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;
import retrofit2.Retrofit;

class MoreInfoTask implements Callable<List<MoreInfo>> {

    private static final Logger LOG = LoggerFactory.getLogger(MoreInfoTask.class);

    private final Context context;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheEventListener eventTracker;

    private final String packageId;

    MoreInfoTask(
            @NonNull Context context,
            @NonNull Retrofit retrofit,
            @NonNull CdnDatabase database,
            @NonNull CacheEventListener eventTracker,
            @NonNull String packageId) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.eventTracker = eventTracker;
        this.packageId = packageId;
    }

    @NonNull
    private static List<MoreInfo> buildMoreInfoList(@NonNull String target, @Nullable List<WsMoreInfoData> moreInfoList) {
        List<MoreInfo> list = new ArrayList<>();
        if (moreInfoList != null) {
            for (WsMoreInfoData moreInfoData : moreInfoList) {
                if (moreInfoData.files != null) {
                    for (WsMoreInfoDataFile file : moreInfoData.files) {
                        MoreInfo moreInfo = new MoreInfo(target, moreInfoData.type);
                        moreInfo.language = file.language;
                        moreInfo.languageDefault = file.languageDefault;
                        moreInfo.file = file.file;
                        moreInfo.version = file.version;
                        list.add(moreInfo);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Negative codes go under value type 3, which keeps a missing body and a database failure
     * apart from HTTP status codes reported under value type 0.
     */
    private static final int ERROR_NO_DATA = -1;

    private static final int ERROR_EXCEPTION = -2;

    @WorkerThread
    @Override
    public List<MoreInfo> call() throws Exception {
        Event.Builder eventBuilder = Event.builder()
                .setWsType(context.getString(R.string.dalrera_core_sfr_tag_more_info_settings));

        try {
            Response<WsMoreInfoSettingsData> response = retrofit.create(CdnService.class)
                    .fetchMoreInfoSettings(packageId)
                    .execute();

            if (response.isSuccessful()) {
                WsMoreInfoSettingsData data = response.body();
                if (data != null) {
                    List<MoreInfo> moreInfoList =  new ArrayList<>();
                    moreInfoList.addAll(buildMoreInfoList("mobile", data.getMobile()));
                    moreInfoList.addAll(buildMoreInfoList("tv", data.getTv()));
                    // Deleting and inserting in one transaction means that a failed insert also
                    // undoes the deletion, so the old entries remain.
                    database.beginTransaction();
                    try {
                        database.getMoreInfoDao().deleteAll();
                        database.getMoreInfoDao().insertAll(moreInfoList);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_EXCEPTION).build());
                    } finally {
                        database.endTransaction();
                    }
                    eventTracker.onEvent(eventBuilder.setResult(0).build());
                    return moreInfoList;
                } else {
                    // A missing body reports ERROR_NO_DATA and then falls through to the final
                    // throw.
                    eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_NO_DATA).build());
                }
            } else {
                eventTracker.onEvent(eventBuilder.setResult(1).setValueType(0, response.code()).build());
            }
        } catch (IOException e) {
            // The event carries the stack trace before the error is wrapped and rethrown to the
            // caller.
            eventTracker.onEvent(eventBuilder.setResult(1).setSuccess().setStack(e).build());
            throw new CdnException(e);
        }

        // Reached only after a non-success response or an empty body.
        throw new Exception();
    }
}
