/*
 * Builds the editorial tile list shown for the sport redirect. getSportRedirectContents reads the
 * current profile from the application's ProfileProvider. A logged-out profile gets a tile that
 * opens authentication; otherwise it asks findSportRedirectIntent for a launch intent. Tile images
 * point at a drawable inside this app through buildDrawableUri.
 */
package com.welvelia.androidtv.sfrplay.content;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Application2;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.sfrplay.app.authentication.AuthenticationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SportRedirect {
    private static final Logger LOG = LoggerFactory.getLogger(SportRedirect.class);

    private final static String BASE_RESOURCE_URI = "android.resource://";
    private final static String DRAWABLE_PATH = "/drawable/";

    /**
     * Returns zero or one tile. The list is empty only when the profile is logged in, or the
     * provider is absent, and neither hard-coded package has a launch intent.
     */
    public static List<Content> getSportRedirectContents(Activity activity) {
        List<Content> editoContents = new ArrayList<>();
        // The application must implement GridFragmentHost, or this cast throws ClassCastException.
        ProfileProvider provider = ((GridFragmentHost) activity.getApplication()).getProvider(ProfileProvider.class);
        Intent intent;

        // The package name becomes the authority of the android.resource URI, so drawables are
        // resolved from this app's own resources.
        final String appId = "" + activity.getPackageName();

        // A null provider skips the sign-in tile and falls through to the launch-intent branch,
        // like a logged-in profile.
        if (provider != null && (!provider.getCurrentProfile().isLoggedIn())) {
            intent = AuthenticationHelper.buildIntent(activity, true, true, true);
            final String uri = buildDrawableUri(appId, activity.getString(R.string.play_noauth_edito_drawable));
            // The sign-in tile reuses the redirect label but shows the no-auth drawable.
            final Content editoContent = Application2.builder()
                    .setTitle(activity.getString(R.string.play_sport_redirect_edito_label))
                    .setImages(Arrays.asList(Image.builder()
                            .withType(Image.ImageType.LANDSCAPE_SMALL)
                            .withUrl(uri)
                            .build()))
                    .setIntent(intent)
                    .build();
            editoContents.add(editoContent);
        } else {
            // getLaunchIntentForPackage returns null for a package with no launcher entry, so an
            // installed package can still produce no tile.
            intent = findSportRedirectIntent(activity);
            if (intent != null) {
                final String uri = buildDrawableUri(appId, activity.getString(R.string.play_sport_redirect_edito_drawable));
                final Content editoContent = Application2.builder()
                        .setTitle(activity.getString(R.string.play_sport_redirect_edito_label))
                        .setImages(Arrays.asList(Image.builder()
                                .withType(Image.ImageType.LANDSCAPE_SMALL)
                                .withUrl(uri)
                                .build()))
                        .setIntent(intent)
                        .build();
                editoContents.add(editoContent);
            }

        }

        return editoContents;
    }

    private static Intent findSportRedirectIntent(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = null;

        // The release package id is checked before the one ending in .dev, so when both are
        // installed the release one wins.
        if (isPackageInstalled(activity, "com.welvelia.android.sfrsport")) {
            intent = pm.getLaunchIntentForPackage("com.welvelia.android.sfrsport");
        } else if (isPackageInstalled(activity, "com.welvelia.android.sfrsport.dev")) {
            intent = pm.getLaunchIntentForPackage("com.welvelia.android.sfrsport.dev");
        }

        return intent;
    }

    private static String buildDrawableUri(String appId, String drawableId) {
        return BASE_RESOURCE_URI + appId + DRAWABLE_PATH + drawableId;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is turned into
     * false. Flags 0 request no extra package details.
     */
    private static boolean isPackageInstalled(Activity activity, String packagename) {
        final PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
