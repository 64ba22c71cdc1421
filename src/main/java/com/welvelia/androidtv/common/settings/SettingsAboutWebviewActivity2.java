/*
 * Hosts a WebViewFragment in a plain frame layout and picks the page from the EXTRA_ABOUT_PAGE
 * int. start launches it with no extras, so the About page is shown.
 */
package com.welvelia.androidtv.common.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import app.ui.info.WebViewFragment;

import com.welvelia.androidtv.common.R;

public class SettingsAboutWebviewActivity2 extends FragmentActivity {

    public static String EXTRA_ABOUT_PAGE = "key_about_page";
    public static int PAGE_ABOUT = 1;
    public static int PAGE_LEGAL = 2;

    public static void start(Context context){
        Intent intent = new Intent(context,SettingsAboutWebviewActivity2.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidtv_simple_frame_layout);

        // Used when there is no intent or no extras bundle, and also when the bundle lacks the
        // key.
        int pageOfAbout = PAGE_ABOUT;

        if (  (getIntent() != null) && (getIntent().getExtras() != null) ){
            pageOfAbout = getIntent().getExtras().getInt(EXTRA_ABOUT_PAGE,PAGE_ABOUT);
        }

        WebViewFragment fragment = null;
        // PAGE_ABOUT maps to fragment argument 5 and PAGE_LEGAL to 4; any other value, for example
        // 3, leaves fragment null.
        if (pageOfAbout == PAGE_ABOUT){
            fragment = WebViewFragment.newInstance(5);
        }else if (pageOfAbout == PAGE_LEGAL){
            fragment = WebViewFragment.newInstance(4);
        }

        // With no fragment chosen, the activity closes at once instead of showing an empty frame.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
        }else{
            finish();
        }
    }
}
