package core.sfr.api;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.DrawableRes;
import android.support.annotation.UiThread;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Facade to retrieve pictures
 */
public interface PictureApi {

    /**
     * @param width       the width value
     * @param pictureType the picture value
     * @return picture
     */
    @NonNull
    @UiThread
    LiveData<Bitmap> getPicture(int width, @DrawableRes int pictureType);

    /**
     * Marker annotation with no members; TYPE_PORTRAIT and TYPE_LANDSCAPE are the values it
     * documents.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PictureType {}

    /**
     * Type de splash orienté verticalement
     */
    int TYPE_PORTRAIT = 0;

    /**
     * Type de splash orienté horizontalement
     */
    int TYPE_LANDSCAPE = 1;
}
