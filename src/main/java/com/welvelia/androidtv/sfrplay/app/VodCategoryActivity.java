/*
 * Hosts one VOD category screen inside a simple frame layout. Callers use start(), which nests
 * their command Bundle under argsKey. onCreate applies the kids theme before super.onCreate and
 * inflates the frame. On first creation only, it reads the Asset under CATEGORY_KEY and adds a
 * catalog fragment when the asset is available or a rows fragment otherwise. The chosen fragment
 * receives that same command Bundle.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalrera.android.tv.v2.model.Asset;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.BaseActivity;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity holding a VOD category fragment
 */
public class VodCategoryActivity extends BaseActivity {

    /**
     * Log output
     */
    private static final Logger logger = LoggerFactory.getLogger(VodCategoryActivity.class);

    /**
     * Extra definition
     */
    public static final String EXTRA_TAG = "bkfd";

    /**
     * Command Bundle key definition
     */
    public static String argsKey = "args";

    /**
     * Category data key int the command Bundle
     */
    public static final String CATEGORY_KEY = "category";

    /**
     * Start the VodCategory activity with a command Bundle and an ActivityOptions
     */
    static public void start(Context context, Bundle command, Bundle options) {
        Intent intent = new Intent(context, VodCategoryActivity.class);

        // The whole command Bundle travels as one nested extra; showCategoryFragment reads it back
        // under the same key.
        intent.putExtra(argsKey, command);
        context.startActivity(intent, options);
    }

    /**
     * Lifecycle event
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that views inflate
        // with the kids style.
        if (KidsModeHelper.isKidsProfile(getApplication())) {
            setTheme(R.style.SFRLeanBackThemePlay_Kids);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidtv_simple_frame_layout);
        // Create
        if (savedInstanceState == null) {
            showCategoryFragment(getIntent());
        }
    }

    /**
     * Show the category fragment for this category
     */
    private void showCategoryFragment(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            final Bundle args = intent.getExtras().getBundle(argsKey);
            final Asset category = (Asset) args.getSerializable(VodCategoryActivity.CATEGORY_KEY);
            // if category is valid
            if (category != null) {
                final Fragment fragment;
                // Available categories open the catalog fragment; any other category opens the
                // rows fragment.
                if (category.isAvailable()) {
                    fragment = VodCatalogFragment.newInstance(args);
                }
                else {
                    fragment = VodRowsFragment.newInstance(args);
                }

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_layout, fragment).commit();
            }
        }

    }
}
