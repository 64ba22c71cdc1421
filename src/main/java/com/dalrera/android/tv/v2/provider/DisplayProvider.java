package com.dalrera.android.tv.v2.provider;

import android.content.Context;

import com.dalrera.android.tv.v2.model.content.Content;

@SuppressWarnings("unused")
public interface DisplayProvider extends Provider {

    /**
     * Return display parameters status. If false, we can ignored this provider.
     */
    boolean isEnabled();

    /**
     * Returns an Android resource id for the given content type.
     */
    int getIconRes(Context context, Content.ContentType contentType);

    int getLabelRes(Context context, Content.ContentType contentType);
}
