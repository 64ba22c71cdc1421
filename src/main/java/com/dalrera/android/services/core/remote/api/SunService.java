/*
 * Describes three Retrofit POST endpoints. Each one takes a raw Authorization header value and a
 * request object that the converter configured on Retrofit serializes as the JSON body. Each
 * returns a Call that sends nothing until the caller executes or enqueues it. The paths are
 * relative, so they resolve against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.dalrera.android.services.core.remote.api;

import com.dalrera.android.services.core.internal.data.init.InitAppRequest;
import com.dalrera.android.services.core.internal.data.init.InitAppResponse;
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest;
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse;
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest;
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SunService {

    String AUTHORIZATION_HEADER = "Authorization";

    @POST("initapp/v1")
    Call<InitAppResponse> fetchInitApp(@Header(AUTHORIZATION_HEADER) String authorization, @Body InitAppRequest request);

    @POST("updateapp/v1")
    Call<UpdateAppResponse> fetchUpdateApp(@Header(AUTHORIZATION_HEADER) String authorization, @Body UpdateAppRequest request);

    @POST("reportusage/v1")
    Call<ReportUsageResponse> fetchReportUsage(@Header(AUTHORIZATION_HEADER) String authorization, @Body ReportUsageRequest request);
}
