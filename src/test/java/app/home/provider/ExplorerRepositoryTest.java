package app.home.provider;

import android.arch.lifecycle.LiveData;

import api.model.ErrorInfo;
import backend.Catalog;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.content.ContentDataProvider;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * VOD: the details of a movie, as the detail screen asks the Application's content provider for
 * them, from the stand-in's movie answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerRepositoryTest {

    private static final String MOVIE = "/auth/mobile/v1/movie/";

    private final Vod movie = Vod.builder().setId("v1").setContentType(Content.ContentType.VOD).build();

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
        StandIn.backend.fail(MOVIE, 0);
    }

    @Test
    public void movieDetailsAreMappedFromTheMovieAnswer() throws Exception {
        LiveData<Content> details = StandIn.provider(ContentDataProvider.class).getContent(movie);

        Vod vod = (Vod) StandIn.await(details, movie);
        JsonObject expected = StandIn.backend.catalog().find("contents", "v1");
        assertEquals(Catalog.str(expected, "title"), vod.getTitle());
        assertEquals(Catalog.str(expected, "genre"), vod.getGenre());
        assertEquals(Catalog.num(expected, "year", 0), vod.getYear());
    }

    @Test
    public void movieErrorIsReported() throws Exception {
        StandIn.settle();
        LiveData<TvError> error = StandIn.currentError();
        StandIn.backend.fail(MOVIE, 500);
        LiveData<Content> details = StandIn.provider(ContentDataProvider.class).getContent(movie);

        assertEquals("FAILURE_500", ((ErrorInfo) StandIn.await(error, null).getData()).getInternalCode());
        assertSame(movie, details.getValue());
    }
}
