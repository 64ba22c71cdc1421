/*
 * Stores the application, cast to PlayApplication, before the parent onCreate runs, so code
 * reached from the parent's creation can already use app. showDialog ties the display of reported
 * errors to this activity's lifecycle.
 */
package com.welvelia.androidtv.sfrplay;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.provider.ErrorReporter;

/**
 * Base of the program's activities: keeps the application, which hands out the providers.
 */
public abstract class BaseActivity extends com.welvelia.androidtv.common.BaseActivity {

    protected PlayApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that anything the parent calls during creation finds it.
        // The cast throws if the application is of another type.
        app = (PlayApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows, while this activity lives, the errors reported to the application's ErrorReporter
     * in the program's error dialog.
     */
    protected void showDialog() {
        final PlayErrorHandler errorHandler = new PlayErrorHandler(this, app);
        errorHandler.setEnabled(true);
        // With this activity as owner, LiveData delivers changes only while the activity is
        // started and removes the observer when it is destroyed. Every delivered value, null
        // included, goes to the handler.
        app.getService(ErrorReporter.class).getCurrentError().observe(this, new Observer<TvError>() {
            @Override
            public void onChanged(@Nullable TvError error) {
                errorHandler.handleError(error);
            }
        });
    }
}
