/*
 * TV service whose prepareTv blocks on a worker that checks whether ActiveAccountEngine finished
 * successfully, restarts app initialization, and answers SUCCESS or FAILURE. stopTv tells
 * activities to close through an in-process local broadcast; start, release and the active flag do
 * nothing.
 */
package com.welvelia.androidtv.sfrplay.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.service.base.TvService;
import app.tv.box.account.ActiveAccountEngine;
import app.tv.util.BlockingTask;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvPrepareState;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.init.InitService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayTvService extends TvService {

    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(com.welvelia.androidtv.sfrplay.app.service.PlayTvService.class);

    /**
     * Broadcast action asking the activities to stop.
     *
     * @see #stopTv()
     */
    public static final String STOP_ACTIVITY_ACTION = "PlayTvService.ACTION_STOP_ACTIVITY_BROADCAST";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public HomeTvPrepareState prepareTv(final String mode, final String token) {
        // The boolean input and the timeout value 20 are handled by BlockingTask; compute ignores
        // its input.
        BlockingTask<HomeTvPrepareState, Boolean> task = new BlockingTask<>(
                new BlockingTask.Worker<HomeTvPrepareState, Boolean>() {
                    @Override
                    public HomeTvPrepareState compute(Boolean in) {
                        // Readiness is sampled before initialization restarts, so the answer
                        // reflects the state from before this call, while initialization is
                        // restarted either way.
                        boolean isReady = ActiveAccountEngine.getInstance().getState() == ActiveAccountEngine.EngineState.DONE_SUCCESS;

                        // Force the initialization to start again
                        restartInitialization();

                        if (isReady) {
                            return HomeTvPrepareState.SUCCESS;
                        }

                        return HomeTvPrepareState.FAILURE;
                    }
                },
                // Timeout to prepare the TV
                20
        );

        try {
            // Launch the asynchronous task
            return task.runWithTimeout(true);
        }
        catch (InterruptedException ex) {
            // An interrupted wait is reported as FAILURE.
            return HomeTvPrepareState.FAILURE;
        }
    }

    @Override
    public void startTv() {}

    @Override
    public void releaseTv() {}

    private void restartInitialization() {
        // Starts InitService with the init start action, then reconnects ContentProvider2 and
        // refreshes the channel list, in that order.
        InitService.Starter.start(this, "com.welvelia.androidtv.service.init.START");

        GridFragmentHost application = (GridFragmentHost) getApplication();
        application.getProvider(ContentProvider2.class).connect(false);
        application.getProvider(ContentProvider2.class).refreshChannels();
    }

    @Override
    public void stopTv() {
        // LocalBroadcastManager delivers only to receivers registered in this process for
        // STOP_ACTIVITY_ACTION.
        Intent stopActivity = new Intent(STOP_ACTIVITY_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopActivity);
    }

    @Override
    public void setTvActive(boolean active) {
    }

    @Override
    public boolean isTvActive() {
        // Always false, because setTvActive keeps no state.
        return false;
    }
}
