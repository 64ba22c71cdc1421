package app.drm.playready;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import app.player2.AbstractPlayer;
import app.player2.CompositePlayerListener;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.welvelia.android.drm.PlayReadyLibrary;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Component that performs key requests to a remote server and handles the response but can store
 * it locally like if we were using an offline DRM session
 */
public class DrmLicenseStore implements MediaDrmCallback {

    /**
     * Shared by every instance of this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DrmLicenseStore.class);

    /**
     * Upper bound on manually followed 307 or 308 redirects for one request.
     */
    private static final int MAX_REDIRECTS = 5;

    private final CompositePlayerListener compositeListener;
    private final HttpDataSource.Factory httpFactory;
    private final String defaultLicenseUrl;
    private final boolean useDefaultLicenseUrl;
    private final SharedPreferences prefs;
    private final Map<String, String> customData;
    private final File drmDir;
    private final OkHttpClient drmSession;
    private final AbstractPlayer.PlayerListener metrics;


    /**
     * @param context               the context
     * @param compositeListener     the player listener
     * @param defaultLicenseUrl     the default license server url
     * @param httpDataSourceFactory to perform HTTP requests
     * @param drmDir                the directory where to store drm data license (& provisioning) if needed
     * @param currentPlayer         the current player implementation
     */
    public DrmLicenseStore(Context context, CompositePlayerListener compositeListener, String defaultLicenseUrl, HttpDataSource.Factory httpDataSourceFactory, File drmDir, @NonNull AbstractPlayer currentPlayer) {
        this(context, compositeListener, defaultLicenseUrl, false, httpDataSourceFactory, drmDir, currentPlayer);
    }

    private DrmLicenseStore(Context context, CompositePlayerListener compositeListener, String defaultLicenseUrl, boolean useDefaultLicenseUrl, HttpDataSource.Factory httpDataSourceFactory, File drmDir, @NonNull AbstractPlayer currentPlayer) {
        this.compositeListener = compositeListener;
        httpFactory = httpDataSourceFactory;
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.useDefaultLicenseUrl = useDefaultLicenseUrl;
        customData = new HashMap<>();
        // All DRM files go under a "drm" subfolder of the passed directory, and PlayReady data
        // under drm/playready.
        this.drmDir = new File(drmDir, "drm");
        // Preferences are looked up by name, so every instance in the app shares the "drmkeys"
        // store, and clearStoredKeys on one clears all.
        prefs = context.getSharedPreferences("drmkeys", Context.MODE_PRIVATE);
        // One PlayReady session per store, reused for every key request and retry.
        drmSession = currentPlayer.createRequest();
        this.metrics = currentPlayer.getPlayerListener();
    }

    /**
     * Clears stored content.
     */
    public void clearStoredKeys() {
        // Removes every stored license but not the custom data. apply writes to disk
        // asynchronously, while the in-memory view is cleared at once.
        prefs.edit().clear().apply();
    }

    /**
     * Remove custom data at a given key
     *
     * @param key the key of data to remove
     */
    private void removeCustomData(final String key) {
        Assertions.checkNotNull(key);
        // Writers lock on customData so the header copy in executeKeyRequest sees a consistent
        // map.
        synchronized (customData) {
            customData.remove(key);
        }
    }

    /**
     * Add custom data
     *
     * @param key   String key where value should be stored
     * @param value String value to store
     */
    public void putCustomData(final String key, final String value) {
        // Nulls are rejected so that every entry can be sent as a header pair.
        Assertions.checkNotNull(key);
        Assertions.checkNotNull(value);
        synchronized (customData) {
            customData.put(key, value);
        }
    }

    /**
     * Clear all custom data
     */
    public void clearCustomData() {
        synchronized (customData) {
            customData.clear();
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            return executeProvision(uuid, request);
        } catch (IOException e) {
            Uri uri = Uri.parse(request.getDefaultUrl());
            throw new MediaDrmCallbackException(new DataSpec(uri), uri, java.util.Collections.emptyMap(), 0, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        try {
            return executeKey(uuid, request);
        } catch (Exception e) {
            Uri uri = Uri.parse(TextUtils.isEmpty(request.getLicenseServerUrl()) ? "" + defaultLicenseUrl : request.getLicenseServerUrl());
            throw new MediaDrmCallbackException(new DataSpec(uri), uri, java.util.Collections.emptyMap(), 0, e);
        }
    }

    private byte[] executeProvision(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        // The "&" assumes the default URL already has a query string. request.getData() is decoded
        // with the platform default charset.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        final long startRequest = System.currentTimeMillis();
        // Parsed once for metrics, so success and failure report the initial URI even after
        // redirects.
        final Uri uri = Uri.parse(url);
        try {
            // An empty body rather than null makes this go out as a POST, like key requests.
            byte[] data = executeHttpRequest(this.httpFactory, url, Util.EMPTY_BYTE_ARRAY, null);
            long endRequest = System.currentTimeMillis();
            metrics.onProvisionSuccess(startRequest, endRequest, uri);
            return data;
        } catch (IOException ioException) {
            long endRequest = System.currentTimeMillis();
            metrics.onProvisionFailure(startRequest, endRequest, uri, ioException);
            throw ioException;
        }
    }

    private byte[] executeKey(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        if (C.PLAYREADY_UUID.equals(uuid)) {
            // Usage of a offline key request to the PlayReady DRM library
            // ready for the key request to the server

            long startRequest = System.currentTimeMillis();
            try {
                // Init failures are handled inside initPlayReady, which retries with provisioning
                // forced. The resulting state is checked just below.
                initPlayReady();

                if (!PlayReadyLibrary.isInitialized()) {
                    // PlayReady library not initalized even after a retry
                    throw new PlayReadyLibrary.PlayReadyException(PlayReadyLibrary.PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
                }
                // Notified once per call, and only after the library is initialized; the retry
                // does not notify again.
                compositeListener.onPrepared();

                // Perform the license acquisition
                PlayReadyLibrary.openSessionSync(drmSession, request.getData(), customData.get("CustomData"), false);
                long endRequest = System.currentTimeMillis();
                compositeListener.onLoadingChanged(true);
                metrics.onPlayreadyLicenseSuccess(startRequest, endRequest, 1);

            } catch (PlayReadyLibrary.PlayReadyException e) {
                // Release and re-init without forced provisioning, then retry the license once.
                // Metrics tag the first attempt 1 and the retry 2.
                reinitPlayReady(false);
                long endRequest = System.currentTimeMillis();
                metrics.onPlayreadyLicenseFailure(startRequest, endRequest, 1);

                // reinitPlayReady swallows its own failures, so this check is where they surface.
                if (!PlayReadyLibrary.isInitialized()) {
                    // PlayReady library not initalized even after a retry
                    throw new PlayReadyLibrary.PlayReadyException(PlayReadyLibrary.PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
                }

                try {
                    PlayReadyLibrary.openSessionSync(drmSession, request.getData(), customData.get("CustomData"), false);
                    endRequest = System.currentTimeMillis();
                    compositeListener.onLoadingChanged(true);
                    metrics.onPlayreadyLicenseSuccess(startRequest, endRequest, 2);
                } catch (PlayReadyLibrary.PlayReadyException obe) {
                    metrics.onPlayreadyLicenseFailure(startRequest, endRequest, 2);
                    throw obe;
                }
            }
            // The license is held by the PlayReady library session, so this single zero byte
            // carries no key data; it only fills the MediaDrmCallback return value.
            return new byte[]{0};
        }

        // Usage of a real key request to the server
        String url = request.getLicenseServerUrl();
        // useDefaultLicenseUrl is always false, since the only constructor call passes false, so
        // the default URL is used only when the request carries none.
        if (this.useDefaultLicenseUrl || TextUtils.isEmpty(url)) {
            url = this.defaultLicenseUrl;
        }

        Map<String, String> requestProperties = new HashMap<>();
        requestProperties.put("Content-Type", C.CLEARKEY_UUID.equals(uuid) ? "application/json" : "application/octet-stream");
        synchronized (customData) {
            // Custom data entries become HTTP headers and are added after Content-Type, so a
            // "Content-Type" entry replaces the value set above.
            requestProperties.putAll(customData);
        }

        //Log call
        long startRequest = System.currentTimeMillis();
        compositeListener.onPrepared();
        try {
            byte[] response = executeHttpRequest(this.httpFactory, url, request.getData(), requestProperties);
            long endRequest = System.currentTimeMillis();
            compositeListener.onLoadingChanged(true);
            metrics.onWidevineLicenseSuccess(startRequest, endRequest);
            return response;
        } catch (IOException ioe) {
            final long endRequest = System.currentTimeMillis();
            metrics.onWidevineLicenseFailure(startRequest, endRequest, ioe);
            throw ioe;
        }
    }

    /**
     * Execute an HTTP request and get the response content as an array of bytes
     *
     * @param httpFactory    the factory to create a source (which in turn will execute the request)
     * @param url            the url to perform the request
     * @param httpBody       optional body to send with the request
     * @param requestHeaders optional headers to add to the request
     * @return the byte content of the resource
     * @throws IOException error while trying to perform HTTP request
     */
    private byte[] executeHttpRequest(HttpDataSource.Factory httpFactory, String url, byte[] httpBody, Map<String, String> requestHeaders) throws IOException {
        // One data source serves every redirect hop, so headers set once below apply to each hop.
        HttpDataSource httpDataSource = httpFactory.createDataSource();
        int redirectCount = 0;
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                httpDataSource.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        String currentUrl = url;
        while (true) {
            // prepare request and response
            DataSpec dataSpec = new DataSpec(Uri.parse(currentUrl), httpBody, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
            DataSourceInputStream inputStream = new DataSourceInputStream(httpDataSource, dataSpec);

            try {
                return Util.toByteArray(inputStream);
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                // For POST requests, the underlying network stack will not normally follow 307 or 308
                // redirects automatically. Do so manually here.
                boolean manuallyRedirect = (e.responseCode == 307 || e.responseCode == 308) && redirectCount++ < MAX_REDIRECTS;
                // A redirect without a usable Location header also ends the loop by rethrowing the
                // original exception.
                currentUrl = manuallyRedirect ? getRedirectLocation(e) : null;
                if (currentUrl == null) {
                    throw e;
                }
            } finally {
                // Runs on return as well as on exception, so each hop's stream is closed before
                // the next one opens.
                Util.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Get the redirect location header value from an {@link HttpDataSource.InvalidResponseCodeException}
     *
     * @param e the exception to parse
     * @return the location or {@code null}
     */
    private static @Nullable
    String getRedirectLocation(HttpDataSource.InvalidResponseCodeException e) {
        Map<String, List<String>> headerFields = e.headerFields;
        if (headerFields != null) {
            List<String> locationValues = headerFields.get("Location");
            if (locationValues != null && !locationValues.isEmpty()) {
                // Only the first Location value is used. Null when the headers, the entry or its
                // values are absent.
                return locationValues.get(0);
            }
        }

        return null;
    }

    /**
     * Lazy load the dedicated PlayReady native library if needed
     */
    private void initPlayReady() {
        final File cookiePath = new File(drmDir, "playready");

        try {
            PlayReadyLibrary.initPlayReadyLibrarySync(cookiePath, false);
        } catch (PlayReadyLibrary.PlayReadyException e) {
            // A failed first init releases the library and re-inits with provisioning forced.
            reinitPlayReady(true);
        }
    }

    /**
     * Release and reinit the dedicated PlayReady native library with option to force provisionning
     *
     * @param acquireProvisioning flag to force provisionning
     */
    private void reinitPlayReady(boolean acquireProvisioning) {
        final File cookiePath = new File(drmDir, "playready");

        try {
            // Status provisioning key issue, clear internal drm cookies
            PlayReadyLibrary.releasePlayReadyLibrarySync(cookiePath);

            // Perform provisioning
            PlayReadyLibrary.initPlayReadyLibrarySync(cookiePath, acquireProvisioning);
        } catch (PlayReadyLibrary.PlayReadyException e) {
        }
    }

    /**
     * Store the DRM content license for a given content url. For live urls the key is built from the
     * part of the url between "/sdash/LIVE$" and "&device=", otherwise from the whole url, Base64 encoded
     *
     * @param url              the content url
     * @param licenseByteArray the content license
     */
    public void storeLicense(final @NonNull String url, final @NonNull byte[] licenseByteArray) {

        // Live example: ".../sdash/LIVE$Ch1/x.mpd?a=1&device=tv" is stored under Base64 of
        // "ch1/x.mpd?a=1", so every device value shares one license. "&device=" must come after
        // the marker or substring throws StringIndexOutOfBoundsException. Other URLs are keyed
        // case-sensitively.
        if (url.contains("/sdash/LIVE$") && url.contains("&device=")) {
            String keyId = Base64.encodeToString(url.substring(url.indexOf("/sdash/LIVE$") + "/sdash/LIVE$".length(), url.indexOf("&device=")).toLowerCase().getBytes(), Base64.NO_WRAP);
            String encodedLicense = Base64.encodeToString(licenseByteArray, Base64.NO_WRAP);
            // A later store under the same key replaces the earlier license.
            prefs.edit().putString(keyId, encodedLicense).apply();
        } else {
            String keyId = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            String encodedLicense = Base64.encodeToString(licenseByteArray, Base64.NO_WRAP);
            prefs.edit().putString(keyId, encodedLicense).apply();
        }

    }

    /**
     * Load the DRM content license maintained by this store for a given content url. The key is
     * built the same way as in {@link #storeLicense(String, byte[])}
     *
     * @param url the content url
     * @return The DRM content license, or null if the requested DRM content is not available
     */
    public byte[] loadLicense(@NonNull String url) {

        // Keys must be derived exactly as in storeLicense, or licenses already in preferences can
        // no longer be found. A missing key returns null.
        if (url.contains("/sdash/LIVE$") && url.contains("&device=")) {
            String keyId = Base64.encodeToString(url.substring(url.indexOf("/sdash/LIVE$") + "/sdash/LIVE$".length(), url.indexOf("&device=")).toLowerCase().getBytes(), Base64.NO_WRAP);
            String encodedLicense = prefs.getString(keyId, null);
            return encodedLicense == null ? null : Base64.decode(encodedLicense, Base64.NO_WRAP);
        }

        String licenseKey = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
        String encodedLicense = prefs.getString(licenseKey, null);
        return encodedLicense == null ? null : Base64.decode(encodedLicense, Base64.NO_WRAP);
    }

    //---------------------------------------------------------------------------------------------
    // Helpers
    //---------------------------------------------------------------------------------------------

    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two characters per byte: {0x0A, (byte) 0xFF} gives "0AFF". The & 0xFF stops
     * sign extension, which would push HEX_DIGITS[b >>> 4] out of range for negative bytes.
     */
    private static String toHex(@NonNull byte[] bytes) {
        char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            int dataByte = bytes[i] & 0xFF;
            chars[2 * i] = HEX_DIGITS[dataByte >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[dataByte & 0x0F];
        }

        return new String(chars);
    }

}
