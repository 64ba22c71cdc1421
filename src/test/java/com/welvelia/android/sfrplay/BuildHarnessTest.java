package com.welvelia.android.sfrplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v17.leanback.widget.TitleView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's Android set-up: the manifest's Application starts and leanback's own layouts inflate. */
@RunWith(RobolectricTestRunner.class)
public class BuildHarnessTest {

    @Test
    public void applicationStartsAndInflatesLeanbackLayout() {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals("com.welvelia.android.sfrplay", application.getPackageName());

        ContextThemeWrapper themed = new ContextThemeWrapper(application,
                android.support.v17.leanback.R.style.Theme_Leanback_Browse);
        View title = LayoutInflater.from(themed).inflate(android.support.v17.leanback.R.layout.lb_browse_title, null);
        assertTrue(title.findViewById(android.support.v17.leanback.R.id.browse_title_group) instanceof TitleView);
    }
}
