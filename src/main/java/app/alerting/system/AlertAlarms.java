/*
 * Schedules and cancels locally triggered alerts through AlarmManager. Each alarm is a one-shot
 * broadcast PendingIntent to AlertBroadcastReceiver whose extras carry the AlertData. The alert's
 * id is forced to start with LOCAL_PREFIX, so AlertingServices can tell local alerts from pushed
 * ones. Scheduling returns a random request code. Cancelling rebuilds a PendingIntent with that
 * code, which matches the scheduled one because Android compares the intent's action, component
 * and package, not its extras.
 */
package app.alerting.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.AnyThread;
import android.text.TextUtils;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver;

import java.util.Random;

public class AlertAlarms {

    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";


    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(AlertAlarms.class);

     /**
      * Marks ids of locally scheduled alerts; AlertingServices skips push id registration for ids
      * with this prefix.
      */
     public static final String LOCAL_PREFIX="local_";

    private static int randomRequestCode() {
        // Any int, negative ones included; callers must keep the returned code to cancel the alarm
        // later.
        return (new Random()).nextInt();
    }

    /**
     * Tworzy {@link PendingIntent} z datą alarmu, który ma uruchomić
     * wyświetlenie alertu
     */
    private static
    @Nullable
    @AnyThread
    PendingIntent buildPendingIntent(@NonNull Context context, int requestId, @NonNull AlertData alertData
            , @Nullable Bundle extras) {
        Intent intent = new Intent(context, AlertBroadcastReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.dalrera.services.alerting.ALERT");
        // Works on a copy, so the caller's AlertData keeps its original id.
        AlertData localAlertData = new AlertData(alertData);
        String newId = localAlertData.getId();
        // An id already carrying the prefix is kept; others get it prepended, so "abc" becomes
        // "local_abc" while "local_abc" stays as it is.
        if (TextUtils.isEmpty(newId) || !newId.startsWith(LOCAL_PREFIX)) {
            localAlertData.setId(LOCAL_PREFIX+newId);
        }
        Bundle b = new Bundle();
        if (extras != null) {
            b.putAll(extras);
        }
        // Caller extras go into the bundle first, then the alert's own fields are written into the
        // same bundle.
        localAlertData.toBundle(b);

        intent.putExtra("com.dalrera.services.alerting.alert.data", b);
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        return PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Tworzy {@link PendingIntent} z datą alarmu, który ma uruchomić
     * wyświetlenie alertu
     */
    private static
    @Nullable
    @AnyThread
    PendingIntent buildPendingIntent(@NonNull Context context, int requestId, @NonNull String uri
            , @Nullable String title, int code, @Nullable Bundle extras, @Nullable String info, long timestamp) {
        // The id is the prefix plus the code, so code 7 gives "local_7".
        AlertData alertData = new AlertData(LOCAL_PREFIX+code, title, uri, info, timestamp);
        return buildPendingIntent(context, requestId, alertData, extras);

    }

    /**
     * Ustawia alarm, który o podanym czasie uruchomi przekazany {@link PendingIntent}.
     */
    private static
    @AnyThread
    void scheduleAlarm(@NonNull Context context, @NonNull PendingIntent pendingIntent, long trigger) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device. From
            // Android 6.0 the alarm fires on time even in Doze; earlier releases use set, which
            // from Android 4.4 may be delivered inexactly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
            }
        }
    }

    /**
     * Ustawia alarm, który wyświetli lokalny alert
     *
     * @return zwraca requestId
     */
    public static
    @AnyThread
    int scheduleAlert(@NonNull Context context, long time, @NonNull String uri, @NonNull String title, int code
            , @Nullable String info, long timestamp, @Nullable Bundle extras) {
        // The code is returned even if no PendingIntent could be built, in which case nothing is
        // scheduled.
        int requestId = randomRequestCode();

        PendingIntent pendingIntent = buildPendingIntent(context, requestId, uri, title, code, extras, info, timestamp);

        if (pendingIntent != null) {
            scheduleAlarm(context, pendingIntent, time);
        }

        return requestId;


    }

    public static
    @AnyThread
    void cancelAlarm(@NonNull Context context, int requestId, @NonNull String uri) {
        // Only requestId matters for matching here; the placeholder title, code and empty extras
        // end up only in extras, which PendingIntent matching ignores.
        PendingIntent pendingIntent = buildPendingIntent(context, requestId, uri, null, 0, null, null, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }


    }

    public static
    @AnyThread
    int scheduleAlert(@NonNull Context context, long trigger, @NonNull AlertData alertData) {
        int requestId = randomRequestCode();
        // Alerts without a uri are not scheduled, yet a request code is still returned.
        if (alertData.getUri() != null) {
            PendingIntent pendingIntent = buildPendingIntent(context, requestId, alertData, null);
            if (pendingIntent != null) {
                AlertAlarms.scheduleAlarm(context, pendingIntent, trigger);
            }
        }

        return requestId;
    }

    public static
    @AnyThread
    void cancelAlert(Context context, Class<?> receiver, int requestId, AlertData alert) {
        // Mirrors scheduleAlert: an alert without a uri was never scheduled, so there is nothing
        // to cancel.
        if (alert.getUri() != null) {
            PendingIntent pendingIntent = buildPendingIntent(context, requestId, alert, null);

            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

}
