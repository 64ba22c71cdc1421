/*
 * Stand-in for the device's system around the program under Robolectric (the program's host here):
 * Robolectric records what the program asks of the system (activities to start, services to bind or
 * start, jobs to schedule) without carrying it out. This class carries it out as Android would: it
 * keeps the activities as a back stack (opening the ones the program starts, resuming the one below
 * when the top one finishes, delivering results), hands bound services of the manifest their binder,
 * starts started services, runs scheduled jobs and enqueued work, sends remote keys through the
 * focused window, types into text fields as the on-screen keyboard would, answers the speech
 * recognizer with given words, taps notifications and hands push messages to the messaging service.
 * As the device's hardware, it has an H.264 video decoder and gives each shown SurfaceView its surface.
 * Used by the start runner (ProgramStart); not the program's code.
 */
package backend;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class SystemPart {

    /** An activity start that the program asked for. */
    private static final class Launch {
        final Activity from;
        final String who;
        final Intent intent;
        final int requestCode;

        Launch(Activity from, String who, Intent intent, int requestCode) {
            this.from = from;
            this.who = who;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** An activity of the back stack, with the start that opened it. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Launch launch;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Launch launch) {
            this.controller = controller;
            this.launch = launch;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final List<Launch> LAUNCHES = Collections.synchronizedList(new ArrayList<Launch>());
    private static final Map<Integer, Deque<JobWorkItem>> WORK = new HashMap<>();
    private static final Map<String, String> PAGES = new HashMap<>();
    private static SystemPart current;

    private final Application app;
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
    private final Map<JobInfo, Long> jobsSeen = new IdentityHashMap<>();
    private final Map<JobInfo, Integer> notifiedSeen = new IdentityHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final Map<Notification, Boolean> notifications = new IdentityHashMap<>();
    private final Map<SurfaceView, Surface> surfaces = new IdentityHashMap<>();
    private final Map<SurfaceHolder.Callback, Boolean> surfaceCallbacks = new IdentityHashMap<>();
    private String voice;
    private int startId;
    private int toastsBefore;
    private int toastsAtItem;
    private boolean background;

    /** Arch's view-model factory keeps the first Application it was given for the process: a new one is made, as in a new process. */
    public static void forgetViewModelFactory() throws ReflectiveOperationException {
        java.lang.reflect.Field factory = android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    public SystemPart(Application app) {
        this.app = app;
        current = this;
        LAUNCHES.clear();
        synchronized (WORK) {
            WORK.clear();
        }
        addVideoDecoder();
    }

    /**
     * The device's H.264 decoder (baseline profile up to level 3.1): it hands each access unit on
     * as its picture, and the output format is the one the player configured (its size).
     */
    private static void addVideoDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The decoder registered here copies each input buffer unchanged to its output, whereas a
        // real Android H.264 decoder outputs decoded pictures in the configured colour format;
        // only the output format's size matches what a device reports.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    /**
     * A SurfaceView of the front activity that is shown and laid out has its surface, as the window
     * compositor gives it: each callback of its holder hears once that the surface was created,
     * with the view's size.
     */
    private boolean createSurfaces(View view) {
        boolean acted = false;
        if (view instanceof SurfaceView && view.isShown() && view.getWidth() > 0) {
            // A surface is created for a SurfaceView once and each holder callback hears
            // surfaceCreated only once for the life of this object, because surfaceCallbacks is
            // never cleared; unlike Android, surfaceDestroyed is never called when the view is
            // hidden, detached or its activity stops.
            Surface surface = surfaces.computeIfAbsent((SurfaceView) view, v -> new Surface(new SurfaceTexture(0)));
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks())) {
                if (surfaceCallbacks.put(callback, Boolean.TRUE) == null) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                    acted = true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                acted |= createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        return acted;
    }

    /**
     * The content providers of the manifest, which Android creates when it starts the process and
     * Robolectric does not (the process's lifecycle owner among them); once for the process.
     */
    public void startProcess() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED) {
            return;
        }
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name, true, app.getClassLoader()).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** Words that the speech recognizer hears; null: it hears nothing (the user cancels). */
    public void setVoice(String voice) {
        this.voice = voice;
    }

    /** What the system did that the screen does not show (activities outside the program ...). */
    public List<String> events() {
        return events;
    }

    /**
     * A TV's input: a remote, no touch screen, so windows are not in touch mode; animations are
     * off (the device's animator duration scale), so that the looper's clock, which runs while a
     * screen settles, passes no faster than the user's keys.
     */
    public void useRemote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
    }

    /** The activity in front, or null when the program is in the background (or has none left). */
    public Activity top() {
        return stack.isEmpty() || background ? null : stack.peek().activity();
    }

    /** The HOME key: the launcher comes to the front, the program's activity goes to the background. */
    private void home() {
        Screen top = stack.peek();
        if (top != null && !background) {
            hide(top);
        }
        background = true;
        events.add("home: the program is in the background");
    }

    private void hide(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause().windowFocusChanged(false).stop();
            screen.resumed = false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Activities

    /** Opens the activity that the intent names or resolves to, as a start by the launcher. */
    public Activity open(Intent intent) {
        launch(new Launch(null, null, intent, -1));
        return top();
    }

    private void launch(Launch launch) {
        Intent intent = launch.intent;
        if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(intent.getAction())) {
            recognize(launch);
            return;
        }
        ComponentName component = intent.getComponent();
        PackageManager pm = app.getPackageManager();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        ActivityInfo info = null;
        try {
            info = component == null ? null : pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not an activity of the program
        }
        if (info == null) {
            events.add("outside the program: " + intent.toUri(0));
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name, true, app.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            events.add("no class for " + info.name);
            return;
        }
        int flags = intent.getFlags();
        Screen same = null;
        for (Screen screen : stack) {
            if (screen.activity().getClass() == type) {
                same = screen;
                break;
            }
        }
        // With FLAG_ACTIVITY_CLEAR_TOP and a standard launch mode but no single-top flag, this
        // reuses the existing instance through onNewIntent, whereas Android finishes that instance
        // and creates a new one.
        boolean reuse = same != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) && same == stack.peek());
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.peek(), false, false);
            }
            reuse = false;
        }
        if (reuse) {
            while (stack.peek() != same) {
                remove(stack.peek(), false, false);
            }
            if (same.resumed) {
                same.controller.pause().newIntent(intent).resume();
            } else {
                same.controller.newIntent(intent).restart().resume().windowFocusChanged(true);
                same.resumed = true;
            }
            background = false;
            events.add("new intent: " + type.getName());
            return;
        }
        Screen below = stack.peek();
        if (below != null && below.resumed) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        stack.push(new Screen(controller, launch));
        background = false;
        if (below != null) {
            hide(below);
        }
        events.add("opened: " + type.getName());
    }

    /**
     * Takes a screen out of the stack, delivering its result when asked; when it was the top and
     * reveal is true, the one below comes back.
     */
    private void remove(Screen screen, boolean result, boolean reveal) {
        boolean wasTop = screen == stack.peek();
        stack.remove(screen);
        Screen below = wasTop && reveal && !background ? stack.peek() : null;
        if (screen.resumed) {
            screen.controller.pause();
        }
        if (below != null) {
            below.controller.restart();
        }
        Launch launch = screen.launch;
        if (result && launch.requestCode >= 0 && launch.from != null && containsActivity(launch.from)) {
            ShadowActivity shadow = shadowOf(screen.activity());
            deliver(launch, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (below != null) {
            below.controller.resume().windowFocusChanged(true);
            below.resumed = true;
        }
        if (screen.resumed) {
            screen.controller.stop();
        }
        screen.controller.destroy();
        events.add("closed: " + screen.activity().getClass().getName());
    }

    private boolean containsActivity(Activity activity) {
        for (Screen screen : stack) {
            if (screen.activity() == activity) {
                return true;
            }
        }
        return false;
    }

    /** Activity.onActivityResult of the requester, as the system dispatches it (fragments by their id). */
    private void deliver(Launch launch, int resultCode, Intent data) {
        try {
            Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                    String.class, int.class, int.class, Intent.class, String.class);
            dispatch.setAccessible(true);
            dispatch.invoke(launch.from, launch.who, launch.requestCode, resultCode, data, "system");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's speech recognizer: answers with the given words, or is cancelled. */
    private void recognize(Launch launch) {
        // The recognizer opens no activity here and answers at once, so the requesting activity is
        // not paused and resumed around it as it is on Android, where onActivityResult comes just
        // before the requester resumes.
        events.add("speech recognizer: " + (voice != null ? voice : "(nothing heard)"));
        if (launch.requestCode < 0 || launch.from == null) {
            return;
        }
        if (voice == null) {
            deliver(launch, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(voice)));
        data.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, new float[]{1f});
        deliver(launch, Activity.RESULT_OK, data);
    }

    // ---------------------------------------------------------------------------------------
    // One pass of the system: starts, finishes, started services, jobs

    /** Carries out what the program asked since the last pass; true when something was done. */
    public boolean step() {
        boolean acted = false;
        while (true) {
            Launch launch;
            synchronized (LAUNCHES) {
                if (LAUNCHES.isEmpty()) {
                    break;
                }
                launch = LAUNCHES.remove(0);
            }
            launch(launch);
            acted = true;
        }
        for (Iterator<Screen> it = new ArrayList<>(stack).iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen.activity().isFinishing() || screen.activity().isDestroyed()) {
                remove(screen, true, true);
                acted = true;
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notifications.put(notification, Boolean.TRUE) == null) {
                StringBuilder line = new StringBuilder("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
                if (notification.actions != null) {
                    for (Notification.Action action : notification.actions) {
                        line.append(" [").append(action.title).append(']');
                    }
                }
                events.add(line.toString());
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            acted = true;
        }
        if (top() != null && top().getWindow() != null) {
            acted |= createSurfaces(top().getWindow().getDecorView());
        }
        return runJobs() || acted;
    }

    /** Runs the main looper until the screen and the back end stay the same for a while. */
    public void settle(IntSupplier backendCalls, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        String last = null;
        int stable = 0;
        while (System.currentTimeMillis() < end && stable < 8) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            boolean acted = step();
            drawFrame();
            String now = snapshot() + "|" + backendCalls.getAsInt();
            if (!acted && now.equals(last)) {
                stable++;
            } else {
                stable = 0;
                last = now;
            }
        }
    }

    /**
     * The display draws the windows in front, as a device does each frame: drawables whose
     * animations start when drawn (a focused row's highlight) run then, not first in the screenshot.
     */
    private void drawFrame() {
        for (View window : new View[]{top() == null ? null : top().getWindow().getDecorView(),
                dialog() == null ? null : dialog().getWindow().getDecorView()}) {
            if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
                Picture frame = new Picture();
                window.draw(frame.beginRecording(window.getWidth(), window.getHeight()));
                frame.endRecording();
            }
        }
    }

    private String snapshot() {
        StringBuilder out = new StringBuilder(String.valueOf(stack.size()));
        for (String text : texts()) {
            out.append('|').append(text.replaceAll("[0-9]", "#"));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Services and jobs

    /** The one instance of a service of the program, created on first use. */
    private Service service(ComponentName component) {
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName(), true, app.getClassLoader()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, new Intent().setComponent(component)).create();
                service = controller.get();
                services.put(component.getClassName(), service);
                started.put(component.getClassName(), controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return service;
    }

    private ComponentName ownService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** A bind of one of the program's services: its binder is made ready for the connection. */
    void bind(Intent intent) {
        ComponentName component = ownService(intent);
        if (component != null) {
            // onBind runs on every bind here, whereas Android calls a service's onBind only for
            // the first bind of an equal intent and hands later clients the cached binder.
            IBinder binder = service(component).onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
            events.add("bound: " + component.getClassName());
        }
    }

    private void startService(Intent intent) {
        ComponentName component = ownService(intent);
        if (component == null) {
            events.add("service outside the program: " + intent.toUri(0));
            return;
        }
        service(component);
        // startId is one counter shared by all started services here, while Android numbers the
        // start ids of each service separately from 1.
        started.get(component.getClassName()).withIntent(intent).startCommand(0, ++startId);
        events.add("started: " + component.getClassName());
    }

    /**
     * Runs the jobs of the program's scheduler once each, when their minimum latency has passed on
     * the looper's clock (a periodic job at once, a content job after a change of its content), and
     * each enqueued work item.
     */
    private boolean runJobs() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            boolean hasWork;
            synchronized (WORK) {
                Deque<JobWorkItem> work = WORK.get(job.getId());
                hasWork = work != null && !work.isEmpty();
            }
            Long seen = jobsSeen.get(job);
            long now = SystemClock.elapsedRealtime();
            if (seen == null) {
                jobsSeen.put(job, now);
                seen = now;
            } else if (seen < 0 && !hasWork) {
                continue;
            }
            boolean due = hasWork || (seen >= 0 && (job.getTriggerContentUris() != null ? contentChanged(job)
                    : job.isPeriodic() || now - seen >= job.getMinLatencyMillis()));
            if (due) {
                // Marking the job -1 means it runs at most once per pass of the scheduler's
                // pending list, and later only when work is enqueued for it; on Android a periodic
                // job keeps running once every interval.
                jobsSeen.put(job, -1L);
                runJob(job);
                ran = true;
            }
        }
        return ran;
    }

    /** A job that waits for content: due once a change is notified on one of its URIs after it was scheduled. */
    private boolean contentChanged(JobInfo job) {
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(app.getContentResolver()).getNotifiedUris();
        Integer from = notifiedSeen.get(job);
        if (from == null) {
            notifiedSeen.put(job, notified.size());
            return false;
        }
        for (ShadowContentResolver.NotifiedUri change : notified.subList(from, notified.size())) {
            for (JobInfo.TriggerContentUri trigger : job.getTriggerContentUris()) {
                String uri = trigger.getUri().toString();
                if (change.uri.toString().equals(uri) || (trigger.getFlags() & JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS) != 0
                        && change.uri.toString().startsWith(uri + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void runJob(JobInfo job) {
        ComponentName component = job.getService();
        Intent intent = new Intent().setComponent(component);
        Service service;
        try {
            Class<? extends Service> type = Class.forName(component.getClassName(), true, app.getClassLoader()).asSubclass(Service.class);
            // Each run builds a new service instance that is never destroyed, whereas Android
            // destroys the job service after the job finishes.
            service = Robolectric.buildService(type, intent).create().get();
        } catch (ClassNotFoundException e) {
            events.add("no class for job " + component.getClassName());
            return;
        }
        final int jobId = job.getId();
        IJobCallback callback = new IJobCallback.Stub() {
            @Override
            public void acknowledgeGetTransferredDownloadBytesMessage(int id, int workId, long bytes) {
            }

            @Override
            public void acknowledgeGetTransferredUploadBytesMessage(int id, int workId, long bytes) {
            }

            @Override
            public void acknowledgeStartMessage(int id, boolean ongoing) {
            }

            @Override
            public void acknowledgeStopMessage(int id, boolean reschedule) {
            }

            @Override
            public JobWorkItem dequeueWork(int id) {
                synchronized (WORK) {
                    Deque<JobWorkItem> work = WORK.get(jobId);
                    return work == null ? null : work.poll();
                }
            }

            // Every work item counts as completed here, whatever its id; Android returns false for
            // a work id it does not know.
            @Override
            public boolean completeWork(int id, int workId) {
                return true;
            }

            // The reschedule argument is ignored here; on Android jobFinished with reschedule true
            // schedules the job again under its back-off policy.
            @Override
            public void jobFinished(int id, boolean reschedule) {
            }

            @Override
            public void updateEstimatedNetworkBytes(int id, JobWorkItem item, long download, long upload) {
            }

            @Override
            public void updateTransferredNetworkBytes(int id, JobWorkItem item, long download, long upload) {
            }

            @Override
            public void setNotification(int id, int notificationId, Notification notification, int policy) {
            }
        };
        JobParameters parameters = new JobParameters(callback.asBinder(), null, jobId, job.getExtras(), job.getTransientExtras(),
                job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null);
        try {
            IJobService.Stub.asInterface(service.onBind(intent)).startJob(parameters);
            events.add("job run: " + component.getClassName());
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Input

    /** The window that has focus: a showing dialog of the top activity, or the top activity. */
    public View focusedWindow() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity top = top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /**
     * The dialog showing over the top activity, if any. A dialog of another activity (one behind,
     * or one an earlier run left) is behind the top one, as its window is that activity's.
     */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (!(context instanceof Activity) || context == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** A remote key, down then up, through the focused window's input stages (focus moves as on a device). */
    public void key(int code) {
        if (code == KeyEvent.KEYCODE_HOME) {
            home();
            return;
        }
        View window = focusedWindow();
        if (window == null) {
            events.add("key " + KeyEvent.keyCodeToString(code) + " to the launcher: the program is not in front");
            return;
        }
        ViewRootImpl root = window.getViewRootImpl();
        if (!window.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(now, SystemClock.uptimeMillis(), action, code, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD);
            root.dispatchInputEvent(event);
            shadowOf(Looper.getMainLooper()).idle();
            if (code == KeyEvent.KEYCODE_SEARCH && action == KeyEvent.ACTION_DOWN) {
                // The window's fallback handler tracks the SEARCH key so that its release opens the
                // search; it has no view under Robolectric, so its part is done here.
                window.getKeyDispatcherState().startTracking(event, window);
            }
        }
    }

    /** Types into the focused text field and sends its IME action, as the on-screen keyboard does. */
    public void type(String chars) {
        View window = focusedWindow();
        View field = window == null ? null : window.findFocus();
        if (!(field instanceof TextView) || !field.onCheckIsTextEditor()) {
            throw new IllegalStateException("no text field has focus to type \"" + chars + "\" in (focus: " + field + ")");
        }
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        connection.commitText(chars, 1);
        shadowOf(Looper.getMainLooper()).idle();
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE
                || action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            key(KeyEvent.KEYCODE_ENTER);
        } else {
            connection.performEditorAction(action);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap on the posted notification action titled text, or on the notification titled text. */
    public void tapNotification(String text) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) {
                    if (action.title != null && text.contentEquals(action.title)) {
                        send(action.actionIntent);
                        return;
                    }
                }
            }
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && text.contentEquals(title) && notification.contentIntent != null) {
                send(notification.contentIntent);
                return;
            }
        }
        throw new IllegalStateException("no notification or notification action titled \"" + text + "\"");
    }

    private void send(PendingIntent pending) throws PendingIntent.CanceledException {
        ShadowPendingIntent shadow = shadowOf(pending);
        Intent intent = new Intent(shadow.getSavedIntent());
        events.add("notification tapped: " + intent.toUri(0));
        if (shadow.isActivityIntent()) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (shadow.isServiceIntent()) {
            app.startService(intent);
        } else {
            app.sendBroadcast(intent);
        }
    }

    /** A push message: its data map handed to the program's messaging service, on a worker thread as the push service does. */
    public void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ComponentName component = ownService(intent);
        if (component == null) {
            throw new IllegalStateException("the manifest declares no messaging service");
        }
        final FirebaseMessagingService service = (FirebaseMessagingService) service(component);
        final RemoteMessage message = new RemoteMessage.Builder(app.getPackageName() + "@push")
                .setData(new LinkedHashMap<>(data)).setMessageId("push-" + SystemClock.uptimeMillis()).build();
        new Thread(() -> service.onMessageReceived(message), "push").start();
        events.add("push handed to " + component.getClassName());
    }

    // ---------------------------------------------------------------------------------------
    // What the screen shows

    /** Texts of the shown TextViews of the top activity, then of a showing dialog, in view tree order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            collect(top.getWindow().getDecorView(), texts);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The user's next item begins: from now on toasts() names only those shown since the item before it began. */
    public void nextItem() {
        toastsBefore = toastsAtItem;
        toastsAtItem = shadowOf(app).getShownToasts().size();
    }

    /** The toasts shown since the previous item began (during the last two items), one "toast: <text>" line each. */
    public List<String> toasts() {
        List<String> lines = new ArrayList<>();
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (Toast toast : shown.subList(toastsBefore, shown.size())) {
            lines.add("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return lines;
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // A page the program loaded: its text, or its address when the view loads it itself.
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadDataWithBaseURL() != null) {
                texts.add("webview: " + Html.fromHtml(web.getLastLoadDataWithBaseURL().data).toString().replaceAll("\\s+", " ").trim());
            } else if (web.getLastLoadedUrl() != null) {
                texts.add("webview: " + web.getLastLoadedUrl() + page(web.getLastLoadedUrl()));
            }
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            // What the screen shows: a password field's dots, not its characters.
            CharSequence text = field.getTransformationMethod() == null ? field.getText()
                    : field.getTransformationMethod().getTransformation(field.getText(), field);
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The device's web engine (Robolectric's web view loads nothing): the text of a page of this
     * machine, fetched once, after the address.
     */
    private static String page(String url) {
        // Only addresses of this machine are fetched, each once for the life of the process,
        // because PAGES is static and never cleared; a real web view loads any address and fetches
        // it again on each load.
        if (!url.startsWith("http://127.0.0.1:")) {
            return "";
        }
        return PAGES.computeIfAbsent(url, address -> {
            try (java.io.InputStream in = new java.net.URL(address).openStream()) {
                String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                return " " + Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
            } catch (java.io.IOException e) {
                return " (" + e + ")";
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Shadows

    /** The instrumentation, which sees each activity start and service bind of the program. */
    @Implements(Instrumentation.class)
    public static class Starts extends ShadowInstrumentation {

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            LAUNCHES.add(new Launch(target != null ? target : who instanceof Activity ? (Activity) who : null, null, new Intent(intent), requestCode));
            return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                String target, Intent intent, int requestCode, Bundle options) {
            LAUNCHES.add(new Launch(who instanceof Activity ? (Activity) who : null, target, new Intent(intent), requestCode));
            return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (current != null) {
                current.bind(intent);
            }
            return super.bindService(intent, connection, flags);
        }

        @Override
        protected boolean bindService(Intent intent, int flags, java.util.concurrent.Executor executor, ServiceConnection connection) {
            if (current != null) {
                current.bind(intent);
            }
            return super.bindService(intent, flags, executor, connection);
        }
    }

    /** The job scheduler, keeping the work items that Robolectric's drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        private static int workIds;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (WORK) {
                item.setWorkId(++workIds);
                WORK.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
            }
            return super.enqueue(job, item);
        }
    }
}
