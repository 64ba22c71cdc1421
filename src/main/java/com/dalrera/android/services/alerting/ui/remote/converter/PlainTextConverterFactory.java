package com.dalrera.android.services.alerting.ui.remote.converter;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter between plain text bodies and String.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PlainTextConverterFactory extends Converter.Factory {
    /**
     * Media type
     */
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

    /**
     * Request body converter
     * @param type type
     * @param parameterAnnotations annotations
     * @param methodAnnotations annotations
     * @param retrofit instance
     * @return a converter
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null for other types lets Retrofit try the next converter factory.
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(@NonNull String value) {
                    return RequestBody.create(TEXT_PLAIN, value);
                }
            };
        }
        return null;
    }

    /**
     * Response body converter
     * @param type type
     * @param annotations annotations
     * @param retrofit instance
     * @return a converter
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(@NonNull ResponseBody value) throws IOException {
                    // string() reads the whole body into memory and closes it.
                    return value.string();
                }
            };
        }
        return null;
    }
}
