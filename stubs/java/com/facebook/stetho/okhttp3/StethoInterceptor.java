/*
 * Stand-in for com.facebook.stetho.okhttp3.StethoInterceptor (Stetho, a debugging bridge to the
 * desktop browser's developer tools, is not served here): a network interceptor that hands each
 * request on unchanged, there being no inspector to report to.
 */
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
