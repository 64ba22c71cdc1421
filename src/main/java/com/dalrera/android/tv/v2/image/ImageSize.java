/*
 * Both methods take a context and a content id and return an int, one method per orientation.
 * Implementations pick the value.
 */
package com.dalrera.android.tv.v2.image;

import android.content.Context;

/**
 * Placeholder image of a content's artwork, by orientation, for the size the list shows.
 */
public interface ImageSize {

    int getPortraitSize(Context context, String contentId);

    int getLandscapeSize(Context context, String contentId);
}
