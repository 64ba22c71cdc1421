/*
 * Start command of the program on this machine: it starts the stand-in for the program's back end
 * (not served here, see Backend), points the program at it and opens MainActivity under
 * Robolectric, the Application coming from the manifest. Run with: mvn test -Dtest=ProgramStart
 */
package backend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.KeyEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvelia.androidtv.sfrplay.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program and writes what it shows: target/start/texts.txt (the visible texts of the
 * window), target/start/screen.png (the window drawn by Robolectric's native graphics) and
 * target/start/requests.txt (the calls the back end answered). System properties: start.out (the
 * folder), start.timeout.ms (how long to wait for the home rows, 30 s by default), start.fail.
 * <p>
 * Then the user goes on with the remote (SystemPart does the system's part): start.keys, a comma
 * list of KeyEvent names without KEYCODE_, text:&lt;chars&gt; (typed into the focused field, then its
 * IME action), wait:&lt;ms&gt;, push:&lt;file&gt; (as start.push) and notify:&lt;title&gt; (a tap on a
 * notification or its action), HOME putting the program in the background, each
 * followed by the looper running until the screen settles (start.settle.ms, 20 s at most);
 * start.intent (an intent URI or a VIEW uri opened instead of MainActivity), start.push (a JSON file
 * whose object is handed to the messaging service as a push message's data), start.voice (the words
 * that the speech recognizer hears), start.steps=true (step-N.txt/png after each key). texts.txt
 * then names the top activity on its first line and ends with a "toast: <text>" line for each toast
 * shown since the previous item (during the last two items); system.txt lists what the system did.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = {SystemPart.Starts.class, SystemPart.Jobs.class})
public class ProgramStart {

    private static Backend backend;

    /** Runs before Robolectric creates the Application, which reads the setting at its start. */
    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.startForProgram();
        // -Dstart.fail=<path prefix>:<HTTP status> makes that server answer an error, e.g. /auth/:500
        String fail = System.getProperty("start.fail");
        if (fail != null) {
            int colon = fail.lastIndexOf(':');
            backend.fail(fail.substring(0, colon), Integer.parseInt(fail.substring(colon + 1)));
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stopForProgram();
        }
    }

    @Test
    public void start() throws Exception {
        String keys = System.getProperty("start.keys");
        String intentUri = System.getProperty("start.intent");
        String pushFile = System.getProperty("start.push");
        boolean driven = keys != null || intentUri != null || pushFile != null || System.getProperty("start.voice") != null;
        SystemPart system = new SystemPart(RuntimeEnvironment.getApplication());
        system.startProcess();
        system.setVoice(System.getProperty("start.voice"));
        if (driven) {
            system.useRemote();
        }
        Intent first = intentUri == null ? new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                : intentUri.startsWith("intent:") ? Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
        Activity activity = system.open(first);
        if (activity == null) {
            throw new IllegalStateException("no activity of the program takes " + first + ": " + system.events());
        }

        // The rows come from background threads (web-service calls) posting to the main looper:
        // run the looper, with its clock, until a title of the catalogue shows or time runs out.
        List<String> titles = catalogTitles(backend.catalog());
        long timeout = Long.getLong("start.timeout.ms", 30_000L);
        long end = System.currentTimeMillis() + timeout;
        List<String> texts = new ArrayList<>();
        while (intentUri == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            texts = visibleTexts(activity.getWindow().getDecorView());
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                // The program's error dialog: its texts follow the screen's.
                texts.addAll(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                break;
            }
            if (containsAny(texts, titles)) {
                // One more pass so that the rows still on their way show as well.
                Thread.sleep(500);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                texts = visibleTexts(activity.getWindow().getDecorView());
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        for (File old : out.listFiles((dir, name) -> name.startsWith("step-") || name.equals("system.txt"))) {
            old.delete();
        }
        Throwable crash = null;
        if (driven) {
            // The user goes on with the remote: each key, then the system's part until the screen settles.
            long settle = Long.getLong("start.settle.ms", 20_000L);
            boolean steps = Boolean.getBoolean("start.steps");
            try {
                system.settle(() -> backend.requests().size(), settle);
                if (pushFile != null) {
                    system.push(pushData(pushFile));
                    system.settle(() -> backend.requests().size(), settle);
                }
                int step = 0;
                for (String item : keys == null ? new String[0] : keys.split(",")) {
                    item = item.trim();
                    system.nextItem();
                    if (item.startsWith("text:")) {
                        system.type(item.substring(5));
                    } else if (item.startsWith("wait:")) {
                        ShadowLooper.idleMainLooper(Long.parseLong(item.substring(5)), TimeUnit.MILLISECONDS);
                    } else if (item.startsWith("push:")) {
                        system.push(pushData(item.substring(5)));
                    } else if (item.startsWith("notify:")) {
                        system.tapNotification(item.substring(7));
                    } else if (!item.isEmpty()) {
                        int code = KeyEvent.keyCodeFromString("KEYCODE_" + item);
                        if (code == KeyEvent.KEYCODE_UNKNOWN) {
                            throw new IllegalArgumentException("unknown key " + item);
                        }
                        system.key(code);
                    }
                    system.settle(() -> backend.requests().size(), settle);
                    System.out.println("Start: " + item + " -> " + front(system));
                    if (steps) {
                        step++;
                        write(system, out, "step-" + step);
                    }
                }
            } catch (Throwable t) {
                crash = t;
            }
            texts = new ArrayList<>();
            texts.add("activity: " + front(system));
            texts.addAll(system.texts());
            texts.addAll(system.toasts());
            if (crash != null) {
                texts.add("crash: " + crash);
            }
            activity = system.top();
            Files.write(new File(out, "system.txt").toPath(), String.join("\n", system.events()).concat("\n").getBytes(StandardCharsets.UTF_8));
        }

        Files.write(new File(out, "texts.txt").toPath(), String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(out, "requests.txt").toPath(), String.join("\n", backend.requests()).concat("\n").getBytes(StandardCharsets.UTF_8));
        if (activity != null) {
            writeScreen(activity, new File(out, "screen.png"));
        }
        System.out.println("Start: " + texts.size() + " texts, " + backend.requests().size()
                + " back-end calls; written to " + out.getAbsolutePath());
        if (crash != null) {
            throw new AssertionError("the program stopped on a key", crash);
        }
    }

    /** texts and screen after one key of start.steps. */
    private static void write(SystemPart system, File out, String name) throws IOException {
        List<String> texts = new ArrayList<>();
        texts.add("activity: " + front(system));
        texts.addAll(system.texts());
        texts.addAll(system.toasts());
        Files.write(new File(out, name + ".txt").toPath(), String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));
        if (system.top() != null) {
            writeScreen(system.top(), new File(out, name + ".png"));
        }
    }

    /** The activity in front, or what is in front instead. */
    private static String front(SystemPart system) {
        return system.top() != null ? system.top().getClass().getName() : "none (the launcher is in front)";
    }

    /**
     * A push message's data map: the JSON object of the file, its values as strings, where the
     * program's default back-end address (environment_base_url) stands for the stand-in's.
     */
    private static Map<String, String> pushData(String file) throws IOException {
        JsonObject object = new JsonParser().parse(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            data.put(e.getKey(), value.replace("http://127.0.0.1:8089/", backend.url()));
        }
        return data;
    }

    /** Names of the catalogue's channels, programs and contents. */
    private static List<String> catalogTitles(Catalog catalog) {
        List<String> titles = new ArrayList<>();
        for (String list : new String[]{"contents", "programs"}) {
            for (com.google.gson.JsonObject o : catalog.list(list)) {
                titles.add(Catalog.str(o, "title"));
            }
        }
        for (com.google.gson.JsonObject o : catalog.list("channels")) {
            titles.add(Catalog.str(o, "name"));
        }
        return titles;
    }

    private static boolean containsAny(List<String> texts, List<String> titles) {
        for (String text : texts) {
            for (String title : titles) {
                if (text.contains(title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Texts of the shown TextViews, in view tree order. */
    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        SystemPart.collect(root, texts);
        return texts;
    }

    /** Draws the window's decor view into a bitmap, laid out at the screen size if it is not yet. */
    private static void writeScreen(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog's window, centred over the screen.
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 2 / 3, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
