package com.dalrera.android.tv.gaia.v2.ws.npvr;

import app.serialization.annotations.c_2;

/**
 * One recording category and the URL tied to it.
 */
public class RecordingCategory {

    @c_2("category")
    protected String category;

    @c_2("url")
    protected String url;

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "";
    }
}
