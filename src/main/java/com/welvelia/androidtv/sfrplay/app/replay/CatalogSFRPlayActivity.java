/*
 * Shows a VodRowsFragment inside a plain frame layout. On every creation, a kids profile first has
 * autoplay switched off in the play preferences and the home refreshed. Then the layout is
 * inflated and the fragment added, but only on a fresh start, since after recreation the fragment
 * manager restores its own copy.
 */
package com.welvelia.androidtv.sfrplay.app.replay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;

import app.tv.connection.TvSession;

import com.dalrera.android.tv.v2.model.Asset;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.BaseActivity;
import com.welvelia.androidtv.sfrplay.app.VodRowsFragment;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogSFRPlayActivity extends BaseActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(CatalogSFRPlayActivity.class);
    private static final String CATEGORY_KEY = "category";

    /**
     * The category travels as a serializable extra under CATEGORY_KEY, and the launch carries a
     * scene transition built from the given activity.
     */
    public static void start(Context context, Asset category, Activity activity) {
        Intent intent = new Intent(context, CatalogSFRPlayActivity.class);
        intent.putExtra(CATEGORY_KEY, category);

        context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked on each onCreate, including recreation after a configuration change, so the
        // preference write and refreshHome repeat each time.
        if (KidsModeHelper.isKidsProfile(getApplication())) {
            // Autoplay is turned off in kids mode
            ((TvSession) getApplication()).getService(PlayPreferences.class).setAutoplay(false);
            ((BaseApplication) getApplication()).refreshHome();
        }
        setContentView(R.layout.androidtv_simple_frame_layout);

        Bundle args = new Bundle();
        args.putBoolean("bkfd", true);
        // Built even when saved state exists; in that case this instance is never attached.
        VodRowsFragment fragment = VodRowsFragment.newInstance(args);

        // Uses add, not replace, only on first creation; with saved state the fragment manager
        // restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }
}
