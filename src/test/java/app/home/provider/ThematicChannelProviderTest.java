/*
 * Checks, under Robolectric, that the content provider turns the back end's service list into
 * Channel contents and that a failing service list is reported as an error. StandIn is started
 * once for the class and stopped after it. After every test, the failure code on SERVICE_LIST is
 * set back to 0, so the 500 set by the error test does not carry into the next test. Each test
 * clears the catalog before fetching, so the contents it reads come from the service list. The
 * fetch runs through StandIn.onWorker, off the main thread.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;

import api.model.ErrorInfo;
import backend.Catalog;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Catalogue and channels: the channel list of the Application's content provider, fetched from the
 * stand-in's service list and kept in the program's Room database (the database the program
 * builds, in the app data dir Robolectric gives the run).
 */
@RunWith(RobolectricTestRunner.class)
public class ThematicChannelProviderTest {

    private static final String SERVICE_LIST = "/vod/sekai-service-plan/";

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stop() {
        StandIn.stop();
    }

    @After
    public void answer() {
        StandIn.backend.fail(SERVICE_LIST, 0);
    }

    @Test
    public void channelsAreMappedFromTheServiceList() throws Exception {
        ContentProvider2 provider = StandIn.provider(ContentProvider2.class);
        provider.clearCatalog();
        // getCatalogContents(false) runs on StandIn's worker thread, and the test waits for the
        // list it returns.
        List<Content> channels = StandIn.onWorker(() -> provider.getCatalogContents(false));

        Set<String> ids = new HashSet<>();
        for (Content content : channels) {
            // Each returned content is looked up by its id under "channels" in the back end's
            // catalog. Every content is expected to be a Channel, so a content of any other type
            // fails the test at the cast below.
            JsonObject expected = StandIn.backend.catalog().find("channels", content.getId());
            Channel channel = (Channel) content;
            assertEquals(Catalog.str(expected, "name"), channel.getTitle());
            assertEquals(Catalog.num(expected, "number", 0), channel.getNumber());
            // The EPG database knows a channel by its epgId.
            assertEquals(Catalog.str(expected, "epgId"), channel.getLogoUrl());
            // The ids collected here are checked below against the catalog's free channels.
            ids.add(channel.getId());
        }
        // Without a session the channels with a stream are the free ones.
        for (JsonObject channel : StandIn.backend.catalog().list("channels")) {
            // The check is an implication: a channel marked free in the catalog must be among the
            // returned ids, and a channel that is not free passes either way.
            assertTrue(!Catalog.bool(channel, "free") || ids.contains(Catalog.str(channel, "id")));
        }
    }

    @Test
    public void serviceListErrorIsReported() throws Exception {
        ContentProvider2 provider = StandIn.provider(ContentProvider2.class);
        // The provider is settled, and its error LiveData taken, before the 500 is set on the
        // service list.
        StandIn.settle();
        LiveData<TvError> error = StandIn.currentError();
        StandIn.backend.fail(SERVICE_LIST, 500);
        provider.clearCatalog();

        // With the service list answering 500, the fetch gives an empty list rather than throwing.
        assertTrue(StandIn.onWorker(() -> provider.getCatalogContents(false)).isEmpty());
        // await(error, null) waits for the LiveData's value; its data is cast to ErrorInfo to read
        // the internal code the 500 produced.
        assertEquals("FAILURE_500", ((ErrorInfo) StandIn.await(error, null).getData()).getInternalCode());
    }
}
