/*
 * Loads a splash bitmap on the disk executor and hands it back through LiveData. The stored splash
 * settings give an image index, a version and a language picked by ResolutionMatcher. Together
 * with the orientation, these fetch picture bytes from the DAO, which are then decoded. If
 * settings, language, bytes or memory are lacking, the given drawable resource is decoded instead.
 * clearCache deletes the stored settings on the same executor.
 */
package app.cdn.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.AnyThread;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;

import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

import app.cache.CacheConfig;
import core.sfr.api.PictureApi;
import core.sfr.util.ResolutionMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splash repository responsible for Splash data lifecycle management.
 */
public class SplashRepository implements PictureApi {

    private static final Logger logger = LoggerFactory.getLogger(SplashRepository.class);

    private static final String PORTRAIT_ORIENTATION = "portrait";

    private static final String LANDSCAPE_ORIENTATION = "landscape";

    private final CacheConfig appComponents;

    private final CdnDatabase database;

    /**
     * Default constructor
     *
     * @param appComponents   Application components.
     * @param database       object used to interact with local data storage for cdn data.
     */
    public SplashRepository(@NonNull CacheConfig appComponents, @NonNull CdnDatabase database) {
        this.appComponents = appComponents;
        this.database = database;
    }

    @NonNull
    @Override
    @UiThread
    public LiveData<Bitmap> getPicture(int screenOrientation, @DrawableRes int defaultPictureRes) {
        // Returned empty at once; the background task fills it with postValue because it runs off
        // the main thread.
        final MutableLiveData<Bitmap> picture = new MutableLiveData<>();
        this.appComponents.executors.getDiskExecutor().execute(() -> {
            Bitmap bm = null;
            WsSplashSettingsData splashSettingsData = database.getSplashSettingsDao().getSettings();
            if (splashSettingsData != null) {
                final int imageIndex = splashSettingsData.getImageIndex();
                final String language = ResolutionMatcher.selectResolution(splashSettingsData.getLanguage());
                // With no language from ResolutionMatcher, the stored picture is skipped and the
                // default resource is used.
                if (language != null) {
                    try {
                        // an orientation value of 1 selects the landscape picture
                        final byte[] data = database.getSplashSettingsDao().getPicture(imageIndex, splashSettingsData.getSplashVersionInt(), language, screenOrientation == 1 ? LANDSCAPE_ORIENTATION : PORTRAIT_ORIENTATION);
                        if (data != null) {
                            // If the bytes cannot be decoded, a null bitmap is posted here, and
                            // the default below is posted after it.
                            bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                            picture.postValue(bm);
                        }
                    } catch(OutOfMemoryError ignore) {
                    }
                }
            }
            // Reached when settings, language or bytes are missing, decoding failed, or memory ran
            // out; observers then get the default image.
            if (bm == null) {
                try {
                    bm = BitmapFactory.decodeResource(appComponents.context.getResources(), defaultPictureRes);
                    picture.postValue(bm);
                } catch(OutOfMemoryError ignore) {
                }
            }
        });
        return picture;
    }

    /**
     * Clear splash cache.
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void clearCache() {
        // Returns at once; the stored splash settings are deleted later on the disk executor.
        this.appComponents.executors.getDiskExecutor().execute(() -> database.getSplashSettingsDao().deleteSettings());
    }
}
