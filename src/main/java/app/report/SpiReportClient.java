/*
 * Each createService call builds a fresh Retrofit instance over the current ReportConfig, so
 * config must already hold the base URL when it runs.
 */
package app.report;

import com.dalrera.android.tv.broker.v2.ws.SpiReportApiWebService;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client of the audience report server named by {@link ReportConfig#baseUrl}, on the
 * application's plain HTTP client.
 */
public class SpiReportClient {

    private final ReportConfig config;
    private final ApplicationProvider applicationProvider;

    public SpiReportClient(ReportConfig config, ApplicationProvider applicationProvider) {
        this.config = config;
        this.applicationProvider = applicationProvider;
    }

    public SpiReportApiWebService createService() {
        // Retrofit throws here if baseUrl is null, is not a valid URL, or does not end in '/'.
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .client(applicationProvider.getClient(false))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SpiReportApiWebService.class);
    }
}
