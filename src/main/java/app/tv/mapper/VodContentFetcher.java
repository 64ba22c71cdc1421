/*
 * Loads full details for a VOD or replay content item from the browsing web service and hands the
 * result to a listener. fetchAsync only moves fetch onto the network executor. fetch picks the
 * series, movie or season endpoint from the content type and runs the call synchronously with
 * headers built from the profile. It maps a successful body through ResponseMapper using the
 * content cache, and turns each kind of failure into a TvError. Each path through a handled type
 * ends in one listener callback on the thread running fetch; a null or unhandled type produces
 * none.
 */
package app.tv.mapper;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.annotation.UiThread;

import com.dalrera.android.tv.gaia.v2.ws.vod.GaiaV2VoDBrowsingApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.Movie;
import com.dalrera.android.tv.gaia.v2.ws.vod.Season;
import com.dalrera.android.tv.gaia.v2.ws.vod.Series;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.EventListener;

import retrofit2.Call;
import retrofit2.Response;

public class VodContentFetcher {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(VodContentFetcher.class);

    /**
     * Both callbacks run on the thread that executes fetch; when fetchAsync is used, that is a
     * network executor thread.
     */
    public interface VodContentListener extends EventListener {
          @WorkerThread void onContentLoaded(Content content);
          @WorkerThread void onError(TvError error);
    }

    public static final int TIMEOUT_MS = 2000;

    @UiThread
    public static void fetchAsync(ExecutorProvider executorProvider, ProfileProvider profileProvider, ContentCache contentCache, GaiaApiClient apiClient, GaiaV2VoDBrowsingApiWebService gaiaWebService, Content content, @NonNull VodContentListener listener)
    {
        // Returns immediately; fetch and all its callbacks run later on the network executor.
        executorProvider.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetch(profileProvider,contentCache,apiClient,gaiaWebService,content,listener);
            }
        });
    }

    @WorkerThread
    public static void fetch(ProfileProvider profileProvider, ContentCache contentCache, GaiaApiClient apiClient, GaiaV2VoDBrowsingApiWebService gaiaWebService, Content content, @NonNull VodContentListener listener)
    {
        // With a null type the switch is skipped entirely, so the listener is never called.
        if (content.getContentType() != null) {
            switch(content.getContentType()) {
                case VOD_SERIE:
                case REPLAY_SERIE: {
                    // Series and replay series share the series endpoint and are mapped into a
                    // ContentCatalog using the original content's type.
                    Call<Series> getSerie = gaiaWebService.getSerie(content.getId(), RequestHeaders.getHeaders(profileProvider));
                    try {
                        // execute() blocks this thread until a response arrives or an IOException
                        // is thrown, which is why fetch is meant for a worker thread.
                        Response<Series> response = getSerie.execute();
                        // isSuccessful covers status codes 200 to 299; body() can still be null
                        // for an empty response, and it goes to the mapper as is.
                        if( response.isSuccessful() ) {
                            Series serie = response.body();
                            ContentCatalog.ContentCatalogBuilder contentCatalogBuilder = ResponseMapper.toSeriesBuilder(contentCache,content.getContentType(),content,serie);
                            // A null builder from the mapper is passed on as null content rather
                            // than as an error, so onContentLoaded must accept null.
                            listener.onContentLoaded( (contentCatalogBuilder != null) ? contentCatalogBuilder.build() : null );
                        } else {
                            // Non-success path: an error body is decoded into ErrorInfo and
                            // attached as data. If decoding fails, the IOException becomes the
                            // cause. With no body, only the HTTP status is reported, for example
                            // Code=404.
                            ResponseBody errorBody = response.errorBody();
                            if( errorBody != null ) {
                                try {
                                    ErrorInfo errorInfo = apiClient.getResponseConverter().convert(errorBody);
                                    listener.onError(TvError.builder()
                                            .withMessage("getMovie().onResponse().!isSuccessful()")
                                            .withData(errorInfo)
                                            .build());
                                } catch( IOException e ) {
                                    listener.onError(TvError.builder()
                                            .withMessage("getMovie().onResponse().!isSuccessful()")
                                            .withCause(e)
                                            .build());
                                }
                            } else {
                                listener.onError(TvError.builder()
                                        .withMessage("getSerie().onResponse() - Code=" + response.code() )
                                        .build());
                            }
                        }
                    } catch( IOException e ) {
                        // Transport failures such as a lost connection or a timeout end here,
                        // separate from HTTP error statuses, which reach the else branch above.
                        listener.onError(TvError.builder()
                                .withMessage("getSerie().onFailure()")
                                .withCause(e)
                                .build());
                    }
                    break;
                }
                case VOD:
                case REPLAY: {
                    // Movies and replays use the movie endpoint and are mapped into a Vod built
                    // from the original content and the response body.
                    Call<Movie> getMovie = gaiaWebService.getMovie(content.getId(), RequestHeaders.getHeaders(profileProvider));
                    try {
                        Response<Movie> response = getMovie.execute();
                        if( response.isSuccessful() ) {
                            Movie movie = response.body();
                            Vod.VodBuilder vodBuilder = ResponseMapper.toVodBuilder(contentCache,content.getContentType(), content, movie);
                            // As in the series branch, a null builder yields
                            // onContentLoaded(null).
                            listener.onContentLoaded( (vodBuilder != null) ? vodBuilder.build() : null );
                        } else {
                            // The same three error outcomes as the series branch: decoded
                            // ErrorInfo, a decoding failure as the cause, or the bare status code.
                            ResponseBody errorBody = response.errorBody();
                            if( errorBody != null ) {
                                try {
                                    ErrorInfo errorInfo = apiClient.getResponseConverter().convert(errorBody);
                                    listener.onError(TvError.builder()
                                            .withMessage("getMovie().onResponse().!isSuccessful()")
                                            .withData(errorInfo)
                                            .build());
                                } catch( IOException e ) {
                                    listener.onError(TvError.builder()
                                            .withMessage("getMovie().onResponse().!isSuccessful()")
                                            .withCause(e)
                                            .build());
                                }
                            } else {
                                listener.onError(TvError.builder()
                                        .withMessage("getMovie().onResponse() - Code=" + response.code() )
                                        .build());
                            }
                        }
                    } catch( IOException e ) {
                        listener.onError(TvError.builder()
                                .withMessage("getMovie().onFailure()")
                                .withCause(e)
                                .build());
                    }
                    break;
                }
                case VOD_SEASON:
                case REPLAY_SEASON:
                    // Season types use the season endpoint and are mapped into a
                    // ContentCollection. This case has no braces, so getSeason is declared in the
                    // scope of the whole switch.
                    Call<Season> getSeason = gaiaWebService.getSeason(content.getId(), RequestHeaders.getHeaders(profileProvider));
                    try {
                        Response<Season> response = getSeason.execute();
                        if( response.isSuccessful() ) {
                            Season season = response.body();
                            ContentCollection.ContentCollectionBuilder collectionBuilder = ResponseMapper.toSeasonBuilder(contentCache,content.getContentType(), content, season);
                            listener.onContentLoaded( (collectionBuilder != null) ? collectionBuilder.build() : null );
                        } else {
                            // Error handling matches the other two branches, with getSeason named
                            // in each message.
                            ResponseBody errorBody = response.errorBody();
                            if( errorBody != null ) {
                                try {
                                    ErrorInfo errorInfo = apiClient.getResponseConverter().convert(errorBody);
                                    listener.onError(TvError.builder()
                                            .withMessage("getSeason().onResponse().!isSuccessful()")
                                            .withData(errorInfo)
                                            .build());
                                } catch( IOException e ) {
                                    listener.onError(TvError.builder()
                                            .withMessage("getSeason().onResponse().!isSuccessful()")
                                            .withCause(e)
                                            .build());
                                }
                            } else {
                                listener.onError(TvError.builder()
                                        .withMessage("getSeason().onResponse() - Code=" + response.code())
                                        .build());
                            }
                        }
                    } catch( IOException e ) {
                        listener.onError(TvError.builder()
                                .withMessage("getSeason().onFailure()")
                                .withCause(e)
                                .build());
                    }
                    break;
                // Any other content type sends no request and makes no callback.
                default:
                    break;
            }
        }
    }
}
