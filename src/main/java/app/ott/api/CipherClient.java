/*
 * Builds an OkHttpClient whose interceptor replaces each POST body with an AES-encrypted,
 * Base64-encoded text body before the request is sent. Both encrypt and decrypt rebuild the key on
 * every call from the current date as yyyy-MM-dd, a hyphen and the secret passed to the
 * constructor. Ciphertext therefore decrypts only on the same local date and with the same secret.
 * Plain text is padded with spaces to a 16-byte multiple before encryption, and decrypt trims that
 * padding off again.
 */
package app.ott.api;

import android.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherClient {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(CipherClient.class);
    /**
     * Shared by every instance and used only by buildKey, so the key changes at each date boundary
     * of the default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private String secret;

    public CipherClient(String secret) {
        this.secret = secret;
    }

    private String encrypt(String message) {
        String encryptedValue = new String("");
        String keyValue = buildKey();
        // AES accepts only 16, 24 or 32 key bytes, and the date plus hyphen take 11, so the secret
        // must encode to 5, 13 or 21 bytes; otherwise init throws and an empty string is returned.
        SecretKeySpec skeySpec = new SecretKeySpec(keyValue.getBytes(), "AES");
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // NoPadding needs an input that is a whole number of 16-byte blocks, which
            // padToBlockSize provides.
            byte[] encrypted = cipher.doFinal(padToBlockSize(message).getBytes());
            encryptedValue = android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
        } catch (Exception e) {
        }

        return encryptedValue;
    }

    /**
     * Reads two hex digits per byte and drops an odd trailing digit: "0aff" gives {10, -1} and
     * "abc" gives one byte 0xab. Input shorter than two characters yields null, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    private static String padToBlockSize(String text) {
        int padBlockSize = 16;
        // padding is measured in encoded bytes, as the cipher works on bytes
        int suplement = padBlockSize - text.getBytes().length % padBlockSize;
        for (int i = 0; i < suplement; i++) {
            text = text + " ";
        }
        return text;
    }

    private String decrypt(String message) {
        String decryptedValue = new String("");
        String keyValue = buildKey();
        SecretKeySpec skeySpec = new SecretKeySpec(keyValue.getBytes(), "AES");
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decryptedBytes = cipher.doFinal(android.util.Base64.decode(message, android.util.Base64.DEFAULT));

            decryptedValue = new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
        }

        // Trimming strips the padding spaces, and with them any whitespace the original text had
        // at its ends.
        return decryptedValue.trim();
    }

    private String buildKey() {
        StringBuilder key = new StringBuilder();
        Date date = new Date();

        key.append(DATE_FORMAT.format(date));
        key.append("-").append(this.secret);
        return key.toString();
    }

    /**
     * Writes the body into an okio buffer and reads it back as UTF-8; a null body gives "", and an
     * IOException gives a fixed message text.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final okio.Buffer buffer = new okio.Buffer();
            if (request != null) request.writeTo(buffer);
            else return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Each call builds a separate client with its own interceptor, 10-second connect, read and
     * write timeouts, and HTTP and HTTPS redirects followed.
     */
    public OkHttpClient createClient() {
        OkHttpClient.Builder bluider = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);

        bluider.addInterceptor(new EncryptingInterceptor());
        return bluider.build();
    }

    // Replaces the body of POST requests with its encrypted form
    public class EncryptingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Request originalRequest = chain.request();
            RequestBody originalBody = originalRequest.body();
            // The body is read for every request, even when the method check below leaves it
            // unchanged.
            String bodyAsString = bodyToString(originalBody);
            if ("POST".equalsIgnoreCase(originalRequest.method()) && originalBody != null) {
                // If encryption fails, encrypt returns an empty string and the request still goes
                // out with that empty body.
                RequestBody encryptedBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), encrypt(bodyAsString));

                // Content-Type and Content-Length are set from the new body so they match the
                // encrypted text rather than the original.
                originalRequest = originalRequest.newBuilder()
                        .header("Content-Type", encryptedBody.contentType().toString())
                        .header("Content-Length", String.valueOf(encryptedBody.contentLength()))
                        .method(originalRequest.method(), encryptedBody)
                        .build();
            }
            return chain.proceed(originalRequest);
        }
    }
}
