/*
 * Chooses placeholder drawables for content images from the current profile and the content type,
 * checking for a kids profile on each call.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.app.Application;
import android.content.Context;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;

public class PlaceholderImageProvider implements ImageSignatureProvider {

    @Override
    public boolean hasPlaceholders() {
        return true;
    }

    @Override
    public boolean isLoadErrorPaddingEnabled() {
        return true;
    }

    @Override
    public int getLandscapePlaceholder(Context context, Content.ContentType contentType) {

        // The application context is cast to Application because KidsModeHelper takes one.
        Application application = (Application) context.getApplicationContext();

        // In a kids profile every content type gets the same white kids drawable. Otherwise
        // PROGRAM gets the live drawable and all other types get the VOD one. A null contentType
        // throws NullPointerException in the switch.
        if (KidsModeHelper.isKidsProfile(application)) {
            switch (contentType) {
                case PROGRAM:
                default:
                    return R.drawable.play_placeholder_kids_white;
            }
        } else {
            switch (contentType) {
                case PROGRAM:
                    return R.drawable.play_placeholder_live_black;
                default:
                    return R.drawable.play_placeholder_vod_black;
            }
        }
    }

    @Override
    public int getPortraitPlaceholder(Context context, Content.ContentType contentType) {
        Application application = (Application) context.getApplicationContext();

        // Same selection as the landscape method, using the portrait variant of each drawable.
        if (KidsModeHelper.isKidsProfile(application)) {
            switch (contentType) {
                case PROGRAM:
                default:
                    return R.drawable.play_placeholder_kids_white_portrait;
            }
        } else {
            switch (contentType) {
                case PROGRAM:
                    return R.drawable.play_placeholder_live_black_portrait;
                default:
                    return R.drawable.play_placeholder_vod_black_portrait;
            }
        }
    }
}
