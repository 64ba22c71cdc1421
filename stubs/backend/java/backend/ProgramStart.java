/*
 * Start command of the program on this machine: it starts the stand-in for the program's back end
 * (not served here, see Backend), points the program at it and opens MainActivity under
 * Robolectric, the Application coming from the manifest. Run with: mvn test -Dtest=ProgramStart
 */
package backend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.androidtv.sfrplay.EnvironmentConfig;
import com.welvelia.androidtv.sfrplay.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program and writes what it shows: target/start/texts.txt (the visible texts of the
 * window), target/start/screen.png (the window drawn by Robolectric's native graphics) and
 * target/start/requests.txt (the calls the back end answered). System properties: start.out (the
 * folder), start.timeout.ms (how long to wait for the home rows, 30 s by default).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ProgramStart {

    private static Backend backend;

    /** Runs before Robolectric creates the Application, which reads the setting at its start. */
    @BeforeClass
    public static void startBackend() throws IOException {
        backend = new Backend().start(0);
        // -Dstart.fail=<path prefix>:<HTTP status> makes that server answer an error, e.g. /auth/:500
        String fail = System.getProperty("start.fail");
        if (fail != null) {
            int colon = fail.lastIndexOf(':');
            backend.fail(fail.substring(0, colon), Integer.parseInt(fail.substring(colon + 1)));
        }
        System.setProperty(EnvironmentConfig.BASE_URL_KEY, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty(EnvironmentConfig.BASE_URL_KEY);
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();

        // The rows come from background threads (web-service calls) posting to the main looper:
        // run the looper, with its clock, until a title of the catalogue shows or time runs out.
        List<String> titles = catalogTitles(backend.catalog());
        long timeout = Long.getLong("start.timeout.ms", 30_000L);
        long end = System.currentTimeMillis() + timeout;
        List<String> texts = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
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
        Files.write(new File(out, "texts.txt").toPath(), String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(out, "requests.txt").toPath(), String.join("\n", backend.requests()).concat("\n").getBytes(StandardCharsets.UTF_8));
        writeScreen(activity, new File(out, "screen.png"));
        System.out.println("Start: " + texts.size() + " texts, " + backend.requests().size()
                + " back-end calls; written to " + out.getAbsolutePath());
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
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
