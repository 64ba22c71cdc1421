/*
 * Background job worker that refreshes remote configuration through the repository held by
 * CoreServices, choosing the work by the intent's action. The splash-settings action fetches the
 * settings, then schedules one splash-picture job for every combination of language, orientation
 * and image. Each of those jobs carries the settings and a picture descriptor in its extras. The
 * application and more-info actions each trigger a single repository sync. Failures are caught and
 * dropped inside the job.
 */
package com.dalrera.android.services.core.sfr.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.support.v4.app.CommonJobIntentService;
import android.support.v4.app.JobIntentService;

import core.sfr.CoreServices;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class CoreSfrJobService extends CommonJobIntentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreSfrJobService.class);

    /**
     * These are the extra keys read by onHandleWork and written by enqueueSplashPictures.
     */
    public static final String EXTRA_DELAY = "sjs_bki_jis";
    public static final String EXTRA_SPLASH_SETTINGS = "sjs_bkp_ss";
    public static final String EXTRA_SPLASH_PICTURE = "sjs_bkp_sp";

    public static final String ACTION_SPLASH_SETTINGS = "com.dalrera.android.services.core.sfr.splash.settings";
    public static final String ACTION_SPLASH_PICTURE = "com.dalrera.android.services.core.sfr.splash.picture";
    public static final String ACTION_APPLICATION = "com.dalrera.android.services.core.sfr.application";
    public static final String ACTION_MORE_INFO_SETTINGS = "com.dalrera.android.services.core.sfr.more_info.settings";

    /**
     * enqueueWork takes delayInSeconds plus 3 as its job id argument. With the default of 2000,
     * the id is 2003.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void schedule(Context context, Intent intent, int delayInSeconds) {
        JobIntentService.enqueueWork(context, CoreSfrJobService.class, delayInSeconds + 3, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        String action = intent.getAction();
        // An intent with no action carries no work, so it ends the job at once.
        if (action == null) {
            return;
        }

        // Any exception from the repository is swallowed here. A failed sync ends this job without
        // a retry being scheduled from this class.
        try {

            // The action is first mapped to an index, then dispatched on it. An unknown action
            // keeps -1 and falls to the default branch, which does nothing.
            int which = -1;

            switch (action) {

                case ACTION_SPLASH_SETTINGS:
                    which = 0;
                    break;

                case ACTION_SPLASH_PICTURE:
                    which = 1;
                    break;

                case ACTION_APPLICATION:
                    which = 2;
                    break;

                case ACTION_MORE_INFO_SETTINGS:
                    which = 3;
                    break;

                default:
                    break;
            }

            switch (which) {

                case 0:
                    // The delay falls back to 2000 when the intent has no EXTRA_DELAY.
                    enqueueSplashPictures(intent.getIntExtra(EXTRA_DELAY, 2000));
                    break;

                case 1:
                    WsSplashSettingsData splashSettings = intent.getParcelableExtra(EXTRA_SPLASH_SETTINGS);
                    WsSplashPicture splashPicture = intent.getParcelableExtra(EXTRA_SPLASH_PICTURE);
                    // Both parcelables must be present. If either is missing, the picture sync is
                    // skipped without any error.
                    if (splashSettings != null && splashPicture != null) {
                        CoreServices.getInstance().getConfigRepository().syncSplashPicture(splashSettings, splashPicture);
                    }
                    break;

                case 2:
                    CoreServices.getInstance().getConfigRepository().syncApplicationData();
                    break;

                case 3:
                    CoreServices.getInstance().getConfigRepository().syncMoreInfo(false);
                    break;

                default:
                    break;
            }

        } catch (Exception ex) {

        }
    }

    /**
     * This runs on the worker thread because it performs a blocking settings sync before fanning
     * out. A null result means there is nothing to schedule.
     */
    @WorkerThread
    private void enqueueSplashPictures(int delayInSeconds) {

        WsSplashSettingsData data = CoreServices.getInstance().getConfigRepository().syncSplashSettings();
        if (data == null) {
            return;
        }

        int splashVersionInt = data.getSplashVersionInt();
        // The number of jobs is languages × orientations × images. For example, 2 languages, 2
        // orientations and 3 images give 12 jobs. The picture descriptor stores the image's index,
        // not its name.
        for (String language : data.getLanguage()) {
            for (String orientation : data.getOrientation()) {
                List<String> images = data.getImages();
                for (int index = 0; index < images.size(); index++) {

                    Intent intent = new Intent(getApplicationContext(), CoreSfrJobService.class);
                    intent.setAction(ACTION_SPLASH_PICTURE);
                    intent.putExtra(EXTRA_SPLASH_SETTINGS, data);
                    intent.putExtra(EXTRA_SPLASH_PICTURE, new WsSplashPicture(splashVersionInt, index, language, orientation));

                    // Every fan-out job is scheduled with the same delay argument, so they all get
                    // the same job id.
                    schedule(getApplicationContext(), intent, delayInSeconds);
                }
            }
        }
    }
}
