/*
 * Implements TvService for this app. prepareTv does the real work: on a BlockingTask worker it
 * syncs the active account and then resets the content provider, and it maps the sync result to
 * SUCCESS or FAILURE. stopTv sends ACTION_STOP_ACTIVITY_BROADCAST as a local broadcast. startTv,
 * setTvActive and releaseTv do nothing, and isTvActive returns false.
 */
package com.welvelia.androidtv.sfrplay.app.job;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.tv.box.account.ActiveAccountEngine;
import app.service.base.TvService;
import app.tv.util.BlockingTask;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvPrepareState;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.init.InitService;

import org.slf4j.LoggerFactory;

public class PlayTvService extends TvService {
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(PlayTvService.class);

    public static final String ACTION_STOP_ACTIVITY_BROADCAST = "PlayTvService.ACTION_STOP_ACTIVITY_BROADCAST";

    /**
     * Starts the init service with its action string, then calls clear() before connect(true), so
     * the connect starts from a cleared provider.
     */
    private void initProviders() {
        InitService.Starter.start(this, "com.welvelia.androidtv.service.init.START");

        GridFragmentHost gridHost = ( (GridFragmentHost) getApplication());
        gridHost.getService(ContentProvider2.class).clear();
        gridHost.getService(ContentProvider2.class).connect(true);
    }

    @Override
    public void startTv() {

    }

    @Override
    public HomeTvPrepareState prepareTv(String reason, String leanbackServiceName) {

        // On create blocking task to launch in background
        BlockingTask task = new BlockingTask<>(
                new BlockingTask.Worker<HomeTvPrepareState, Boolean>() {
                    @Override
                    public HomeTvPrepareState compute(Boolean input) {

                        // The sync result only decides the returned state. The providers are
                        // initialised whether or not the sync succeeded.
                        boolean result = ActiveAccountEngine.getInstance().syncAccount();

                        // Init providers
                        initProviders();

                        if (result) {
                            return HomeTvPrepareState.SUCCESS;
                        } else {
                            return HomeTvPrepareState.FAILURE;
                        }
                    }
                }, 20);

        // runWithTimeout(true) waits for the worker under the limit of 20 given to BlockingTask,
        // whose units are set there. An interrupt while waiting is reported as FAILURE.
        try {
            return (HomeTvPrepareState)task.runWithTimeout(true);
        } catch (InterruptedException e) {
            return HomeTvPrepareState.FAILURE;
        }
    }

    @Override
    public void setTvActive(boolean active) {}

    @Override
    public boolean isTvActive() {
        // Always reports inactive, and setTvActive does not store the flag.
        return false;
    }

    @Override
    public void stopTv() {

        // Send stop activity broadcast
        Intent intent = new Intent(ACTION_STOP_ACTIVITY_BROADCAST);
        // Local broadcast: only receivers registered in this process for this action receive it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void releaseTv() {}

}
