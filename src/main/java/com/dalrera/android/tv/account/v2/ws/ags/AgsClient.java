/*
 * Requests a CAS token from a remote XML-RPC-style service using a login and password. The
 * constructor builds a Retrofit instance from the provider's OkHttp client plus a User-Agent
 * interceptor. requestCasToken hand-builds the methodCall XML, posts it through AgsApiWebService,
 * strips whitespace from the reply and pulls values out by string search. Successful extraction
 * and HTTP or I/O failures are reported to the EventLogger, and the method returns the token or
 * null.
 */
package com.dalrera.android.tv.account.v2.ws.ags;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AgsClient {
    private static final Logger LOG = LoggerFactory.getLogger(AgsClient.class);

    private final AgsConfig config;
    private final ApplicationProvider httpProvider;
    private final EventLogger tracker;
    /**
     * Set once by initRetrofit during construction; createService and getRetrofit rely on it.
     */
    private Retrofit retrofit;

    public AgsClient(ApplicationProvider httpProvider, EventLogger tracker) {
        this(AgsConfig.DEFAULT, httpProvider, tracker);
    }

    private void initRetrofit() {
        // Derives a new builder from the provider's client, so the added interceptor affects only
        // requests made through this Retrofit instance.
        OkHttpClient.Builder builder = httpProvider.getClient(false).newBuilder();
        // add user agent
        builder.addInterceptor(new UserAgentInterceptor(httpProvider));

        // Registration order matters: EmptyBodyConverterFactory is asked before Gson and delegates
        // to the next factory for non-empty bodies.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(new EmptyBodyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
    }

    /**
     * Creates a new service proxy on each call.
     */
    public AgsApiWebService createService() {
        return getRetrofit().create(AgsApiWebService.class);
    }

    public AgsConfig getConfig() {
        return config;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * initRetrofit runs last because it reads httpProvider and config, which must already be
     * assigned.
     */
    public AgsClient(AgsConfig config, ApplicationProvider httpProvider, EventLogger tracker) {
        this.tracker = tracker;
        this.httpProvider = httpProvider;
        this.config = config;

        initRetrofit();
    }

    /**
     * Blocks on the network via call.execute, so it must run off the main thread. It returns the
     * extracted token, or null on an HTTP error, an I/O error, a fault code or a reply without a
     * token.
     */
    @WorkerThread
    public String requestCasToken(final String userName, final String password, final int tokenExpiration) {
        StringBuffer body = new StringBuffer();
        // Login and password are escaped so that characters such as < or & cannot break the XML;
        // for example, a password a<b is sent as a&lt;b. tokenExpiration is an int and needs no
        // escaping.
        body.append("<methodCall>")
                .append("<methodName>ags_to_cas</methodName>")
                .append("<params>")
                .append("<param>")
                .append("<value>")
                .append("<struct>")
                .append("<member>")
                .append("<name>service_id</name>")
                .append("<value>")
                .append("<string>sfrtv</string>")
                .append("</value>")
                .append("</member>")
                .append("<member>")
                .append("<name>login</name>")
                .append("<value>")
                .append("<string>" + escapeXml(userName) + "</string>")
                .append("</value>")
                .append("</member>")
                .append("<member>")
                .append("<name>password</name>")
                .append("<value>")
                .append("<string>" + escapeXml(password) + "</string>")
                .append("</value>")
                .append("</member>")
                .append("<member>")
                .append("<name>cas_duration</name>")
                .append("<value>")
                .append("<int>" + tokenExpiration + "</int>")
                .append("</value>")
                .append("</member>")
                .append("</struct>")
                .append("</value>")
                .append("</param>")
                .append("</params>")
                .append("</methodCall>");

        // Builds the report record; the attempt, the success or failure and any error are filled
        // in as the request proceeds.
        final RequestResult.Builder requestBuilder = RequestResult.builder().setTag("ags").setRequestId("ags_to_cas");
        RequestBody rb = RequestBody.create(MediaType.parse("text/plain"), body.toString());

        retrofit2.Call<okhttp3.ResponseBody> call = createService().ags2cas(rb);

        try {
            Response<ResponseBody> response = call.execute();
            requestBuilder.setAttempt(response.code());

            if (response.isSuccessful()) {
                // Carriage returns, newlines and spaces are removed so the fixed markers below,
                // which contain no whitespace, match regardless of how the server formats its
                // reply.
                String responseText = response
                    .body()
                    .string()
                    .replaceAll("\r", "")
                    .replaceAll("\n", "")
                    .replaceAll(" ", "");

                // analyse error code
                String errorCode = extractBetween(responseText, "<member><name>faultCode</name><value><int>", "</int></value></member>");

                // analyse error message
                extractBetween(responseText, "<member><name>faultString</name><value><string>", "</string></value></member>");

                // A faultCode marks a server-side error; the cas_token member is looked for only
                // when that code is absent.
                if (TextUtils.isEmpty(errorCode)) {
                    // error code is empty so we check if token has been retrieved
                    String casToken = extractBetween(responseText, "<member><name>cas_token</name><value><string>", "</string></value></member>");

                    // An empty or missing token counts as a failure even when the HTTP call
                    // succeeded.
                    if (!TextUtils.isEmpty(casToken)) {
                        tracker.report(requestBuilder.withSuccess().build());
                        return casToken;
                    }
                    tracker.report(requestBuilder.withFailure().build());
                    return null;
                } else {
                    return null;
                }
            } else {
                response.errorBody();
                requestBuilder.setAttempt(response.code());
                tracker.report(requestBuilder.withFailure().build());
                return null;
            }
        } catch (IOException ex) {
            // Network or body-reading errors are reported with the exception attached and yield
            // null.
            tracker.report(requestBuilder.withFailure().setError(ex).build());
            return null;
        }
    }

    // escapes markup characters so a value stays inside its XML element
    private static String escapeXml(String value) {
        // htmlEncode replaces characters such as <, >, & and quotes with entities; for example,
        // a&b becomes a&amp;b.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Returns the text between the first occurrence of start and the next occurrence of end after
     * it, or null if either marker is missing or the value is empty. Example: payload "<a>xy</b>"
     * with start "<a>" and end "</b>" gives iValueStart 3 and iEnd 5, so the result is "xy".
     */
    private static String extractBetween(String payload, String start, String end) {
        int iStart = payload.indexOf(start);
        if (iStart < 0) {
            return null;
        }
        int iValueStart = iStart + start.length();
        // Searching from iValueStart keeps end from matching text that lies inside or before
        // start.
        int iEnd = payload.indexOf(end, iValueStart);
        if (iEnd < 0) {
            return null;
        }
        // Equal indexes mean an empty value, such as in "<a></b>", which is treated like a missing
        // one.
        if (iValueStart >= iEnd) {
            return null;
        }
        return payload.substring(iValueStart, iEnd);
    }
}
