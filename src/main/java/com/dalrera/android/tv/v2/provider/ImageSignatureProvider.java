package com.dalrera.android.tv.v2.provider;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.dalrera.android.tv.v2.model.content.Content;

/**
 * Gives the placeholder images shown while a content image loads (or when it has none), by
 * content type and orientation.
 */
public interface ImageSignatureProvider extends Provider {

    /**
     * @return true if this provider has placeholders to give
     */
    boolean hasPlaceholders();

    /**
     * @return true if a card whose image fails to load gets a bottom padding on a black background
     */
    boolean isLoadErrorPaddingEnabled();

    /**
     * @return the landscape placeholder drawable for the given content type
     */
    @DrawableRes
    int getLandscapePlaceholder(Context context, Content.ContentType contentType);

    /**
     * @return the portrait placeholder drawable for the given content type
     */
    @DrawableRes
    int getPortraitPlaceholder(Context context, Content.ContentType contentType);
}
