package com.dalrera.android.tv.gaia.v2.ws.favorite;

import api.model.ProgramDetail;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Favorites endpoints: list by type, add and delete for vod only.
 */
public interface GaiaV2FavoriteApiWebService {

    /**
     * Get the list of favorite of a given type.
     *
     * @param type The type of favorite to fetch
     * @return A call retrieving a list of {@link ProgramDetail}.
     * The type of the object in the list will depends of the type requested.
     */
    @GET("mobile/v1/account/favorites/{type}")
    Call<List<ProgramDetail>> getFavorites(@Path("type") String type,
                                           @QueryMap Map<String, String> params);

    /**
     * Add a favorite of type vod to the profile.
     *
     * @param request The favorite request. See {@link FavoriteItem}
     * @param params  The request paramter
     * @return A void call.
     */
    @POST("mobile/v1/account/favorite/vod")
    Call<Void> addFavoriteVoD(@Body FavoriteItem request, @QueryMap Map<String, String> params);

    /**
     * Delete a favorite vod.
     *
     * @param id     The vod to remove from favorite
     * @param params The request parameters
     * @return A void call
     */
    @DELETE("mobile/v1/account/favorite/vod/{groupId}")
    Call<Void> deleteFavoriteVod(@Path("groupId") String id,
                                 @QueryMap Map<String, String> params);
}
