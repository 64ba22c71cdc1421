/*
 * Shows one program's detail screen and carries out what its fragment asks: start packs the
 * channel and program into the intent, onCreate and onNewIntent hand the intent to the fragment
 * found in the layout, and the listener methods turn its requests into sign-in, live playback or
 * changes to recordings. Every recording action goes through the activity-scoped NpvrViewModel, so
 * all of them share one instance.
 */
package com.welvelia.androidtv.sfrplay.app.detail;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;

import com.dalrera.android.tv.v2.core.vm.NpvrViewModel;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.detail.ProgramDetailFragment;
import com.welvelia.androidtv.sfrplay.BaseActivity;
import com.welvelia.androidtv.sfrplay.app.offers.SelfcareIntents;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

/**
 * Shows the details of a program of a channel; the detail fragment reads both from the intent
 * and hands its actions to this activity: sign in, watch the channel live, record.
 */
public class ProgramDetailActivity extends BaseActivity implements ProgramDetailFragment.WatchActionListener,
        ProgramDetailFragment.RecordActionListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ProgramDetailActivity.class);

    /**
     * The channel may be null (a program opened from a row without its channel).
     */
    public static void start(Context context, Channel channel, Program program, Activity activity) {
        Intent intent = new Intent(context, ProgramDetailActivity.class);
        intent.putExtra(ProgramDetailFragment.EXTRA_CHANNEL, channel);
        intent.putExtra(ProgramDetailFragment.EXTRA_PROGRAM, program);
        // The activity argument supplies the shared-element transition, while context only starts
        // the screen.
        context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_detail_activity);
        getDetailFragment().loadIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest program, not the
        // first one.
        setIntent(intent);
        getDetailFragment().loadIntent(intent);
    }

    private ProgramDetailFragment getDetailFragment() {
        // Relies on program_detail_activity declaring the fragment under this id.
        return (ProgramDetailFragment) getSupportFragmentManager().findFragmentById(R.id.program_detail_fragment);
    }

    @Override
    public void requestLogin(Context context, Channel channel) {
        // The channel is not used; sign-in opens with type selection, account creation and
        // password reset all allowed.
        SelfcareIntents.startSelfcareLoginOrCreate(this);
    }

    @Override
    public void requestWatch(Context context, Channel channel) {
        ContentLauncher.openChannel(this, channel, false);
    }

    @Override
    public void showRecordOptions(Context c, Recording record) {
        // A recording whose channel cannot be found leads nowhere; otherwise the channel is opened
        // live, the same as a watch request.
        Channel channel = getNpvr().getContentForRecording(record);
        if (channel != null) {
            requestWatch(c, channel);
        }
    }

    @Override
    public void cancelScheduledRecording(Context c, @NonNull Recording record, @NonNull Channel channel) {
        // Cancels by the recording's sequence number; the channel argument is not used.
        getNpvr().cancelRecording(record.getSequence());
    }

    @Override
    public void cancelProgramRecording(Context c, Channel channel, Program program) {
        NpvrViewModel npvr = getNpvr();
        // Cancels every loaded recording of this program, not just the first; with no list loaded
        // yet nothing is cancelled.
        if (npvr.getRecordings().getValue() != null) {
            for (Recording record : npvr.getRecordings().getValue()) {
                if (program.getId().equals(record.getProgramId())) {
                    npvr.cancelRecording(record.getSequence());
                }
            }
        }
    }

    @Override
    public void scheduleRecording(Context c, Channel channel, Program program) {
        try {
            getNpvr().createRecording(channel, program);
        } catch (NpvrViewModel.ExpiredRecordingException | NpvrViewModel.ShortRecordingException e) {
            LOG.warn("No recording of {}: {}", program.getId(), e.getClass().getSimpleName());
        }
    }

    @Override
    public void startRecording(Context c, Channel channel, Program program) {
        // Starting and scheduling are the same request here.
        scheduleRecording(c, channel, program);
    }

    private NpvrViewModel getNpvr() {
        // ViewModelProviders returns the same instance for this activity on each call and across
        // configuration changes.
        return ViewModelProviders.of(this).get(NpvrViewModel.class);
    }
}
