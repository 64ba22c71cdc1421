package com.dalrera.android.services.alerting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.service.AlertService;
import com.dalrera.android.services.alerting.ui.R;
import com.dalrera.android.services.alerting.ui.dialog.AlertDialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that display a {@link com.dalrera.android.services.alerting.ui.dialog.AlertDialogFragment} if we have a received an Alert.<br/>
 * {@link #onAlertData(AlertData)} will be called if we have detected an alert in a received intent.
 */
public class AlertDialogActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(AlertDialogActivity.class);
    /**
     * Keeps onStart from adding another dialog fragment each time it runs for the same intent.
     */
    private boolean fragmentAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalrera_alerting_ui_dialog_activity);
        fragmentAdded = savedInstanceState != null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so onStart reads the new alert; the flag is reset so
        // that alert gets its own fragment.
        setIntent(intent);
        fragmentAdded = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        final AlertData data = AlertService.getAlertData(getIntent());
        // Without alert data there is nothing to show, so the activity closes itself.
        if (data == null) {
            finish();
            return;
        }

        // A layout without the main container gets no fragment but still reaches onAlertData.
        if (!fragmentAdded && findViewById(R.id.dalrera_alerting_dialog_activity_main) != null) {

            // Create a new Fragment to be placed in the activity layout
            AlertDialogFragment firstFragment = AlertDialogFragment.newInstance(getIntent());

            // Add the fragment to the main container of the layout
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dalrera_alerting_dialog_activity_main, firstFragment).commit();

            fragmentAdded = true;
        }

        // Called on every onStart, not only when a fragment was added.
        onAlertData(data);
    }

    /**
     * Fired when an Alert has been received<br/>
     * You can override this method to be notified about the alert data which are displayed<br/>
     * This method is called after Activity onStart()
     *
     * @param alertData data received
     */
    protected void onAlertData(@NonNull final AlertData alertData) {

    }
}
