package app.home.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import api.model.ErrorInfo;
import backend.Backend;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;
import com.welvelia.androidtv.sfrplay.EnvironmentConfig;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Predicate;

/** Network recordings: the Application's RecordingProvider2 against the stand-in recorder (catalog.json "npvr") and its Room database. */
@RunWith(RobolectricTestRunner.class)
public class NpvrRecordProviderTest {

    private static Backend backend;
    private PlayApplication app;
    private RecordingProvider2 npvr;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(EnvironmentConfig.BASE_URL_KEY, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(EnvironmentConfig.BASE_URL_KEY);
    }

    @Before
    public void provider() {
        app = (PlayApplication) RuntimeEnvironment.getApplication();
        npvr = app.getProvider(RecordingProvider2.class);
    }

    @Test
    public void recordingsAndQuotaFromTheServerAndDeletion() throws Exception {
        // p104a (Ciné Club, 120 min, completed) starts before p101c (Horizon Une, 60 min, scheduled).
        // Stored as NpvrMapper pairs the columns: the recording id as title, the programme's title as producer.
        List<Recording> list = await(npvr.observeRecordings(), l -> l.size() == 2);
        assertEquals("rec-1", list.get(0).getTitle());
        assertEquals("Le Train de Minuit", list.get(0).getProducer());
        assertEquals("1004", list.get(0).getSubject());
        assertEquals(Recording.BroadcastState.COMPLETED, list.get(0).getBroadcastState());
        assertEquals("Quiz en Famille", list.get(1).getProducer());
        assertEquals(Recording.BroadcastState.SCHEDULED, list.get(1).getBroadcastState());

        // 600 minutes at most, 600 - 180 recorded remain.
        // The two values are stored one after the other: both are awaited.
        Tolerance quota = await(npvr.observeTolerance(), t -> t.getMinValue() != null && t.getMaxValue() != null);
        assertEquals(Integer.valueOf(600), quota.getMinValue());
        assertEquals(Integer.valueOf(420), quota.getMaxValue());

        npvr.setFilter("rec-1");
        list = await(npvr.observeRecordings(), l -> l.size() == 1);
        assertEquals("Quiz en Famille", list.get(0).getProducer());
        assertTrue(backend.requests().toString().matches("(?s).*DELETE /vod/sekai-npvr/public/v1/subscriber/recordings/rec-1\\?[^,]* -> 200.*"));

        // A refused deletion reaches the ErrorReporter; the row is still dropped here by its recording id.
        LiveData<TvError> error = app.getProvider(ErrorReporter.class).getCurrentError();
        backend.fail("/vod/sekai-npvr/public/v1/subscriber/recordings/rec-2", 503);
        npvr.setFilter("rec-2");
        assertEquals("FAILURE_503", ((ErrorInfo) await(error, e -> true).getData()).getInternalCode());
        await(npvr.observeRecordings(), List::isEmpty);

        // Margins before and after a recording are kept in the database.
        npvr.setIndex(10);
        npvr.setPosition(15);
        assertEquals(10, npvr.getCount());
        assertEquals(15, npvr.getMaxCount());
    }

    private static <T> T await(LiveData<T> data, Predicate<T> done) throws Exception {
        Observer<T> observer = v -> { };
        data.observeForever(observer);
        for (int i = 0; i < 500 && (data.getValue() == null || !done.test(data.getValue())); i++) {
            idle();
        }
        data.removeObserver(observer);
        assertTrue("value not reached: " + data.getValue(), data.getValue() != null && done.test(data.getValue()));
        return data.getValue();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
