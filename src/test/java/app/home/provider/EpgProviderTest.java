package app.home.provider;

import android.arch.lifecycle.LiveData;

import api.model.ErrorInfo;
import backend.Catalog;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * EPG: the program on air, read from the EPG database the provider downloads after checking the
 * stand-in's EPG version; the version and download state live in the program's Room database.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgProviderTest {

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stop() {
        StandIn.stop();
    }

    @Test
    public void programOnAirComesFromTheEpgDatabase() throws Exception {
        ContentProvider2 provider = StandIn.provider(ContentProvider2.class);
        // As on a profile change: the installed EPG is dropped and the next read checks the version.
        provider.connect(false);
        StandIn.settle();
        Channel channel = null;
        for (Content content : StandIn.onWorker(() -> provider.getCatalogContents(false))) {
            if ("NEUF_ALTICESTUDIO".equals(content.getId())) {
                channel = (Channel) content;
            }
        }
        final Channel first = channel;

        LiveData<TvError> error = StandIn.currentError();
        // The version is asked of the EPG server or of the main one, as the remote configuration says.
        StandIn.backend.fail("/epg/mobile/v1/epg/version", 500);
        StandIn.backend.fail("/auth/mobile/v1/epg/version", 500);
        assertNull(StandIn.onWorker(() -> provider.getCurrentProgram(first)));
        assertEquals("FAILURE_500", ((ErrorInfo) StandIn.await(error, null).getData()).getInternalCode());

        StandIn.backend.fail("/epg/mobile/v1/epg/version", 0);
        StandIn.backend.fail("/auth/mobile/v1/epg/version", 0);
        long now = System.currentTimeMillis();
        Program program = StandIn.onWorker(() -> provider.getCurrentProgram(first));
        JsonObject expected = null;
        for (JsonObject p : StandIn.backend.catalog().list("programs")) {
            if ("NEUF_ALTICESTUDIO".equals(Catalog.str(p, "channel")) && Catalog.startOf(p) <= now && now < Catalog.endOf(p)) {
                expected = p;
            }
        }
        assertEquals(Catalog.str(expected, "title"), program.getTitle());
        assertEquals(Catalog.str(expected, "genre"), program.getGenre());
        assertEquals(Catalog.startOf(expected), program.getStartTime());
        assertEquals(Catalog.endOf(expected), program.getEndTime());
    }
}
