package com.welvelia.androidtv.sfrplay.app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.detail.ProgramDetailFragment;
import com.welvelia.androidtv.sfrplay.BaseActivity;

/**
 * Shows the details of a program of a channel; the detail fragment reads both from the intent.
 */
public class ProgramDetailActivity extends BaseActivity {

    /**
     * The channel may be null (a program opened from a row without its channel).
     */
    public static void start(Context context, Channel channel, Program program, Activity activity) {
        Intent intent = new Intent(context, ProgramDetailActivity.class);
        intent.putExtra(ProgramDetailFragment.EXTRA_CHANNEL, channel);
        intent.putExtra(ProgramDetailFragment.EXTRA_PROGRAM, program);
        context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_detail_activity);
    }
}
