// Stand-in for ExoPlayer's extension-okhttp, which is not served (see the class comment).
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for ExoPlayer's extension-okhttp (not served at 2.19.1): an HTTP data source factory
 * whose requests go through the given OkHttpClient, so its interceptors and cookie jar apply.
 * Only the constructor the program calls is provided.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final OkHttpClient client;
    @Nullable
    private final String userAgent;
    @Nullable
    private final TransferListener listener;

    public OkHttpDataSourceFactory(OkHttpClient client, @Nullable String userAgent, @Nullable TransferListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpDataSource source = new OkHttpDataSource(client, userAgent, defaultRequestProperties);
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    static final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
        private final OkHttpClient client;
        @Nullable
        private final String userAgent;
        private final RequestProperties defaultProperties;
        private final RequestProperties properties = new RequestProperties();
        @Nullable
        private DataSpec dataSpec;
        @Nullable
        private Response response;
        @Nullable
        private InputStream stream;
        private long bytesRemaining;
        private boolean opened;

        OkHttpDataSource(OkHttpClient client, @Nullable String userAgent, RequestProperties defaultProperties) {
            super(true);
            this.client = client;
            this.userAgent = userAgent;
            this.defaultProperties = defaultProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            Map<String, String> headers = new HashMap<>(defaultProperties.getSnapshot());
            headers.putAll(properties.getSnapshot());
            headers.putAll(dataSpec.httpRequestHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : "");
                builder.header("Range", range);
            }
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            byte[] body = dataSpec.httpBody;
            if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
                builder.post(RequestBody.create((MediaType) null, body != null ? body : new byte[0]));
            } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_HEAD) {
                builder.head();
            }
            try {
                response = client.newCall(builder.build()).execute();
                if (!response.isSuccessful()) {
                    int code = response.code();
                    Map<String, List<String>> responseHeaders = response.headers().toMultimap();
                    closeQuietly();
                    // The exception carries no response message and an empty body, whereas the
                    // library passes the server's status message and the bytes of the error body.
                    throw new InvalidResponseCodeException(code, null, null, responseHeaders, dataSpec, new byte[0]);
                }
                stream = response.body().byteStream();
            } catch (IOException e) {
                closeQuietly();
                if (e instanceof HttpDataSourceException) {
                    throw (HttpDataSourceException) e;
                }
                throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            long contentLength = response.body().contentLength();
            // A server that ignored the range answers 200: skip to the asked position.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            try {
                // When the stream can skip no further, the loop just stops and reading starts from
                // wherever the stream is; the library instead fails the open with an out-of-range
                // position error.
                while (skip > 0) {
                    long skipped = stream.skip(skip);
                    if (skipped <= 0) {
                        break;
                    }
                    skip -= skipped;
                }
            } catch (IOException e) {
                closeQuietly();
                throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else if (contentLength != -1) {
                bytesRemaining = response.code() == 200 ? contentLength - dataSpec.position : contentLength;
            } else {
                bytesRemaining = C.LENGTH_UNSET;
            }
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
            int read;
            try {
                read = stream.read(buffer, offset, toRead);
            } catch (IOException e) {
                throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public void close() {
            if (opened) {
                opened = false;
                transferEnded();
            }
            closeQuietly();
        }

        private void closeQuietly() {
            if (response != null) {
                response.close();
                response = null;
            }
            stream = null;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            properties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            properties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            properties.clear();
        }
    }
}
