package com.welvelia.androidtv.sfrplay;

import android.os.Bundle;

/**
 * Base of the program's activities: keeps the application, which hands out the providers.
 */
public abstract class BaseActivity extends com.welvelia.androidtv.common.BaseActivity {

    protected PlayApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (PlayApplication) getApplication();
        super.onCreate(savedInstanceState);
    }
}
