/*
 * Generic host activity whose theme and content layout both come from integer resource IDs passed
 * as intent extras. It also has a helper that schedules a relaunch of the app and then ends the
 * process.
 */
package com.welvelia.androidtv.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class FragmentLoaderActivitySettings extends FragmentActivity {

  private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(FragmentLoaderActivitySettings.class);
  public static String FRAGMENT_RES_KEY = "fragment_res";
  public static String THEME_RES_KEY = "theme_res";

  /**
   * Restart this application.
   */
  public void restartApp() {
    final Intent intent =
        getPackageManager().getLaunchIntentForPackage(getPackageName());

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

    final PendingIntent pendingIntent
        = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


    final AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    // The one-shot launch intent fires one second from now, after the process has exited below.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

    finishAffinity();
    System.exit(2);
  }

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    // The theme must be applied before super.onCreate so that the views created afterwards use it.
    if ((getIntent() != null) && (getIntent().getExtras() != null) && getIntent().getExtras().containsKey(THEME_RES_KEY)) {
      final int res = getIntent().getExtras().getInt(THEME_RES_KEY, 0);
      // Only positive IDs are applied; the default of 0 means no theme was given.
      if (res > 0) {
        this.setTheme(res);
      }
    }

    super.onCreate(savedInstanceState);

    if ((getIntent() != null) && (getIntent().getExtras() != null)) {
      final int fragmentRes = getIntent().getExtras().getInt(FRAGMENT_RES_KEY, 0);
      // With no layout extra the activity gets no content view at all.
      if (fragmentRes != 0) {
        setContentView(fragmentRes);
      }
    }
  }
}
