package com.welvelia.android.sfrplay;

import android.support.v7.app.AppCompatActivity;

/**
 * Search screen of the phone version.
 */
public class PlaySearchActivity extends AppCompatActivity {
}
