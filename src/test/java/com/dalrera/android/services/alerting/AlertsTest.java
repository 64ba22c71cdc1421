/*
 * Feeds pushed messages, read from JSON resources, to IpListenerService on a background thread,
 * then checks what the Application shows: the notification, the AlertDialogActivity or
 * WebViewActivity it starts, and what their buttons do. One Backend serves the whole class.
 * Reset.clear() nulls the ServicesManager singleton before the back end starts and after every
 * test, so each test's Application sets the services up again. ShadowJobWork replaces the job
 * scheduler and is reset before each test; work enqueued by button callbacks runs only when
 * ShadowJobWork.run() is called, which is why checks on notifications follow run(). After every
 * push and every click, the main looper is idled so that posted work is done before the test
 * checks anything.
 */
package com.dalrera.android.services.alerting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.alerting.AlertingServices;
import app.core.ServicesManager;

import backend.Backend;

import com.dalrera.android.services.alerting.ip.IpListenerService;
import com.dalrera.android.services.alerting.ui.activity.AlertDialogActivity;
import com.dalrera.android.services.alerting.ui.activity.WebViewActivity;
import com.dalrera.android.services.core.service.ShadowJobWork;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvelia.androidtv.sfrplay.PlayDefaultMainAndroidTv;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Pushed messages as the Application joins them: IpListenerService -> PushHandler -> AlertHandlerUi
 * (notification, AlertDialogActivity, WebViewActivity), and the callbacks of their buttons through
 * AlertBroadcastReceiver or AlertService. The messages are the example files of stubs/backend/data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobWork.class)
public class AlertsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Clearing before the back end starts means even the first test's Application builds its
        // services anew, rather than using a singleton another test class left in the same
        // process.
        Reset.clear();
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    @Before
    public void setUp() throws Exception {
        // Drops JobIntentService's process-wide enqueuers and any queued work, so work enqueued
        // from now on reaches this test's Application and the shadow.
        ShadowJobWork.reset();
    }

    @After
    public void tearDown() {
        Reset.clear();
    }

    @Test
    public void aPopupShowsTheNotificationAndTheDialogWhoseButtonsCallBack() throws Exception {
        push(message("push-popup.json"));

        // notification() also asserts that exactly one notification is active.
        Notification notification = notification();
        assertEquals("New season available", notification.extras.getString(Notification.EXTRA_TITLE));
        // getNextStartedActivity consumes the intent, so the popup intent is taken once here and
        // reused to build the dialog twice below.
        Intent popup = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), popup.getComponent().getClassName());

        // Close leaves the notification; delete (from the dialog, not from the notification) removes it.
        Activity dialog = dialog(popup);
        // texts() walks the whole decor view and keeps the visible TextViews; a Button is a
        // TextView, so button labels are in the list too.
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "New season available", "The new season of your favourite series is now on demand.", "Remove", "Later", "Watch")));
        // Later finishes the dialog. The work it triggers happens only at ShadowJobWork.run(),
        // after which the one notification is still active.
        click(dialog, "Later");
        assertTrue(dialog.isFinishing());
        ShadowJobWork.run();
        assertEquals(1, notifications().getActiveNotifications().length);

        // A second dialog is built from the same intent, because the first one is finishing.
        dialog = dialog(popup);
        // Once its work is run, Remove leaves no active notification.
        click(dialog, "Remove");
        ShadowJobWork.run();
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void aPopupTurnedWithTheScreenShowsItsDialogOnce() throws Exception {
        push(message("push-popup.json"));
        Intent popup = shadowOf(app()).getNextStartedActivity();
        // setup() creates, starts and resumes the activity; recreate() then builds it again, as a
        // configuration change would.
        ActivityController<AlertDialogActivity> controller = Robolectric.buildActivity(AlertDialogActivity.class, popup).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = texts(controller.get().getWindow().getDecorView());
        // After the dialog is recreated, exactly one Watch label may be visible, so its buttons
        // are not doubled.
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "Watch"));
    }

    @Test
    public void aNotificationButtonOpensTheProgramThroughTheReceiverWithTheAlertsOwnJobId() throws Exception {
        // The session's event job, scheduled from the same settings, must stay scheduled.
        int events = AlertingServices.get().getSettings().cacheSize + 2;
        com.dalrera.android.services.core.service.EventJobService.scheduleJob(app(), AlertingServices.get().getSettings().cacheSize);
        push(message("push-popup.json"));
        // Clears the popup activity the push started, so the next started activity read below is
        // the one the action opens.
        shadowOf(app()).clearNextStartedActivities();

        // actions[0] is the first button of the notification; sending its PendingIntent delivers
        // it as the system would on a tap.
        Notification.Action watch = notification().actions[0];
        assertEquals("Watch", watch.title.toString());
        watch.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The assertion fails if nothing is pending under the settings' jobId plus two once the
        // action has been delivered.
        assertNotNull(scheduler.getPendingJob(AlertingServices.get().getSettings().jobId + 2));
        // The greedy regex strips everything up to the last dot: for example,
        // ".service.EventJobService" becomes "EventJobService", so only the simple name is
        // compared.
        assertEquals("EventJobService", scheduler.getPendingJob(events).getService().getShortClassName().replaceAll(".*\\.", ""));
        // Running the queued alert work is what starts the main activity checked next.
        ShadowJobWork.run();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayDefaultMainAndroidTv.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aWebviewMessageShowsThePageTheBackEndServes() throws Exception {
        Map<String, String> message = message("push-webview.json");
        // The message's URL points at a fixed loopback address; that prefix is swapped for this
        // Backend's url, so this test's back end serves the page.
        message.put("webview_url", message.get("webview_url").replace("http://127.0.0.1:8089/", backend.url()));
        push(message);

        // The page is requested while the push is handled, before any activity is built.
        assertTrue(backend.requests().toString(), backend.requests().contains("GET /alerting/webview/welcome -> 200"));
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = activity.findViewById(com.dalrera.android.services.alerting.ui.R.id.dalrera_alerting_webview);
        // WebViewActivity shows the page through loadDataWithBaseURL, so its HTML is read from the
        // shadow rather than from a loaded URL.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome</h1>"));
    }

    @Test
    public void messagesWithoutTheExpectedVersionOrWithTheProgramInFrontShowNoDialog() throws Exception {
        push(message("push-noversion.json"));
        Map<String, String> later = message("push-popup.json");
        // The same popup message with sun_push_version changed to 2; together with the message
        // without a version, it must yield neither a notification nor an activity.
        later.put("sun_push_version", "2");
        push(later);
        assertEquals(0, notifications().getActiveNotifications().length);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // In front, a popup is only a notification.
        Robolectric.buildActivity(Activity.class).setup();
        // The activity built and resumed just above puts the program in front, so this popup
        // yields a notification and starts no activity.
        push(message("push-popup.json"));
        assertEquals(1, notifications().getActiveNotifications().length);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The services are set up once a process: each test's Application sets them up again. */
    private static class Reset extends ServicesManager {
        /**
         * Never called; the subclass only exists to reach the singleton's instance field from this
         * package.
         */
        private Reset() {
            super(null, null, null);
        }

        static void clear() {
            // Nulls the field the services singleton is kept in.
            instance = null;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() {
        assertEquals(1, notifications().getActiveNotifications().length);
        return notifications().getActiveNotifications()[0].getNotification();
    }

    private static Map<String, String> message(String file) throws Exception {
        // The resource is read as UTF-8 and parsed by Gson into a flat map of strings, the shape
        // of a push message's data. A missing file gives a null stream, and the reader constructor
        // then throws.
        try (InputStreamReader reader = new InputStreamReader(AlertsTest.class.getClassLoader().getResourceAsStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
        }
    }

    /** As the push service does: onMessageReceived on one of its threads. */
    private static void push(Map<String, String> data) throws Exception {
        // A new service instance for every push, built through Robolectric so that its onCreate
        // has run.
        IpListenerService service = Robolectric.buildService(IpListenerService.class).create().get();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // onMessageReceived runs on a worker thread, not on the main looper. get waits at most 60
        // seconds and rethrows any exception the handler raised.
        worker.submit(() -> service.onMessageReceived(new RemoteMessage.Builder("sender").setData(data).build())).get(60, TimeUnit.SECONDS);
        worker.shutdown();
        // Idling the main looper runs what the handler posted to the main thread, such as starting
        // the popup activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity dialog(Intent popup) {
        // Each call builds and resumes a new dialog activity from the intent.
        ActivityController<AlertDialogActivity> controller = Robolectric.buildActivity(AlertDialogActivity.class, popup).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void click(Activity activity, String label) {
        for (View view : views(activity.getWindow().getDecorView())) {
            // The first Button in tree order whose text equals the label is clicked, whether or
            // not it is visible.
            if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No matching button fails the test, naming the label.
        throw new AssertionError("no button " + label);
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * A pre-order walk: the view itself, then each child's subtree in child order, so texts and
     * clicks follow the layout's order.
     */
    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }
}
