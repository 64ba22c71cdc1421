/*
 * Example of the TV launcher's part (Android's home screen, a host program that is not here): it
 * asks the program for its channels, runs the jobs the program schedules as the system's job
 * scheduler would, binds the program's recommendation service as the launcher does, and writes
 * what a launcher would show. Run with: mvn test -Dtest=LauncherStart
 */
package backend;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import account.manager.AccountManager2;
import app.profile.client.RecoServiceClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.boxott.aidl.reco.HomeReco;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.service.PlayRecoService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Writes to target/launcher/ (system property launcher.out): channels.txt (the program's launcher
 * channels), programs.txt (their preview programs: title, description, intent) and
 * recommendations.txt (the lists PlayRecoService delivered to the launcher's callback). The
 * first account of accounts.json is signed in beforehand, as by a user of the program.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LauncherStart {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TvProvider.register();
        signIn(app);

        // The launcher asks the program for its channels; the system runs the jobs it schedules.
        app.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.getPackageName()));
        runDueJobs(app, backend, true);

        // The launcher binds the recommendation service and registers its callback.
        List<List<HomeReco>> received = new CopyOnWriteArrayList<>();
        Intent bind = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE")
                .setClassName(app.getPackageName(), PlayRecoService.class.getName());
        IBinder binder = Robolectric.buildService(PlayRecoService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app.getPackageName(), PlayRecoService.class.getName()), binder);
        RecoServiceClient client = new RecoServiceClient(RecoServiceClient.TYPE_PLAY, new RecoServiceClient.ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onRecosUpdated(List<HomeReco> recos) {
                received.add(new ArrayList<>(recos));
            }
        });
        client.bind(app);
        settle(backend);

        File out = new File(System.getProperty("launcher.out", "target/launcher"));
        out.mkdirs();
        List<String> channels = new ArrayList<>();
        List<String> programs = new ArrayList<>();
        for (ContentValues channel : rows(app, TvContract.Channels.CONTENT_URI)) {
            channels.add(channel.getAsString(TvContract.Channels._ID) + "\t" + channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME)
                    + "\t" + channel.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID)
                    + "\tbrowsable=" + channel.getAsString(TvContract.Channels.COLUMN_BROWSABLE)
                    + "\t" + channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI));
        }
        for (ContentValues program : rows(app, TvContract.PreviewPrograms.CONTENT_URI)) {
            programs.add(program.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) + "\t" + program.getAsString(TvContract.PreviewPrograms._ID)
                    + "\t" + program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE)
                    + "\t" + program.getAsString(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION)
                    + "\t" + program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI));
        }
        List<String> recos = new ArrayList<>();
        for (int i = 0; i < received.size(); i++) {
            recos.add("list " + (i + 1) + ": " + received.get(i).size() + " recommendations");
            for (HomeReco reco : received.get(i)) {
                recos.add(reco.getType() + "\t" + reco.getTitle() + "\t" + reco.getSubtitle()
                        + "\t" + (reco.getClickIntent() == null ? null : reco.getClickIntent().toUri(Intent.URI_INTENT_SCHEME)));
            }
        }
        write(new File(out, "channels.txt"), channels);
        write(new File(out, "programs.txt"), programs);
        write(new File(out, "recommendations.txt"), recos);
        System.out.println("Launcher: " + channels.size() + " channels, " + programs.size() + " preview programs, "
                + received.size() + " recommendation lists; written to " + out.getAbsolutePath());
    }

    /** The first account of accounts.json signs in through the account store, as the sign-in screens do. */
    public static void signIn(Application app) throws Exception {
        JsonObject account;
        try (InputStreamReader reader = new InputStreamReader(LauncherStart.class.getResourceAsStream("/accounts.json"), StandardCharsets.UTF_8)) {
            account = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("accounts").get(0).getAsJsonObject();
        }
        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        Executors.newSingleThreadExecutor().submit(() -> AccountManager2.getInstance().getAccount(type).getAccountStore()
                .authenticate(Catalog.str(account, "login"), Catalog.str(account, "password"))).get(60, TimeUnit.SECONDS);
        // The profile of the account loads as when the program starts.
        ProfileProvider profile = ((PlayApplication) app).getProvider(ProfileProvider.class);
        profile.connect(true);
        for (int i = 0; i < 400 && (profile.getCurrentProfile() == null || !profile.getCurrentProfile().isFullyDone()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (profile.getCurrentProfile() == null || !profile.getCurrentProfile().isFullyDone()) {
            throw new IllegalStateException("the signed-in account's profile did not load");
        }
    }

    /**
     * Runs, once each, the job services that are due now (no minimum latency), as the system's
     * scheduler would, until none is left; jobs scheduled for later are left pending, and so is the
     * work queued for JobIntentService (the program's event reports, not the launcher's business).
     * The system asks the user whether to show each channel the program asks for
     * (TvContract.requestChannelBrowsable): with userAgrees, the user agrees to each channel the
     * program added.
     */
    public static void runDueJobs(Application app, Backend backend, boolean userAgrees) throws Exception {
        // Broadcasts sent so far reach their receivers.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        Set<Integer> done = new HashSet<>();
        while (true) {
            JobInfo due = null;
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                // Only due jobs are run: a job with content-URI triggers is never started here,
                // though the system's JobScheduler starts one when its observed content changes.
                // Network, charging and idle constraints are not checked either, though the system
                // waits until they are met.
                if (!done.contains(job.getId()) && job.getMinLatencyMillis() == 0 && job.getTriggerContentUris() == null
                        && JobService.class.isAssignableFrom(Class.forName(job.getService().getClassName()))) {
                    due = job;
                    break;
                }
            }
            if (due == null) {
                return;
            }
            done.add(due.getId());
            // Cancelling the job makes it run once even if it is periodic, and the done set keeps
            // a rescheduled job with the same id from running again. The system's scheduler keeps
            // a periodic job and runs it again every period.
            scheduler.cancel(due.getId());
            JobService service = Robolectric.buildService(Class.forName(due.getService().getClassName()).asSubclass(JobService.class)).create().get();
            if (service.onStartJob(parameters(due))) {
                // A job that returns true is waited on for at most 600 × 50 ms = 30 seconds and is
                // then left running without an onStopJob call. The system would call onStopJob
                // once the job's time limit passed.
                for (int i = 0; i < 600 && !shadowOf(service).getIsJobFinished(); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            settle(backend);
            for (ContentValues channel : rows(app, TvContract.Channels.CONTENT_URI)) {
                if (userAgrees && !Integer.valueOf(1).equals(channel.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE))) {
                    ContentValues browsable = new ContentValues();
                    browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
                    app.getContentResolver().update(TvContract.buildChannelUri(channel.getAsLong(TvContract.Channels._ID)), browsable, null, null);
                }
            }
        }
    }

    /** The job's parameters as the system hands them to the job service: its id and extras. */
    private static JobParameters parameters(JobInfo job) {
        return new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(),
                job.getClipGrantFlags(), false, false, false, null, null, null);
    }

    /** Runs the main looper until neither the back end nor the TV provider has news for two seconds (at most a minute). */
    public static void settle(Backend backend) throws InterruptedException {
        String last = "";
        long quietSince = System.currentTimeMillis();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            String now = backend.requests().size() + "/" + rows(RuntimeEnvironment.getApplication(), TvContract.PreviewPrograms.CONTENT_URI);
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2_000) {
                return;
            }
        }
    }

    public static List<ContentValues> rows(Application app, android.net.Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static void write(File file, List<String> lines) throws IOException {
        Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
    }
}
