package com.welvelia.androidtv.sfrplay.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalrera.android.tv.v2.provider.EpgProvider;
import com.welvelia.androidtv.boxott.BoxOttStateManager;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvPrepareState;
import com.welvelia.androidtv.boxott.concurrent.TimeoutTask;
import com.welvelia.androidtv.common.init.SFRInitializationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers box TV requests by restarting initialization and reporting readiness.
 */
public class PlayTvService extends com.welvelia.androidtv.boxott.service.HomeTvServiceAbstract {

    /**
     * Logger
     */
    private static final Logger logger2 = LoggerFactory.getLogger(com.welvelia.androidtv.sfrplay.app.service.PlayTvService.class);

    /**
     * Broadcast action asking the activities to stop.
     *
     * @see #refreshTv()
     */
    public static final String STOP_ACTIVITY_ACTION = "PlayTvService.ACTION_STOP_ACTIVITY_BROADCAST";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public HomeTvPrepareState prepareTv(final String mode, final String token) {
        // The action is handed to TimeoutTask with a timeout of 20, in units defined by
        // TimeoutTask.
        TimeoutTask<HomeTvPrepareState, Boolean> task = new TimeoutTask<>(
                new TimeoutTask.Action<HomeTvPrepareState, Boolean>() {
                    @Override
                    public HomeTvPrepareState execute(Boolean in) {
                        // Readiness is read before the restart, so the result shows the state as
                        // it was when the request came in.
                        boolean isReady = BoxOttStateManager.getInstance().isReady();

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
            return task.run(true);
        }
        catch (InterruptedException ex) {
            // An interrupted wait counts as failure, so callers never get an exception.
            return HomeTvPrepareState.FAILURE;
        }
    }

    @Override
    public void startTvService() {}

    @Override
    public void stopTvService() {}

    private void restartInitialization() {
        // Broadcasts the init start action, then sets up the EPG provider and refreshes its
        // service list, in that order.
        SFRInitializationService.ServiceUtils.broadcastAction(this, "com.welvelia.androidtv.service.init.START");

        com.welvelia.androidtv.common.CommonApplication application = (com.welvelia.androidtv.common.CommonApplication) getApplication();
        application.getProvider(EpgProvider.class).initialize();
        application.getProvider(EpgProvider.class).refreshServiceList();
    }

    @Override
    public void refreshTv() {
        Intent stopActivity = new Intent(STOP_ACTIVITY_ACTION);
        // Local broadcast: only receivers in this process get the stop request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopActivity);
    }

    @Override
    public void setTvActive(boolean active) {
    }

    @Override
    public boolean isTvActive() {
        // Always reports inactive; setTvActive keeps no state.
        return false;
    }
}
