package app.ott.api;

import android.util.Base64;

import f.b0;
import f.f0;
import f.g0;
import f.h0;
import f.w;
import f.z;

import h.b.d_2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherClient {

    private static final h.b.c_2 log = d_2.a(CipherClient.class);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private String secret;

    public CipherClient(String secret) {
        this.secret = secret;
    }

    private String encrypt(String message) {
        String encryptedValue = new String("");
        String keyValue = buildKey();
        SecretKeySpec skeySpec = new SecretKeySpec(keyValue.getBytes(), "AES");
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(padToBlockSize(message).getBytes());
            encryptedValue = android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
        } catch (Exception e) {
        }

        return encryptedValue;
    }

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

        return decryptedValue.trim();
    }

    private String buildKey() {
        StringBuilder key = new StringBuilder();
        Date date = new Date();

        key.append(DATE_FORMAT.format(date));
        key.append("-").append(this.secret);
        return key.toString();
    }

    private static String bodyToString(final g0 request) {
        try {
            final g.c_2 buffer = new g.c_2();
            if (request != null) request.writeTo(buffer);
            else return "";
            return buffer.K();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public b0 createClient() {
        b0.b_2 bluider = new b0.b_2()
                .b(10L, TimeUnit.SECONDS)
                .d(10L, TimeUnit.SECONDS)
                .e(10L, TimeUnit.SECONDS)
                .a(true)
                .b(true);

        bluider.a(new EncryptingInterceptor());
        return bluider.a();
    }

    // Replaces the body of POST requests with its encrypted form
    public class EncryptingInterceptor implements w {
        @Override
        public h0 intercept(w.a_2 chain) throws IOException {

            f0 originalRequest = chain.request();
            g0 originalBody = originalRequest.a();
            String bodyAsString = bodyToString(originalBody);
            if ("POST".equalsIgnoreCase(originalRequest.e()) && originalBody != null) {
                g0 encryptedBody = g0.create(z.b("text/plain; charset=utf-8"), encrypt(bodyAsString));

                originalRequest = originalRequest.f()
                        .b("Content-Type", encryptedBody.contentType().toString())
                        .b("Content-Length", String.valueOf(encryptedBody.contentLength()))
                        .a(originalRequest.e(), encryptedBody)
                        .a();
            }
            return chain.a(originalRequest);
        }
    }
}
