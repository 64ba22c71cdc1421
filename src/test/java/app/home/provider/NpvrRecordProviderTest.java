package app.home.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import api.model.ErrorInfo;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Network recordings: the Application's RecordingProvider2 against the stand-in recorder (catalog.json "npvr") and its Room database. */
@RunWith(RobolectricTestRunner.class)
public class NpvrRecordProviderTest {

    private PlayApplication app;
    private RecordingProvider2 npvr;

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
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
        List<Recording> list = StandIn.awaitUntil(npvr.observeRecordings(), l -> l.size() == 2);
        assertEquals("rec-1", list.get(0).getTitle());
        assertEquals("Le Train de Minuit", list.get(0).getProducer());
        assertEquals("NEUF_TCM", list.get(0).getSubject());
        assertEquals(Recording.BroadcastState.COMPLETED, list.get(0).getBroadcastState());
        assertEquals("Quiz en Famille", list.get(1).getProducer());
        assertEquals(Recording.BroadcastState.SCHEDULED, list.get(1).getBroadcastState());

        // 600 minutes at most, 600 - 180 recorded remain.
        // The two values are stored one after the other: both are awaited.
        Tolerance quota = StandIn.awaitUntil(npvr.observeTolerance(), t -> t.getMinValue() != null && t.getMaxValue() != null);
        assertEquals(Integer.valueOf(600), quota.getMinValue());
        assertEquals(Integer.valueOf(420), quota.getMaxValue());

        npvr.setFilter("rec-1");
        list = StandIn.awaitUntil(npvr.observeRecordings(), l -> l.size() == 1);
        assertEquals("Quiz en Famille", list.get(0).getProducer());
        // The row goes at once, the server's deletion on a worker thread: it is awaited.
        String delete = "(?s).*DELETE /vod/sekai-npvr/public/v1/subscriber/recordings/rec-1\\?[^,]* -> 200.*";
        for (int i = 0; i < 500 && !StandIn.backend.requests().toString().matches(delete); i++) {
            StandIn.idle();
        }
        assertTrue(StandIn.backend.requests().toString().matches(delete));

        // A refused deletion reaches the ErrorReporter; the row is still dropped here by its recording id.
        LiveData<TvError> error = app.getProvider(ErrorReporter.class).getCurrentError();
        StandIn.backend.fail("/vod/sekai-npvr/public/v1/subscriber/recordings/rec-2", 503);
        npvr.setFilter("rec-2");
        assertEquals("FAILURE_503", ((ErrorInfo) StandIn.awaitUntil(error, e -> true).getData()).getInternalCode());
        StandIn.awaitUntil(npvr.observeRecordings(), List::isEmpty);

        // Margins before and after a recording are kept in the database.
        npvr.setIndex(10);
        npvr.setPosition(15);
        assertEquals(10, npvr.getCount());
        assertEquals(15, npvr.getMaxCount());
    }

    @Test
    public void aRefusedNewRecordingLeavesTheStoredOnes() throws Exception {
        LiveData<List<Recording>> records = npvr.observeRecordings();
        Observer<List<Recording>> observer = l -> { };
        records.observeForever(observer);
        // The server refuses the new recording: its row goes again, the stored ones stay.
        int stored = StandIn.awaitUntil(records, l -> !l.isEmpty()).size();
        String recordings = "/vod/sekai-npvr/public/v1/subscriber/recordings";
        StandIn.backend.fail(recordings, 503);
        try {
            npvr.addRecording(Recording.builder().setSubject("NEUF_TCM").setProducer("Nouveau").setStartTime(4_000_000_000_000L).setEndTime(4_000_003_600_000L).build());
            StandIn.awaitUntil(app.getProvider(ErrorReporter.class).getCurrentError(), e -> true);
            StandIn.settle();
            // The refused row's removal may reach the list after the error: it is awaited.
            StandIn.awaitUntil(records, l -> l.stream().noneMatch(r -> "Nouveau".equals(r.getProducer())));
            assertEquals(stored, records.getValue().size());
        } finally {
            StandIn.backend.fail(recordings, 0);
            records.removeObserver(observer);
        }
    }

    @Test
    public void recordingsKeepTheirDescriptionThroughTheDatabase() throws Exception {
        // The server's diffusion id (here the programme's id) is the description, kept in the diffusion id column.
        List<Recording> list = StandIn.awaitUntil(npvr.observeRecordings(), l -> !l.isEmpty());
        Recording last = list.get(list.size() - 1);
        assertEquals("rec-2", last.getTitle());
        assertEquals("p101c", last.getDescription());
    }
}
