/*
 * Exercises the movie path of the Backend through ContentDataProvider.getContent and
 * ContentProvider2.requestPlayback. One Backend serves the whole class, so @After lifts any
 * failure set on the movie path. getContent's LiveData starts with the requested Vod itself and is
 * later replaced by the mapped details. That is why await treats that instance as no answer, and
 * why the failure test still finds it there.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import api.model.ErrorInfo;
import backend.Answer;
import backend.Catalog;
import backend.ContentHandler;
import backend.Handler;
import backend.VodHandler;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;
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

    /**
     * Only id and type are set; the remaining details are expected to come from the catalog entry
     * v1.
     */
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
        // Status 0 returns the movie path to its normal answer, so the 500 set by
        // movieErrorIsReported does not reach the other tests.
        StandIn.backend.fail(MOVIE, 0);
    }

    @Test
    public void movieDetailsAreMappedFromTheMovieAnswer() throws Exception {
        LiveData<Content> details = StandIn.provider(ContentDataProvider.class).getContent(movie);

        Vod vod = (Vod) StandIn.await(details, movie);
        JsonObject expected = StandIn.backend.catalog().find("contents", "v1");
        assertEquals(Catalog.str(expected, "title"), vod.getTitle());
        assertEquals(Catalog.str(expected, "genre"), vod.getGenre());
        // year falls back to 0 when the catalog entry has none.
        assertEquals(Catalog.num(expected, "year", 0), vod.getYear());
    }

    @Test
    public void aMovieAnswerWithoutBodyEndsThePlaybackRequestWithAFailure() throws Exception {
        // The usual movie answers, mounted below mobile/v1/movie/, serve every id except the one
        // replaced next.
        Handler movies = new VodHandler(StandIn.backend.catalog(), new ContentHandler(StandIn.backend.catalog())).below("mobile/v1/movie/");
        // Ids starting with v0 get a 204 with an empty body; all others go to the usual handler.
        StandIn.backend.register(MOVIE, r -> r.path.startsWith("v0") ? new Answer(204, "application/json", new byte[0]) : movies.answer(r));
        Vod noDetail = Vod.builder().setId("v0").setContentType(Content.ContentType.VOD).build();
        MutableLiveData<String> failure = new MutableLiveData<>();
        // postValue is used because the listener may be called off the main thread. Each branch
        // posts a different value, so the assertion shows which branch ran.
        StandIn.provider(ContentProvider2.class).requestPlayback(noDetail, StreamProvider.StreamType.DASH_SUPPORTED, new LicenseProvider.LicenseListener() {
            public void onPlayback(Content content, StreamProvider.StreamType streamType, Playback playback) { failure.postValue("playback"); }
            public void onException(Content content, StreamProvider.StreamType streamType, String message, Exception error) { failure.postValue(message); }
            public void onFailure(Content content, StreamProvider.StreamType streamType, String message) { failure.postValue(message); }
            public void onTvError(Content content, StreamProvider.StreamType streamType, TvError error) { failure.postValue("error"); }
        });

        // await waits up to 20 s for any non-null value; only onFailure or onException can post
        // this message.
        assertEquals("No Product object and unable to resolve it", StandIn.await(failure, null));
    }

    @Test
    public void movieErrorIsReported() throws Exception {
        // Earlier background calls are allowed to finish first, so their errors do not land in the
        // error read next.
        StandIn.settle();
        LiveData<TvError> error = StandIn.currentError();
        StandIn.backend.fail(MOVIE, 500);
        LiveData<Content> details = StandIn.provider(ContentDataProvider.class).getContent(movie);

        assertEquals("FAILURE_500", ((ErrorInfo) StandIn.await(error, null).getData()).getInternalCode());
        // On failure the LiveData keeps the very Vod instance that was requested.
        assertSame(movie, details.getValue());
    }
}
