/*
 * Converter factory that wraps whichever response body converter follows it in the Retrofit chain.
 */
package api.retrofit;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * NullOnEmptyConverterFactory
 * Returns null for an empty response body instead of passing it to the next converter.
 */
public class NullOnEmptyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // nextResponseBodyConverter skips this factory, so it must be registered before the
        // converter it is meant to wrap.
        final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // Only a declared length of zero yields null; an unknown length of -1 still goes
                // to the delegate.
                if (body.contentLength() == 0) return null;
                return delegate.convert(body);
            }
        };
    }
}
