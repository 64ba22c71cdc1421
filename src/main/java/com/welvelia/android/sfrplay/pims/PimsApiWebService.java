/*
 * Retrofit interface with one GET call that fetches a PimsStatus for the msisdn placed into the
 * request path.
 */
package com.welvelia.android.sfrplay.pims;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * PIMS Webservice
 */

public interface PimsApiWebService {

    @GET("sfrmobilevod/status/neo/{msisdn}")
    Call<PimsStatus> getStatus(@Path("msisdn") String msisdn);
}
