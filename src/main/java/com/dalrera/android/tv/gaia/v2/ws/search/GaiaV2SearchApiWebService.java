/*
 * Retrofit service for search: keyword autocompletion, a keyword search with results grouped by
 * kind, and a search limited to one context with sort and paging. The query text goes in the URL
 * path, so Retrofit URL-encodes it, and a null query makes Retrofit throw.
 */
package com.dalrera.android.tv.gaia.v2.ws.search;

import api.model.ProgramDetail;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GaiaV2SearchApiWebService {

    @GET("mobile/v1/search/autocomplete/{query}")
    Call<List<String>> autocomplete(@Path("query") String query,
                                    @Query("profileId") String profileId,
                                    @Query("resultCount") int resultCount,
                                    @QueryMap Map<String, String> params);

    /**
     * The reply is parsed into a SearchResult, with one list for each kind of content.
     */
    @GET("mobile/v1/search/{query}")
    Call<SearchResult> searchByKeyWord(@Path("query") String query,
                                       @Query("profileId") String profileId,
                                       @Query("productsCount") int productsCount,
                                       @QueryMap Map<String, String> params);

    /**
     * Context and query fill two path segments, so context "a" with query "b c" gives
     * mobile/v1/search/a/b%20c; a null sort leaves out the sort parameter.
     */
    @GET("mobile/v1/search/{context}/{query}")
    Call<List<ProgramDetail>> searchByKeyWordInContext(@Path("context") String context,
                                                       @Path("query") String query,
                                                       @Query("profileId") String profileId,
                                                       @Query("sort") String sort,
                                                       @Query("pageIndex") int pageIndex,
                                                       @Query("pageSize") int pageSize,
                                                       @QueryMap Map<String, String> params);
}
