/*
 * Implements the AdapterFactory hook by returning a new AppAlertingAdapter on every call. It
 * passes the context, alert handler, tag source and event listener through unchanged, and any of
 * the last three may be null.
 */
package alerting.services.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.alerting.AlertingServices;
import app.cache.service.CacheEventListener;
import app.cache.service.TagSource;

import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter;
import com.dalrera.android.services.alerting.api.AlertHandler;

public class AlertingAdapterFactory implements AlertingServices.AdapterFactory {

    @Override
    public DalreraServicesAdapter createAdapter(@NonNull Context context, @Nullable AlertHandler alerting, @Nullable TagSource pushRepository, @Nullable CacheEventListener eventRepository) {
        return new AppAlertingAdapter(context, alerting, pushRepository, eventRepository);
    }
}
