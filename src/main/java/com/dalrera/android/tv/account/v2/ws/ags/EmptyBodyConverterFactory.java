/*
 * Retrofit converter factory that wraps the next registered response converter for the same type
 * and returns null for bodies that declare zero length instead of passing them on.
 */
package com.dalrera.android.tv.account.v2.ws.ags;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EmptyBodyConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(@NonNull ResponseBody body) throws IOException {
                // contentLength is -1 when the length is unknown, so such bodies still reach the
                // delegate.
                if (body.contentLength() == 0) return null;
                return delegate.convert(body);
            }
        };
    }
}
