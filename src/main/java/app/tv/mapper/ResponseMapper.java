/*
 * Converts server response objects from the api.model and gaia ws packages into the app's own
 * model objects, and for recordings, cast and ratings converts them back again, all through static
 * methods with no mutable state. Public list mappers loop over their input and hand each element
 * to a single-item mapper. Those mappers call small private helpers that turn server strings and
 * enums into model enums, and that pick image variants by type name and by device class.
 * ContentCache and MetadataSource are supplied by the caller: the cache answers provider name,
 * images and access for a store id, and the metadata source answers the channel for a channel id.
 * Most list mappers return an empty list for null input, while several image helpers return null
 * instead.
 */
package app.tv.mapper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welvelia.android.sfrplay.R;
import app.ui.view.ViewUtils;

import com.dalrera.android.tv.v2.model.MobileCategoryDetail;
import com.dalrera.android.tv.v2.model.MobileCategoryTile;
import com.dalrera.android.tv.v2.model.MobileTile;
import com.dalrera.android.tv.v2.model.content.VIDEO_QUALITY;
import com.dalrera.android.tv.v2.model.sport.discover.Discover;
import com.dalrera.android.tv.v2.model.sport.discover.DiscoverBanner;
import com.dalrera.android.tv.v2.model.sport.discover.DiscoverVideo;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResponseMapper {

    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = 2;
    private static final int LEVEL_THREE = 3;
    private static final int LEVEL_FOUR = 4;
    private static final int LEVEL_FIVE = 5;
    private static final Logger LOG = LoggerFactory.getLogger(ResponseMapper.class);

    /**
     * Matches the action type exactly and case-sensitively through TextUtils.equals. A null input
     * or any spelling not listed, such as "movie", gives null, and "Episode" has no entry at all.
     * toMobileTile and toDiscoverVideos store the result without a null check, so an unknown
     * server value reaches the model as a null type rather than failing here.
     */
    @Nullable
    private static com.dalrera.android.tv.v2.model.ContentKind toContentType(@Nullable String actionType) {

        if (TextUtils.equals(actionType, "Movie")) {
            return com.dalrera.android.tv.v2.model.ContentKind.MOVIE;
        }

        if (TextUtils.equals(actionType, "Season")) {
            return com.dalrera.android.tv.v2.model.ContentKind.SEASON;
        }

        if (TextUtils.equals(actionType, "Series")) {
            return com.dalrera.android.tv.v2.model.ContentKind.SERIES;
        }

        if (TextUtils.equals(actionType, "Clip")) {
            return com.dalrera.android.tv.v2.model.ContentKind.CLIP;
        }

        if (TextUtils.equals(actionType, "SubCategories")) {
            return com.dalrera.android.tv.v2.model.ContentKind.SUBCATEGORIES;
        }

        if (TextUtils.equals(actionType, "Products")) {
            return com.dalrera.android.tv.v2.model.ContentKind.PRODUCTS;
        }

        if (TextUtils.equals(actionType, "Category")) {
            return com.dalrera.android.tv.v2.model.ContentKind.CATEGORY;
        }

        return null;
    }

    /**
     * Uses the same exact, case-sensitive matching as toContentType, but maps into home sections.
     * "SubCategories" and "Products" appear in both tables, and each one resolves to the enum of
     * its own table. Null or unknown strings give null, which toMobileCategoryTile stores for both
     * its preview type and its action type.
     */
    @Nullable
    private static com.dalrera.android.tv.v2.model.HomeSection toCategoryType(@Nullable String actionType) {
        if (TextUtils.equals(actionType, "Animation")) {
            return com.dalrera.android.tv.v2.model.HomeSection.ANIMATION;
        }

        if (TextUtils.equals(actionType, "SubCategories")) {
            return com.dalrera.android.tv.v2.model.HomeSection.SUBCATEGORIES;
        }

        if (TextUtils.equals(actionType, "Products")) {
            return com.dalrera.android.tv.v2.model.HomeSection.PRODUCTS;
        }

        if (TextUtils.equals(actionType, "Favorites")) {
            return com.dalrera.android.tv.v2.model.HomeSection.FAVORITES;
        }

        if (TextUtils.equals(actionType, "ContinueWatching")) {
            return com.dalrera.android.tv.v2.model.HomeSection.CONTINUE_WATCHING;
        }

        if (TextUtils.equals(actionType, "Settings")) {
            return com.dalrera.android.tv.v2.model.HomeSection.SETTINGS;
        }

        if (TextUtils.equals(actionType, "Live")) {
            return com.dalrera.android.tv.v2.model.HomeSection.LIVE;
        }

        return null;
    }

    /**
     * A null or empty drm string means no protection. Matching goes through equalsNullSafe, so
     * case is ignored: "PLAYREADY", "playready" and the short form "pr" all give PLAYREADY, and
     * "widevine" gives WIDEVINE. Any other value falls back to NONE rather than failing.
     * selectBestStream depends on this to tell Widevine DASH streams from all other DASH streams.
     */
    private static com.dalrera.android.tv.v2.model.Playback.DrmType toDrmType(String drm) {
        if (TextUtils.isEmpty(drm)) {
            return com.dalrera.android.tv.v2.model.Playback.DrmType.NONE;
        }

        if (equalsNullSafe(drm, "PLAYREADY") || equalsNullSafe(drm, "pr")) {
            return com.dalrera.android.tv.v2.model.Playback.DrmType.PLAYREADY;
        } else if (equalsNullSafe(drm, "WIDEVINE")) {
            return com.dalrera.android.tv.v2.model.Playback.DrmType.WIDEVINE;
        }

        return com.dalrera.android.tv.v2.model.Playback.DrmType.NONE;
    }

    /**
     * Public because both selectBestStream and applyStream classify streams through it. Comparison
     * ignores case, so "HSS" or "hss" map to SS, "dash" maps to DASH and "hls" maps to HLS. Null,
     * empty and unknown formats give UNKNOWN, which selectBestStream treats like any other
     * non-DASH format: it can be held as the first candidate.
     */
    public static com.dalrera.android.tv.v2.model.Playback.StreamFormat toStreamFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            return com.dalrera.android.tv.v2.model.Playback.StreamFormat.UNKNOWN;
        }

        if (equalsNullSafe(format, "hss")) {
            return com.dalrera.android.tv.v2.model.Playback.StreamFormat.SS;
        } else if (equalsNullSafe(format, "dash")) {
            return com.dalrera.android.tv.v2.model.Playback.StreamFormat.DASH;
        } else if (equalsNullSafe(format, "hls")) {
            return com.dalrera.android.tv.v2.model.Playback.StreamFormat.HLS;
        }

        return com.dalrera.android.tv.v2.model.Playback.StreamFormat.UNKNOWN;
    }

    /**
     * Builds channel logos for toLiveChannel. A null list gives null rather than an empty list. An
     * image is dropped when its type is null or unknown, or when its URL is empty. Type names are
     * compared ignoring case and sorted into LOGO, BW_LOGO and WHITE_LOGO, with two accepted
     * spellings each for the first two. Output keeps the input order and may be empty.
     */
    private static List<com.dalrera.android.tv.v2.model.Image> toLogos(List<api.model.Image> covers) {

        List<com.dalrera.android.tv.v2.model.Image> models = null;

        if (covers != null) {
            models = new ArrayList<>();
            for (api.model.Image cover : covers) {

                if (cover.getType() == null) {
                    continue;
                }

                if (cover.getType().equalsIgnoreCase("color") ||
                        cover.getType().equalsIgnoreCase("100x100")) {

                    if (!TextUtils.isEmpty(cover.getUrl())) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO).withUrl(cover.getUrl()).build());
                    }

                } else if (cover.getType().equalsIgnoreCase("grayscale") ||
                        cover.getType().equalsIgnoreCase("100x100nb")) {

                    if (!TextUtils.isEmpty(cover.getUrl())) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BW_LOGO).withUrl(cover.getUrl()).build());
                    }

                } else if (cover.getType().equalsIgnoreCase("white")) {

                    if (!TextUtils.isEmpty(cover.getUrl())) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.WHITE_LOGO).withUrl(cover.getUrl()).build());
                    }

                }
            }
        }

        return models;
    }

    /**
     * Follows the toLogos pattern with a different vocabulary: "logo" becomes LOGO and
     * "logo_fondnoir" becomes BW_LOGO, ignoring case. The list is iterated without a null check,
     * so callers must pass a non-null list. The result is always a new list and may be empty,
     * because no fallback runs when nothing matches.
     */
    public static List<com.dalrera.android.tv.v2.model.Image> toLogoImages(List<api.model.Image> images) {

        List<com.dalrera.android.tv.v2.model.Image> models = null;

        models = new ArrayList<>();
        for (api.model.Image image : images) {

            if (image.getType() == null) {
                continue;
            }

            if (image.getType().equalsIgnoreCase("logo")) {

                if (!TextUtils.isEmpty(image.getUrl())) {

                    models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO).withUrl(image.getUrl()).build());
                }

            } else if (image.getType().equalsIgnoreCase("logo_fondnoir")) {

                if (!TextUtils.isEmpty(image.getUrl())) {

                    models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BW_LOGO).withUrl(image.getUrl()).build());
                }
            }
        }

        return models;
    }

    /**
     * Sorts images into portrait, small portrait, landscape, small landscape, thumbnail and
     * background entries by type name, ignoring case. Keyword pairs map to the same model type.
     * Used for VOD contents, discover videos and sport category pages. A null list gives null.
     * Images with a null type are skipped by this first pass, but the fallback below can still
     * pick them up.
     */
    private static List<com.dalrera.android.tv.v2.model.Image> toPortraitImages(List<api.model.Image> images) {

        List<com.dalrera.android.tv.v2.model.Image> models = null;

        if (images != null) {
            models = new ArrayList<>();
            for (api.model.Image image : images) {

                String url = image.getUrl();

                if (image.getType() == null) {
                    continue;
                }

                if (image.getType().equalsIgnoreCase("portrait") ||
                        image.getType().equalsIgnoreCase("jaq3p4h")) {
                    if (!TextUtils.isEmpty(url)) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.PORTRAIT).withUrl(url).build());
                    }
                } else if (image.getType().equalsIgnoreCase("jaq3p4m")) {

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.PORTRAIT_SMALL).withUrl(url).build());
                    }
                } else if (image.getType().equalsIgnoreCase("landscape") ||
                        image.getType().equalsIgnoreCase("jaqcu16x9h")) {

                    if (!TextUtils.isEmpty(url)) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE).withUrl(url).build());
                    }
                } else if (image.getType().equalsIgnoreCase("landpicture") ||
                        image.getType().equalsIgnoreCase("jaqcu16x9")) {

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE_SMALL).withUrl(url).build());
                    }
                } else if (image.getType().equalsIgnoreCase("thumbnail")) {

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL).withUrl(url).build());
                    }
                } else if (image.getType().equalsIgnoreCase("background")) {

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url).build());
                    }
                }
            }
            // The fallback runs only when nothing matched, so a list with even one recognised
            // image drops all the unrecognised ones. It ignores the type entirely, null included,
            // and keeps every non-empty URL, not just the first. For example, images typed
            // "poster" and null with URLs a.jpg and b.jpg both come back as DEFAULT.
            if (models.isEmpty()) {
                for (api.model.Image image : images) {
                    String url = image.getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.DEFAULT).withUrl(url).build());
                    }
                }
            }
        }

        return models;
    }

    /**
     * Builds program images for EPG, search and sport programs. Only the portrait and landscape
     * keyword pairs are recognised, and each match adds two entries: the full URL and a small
     * variant with a fixed size query appended. For a landscape image at img.jpg the result is
     * LANDSCAPE img.jpg followed by LANDSCAPE_SMALL img.jpg?h=360&w=640. A null list gives null.
     * With no match at all, every non-empty URL is kept as DEFAULT.
     */
    private static List<com.dalrera.android.tv.v2.model.Image> toLandscapeImages(List<api.model.Image> images) {

        List<com.dalrera.android.tv.v2.model.Image> models = null;

        if (images != null) {
            models = new ArrayList<>();
            for (api.model.Image image : images) {

                String url = image.getUrl();

                if (image.getType() == null) {
                    continue;
                }

                if (image.getType().equalsIgnoreCase("portrait") ||
                        image.getType().equalsIgnoreCase("jaq3p4h")) {
                    if (!TextUtils.isEmpty(url)) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.PORTRAIT).withUrl(url).build());
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.PORTRAIT_SMALL).withUrl(url + "?h=360&w=640").build());
                    }
                } else if (image.getType().equalsIgnoreCase("landscape") ||
                        image.getType().equalsIgnoreCase("jaqcu16x9h")) {
                    if (!TextUtils.isEmpty(url)) {

                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE).withUrl(url).build());
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE_SMALL).withUrl(url + "?h=360&w=640").build());
                    }
                }
            }
            if (models.isEmpty()) {
                for (api.model.Image image : images) {
                    String url = image.getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.DEFAULT).withUrl(url).build());
                    }
                }
            }
        }

        return models;
    }

    /**
     * Picks a background for a discover page according to the device class, checked once per
     * image. TV and tablet both take the "background16p9" entry, while a phone takes
     * "background9p16"; each becomes BACKGROUND. Images with a null type or an empty URL are
     * skipped before the device check. Every matching image is kept, so two 16p9 entries give two
     * backgrounds. A null list gives null.
     */
    private static List<com.dalrera.android.tv.v2.model.Image> toLogoImagesByDevice(Context context, @Nullable List<api.model.Image> images) {

        List<com.dalrera.android.tv.v2.model.Image> models = null;

        if (images != null) {

            models = new ArrayList<>();

            for (api.model.Image image : images) {

                String url = image.getUrl();

                if (image.getType() == null) {
                    continue;
                }

                if (TextUtils.isEmpty(url)) {
                    continue;
                }

                if (ViewUtils.isTvDevice(context)) {

                    if (image.getType().equalsIgnoreCase("background16p9")) {
                        // replaceAll treats its first argument as a regular expression, and a
                        // single space matches only the plain space character. Every such space is
                        // removed from the URL, but tabs and percent-encoded spaces are left as
                        // they are.
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    }

                } else if (ViewUtils.isTablet(context)) {

                    if (image.getType().equalsIgnoreCase("background16p9")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    }

                } else { // Phone device

                    if (image.getType().equalsIgnoreCase("background9p16")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    }
                }
            }

            // When no image fits the device, only the first non-empty URL is kept, as DEFAULT; the
            // break stops after that one. Spaces are not stripped in this fallback, unlike the
            // device-specific entries above.
            if (models.isEmpty()) {
                for (api.model.Image image : images) {
                    String url = image.getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.DEFAULT).withUrl(url).build());
                        break;
                    }
                }
            }
        }

        return models;
    }

    /**
     * Chooses sport tile images in three tiers. The first tier uses device-specific type names: TV
     * takes a 16p9 background, thumbnail and focused thumbnail, while tablet and phone take a 3p4
     * thumbnail pair plus one of two backgrounds chosen by showWideImage. If nothing matched, a
     * generic second tier is tried. If that also finds nothing, the first non-empty URL becomes
     * DEFAULT. A null list gives null.
     */
    private static List<com.dalrera.android.tv.v2.model.Image> toTileImages(Context context, boolean showWideImage, @Nullable List<api.model.Image> images) {

        List<com.dalrera.android.tv.v2.model.Image> models = null;

        if (images != null) {

            models = new ArrayList<>();

            for (api.model.Image image : images) {

                String url = image.getUrl();

                if (image.getType() == null) {
                    continue;
                }

                if (TextUtils.isEmpty(url)) {
                    continue;
                }

                if (ViewUtils.isTvDevice(context)) {

                    if (image.getType().equalsIgnoreCase("background16p9")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url).build());
                    } else if (image.getType().equalsIgnoreCase("thumbnail16p9")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL).withUrl(url).build());
                    } else if (image.getType().equalsIgnoreCase("thumbnailFocus16p9")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL_FOCUSED).withUrl(url).build());
                    }

                } else if (ViewUtils.isTablet(context)) {

                    // On tablets, showWideImage selects the 2048p830 background, and otherwise the
                    // 2048p660 one. An image with the other name falls through the whole chain and
                    // is dropped. For example, with showWideImage false a 2048p830 image is
                    // skipped, while a 2048p660 image becomes BACKGROUND with its spaces stripped.
                    if (image.getType().equalsIgnoreCase("background2048p830") && showWideImage) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    } else if (image.getType().equalsIgnoreCase("background2048p660") && !showWideImage) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    } else if (image.getType().equalsIgnoreCase("thumbnail3p4")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL).withUrl(url).build());
                    } else if (image.getType().equalsIgnoreCase("thumbnailFocus3p4")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL_FOCUSED).withUrl(url).build());
                    }

                } else { // Phone device

                    // The phone version of the tablet rule uses 750p830 in the wide case and
                    // 750p520 otherwise. toMobileCategoryDetail passes false through
                    // toMobileTiles, so its product tiles use the 750p520 background on phones.
                    if (image.getType().equalsIgnoreCase("background750p830") && showWideImage) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    } else if (image.getType().equalsIgnoreCase("background750p520") && !showWideImage) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(url.replaceAll(" ", "")).build());
                    } else if (image.getType().equalsIgnoreCase("thumbnail3p4")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL).withUrl(url).build());
                    } else if (image.getType().equalsIgnoreCase("thumbnailFocus3p4")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL_FOCUSED).withUrl(url).build());
                    }
                }

            }

            // The second tier is for tiles whose images use the generic type names. LANDSCAPE and
            // THUMBNAIL entries are added as they are met. The "jaqcu16x9" and "background" URLs
            // are only remembered, with the last of each winning, and they become a single
            // BACKGROUND after the loop.
            if (models.isEmpty()) {

                String landscapeUrl = null;
                String backgroundUrl = null;

                for (api.model.Image image : images) {

                    String url = image.getUrl();

                    if (image.getType() == null) {
                        continue;
                    }

                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }

                    if (image.getType().equalsIgnoreCase("jaqcu16x9h")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE).withUrl(url).build());
                    } else if (image.getType().equalsIgnoreCase("jaqcu16x9")) {
                        landscapeUrl = url;
                    } else if (image.getType().equalsIgnoreCase("background")) {
                        backgroundUrl = url;
                    } else if (image.getType().equalsIgnoreCase("thumbnail")) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.THUMBNAIL).withUrl(url).build());
                    }
                }

                // A "background" entry wins, and the remembered landscape URL is used only when no
                // background was seen. For example, a list holding jaqcu16x9 at l.jpg and no
                // background entry ends with BACKGROUND l.jpg, appended after any LANDSCAPE and
                // THUMBNAIL entries.
                if (TextUtils.isEmpty(backgroundUrl) && !TextUtils.isEmpty(landscapeUrl)) {
                    backgroundUrl = landscapeUrl;
                }

                if (!TextUtils.isEmpty(backgroundUrl)) {
                    models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.BACKGROUND).withUrl(backgroundUrl).build());
                }
            }

            // The last tier is reached only if both earlier tiers found nothing. The first
            // non-empty URL of any type, null type included, becomes the single DEFAULT entry.
            if (models.isEmpty()) {
                for (api.model.Image image : images) {
                    String url = image.getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        models.add(com.dalrera.android.tv.v2.model.Image.builder().withType(com.dalrera.android.tv.v2.model.Image.ImageType.DEFAULT).withUrl(url).build());
                        break;
                    }
                }
            }
        }

        return models;
    }

    /**
     * Sorts the given list in place with the latest start time first, because o2 is compared to
     * o1. For start times 100, 300 and 200 the order becomes 300, 200, 100. Collections.sort is
     * stable, so recordings with equal start times keep their input order. The list passed in must
     * be modifiable.
     */
    public static void sortRecordingsByDate(List<com.dalrera.android.tv.v2.model.recording.Recording> recordings) {
        Collections.sort(recordings, new Comparator<com.dalrera.android.tv.v2.model.recording.Recording>() {
            @Override
            public int compare(com.dalrera.android.tv.v2.model.recording.Recording o1, com.dalrera.android.tv.v2.model.recording.Recording o2) {
                // The start times are compared as longs. Only the sign of the result decides the
                // order.
                return Long.compare(o2.getStartTime(), o1.getStartTime());
            }
        });
    }

    /**
     * Maps each category to an asset in input order; a null list gives an empty list. The same
     * levelSection goes to every category and, through toContentList, to every product, where it
     * decides the content type of each item.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.Asset> toCategoryAssets(ContentCache contentCache, List<api.model.Category> categories, com.dalrera.android.tv.v2.model.Asset.Section levelSection) {
        List<com.dalrera.android.tv.v2.model.Asset> assets = new ArrayList<>();

        if (categories != null) {
            for (api.model.Category category : categories) {
                assets.add(toCategoryAsset(contentCache, category, levelSection));
            }
        }

        return assets;
    }

    /**
     * Copies id, name and leaf flag from the category and builds its contents from the category's
     * products. The section argument is stored on the asset and also steers toVodFromProgram. For
     * instance, a "Movie" product under REPLAY_CATEGORY becomes REPLAY content, and the same
     * product under VOD_CATEGORY becomes VOD.
     */
    public static com.dalrera.android.tv.v2.model.Asset toCategoryAsset(ContentCache contentCache, api.model.Category category, com.dalrera.android.tv.v2.model.Asset.Section levelSection) {
        com.dalrera.android.tv.v2.model.Asset.AssetBuilder assetBuilder = com.dalrera.android.tv.v2.model.Asset.builder();
        assetBuilder.withId(category.getId());
        assetBuilder.withTitle(category.getName());
        assetBuilder.withContents(toContentList(contentCache, category.getProducts(), levelSection));
        assetBuilder.withLeaf(category.isLeaf());
        assetBuilder.withSection(levelSection);

        return assetBuilder.build();
    }

    /**
     * Copies the asset references into a new list typed as Identifiable; null gives an empty list.
     * The assets themselves are shared with the input, not copied, so changing one changes both
     * views.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.Identifiable> toCategoryModels(List<com.dalrera.android.tv.v2.model.Asset> assets) {

        ArrayList<com.dalrera.android.tv.v2.model.Identifiable> models = new ArrayList<>();

        if (assets != null) {
            models.addAll(assets);
        }

        return models;
    }

    /**
     * Widens a channel list to the Content type by copying references into a new list; null gives
     * an empty list.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.content.Content> toContentModels(List<com.dalrera.android.tv.v2.model.content.Channel> contents) {

        ArrayList<com.dalrera.android.tv.v2.model.content.Content> models = new ArrayList<>();

        if (contents != null) {
            models.addAll(contents);
        }

        return models;
    }

    /**
     * Turns each product into a Vod through toVodFromProgram with the given section. It never
     * produces a Program, whatever the product's own context field says. A null list gives an
     * empty list, and order is kept.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.content.Content> toContentList(ContentCache contentCache, List<api.model.ProgramDetail> products, com.dalrera.android.tv.v2.model.Asset.Section levelSection) {
        List<com.dalrera.android.tv.v2.model.content.Content> contents = new ArrayList<>();

        if (products != null) {
            for (api.model.ProgramDetail programDetail : products) {
                contents.add(toVodFromProgram(contentCache, programDetail, levelSection));
            }
        }

        return contents;
    }

    /**
     * Passes a null metadata source, so toContentsWithMetadata takes the Vod path for every item,
     * including items whose context is "Epg". Those items still land in the GUIDE section through
     * toVodFromProgramDetail.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.content.Content> toContents(ContentCache contentCache, List<api.model.ProgramDetail> products) {
        return toContentsWithMetadata(contentCache, null, products);
    }

    /**
     * Copies content references into a new list typed as Identifiable; null gives an empty list.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.Identifiable> toCategoryModelsFromContent(List<com.dalrera.android.tv.v2.model.content.Content> contents) {

        ArrayList<com.dalrera.android.tv.v2.model.Identifiable> models = new ArrayList<>();

        if (contents != null) {
            models.addAll(contents);
        }

        return models;
    }

    /**
     * Converts every stream into a Playback with URI, format and DRM, without filtering or
     * ranking; selectBestStream is the method that picks a single stream. A null list gives an
     * empty list. Unknown formats and DRM names end up as UNKNOWN and NONE instead of being
     * dropped.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.Playback> toStreams(@Nullable List<api.model.Stream> streams) {

        ArrayList<com.dalrera.android.tv.v2.model.Playback> playbacks = new ArrayList<>();

        if (streams != null) {
            for (api.model.Stream stream : streams) {
                final com.dalrera.android.tv.v2.model.Playback.PlaybackBuilder playbackBuilder = com.dalrera.android.tv.v2.model.Playback.builder();

                applyStream(stream, playbackBuilder);

                playbacks.add(playbackBuilder.build());
            }
        }

        return playbacks;
    }

    /**
     * Chooses per item between a Program and a Vod. An item becomes a Program only when a metadata
     * source is given and its context equals "Epg" ignoring case. Everything else goes through
     * toVodFromProgramDetail, which still files "Epg" items under the GUIDE section when no source
     * is present. The output has one entry per input, in the same order.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.content.Content> toContentsWithMetadata(ContentCache contentCache, @Nullable MetadataSource metadataSource, List<api.model.ProgramDetail> programDetails) {
        List<com.dalrera.android.tv.v2.model.content.Content> contents = new ArrayList<>();

        if (programDetails != null) {
            for (api.model.ProgramDetail series : programDetails) {
                // The emptiness check keeps null and empty contexts on the Vod path before the
                // case-insensitive comparison runs.
                if (metadataSource != null && !TextUtils.isEmpty(series.getContext()) && equalsNullSafe(series.getContext(), "Epg")) {
                    contents.add(toProgramFromDetail(metadataSource, series));
                } else {
                    contents.add(toVodFromProgramDetail(contentCache, series));
                }
            }
        }

        return contents;
    }

    /**
     * Builds a Program for every detail without looking at its context, unlike
     * toContentsWithMetadata; search uses it for the guide group. A null metadata source is
     * accepted here because toProgramFromDetail checks it before the channel lookup.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.content.Content> toProgramsFromDetails(MetadataSource metadataSource, List<api.model.ProgramDetail> programDetails) {
        List<com.dalrera.android.tv.v2.model.content.Content> contents = new ArrayList<>();

        if (programDetails != null) {
            for (api.model.ProgramDetail programDetail : programDetails) {
                contents.add(toProgramFromDetail(metadataSource, programDetail));
            }
        }

        return contents;
    }

    /**
     * Two nulls are equal, one null never equals a string, and two strings are compared ignoring
     * case. For example, ("epg", "Epg") is true and (null, "Epg") is false. Every call in this
     * class passes a literal as the second argument, so only the first argument can be null there.
     */
    public static boolean equalsNullSafe(String first, String second) {

        if (first == null || second == null) {
            return first == null && second == null;
        } else {
            return first.equalsIgnoreCase(second);
        }
    }

    /**
     * Maps the server rating: 1 is LIKE, -1 is DISLIKE, and everything else, including null and 0,
     * is NONE. toRatingValue is the reverse mapping for all three ratings.
     */
    private static com.dalrera.android.tv.v2.model.content.Content.UserRating toLikeState(Integer state) {
        if (state == null) {
            return com.dalrera.android.tv.v2.model.content.Content.UserRating.NONE;
        }

        switch (state) {
            case 0:
                return com.dalrera.android.tv.v2.model.content.Content.UserRating.NONE;
            case 1:
                return com.dalrera.android.tv.v2.model.content.Content.UserRating.LIKE;
            case -1:
                return com.dalrera.android.tv.v2.model.content.Content.UserRating.DISLIKE;
            default:
                return com.dalrera.android.tv.v2.model.content.Content.UserRating.NONE;
        }
    }

    /**
     * Reverse of toLikeState: LIKE gives 1, NONE gives 0 and DISLIKE gives -1. The trailing return
     * 0 is reached only for an enum value without a case. A null rating makes the switch throw
     * NullPointerException, so callers must pass a value.
     */
    public static int toRatingValue(com.dalrera.android.tv.v2.model.content.Content.UserRating userRating) {
        switch (userRating) {
            case LIKE:
                return 1;
            case NONE:
                return 0;
            case DISLIKE:
                return -1;
        }

        return 0;
    }

    /**
     * Ranks the streams and writes the winner's URI, format and DRM into the builder. When type is
     * DASH_SUPPORTED, a Widevine DASH stream ends the search at once. Other DASH streams are held
     * while the search goes on, and once a DASH stream is held, no non-DASH stream replaces it.
     * Without DASH support, DASH streams are skipped and the first other stream is held. The first
     * SS stream after it then replaces it and ends the search.
     */
    public static void selectBestStream(List<api.model.Stream> streams, StreamProvider.StreamType type, com.dalrera.android.tv.v2.model.Playback.PlaybackBuilder builder) throws Exception {

        // An empty or null list is rejected with a checked Exception before any choice is made,
        // and the builder is left untouched.
        if (streams == null || streams.size() <= 0) {
            throw new Exception("No streams available");
        }

        api.model.Stream choosedStream = null;

        for (api.model.Stream candidateStream : streams) {
            // Traces the DASH branch. With DASH_SUPPORTED and the streams [HLS, SS, Widevine
            // DASH], HLS is held first, then SS replaces it and the loop continues. The Widevine
            // DASH then replaces SS and breaks, so the Widevine DASH is chosen.
            if (toStreamFormat(candidateStream.getFormat()) == com.dalrera.android.tv.v2.model.Playback.StreamFormat.DASH) {

                if (type != StreamProvider.StreamType.DASH_SUPPORTED) {
                    continue;
                }

                // A DASH stream without Widevine, whether PlayReady or unprotected, is held but
                // the loop continues. A later DASH stream, Widevine or not, can replace it. A
                // Widevine stream instead reaches the assignment and break at the end of the loop
                // body.
                if (toDrmType(candidateStream.getDrm()) != com.dalrera.android.tv.v2.model.Playback.DrmType.WIDEVINE) {
                    choosedStream = candidateStream;
                    continue;
                }

            } else {

                // The first non-DASH stream is held whatever its format, UNKNOWN included. If the
                // list has no SS and no DASH stream, this earliest stream wins.
                if (choosedStream == null) { // first candidate
                    choosedStream = candidateStream;
                    continue;
                }

                // Only an SS candidate may replace the held stream, and never a held DASH one.
                // Without DASH support, the streams [HLS, SS] end with SS: HLS is held, SS passes
                // this test, the type check below fails, and the assignment and break after the
                // branch pick SS.
                if (toStreamFormat(candidateStream.getFormat()) != com.dalrera.android.tv.v2.model.Playback.StreamFormat.SS
                        || toStreamFormat(choosedStream.getFormat()) == com.dalrera.android.tv.v2.model.Playback.StreamFormat.DASH) {
                    continue;
                }

                // With DASH support an SS stream is only held, because a DASH stream later in the
                // list may still replace it.
                if (type == StreamProvider.StreamType.DASH_SUPPORTED) {
                    choosedStream = candidateStream;
                    continue;
                }
            }

            choosedStream = candidateStream;
            break;
        }

        // Only the winner's URL, format and DRM reach the builder. Other builder fields stay as
        // the caller set them.
        applyStream(choosedStream, builder);
    }

    /**
     * Shared by toStreams, toLiveChannel and selectBestStream, so every Playback gets its URI,
     * format and DRM the same way, with the format and DRM strings normalised through
     * toStreamFormat and toDrmType.
     */
    private static void applyStream(api.model.Stream stream, com.dalrera.android.tv.v2.model.Playback.PlaybackBuilder playbackBuilder) {
        playbackBuilder.withUri(stream.getUrl());
        playbackBuilder.withStreamFormat(toStreamFormat(stream.getFormat()));
        playbackBuilder.withDrmType(toDrmType(stream.getDrm()));
    }

    /**
     * Builds one continue-watching item per server entry, in order; null gives an empty list. The
     * server item is passed straight to toVodFromProgramDetail, so it is also a ProgramDetail, and
     * its context picks the content type of the wrapped Vod.
     */
    public static List<IContinueWatchingProvider.ContinueWatchingItem> toContinueWatchingItems(ContentCache contentCache, List<com.dalrera.android.tv.gaia.v2.ws.cw.ContinueWatchingItem> continueWatchingItems) {
        List<IContinueWatchingProvider.ContinueWatchingItem> items = new ArrayList<>();

        if (continueWatchingItems != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.cw.ContinueWatchingItem continueWatchingItem : continueWatchingItems) {

                com.dalrera.android.tv.v2.model.content.Vod vod = toVodFromProgramDetail(contentCache, continueWatchingItem);

                IContinueWatchingProvider.ContinueWatchingItem item = new IContinueWatchingProvider.ContinueWatchingItem();
                item.content = vod;

                if (continueWatchingItem.getPosition() != null) {
                    // Position and duration are multiplied by 1000 into the millisecond fields, so
                    // a position of 90 becomes 90000. When the server omits either value, the item
                    // keeps that field's default.
                    item.positionMs = continueWatchingItem.getPosition() * 1000;
                }

                if (continueWatchingItem.getDuration() != null) {
                    item.durationMs = continueWatchingItem.getDuration() * 1000;
                }

                if (continueWatchingItem.getEventDate() != null) {
                    // The event date is copied without scaling, unlike position and duration.
                    item.lastUpdateMs = continueWatchingItem.getEventDate();
                }

                // Series and season ids are copied as given, null included.
                item.serieId = continueWatchingItem.getSeriesId();
                item.seasonId = continueWatchingItem.getSeasonId();

                items.add(item);
            }
        }

        return items;
    }

    /**
     * A null search result gives an empty list. Otherwise the four result groups are mapped in the
     * fixed order guide, replay, VOD, SVOD.
     */
    public static List<com.dalrera.android.tv.v2.model.Asset> toSearchCategories(ContentCache contentCache, MetadataSource metadataSource, com.dalrera.android.tv.gaia.v2.ws.search.SearchResult searchContent, Context context) {

        if (searchContent != null) {
            return toSearchCategoryAssets(contentCache, metadataSource, searchContent.getEpg(), searchContent.getReplay(), searchContent.getVod(), searchContent.getSvod(), context);
        }

        return new ArrayList<>();
    }

    /**
     * Builds at most four assets, one per non-empty result group, so the returned list may be
     * empty. LIMIT marks a group as leaf and complete only when it holds fewer than 10 items: 9
     * results give true, while 10 or more give false. Each group's title is read from string
     * resources through the given context.
     */
    private static List<com.dalrera.android.tv.v2.model.Asset> toSearchCategoryAssets(ContentCache contentCache, MetadataSource metadataSource, List<api.model.ProgramDetail> epg, List<api.model.ProgramDetail> replay, List<api.model.ProgramDetail> vod, List<api.model.ProgramDetail> svod, Context context) {

        final int LIMIT = 10;

        List<com.dalrera.android.tv.v2.model.Asset> categories = new ArrayList<>();

        // Guide results always become Programs through toProgramsFromDetails, so their channel and
        // provider data come from the metadata source rather than from the content cache.
        List<com.dalrera.android.tv.v2.model.content.Content> guide = toProgramsFromDetails(metadataSource, epg);
        if (guide.size() > 0) {
            categories.add(com.dalrera.android.tv.v2.model.Asset.builder()
                    .withSection(com.dalrera.android.tv.v2.model.Asset.Section.GUIDE)
                    .withTitle(context.getString(R.string.search_guide_title))
                    .withContents(guide)
                    .withLeaf(guide.size() < LIMIT)
                    .withComplete(guide.size() < LIMIT)
                    .build()
            );
        }

        List<com.dalrera.android.tv.v2.model.content.Content> replayContent = toContentList(contentCache, replay, com.dalrera.android.tv.v2.model.Asset.Section.REPLAY_CATEGORY);
        if (replayContent.size() > 0) {
            categories.add(com.dalrera.android.tv.v2.model.Asset.builder()
                    .withSection(com.dalrera.android.tv.v2.model.Asset.Section.REPLAY_CATEGORY)
                    .withTitle(context.getString(R.string.search_replay_title))
                    .withContents(replayContent)
                    .withLeaf(replayContent.size() < LIMIT)
                    .withComplete(replayContent.size() < LIMIT)
                    .build()
            );
        }

        List<com.dalrera.android.tv.v2.model.content.Content> vodContent = toContentList(contentCache, vod, com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY);
        if (vodContent.size() > 0) {
            categories.add(com.dalrera.android.tv.v2.model.Asset.builder()
                    .withSection(com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY)
                    .withTitle(context.getString(R.string.search_vod_title))
                    .withContents(vodContent)
                    .withLeaf(vodContent.size() < LIMIT)
                    .withComplete(vodContent.size() < LIMIT)
                    .build()
            );
        }

        // SVOD results reuse the VOD_CATEGORY section, so their items get the same content types
        // as VOD items. Only the title string tells the two groups apart.
        List<com.dalrera.android.tv.v2.model.content.Content> svodContent = toContentList(contentCache, svod, com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY);
        if (svodContent.size() > 0) {
            categories.add(com.dalrera.android.tv.v2.model.Asset.builder()
                    .withSection(com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY)
                    .withTitle(context.getString(R.string.search_svod_title))
                    .withContents(svodContent)
                    .withLeaf(svodContent.size() < LIMIT)
                    .withComplete(svodContent.size() < LIMIT)
                    .build()
            );
        }

        return categories;
    }

    /**
     * Builds one channel per live content, in order; null gives an empty list.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.content.Channel> toLiveChannels(List<com.dalrera.android.tv.gaia.v2.ws.live.LiveContent> liveContents) {
        List<com.dalrera.android.tv.v2.model.content.Channel> channels = new ArrayList<>();

        if (liveContents != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.live.LiveContent liveContent : liveContents) {
                channels.add(toLiveChannel(liveContent));
            }
        }

        return channels;
    }

    /**
     * Builds a channel from a live entry and turns every stream into a Playback through
     * applyStream, without ranking. getStreams is iterated without a null check, so a live entry
     * must carry a list, possibly empty. Images come from toLogos and are null when the entry has
     * no image list.
     */
    public static com.dalrera.android.tv.v2.model.content.Channel toLiveChannel(com.dalrera.android.tv.gaia.v2.ws.live.LiveContent liveContent) {
        com.dalrera.android.tv.v2.model.content.Channel.ChannelBuilder tileBuilder = com.dalrera.android.tv.v2.model.content.Channel.builder();
        tileBuilder.setId(liveContent.getUniqueTvServiceId());
        tileBuilder.epgId(liveContent.getEpgId());
        tileBuilder.setLogoUrl(liveContent.getEpgId());
        tileBuilder.setCode(liveContent.getServiceId());
        tileBuilder.setHidden(liveContent.isAccess());


        tileBuilder.setFavorite(liveContent.isNpvr());
        tileBuilder.setGroup(liveContent.getNpvrId());

        tileBuilder.setStartOver(liveContent.isStartOver());
        tileBuilder.setAdult(liveContent.isStreamAvailable());

        ArrayList<com.dalrera.android.tv.v2.model.Playback> playbacks = new ArrayList<>();
        for (api.model.Stream stream : liveContent.getStreams()) {

            final com.dalrera.android.tv.v2.model.Playback.PlaybackBuilder playbackBuilder = com.dalrera.android.tv.v2.model.Playback.builder();

            applyStream(stream, playbackBuilder);

            playbacks.add(playbackBuilder.build());
        }
        tileBuilder.setStreams(playbacks);
        tileBuilder.setTitle(liveContent.getName());
        tileBuilder.setDescription(liveContent.getDescription());
        tileBuilder.setNumber(liveContent.getZappingId());
        tileBuilder.setTags(liveContent.getCategories());
        tileBuilder.setImages(toLogos(liveContent.getImages()));

        // save native object
        tileBuilder.setContentItemObject(liveContent);

        return tileBuilder.build();
    }

    /**
     * Returns the item's content only when it is a Vod, and returns null for any other content
     * type or when the content is missing.
     */
    @Deprecated
    public static com.dalrera.android.tv.v2.model.content.Content toContentFromContinueWatching(IContinueWatchingProvider.ContinueWatchingItem item) {
        if (item.getContent() != null) {
            if (item.getContent() instanceof com.dalrera.android.tv.v2.model.content.Vod) {
                return (com.dalrera.android.tv.v2.model.content.Vod) item.getContent();
            }
        }
        return null;
    }

    /**
     * Wraps each recommendation as an asset. A null list gives an empty list, but a null
     * recommendation becomes a null element rather than being skipped, so the result can contain
     * nulls.
     */
    @NonNull
    public static List<com.dalrera.android.tv.v2.model.Asset> toCategories(List<com.dalrera.android.tv.gaia.v2.ws.reco.RecoItem> recommendations, com.dalrera.android.tv.v2.model.Asset.Section section) {
        List<com.dalrera.android.tv.v2.model.Asset> assets = new ArrayList<>();

        if (recommendations != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.reco.RecoItem recommendation : recommendations) {
                assets.add(toRecommendation(recommendation, section));
            }
        }

        return assets;
    }

    /**
     * Only id, title and section are set, so these assets carry no contents and no leaf or
     * complete flag.
     */
    private static com.dalrera.android.tv.v2.model.Asset toRecommendation(com.dalrera.android.tv.gaia.v2.ws.reco.RecoItem recommendation, com.dalrera.android.tv.v2.model.Asset.Section section) {

        if (recommendation == null) {
            return null;
        }

        com.dalrera.android.tv.v2.model.Asset.AssetBuilder assetBuilder = com.dalrera.android.tv.v2.model.Asset.builder();
        assetBuilder.withId(recommendation.getItemId());
        assetBuilder.withTitle(recommendation.getTitle());
        assetBuilder.withSection(section);

        return assetBuilder.build();
    }

    /**
     * Replaces the colour names "blue" and "red" with fixed hex colours. The match is
     * case-sensitive, so "Blue", null, or any other value such as an existing hex code is passed
     * through unchanged. The plain text goes to the category field and the bold text to the event
     * date field.
     */
    @NonNull
    public static DiscoverBanner toDiscoverBanner(@NonNull com.dalrera.android.tv.gaia.v2.ws.sport.discover.GaiaV2DiscoverBanner banner) {
        String color = banner.getColor();
        if ("blue".equals(color)) {
            color = "#223986";
        } else if ("red".equals(color)) {
            color = "#e30613";
        }

        return DiscoverBanner.builder()
                .setCategory(banner.getText())
                .setEventDate(banner.getTextBold())
                .setLogo(banner.getLogo())
                .setColor(color)
                .build();
    }

    /**
     * Keeps only products with at least one offer, and reads the id and streams from the first
     * offer; later offers are ignored. A null duration becomes 0, and the duration is stored
     * without the multiplication by 1000 that fillVodBuilder applies. The action type goes through
     * toContentType, so an unknown type leaves the video's tile type null.
     */
    @NonNull
    public static List<DiscoverVideo> toDiscoverVideos(@Nullable List<com.dalrera.android.tv.gaia.v2.ws.sport.discover.DiscoverProduct> products) {
        ArrayList<DiscoverVideo> videos = new ArrayList<>();
        if (products != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.sport.discover.DiscoverProduct product : products) {
                if (product.getOffers() != null) {
                    List<api.model.Offer> offers = product.getOffers();
                    if (offers.size() > 0) {
                        api.model.Offer offer = offers.get(0);
                        videos.add(DiscoverVideo.builder()
                                .setId(offer.getId())
                                .setMobileTileType(toContentType(product.getActionType()))
                                .setDurationMs(product.getDuration() == null ? 0L : product.getDuration().longValue())
                                .setTitle(product.getTitle())
                                .setSubtitle(product.getSubTitle())
                                .setImages(toPortraitImages(product.getImages()))
                                .setStreamList(toStreams(offer.getStreams()))
                                .build());
                    }
                }
            }
        }
        return videos;
    }

    /**
     * Builds one Discover per page, in order. The banner goes through toDiscoverBanner, which
     * reads it without a null check. The background images are chosen for the current device
     * class, and the product videos come from toDiscoverVideos.
     */
    @NonNull
    public static List<Discover> toDiscoverList(Context context, @NonNull List<com.dalrera.android.tv.gaia.v2.ws.sport.discover.DiscoverItem> discoverPages) {

        ArrayList<Discover> discoverList = new ArrayList<>();

        for (com.dalrera.android.tv.gaia.v2.ws.sport.discover.DiscoverItem page : discoverPages) {
            discoverList.add(Discover.builder()
                    .setActionButtonText(page.getTextButton())
                    .setBanner(ResponseMapper.toDiscoverBanner(page.getBanner()))
                    .setImageList(ResponseMapper.toLogoImagesByDevice(context, page.getImages()))
                    .setLongSynopsis(page.getLongSynopsis())
                    .setShortSynopsis(page.getShortSynopsis())
                    .setTitle(page.getTitle())
                    .setVideoList(ResponseMapper.toDiscoverVideos(page.getProducts()))
                    .build());
        }

        return discoverList;
    }

    /**
     * The key comes from the recording category name and the value from its URL.
     */
    public static com.dalrera.android.tv.v2.model.u.Label toLabel(com.dalrera.android.tv.gaia.v2.ws.npvr.RecordingCategory gaiaLabel) {
        com.dalrera.android.tv.v2.model.u.Label.Builder labelBuilder = com.dalrera.android.tv.v2.model.u.Label.builder();
        labelBuilder.setKey(gaiaLabel.getCategory());
        labelBuilder.setValue(gaiaLabel.getUrl());
        return labelBuilder.build();
    }

    public static com.dalrera.android.tv.v2.model.u.Tolerance toStorageQuota(com.dalrera.android.tv.gaia.v2.ws.npvr.RecordingQuota gaiaTolerance) {
        com.dalrera.android.tv.v2.model.u.Tolerance.Builder toleranceBuilder = com.dalrera.android.tv.v2.model.u.Tolerance.builder();
        // Read back as NpvrRecordProvider.refreshQuota stores it: the minimum under "maximum_time",
        // the lower delta under "remaining_time".
        toleranceBuilder.setMinValue(gaiaTolerance.getMaximumMinutes());
        toleranceBuilder.setLowerDelta(gaiaTolerance.getRemainingMinutes());
        return toleranceBuilder.build();
    }

    /**
     * Maps the three server states one to one; null or any other state gives null rather than an
     * error. toGaiaRecordingStatus is the reverse, so a state survives a round trip through both.
     */
    private static com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState toBroadcastState(com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState status) {
        if (status == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState.SCHEDULED) return com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState.SCHEDULED;
        if (status == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState.ONGOING) return com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState.ONGOING;
        if (status == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState.COMPLETED) return com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState.COMPLETED;
        return null;
    }

    private static com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState toGaiaRecordingStatus(com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState state) {
        if (state == com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState.SCHEDULED) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState.SCHEDULED;
        if (state == com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState.ONGOING) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState.ONGOING;
        if (state == com.dalrera.android.tv.v2.model.recording.Recording.BroadcastState.COMPLETED) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.RecordingState.COMPLETED;
        return null;
    }

    /**
     * Maps the five age groups one to one by name; null or an unlisted level gives null.
     * toGaiaAgeGroup reverses it, so a group survives a round trip.
     */
    private static com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup toAgeGroup(com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel group) {
        if (group == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.ALL) return com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.ALL;
        if (group == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_10Y) return com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_10Y;
        if (group == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_12Y) return com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_12Y;
        if (group == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_16Y) return com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_16Y;
        if (group == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_18Y) return com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_18Y;
        return null;
    }

    private static com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel toGaiaAgeGroup(com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup group) {
        if (group == com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.ALL) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.ALL;
        if (group == com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_10Y) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_10Y;
        if (group == com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_12Y) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_12Y;
        if (group == com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_16Y) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_16Y;
        if (group == com.dalrera.android.tv.v2.model.recording.Recording.AgeGroup.LESS_18Y) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.MoralityLevel.LESS_18Y;
        return null;
    }

    /**
     * Maps only RATIO_169 and RATIO_43; anything else, or null, gives null. toGaiaRatio is the
     * reverse.
     */
    private static com.dalrera.android.tv.v2.model.recording.Recording.AspectRatio toAspectRatio(com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.DiffusionRatio ratio) {
        if (ratio == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.DiffusionRatio.RATIO_169) return com.dalrera.android.tv.v2.model.recording.Recording.AspectRatio.RATIO_169;
        if (ratio == com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.DiffusionRatio.RATIO_43) return com.dalrera.android.tv.v2.model.recording.Recording.AspectRatio.RATIO_43;
        return null;
    }

    private static com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.DiffusionRatio toGaiaRatio(com.dalrera.android.tv.v2.model.recording.Recording.AspectRatio ratio) {
        if (ratio == com.dalrera.android.tv.v2.model.recording.Recording.AspectRatio.RATIO_169) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.DiffusionRatio.RATIO_169;
        if (ratio == com.dalrera.android.tv.v2.model.recording.Recording.AspectRatio.RATIO_43) return com.dalrera.android.tv.gaia.v2.ws.npvr.Recording.DiffusionRatio.RATIO_43;
        return null;
    }

    /**
     * Builds a recording for the schedule. The channel content is looked up by the recording's
     * channel id; when it is found, its title and images fill the episode title and media list,
     * and otherwise those fields stay unset. The metadata source is dereferenced, so it must not
     * be null. The origin is set to DISTANT unconditionally.
     */
    public static com.dalrera.android.tv.v2.model.recording.Recording toRecording(MetadataSource metadataSource, com.dalrera.android.tv.gaia.v2.ws.npvr.Recording gaiaRecording) {

        com.dalrera.android.tv.v2.model.recording.Recording.Builder programBuilder = com.dalrera.android.tv.v2.model.recording.Recording.builder();

        com.dalrera.android.tv.v2.model.content.Content content = metadataSource.getContent(gaiaRecording.getChannelId());
        if (content != null) {
            programBuilder.setEpisodeTitle(content.getTitle());
            programBuilder.setMediaList(content.getImages());
        }

        // Paired as NpvrMapper stores the npvr_record columns: recording id as title, diffusion id
        // as description, title as producer, synopses as category and actors, EPG id as program id.
        programBuilder.setProgramId(gaiaRecording.getEpgId());
        programBuilder.setDescription(gaiaRecording.getDiffusionId());
        programBuilder.setTitle(gaiaRecording.getRecordingId());
        programBuilder.setProducer(gaiaRecording.getTitle());
        programBuilder.setActors(gaiaRecording.getLongSynopsis());
        programBuilder.setAgeGroup(toAgeGroup(gaiaRecording.getMoralityLevel()));
        programBuilder.setGenre(gaiaRecording.getProgramType());
        programBuilder.setSubject(gaiaRecording.getServiceId());
        programBuilder.setImageUrl(gaiaRecording.getUrlImage());
        programBuilder.setStartTime(gaiaRecording.getBeginTimestamp());
        programBuilder.setEndTime(gaiaRecording.getEndTimestamp());
        programBuilder.setCategory(gaiaRecording.getShortSynopsis());
        programBuilder.setAspectRatio(toAspectRatio(gaiaRecording.getDiffusionRatio()));
        programBuilder.setBroadcastState(toBroadcastState(gaiaRecording.getRecordingState()));
        programBuilder.setTag(gaiaRecording.getEpgId());
        programBuilder.setOrigin(com.dalrera.android.tv.v2.model.recording.Recording.Origin.DISTANT);

        // Null cast entries are skipped. The person list is always set, and it is empty when the
        // server sent no castings.
        List<com.dalrera.android.tv.gaia.v2.ws.vod.Cast> cast = gaiaRecording.getCastings();
        List<com.dalrera.android.tv.v2.model.content.Person> persons = new ArrayList<>();
        if (cast != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Cast c : cast) {
                if (c != null) {
                    persons.add(
                            toPersonBuilder(c).build()
                    );
                }
            }
        }
        programBuilder.setContents(persons);
        // The age group is set again with the same value as above. The summary repeats the short
        // synopsis that is also stored as the category, and the unique TV service id becomes the
        // source name.
        programBuilder.setAgeGroup(toAgeGroup(gaiaRecording.getMoralityLevel()));
        programBuilder.setSummary(gaiaRecording.getShortSynopsis());
        programBuilder.setSourceName(gaiaRecording.getUniqueTvServiceId());

        return programBuilder.build();
    }

    /**
     * Reverse of toRecording, used when a recording is sent back to the server. The constructor
     * takes subject, producer, start and end, which toRecording filled from service id, title,
     * begin and end timestamps, so those values survive a round trip. Summary, tag, episode title,
     * media list and origin are not written back.
     */
    public static com.dalrera.android.tv.gaia.v2.ws.npvr.Recording toGaiaRecording(com.dalrera.android.tv.v2.model.recording.Recording recording) {

        com.dalrera.android.tv.gaia.v2.ws.npvr.Recording gaiaRecording = new com.dalrera.android.tv.gaia.v2.ws.npvr.Recording(
                recording.getSubject(),
                recording.getProducer(),
                recording.getStartTime(),
                recording.getEndTime()
        );
        gaiaRecording.setRecordingId(recording.getTitle());
        gaiaRecording.setDiffusionId(recording.getDescription());
        gaiaRecording.setShortSynopsis(recording.getCategory());
        gaiaRecording.setRecordingState(toGaiaRecordingStatus(recording.getBroadcastState()));
        gaiaRecording.setProgramType(recording.getGenre());
        gaiaRecording.setUrlImage(recording.getImageUrl());
        gaiaRecording.setMoralityLevel(toGaiaAgeGroup(recording.getAgeGroup()));
        gaiaRecording.setEpgId(recording.getProgramId());
        List<com.dalrera.android.tv.v2.model.content.Person> contents = recording.getContents();
        List<com.dalrera.android.tv.gaia.v2.ws.vod.Cast> cast = new ArrayList<>();
        if (contents != null) {
            for (com.dalrera.android.tv.v2.model.content.Person person : contents) {
                if (person != null) cast.add(toCast(person));
            }
        }
        // Castings are set only when at least one non-null person exists. With none, the server
        // object keeps whatever its constructor left in that field.
        if (!cast.isEmpty()) gaiaRecording.setCastings(cast);
        gaiaRecording.setDiffusionRatio(toGaiaRatio(recording.getAspectRatio()));
        gaiaRecording.setLongSynopsis(recording.getActors());
        gaiaRecording.setUniqueTvServiceId(recording.getSourceName());

        return gaiaRecording;
    }

    /**
     * Combines the quota and the recordings into a schedule. getQuota is passed straight to
     * toStorageQuota, which reads it, so the quota must be present. Null recordings are skipped,
     * the rest are mapped with toRecording against the same metadata source, and the list is
     * sorted latest start first before it is stored.
     */
    public static com.dalrera.android.tv.v2.model.u.Schedule toSchedule(MetadataSource metadataSource, com.dalrera.android.tv.gaia.v2.ws.npvr.SubscriberInfo gaiaSchedule) {

        com.dalrera.android.tv.v2.model.u.Schedule.Builder scheduleBuilder = com.dalrera.android.tv.v2.model.u.Schedule.builder();

        scheduleBuilder.setTolerance(toStorageQuota(gaiaSchedule.getQuota()));

        List<com.dalrera.android.tv.gaia.v2.ws.npvr.Recording> recordings = gaiaSchedule.getRecordings();
        List<com.dalrera.android.tv.v2.model.recording.Recording> programs = new ArrayList<>();
        if (recordings != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.npvr.Recording recording : recordings) {
                if (recording != null) programs.add(toRecording(metadataSource, recording));
            }
        }

        ResponseMapper.sortRecordingsByDate(programs);

        scheduleBuilder.setPrograms(programs);

        return scheduleBuilder.build();
    }

    /**
     * Maps a recording stream to channel info. The playable flag fills both available and enabled,
     * so the two always agree.
     */
    public static com.dalrera.android.tv.v2.model.u.ChannelInfo toChannelInfo(com.dalrera.android.tv.gaia.v2.ws.npvr.RecordingStream storageQuota) {
        com.dalrera.android.tv.v2.model.u.ChannelInfo.Builder channelInfoBuilder = com.dalrera.android.tv.v2.model.u.ChannelInfo.builder();

        channelInfoBuilder.setName(storageQuota.getProfile());
        channelInfoBuilder.setUrl(storageQuota.getUrl());
        channelInfoBuilder.setStartTime(storageQuota.getBeginTimestamp());
        channelInfoBuilder.setAvailable(storageQuota.isPlayable());
        channelInfoBuilder.setEndTime(storageQuota.getEndTimestamp());
        channelInfoBuilder.setEnabled(storageQuota.isPlayable());

        return channelInfoBuilder.build();
    }

    /**
     * Builds a sport category page. The id is the action id the caller navigated with. Images come
     * through toPortraitImages, sub-categories through toCategoryTiles, and product tiles through
     * toMobileTiles with the non-wide background choice.
     */
    @NonNull
    public static MobileCategoryDetail toMobileCategoryDetail(Context context, @NonNull String actionId, @NonNull com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategory category) {
        return MobileCategoryDetail.builder()
                .withId(actionId)
                .withName(category.getName())
                .withDescription(category.getDescription())
                .withImages(ResponseMapper.toPortraitImages(category.getImages()))
                .withSubCategories(toCategoryTiles(category.getSubCategories()))
                .withProducts(ResponseMapper.toMobileTiles(context, false, category.getProducts()))
                .build();
    }

    /**
     * Both the preview type and the action type go through toCategoryType, so an unrecognised
     * value becomes null while its id is still copied.
     */
    public static MobileCategoryTile toMobileCategoryTile(@NonNull com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile category) {
        return MobileCategoryTile.builder()
                .withName(category.getName())
                .withPreviewType(toCategoryType(category.getPreviewType()))
                .withPreviewId(category.getPreviewId())
                .withActionType(toCategoryType(category.getActionType()))
                .withActionId(category.getActionId())
                .build();
    }

    /**
     * Builds one tile per sport category tile, in order; null gives an empty list.
     */
    private static List<MobileCategoryTile> toCategoryTiles(@Nullable List<com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile> categoryTiles) {

        List<MobileCategoryTile> tiles = new ArrayList<>();

        if (categoryTiles != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile tile : categoryTiles) {
                tiles.add(toMobileCategoryTile(tile));
            }
        }

        return tiles;
    }

    /**
     * The action id becomes the tile id, and the action type, through toContentType, becomes its
     * type. showBackdropInPortraitMode is passed to toTileImages as its showWideImage flag.
     * Streams are converted all at once by toStreams, with no ranking.
     */
    @NonNull
    public static MobileTile toMobileTile(Context context, boolean showBackdropInPortraitMode, @NonNull com.dalrera.android.tv.gaia.v2.ws.sport.common.SportTile tile) {
        return MobileTile.builder()
                .withId(tile.getActionId())
                .withType(toContentType(tile.getActionType()))
                .withTitle(tile.getTitle())
                .withSubtitle(tile.getSubTitle())
                .withStartDate(tile.getStartDate())
                .withEndDate(tile.getEndDate())
                .withImageList(ResponseMapper.toTileImages(context, showBackdropInPortraitMode, tile.getImages()))
                .withMediaList(ResponseMapper.toStreams(tile.getStreams()))
                .build();
    }

    /**
     * Builds one tile per sport tile, passing the same flag to every tile; null gives an empty
     * list.
     */
    public static List<MobileTile> toMobileTiles(Context context, boolean showBackdropInPortraitMode, @Nullable List<com.dalrera.android.tv.gaia.v2.ws.sport.common.SportTile> tiles) {

        List<MobileTile> mobileTiles = new ArrayList<>();

        if (tiles != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.sport.common.SportTile tile : tiles) {
                mobileTiles.add(toMobileTile(context, showBackdropInPortraitMode, tile));
            }
        }

        return mobileTiles;
    }

    /**
     * Builds sport programs and keeps only those with a non-empty description and provider rights.
     * toSportProgram sets provider rights only when the channel is found and is a provider
     * channel, so a program on any other channel keeps the builder's own value for that flag.
     */
    public static List<com.dalrera.android.tv.v2.model.content.Program> toPrograms(MetadataSource metadataSource, @Nullable List<com.dalrera.android.tv.gaia.v2.ws.sport.common.SportEpgBroadcast> programs) {

        List<com.dalrera.android.tv.v2.model.content.Program> programList = new ArrayList<>();

        if (programs != null) {
            for (com.dalrera.android.tv.gaia.v2.ws.sport.common.SportEpgBroadcast program : programs) {
                com.dalrera.android.tv.v2.model.content.Program program2 = toSportProgram(metadataSource, program);
                if (TextUtils.isEmpty(program2.getDescription())) {
                    continue;
                }
                if (!program2.isProviderRights()) {
                    continue;
                }
                programList.add(program2);
            }
        }

        return programList;
    }

    /**
     * Looks up the channel by its id for the logo and code. The event name fills both the subtitle
     * and the event name. Images go through toLandscapeImages, so each portrait or landscape image
     * appears twice, once with its small variant.
     */
    private static com.dalrera.android.tv.v2.model.content.Program toSportProgram(MetadataSource metadataSource, @NonNull com.dalrera.android.tv.gaia.v2.ws.sport.common.SportEpgBroadcast programBroadcast) {

        com.dalrera.android.tv.v2.model.content.Channel channel = metadataSource.getContent(programBroadcast.getChannelId());

        com.dalrera.android.tv.v2.model.content.Program.ProgramBuilder programBuilder = com.dalrera.android.tv.v2.model.content.Program.newBuilder();
        programBuilder.setId(programBroadcast.getBroadcastId());

        if (channel != null) {
            programBuilder.setLogoUrl(channel.getLogoUrl());
            programBuilder.channelCode(channel.getCode());
        }

        programBuilder.setTitle(programBroadcast.getTitle());
        programBuilder.setSubtitle(programBroadcast.getEventName());
        programBuilder.setGenre(programBroadcast.getGenre());
        programBuilder.setImages(toLandscapeImages(programBroadcast.getImages()));
        programBuilder.setStartTime(programBroadcast.getStartDate());
        programBuilder.setEndTime(programBroadcast.getEndDate());
        programBuilder.live(programBroadcast.isLive());
        programBuilder.setCsaRating(toCsaRating(programBroadcast.getMoralityLevel()));
        programBuilder.setDescription(programBroadcast.getDescription());
        programBuilder.eventName(programBroadcast.getEventName());
        programBuilder.championshipName(programBroadcast.getChampionshipName());
        programBuilder.championshipRound(programBroadcast.getChampionshipRound());
        programBuilder.optaId(programBroadcast.getOptaId());
        programBuilder.optaSdApiId(programBroadcast.getOptaSdApiId());

        if (channel != null && channel.isProviderChannel()) {
            programBuilder.setProviderImages(channel.getImages());
            programBuilder.setProviderName(channel.getTitle());
            programBuilder.setProviderRights(channel.hasProviderRights());
        }

        return programBuilder.build();
    }

    /**
     * Levels 2 to 5 map to MOINS_10, MOINS_12, MOINS_16 and MOINS_18; null, 1 and any other value
     * give TOUS_PUBLIC. For example, a morality level of 4 yields MOINS_16, and 7 yields
     * TOUS_PUBLIC.
     */
    private static com.dalrera.android.tv.v2.model.content.Content.CsaRating toCsaRating(@Nullable Integer moralityLevel) {
        if (moralityLevel == null) {
            return com.dalrera.android.tv.v2.model.content.Content.CsaRating.TOUS_PUBLIC;
        }

        switch (moralityLevel) {
            case 2:
                return com.dalrera.android.tv.v2.model.content.Content.CsaRating.MOINS_10;

            case 3:
                return com.dalrera.android.tv.v2.model.content.Content.CsaRating.MOINS_12;

            case 4:
                return com.dalrera.android.tv.v2.model.content.Content.CsaRating.MOINS_16;

            case 5:
                return com.dalrera.android.tv.v2.model.content.Content.CsaRating.MOINS_18;

            default:
                return com.dalrera.android.tv.v2.model.content.Content.CsaRating.TOUS_PUBLIC;
        }
    }

    /**
     * Builds a guide program from a detail. Channel data, including provider name, images and
     * rights, is filled only when a metadata source is given and the detail names an EPG channel
     * that the source knows; otherwise those fields stay unset. Unlike toProgram, this sets no
     * description, live flag or genre.
     */
    private static com.dalrera.android.tv.v2.model.content.Program toProgramFromDetail(MetadataSource metadataSource, api.model.ProgramDetail programDetail) {

        com.dalrera.android.tv.v2.model.content.Program.ProgramBuilder programBuilder = com.dalrera.android.tv.v2.model.content.Program.newBuilder();
        programBuilder.setId(programDetail.getId());
        programBuilder.setGroupId(programDetail.getGroupId());

        if (metadataSource != null && !TextUtils.isEmpty(programDetail.getEpgChannelId())) {
            com.dalrera.android.tv.v2.model.content.Channel channel = metadataSource.getContent(programDetail.getEpgChannelId());
            if (channel != null) {
                programBuilder.channelId(channel.getChannelId());
                programBuilder.setLogoUrl(channel.getLogoUrl());
                programBuilder.channelCode(channel.getCode());
                programBuilder.setProviderName(channel.getTitle());
                programBuilder.setProviderImages(channel.getImages());
                programBuilder.setProviderRights(channel.hasProviderRights());
            }
        }

        programBuilder.setTitle(programDetail.getTitle());
        programBuilder.setSubtitle(programDetail.getSubTitle());
        programBuilder.setImages(toLandscapeImages(programDetail.getImages()));
        programBuilder.setStartTime(programDetail.getStartDate());
        programBuilder.setEndTime(programDetail.getEndDate());
        programBuilder.setCsaRating(toCsaRating(programDetail.getMoralityLevel()));

        return programBuilder.build();
    }

    /**
     * Builds a full EPG program from a broadcast, using the optional content as a second source.
     * The channel is looked up by the broadcast's EPG channel id, so the metadata source must not
     * be null. The channel and the content may each be missing.
     */
    public static com.dalrera.android.tv.v2.model.content.Program toProgram(MetadataSource metadataSource, com.dalrera.android.tv.gaia.v2.ws.epg.Broadcast programBroadcast, com.dalrera.android.tv.v2.model.content.Content content) {

        com.dalrera.android.tv.v2.model.content.Channel channel = metadataSource.getContent(programBroadcast.getEpgChannelId());

        com.dalrera.android.tv.v2.model.content.Program.ProgramBuilder programBuilder = com.dalrera.android.tv.v2.model.content.Program.newBuilder();
        programBuilder.setId(programBroadcast.getId());
        programBuilder.setGroupId(programBroadcast.getGroupId());

        if (channel != null) {
            programBuilder.setLogoUrl(channel.getLogoUrl());
            programBuilder.channelCode(channel.getCode());
        }

        programBuilder.setTitle(programBroadcast.getTitle());

        // The broadcast subtitle wins. The content subtitle is used only when the broadcast has
        // none and the content has a non-empty one; otherwise the subtitle stays unset.
        if (!TextUtils.isEmpty(programBroadcast.getSubTitle())) {
            programBuilder.setSubtitle(programBroadcast.getSubTitle());
        } else if (content != null && !TextUtils.isEmpty(content.getSubtitle())) {
            programBuilder.setSubtitle(content.getSubtitle());
        }

        programBuilder.setLanguage(programBroadcast.getAudioVersion());
        programBuilder.setGenre(programBroadcast.getGenre());
        programBuilder.setImages(toLandscapeImages(programBroadcast.getImages()));
        programBuilder.setStartTime(programBroadcast.getStartDate());
        programBuilder.setEndTime(programBroadcast.getEndDate());
        programBuilder.live(programBroadcast.isLive());
        programBuilder.setCsaRating(toCsaRating(programBroadcast.getMoralityLevel()));
        programBuilder.setDescription(programBroadcast.getSynopsis());
        programBuilder.setYear(programBroadcast.getYear());
        programBuilder.setEpisodeNumber(programBroadcast.getEpisodeNumber());
        programBuilder.setSeasonNumber(programBroadcast.getSeasonNumber());
        programBuilder.criticalDescription(programBroadcast.getCriticalDescription());
        programBuilder.optaId(programBroadcast.getOptaId());
        programBuilder.optaSdApiId(programBroadcast.getOptaSdApiId());
        programBuilder.eventName(programBroadcast.getEventName());
        programBuilder.eventPlace(programBroadcast.getEventPlace());
        programBuilder.eventDate(programBroadcast.getEventDate());
        programBuilder.championshipName(programBroadcast.getChampionShipName());
        programBuilder.championshipRound(programBroadcast.getChampionShipRound());

        // Provider data comes from the content when the content carries at least one provider
        // image. Otherwise it comes from the channel, if that is a provider channel. With neither,
        // the provider fields stay unset.
        if (content != null && content.getProviderImages() != null && !content.getProviderImages().isEmpty()) {
            programBuilder.setProviderImages(content.getProviderImages());
            programBuilder.setProviderName(content.getProviderName());
            programBuilder.setProviderRights(content.isProviderRights());
        } else if (channel != null && channel.isProviderChannel()) {
            programBuilder.setProviderImages(channel.getImages());
            programBuilder.setProviderName(channel.getTitle());
            programBuilder.setProviderRights(channel.hasProviderRights());
        }

        // Every cast entry becomes a person, and credits are set only when the broadcast lists a
        // casting.
        if (programBroadcast.getCasting() != null) {
            ArrayList<com.dalrera.android.tv.v2.model.content.Person> persons = new ArrayList<>();
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Cast cast : programBroadcast.getCasting()) {
                persons.add(toPersonBuilder(cast).build());
            }

            programBuilder.setCredits(persons);
        }

        if (programBroadcast.getReplays() != null) {
            // Replay strings are parsed as day/month/year hours:minutes:seconds in the device
            // locale. A string that fails to parse is silently dropped, so the air date list may
            // be shorter than the input. A new formatter is created on each call, so no
            // SimpleDateFormat state is shared between calls.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            List<Date> replay = new ArrayList<>();
            for (String date : programBroadcast.getReplays()) {
                try {
                    replay.add(sdf.parse(date));
                } catch (Exception ignored) { }
            }

            programBuilder.setAirDates(replay);
        }

        return programBuilder.build();
    }

    /**
     * Follows the same flow as toProgram for the newer broadcast shape. Ids come from the
     * broadcast id and the channel id, and no group id, subtitle, year, episode numbers or casting
     * are set.
     */
    public static com.dalrera.android.tv.v2.model.content.Program toProgramV2(MetadataSource metadataSource, com.dalrera.android.tv.gaia.v2.ws.epg.BroadcastV2 programBroadcast, com.dalrera.android.tv.v2.model.content.Content content) {

        com.dalrera.android.tv.v2.model.content.Channel channel = metadataSource.getContent(programBroadcast.getChannelId());

        com.dalrera.android.tv.v2.model.content.Program.ProgramBuilder programBuilder = com.dalrera.android.tv.v2.model.content.Program.newBuilder();
        programBuilder.setId(programBroadcast.getBroadcastId());

        if (channel != null) {
            programBuilder.setLogoUrl(channel.getLogoUrl());
            programBuilder.channelCode(channel.getCode());
        }

        programBuilder.setTitle(programBroadcast.getTitle());
        programBuilder.setLanguage(programBroadcast.getAudioVersion());
        programBuilder.setGenre(programBroadcast.getGenre());
        programBuilder.setImages(toLandscapeImages(programBroadcast.getImages()));
        programBuilder.setStartTime(programBroadcast.getStartDate());
        programBuilder.setEndTime(programBroadcast.getEndDate());
        programBuilder.live(programBroadcast.isLive());
        programBuilder.setCsaRating(toCsaRating(programBroadcast.getMoralityLevel()));
        programBuilder.setDescription(programBroadcast.getDescription());
        programBuilder.optaId(programBroadcast.getOptaId());
        programBuilder.optaSdApiId(programBroadcast.getSdApiId());
        programBuilder.eventName(programBroadcast.getEventName());
        programBuilder.championshipName(programBroadcast.getChampionShipName());
        programBuilder.championshipRound(programBroadcast.getChampionShipRound());

        if (content != null && content.getProviderImages() != null && !content.getProviderImages().isEmpty()) {
            programBuilder.setProviderImages(content.getProviderImages());
            programBuilder.setProviderName(content.getProviderName());
            programBuilder.setProviderRights(content.isProviderRights());
        } else if (channel != null && channel.isProviderChannel()) {
            programBuilder.setProviderImages(channel.getImages());
            programBuilder.setProviderName(channel.getTitle());
            programBuilder.setProviderRights(channel.hasProviderRights());
        }

        // Produces at most one air date, from the next diffusion date, whereas toProgram builds
        // several air dates from replay strings.
        if (programBroadcast.getNextDiffusionDate() != null) {
            List<Date> replay = new ArrayList<>();
            replay.add(new Date(programBroadcast.getNextDiffusionDate()));
            programBuilder.setAirDates(replay);
        }

        return programBuilder.build();
    }

    /**
     * Fills the fields common to every Vod from a detail: ids, titles, portrait images, CSA and
     * customer ratings, series and season ids as extras, and provider data from the cache keyed by
     * store id. The raw detail is kept as the content item object. The same builder it received is
     * returned, so callers can keep chaining on it.
     */
    private static com.dalrera.android.tv.v2.model.content.Vod.VodBuilder fillVodBuilder(ContentCache contentCache, com.dalrera.android.tv.v2.model.content.Vod.VodBuilder vodBuilder, api.model.ProgramDetail series) {

        vodBuilder.setContentItemObject(series);
        vodBuilder.setId(series.getId());
        vodBuilder.setStoreId(series.getStoreId());
        vodBuilder.setGroupId(series.getGroupId());
        vodBuilder.setTitle(series.getTitle());
        vodBuilder.setSubtitle(series.getSubTitle());
        vodBuilder.setImages(toPortraitImages(series.getImages()));
        vodBuilder.setCsaRating(toCsaRating(series.getMoralityLevel()));
        vodBuilder.setCustomerRating(toLikeState(series.getCustomerRating()));
        // The extras are put even when the ids are null, so a reader should expect a null value
        // under these keys.
        vodBuilder.putExtra("extra_series_id", series.getSeriesId());
        vodBuilder.putExtra("extra_season_id", series.getSeasonId());

        // In the toSeasonBuilder, toSeriesBuilder and toVodBuilder paths, this
        // overwrites the provider values copied from content just before the call.
        vodBuilder.setProviderName(contentCache.nameOf(series.getStoreId()));
        vodBuilder.setProviderImages(contentCache.imagesOf(series.getStoreId()));
        vodBuilder.setProviderRights(contentCache.hasAccess(series.getStoreId()));

        // The kids flag is set only when a program type is present: "jeunesse" in any case gives
        // true, another type gives false, and an empty type leaves the builder's value unchanged.
        if (!TextUtils.isEmpty(series.getProgramType())) {
            vodBuilder.setKidsContent(series.getProgramType().equalsIgnoreCase("jeunesse"));
        }

        // The duration is multiplied by 1000 for the millisecond field, so 120 becomes 120000.
        if (series.getDuration() != null) {
            vodBuilder.setDurationMs(series.getDuration() * 1000);
        }

        if (series.getDiffusionDate() != null) {
            vodBuilder.setDiffusionDate(series.getDiffusionDate());
        }

        if (series.getEndDate() != null) {
            vodBuilder.setEndDate(series.getEndDate());
        }

        return vodBuilder;
    }

    /**
     * Chooses the content type from the item's type and the section. Movie and Episode give VOD or
     * REPLAY, Season gives VOD_SEASON or REPLAY_SEASON, and Series gives VOD_SERIE or
     * REPLAY_SERIE. GUIDE gives PROGRAM for all three. For example, a Season under REPLAY_CATEGORY
     * becomes REPLAY_SEASON. A null or other type, or any other section, leaves the content type
     * unset.
     */
    private static com.dalrera.android.tv.v2.model.content.Vod toVodFromProgram(ContentCache contentCache, api.model.ProgramDetail series, com.dalrera.android.tv.v2.model.Asset.Section section) {

        com.dalrera.android.tv.v2.model.content.Vod.VodBuilder vodBuilder = fillVodBuilder(contentCache, com.dalrera.android.tv.v2.model.content.Vod.builder(), series);

        if (series.getType() != null) {
            if (series.getType().equalsIgnoreCase("Movie") ||
                    series.getType().equalsIgnoreCase("Episode")) {

                switch (section) {
                    case VOD_CATALOG:
                    case VOD_CATEGORY:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD);
                        break;
                    case REPLAY_CATALOG:
                    case REPLAY_CATEGORY:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY);
                        break;
                    case GUIDE:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.PROGRAM);
                        break;
                    default:
                        break;
                }

            } else if (series.getType().equalsIgnoreCase("Season")) {

                switch (section) {
                    case VOD_CATALOG:
                    case VOD_CATEGORY:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SEASON);
                        break;
                    case REPLAY_CATALOG:
                    case REPLAY_CATEGORY:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY_SEASON);
                        break;
                    case GUIDE:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.PROGRAM);
                        break;
                    default:
                        break;
                }

            } else if (series.getType().equalsIgnoreCase("Series")) {

                switch (section) {
                    case VOD_CATALOG:
                    case VOD_CATEGORY:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SERIE);
                        break;
                    case REPLAY_CATALOG:
                    case REPLAY_CATEGORY:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY_SERIE);
                        break;
                    case GUIDE:
                        vodBuilder.setContentType(com.dalrera.android.tv.v2.model.content.Content.ContentType.PROGRAM);
                        break;
                    default:
                        break;
                }

            }
        }

        // Only the first offer decides the downloadable flag. With no offers, the flag is not set.
        if (series.getOffers() != null) {
            List<api.model.Offer> offers = series.getOffers();
            if (offers.size() > 0) {
                vodBuilder.setDownloadable(offers.get(0).isDownloadable());
            }
        }

        return vodBuilder.build();
    }

    /**
     * Copies id, full name and role; toCast is its reverse, so people survive a round trip through
     * recordings.
     */
    private static com.dalrera.android.tv.v2.model.content.Person.PersonBuilder toPersonBuilder(com.dalrera.android.tv.gaia.v2.ws.vod.Cast cast) {
        com.dalrera.android.tv.v2.model.content.Person.PersonBuilder personBuilder = com.dalrera.android.tv.v2.model.content.Person.builder();
        personBuilder.setId(cast.getId());
        personBuilder.setName(cast.getFullName());
        personBuilder.setRole(cast.getRole());
        return personBuilder;
    }

    private static com.dalrera.android.tv.gaia.v2.ws.vod.Cast toCast(com.dalrera.android.tv.v2.model.content.Person person) {
        com.dalrera.android.tv.gaia.v2.ws.vod.Cast cast = new com.dalrera.android.tv.gaia.v2.ws.vod.Cast();
        cast.setId(person.getId());
        cast.setFullName(person.getName());
        cast.setRole(person.getRole());
        return cast;
    }

    /**
     * Builds a season collection in which the season itself becomes the group Vod and each episode
     * becomes an item. A null season gives null. Provider data from content is applied first, and
     * fillVodBuilder then runs on the season. The season number is stored as an extra only when it
     * is zero or more.
     */
    public static com.dalrera.android.tv.v2.model.content.ContentCollection.ContentCollectionBuilder toSeasonBuilder(ContentCache contentCache, com.dalrera.android.tv.v2.model.content.Content.ContentType type, com.dalrera.android.tv.v2.model.content.Content content, com.dalrera.android.tv.gaia.v2.ws.vod.Season season) {
        if (season == null) {
            return null;
        }

        com.dalrera.android.tv.v2.model.content.Vod.VodBuilder vodBuilder = com.dalrera.android.tv.v2.model.content.Vod.builder();
        if (content != null) {
            vodBuilder.setProviderImages(content.getProviderImages());
            vodBuilder.setProviderName(content.getProviderName());
            vodBuilder.setProviderRights(contentCache.hasAccess(content.getStoreId()));
        }
        vodBuilder = fillVodBuilder(contentCache, vodBuilder, season);
        vodBuilder.setContentType(type);
        vodBuilder.setDescription(season.getSynopsis());

        if (season.getYear() != null) vodBuilder.setYear(season.getYear());
        vodBuilder.setGenre(season.getGenre());
        vodBuilder.setQuality(VIDEO_QUALITY.fromString(season.getDefinition()));

        if (season.getNumber() != null && season.getNumber() >= 0) {
            vodBuilder.putExtra("extra_season_number", Integer.toString(season.getNumber()));
        }

        if (season.getCasting() != null) {
            ArrayList<com.dalrera.android.tv.v2.model.content.Person> cast = new ArrayList<>();
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Cast c : season.getCasting()) {
                cast.add(toPersonBuilder(c).build());
            }
            vodBuilder.setCast(cast);
        }

        com.dalrera.android.tv.v2.model.content.ContentCollection.ContentCollectionBuilder contentCollectionBuilder = com.dalrera.android.tv.v2.model.content.ContentCollection.fromGroup(vodBuilder.build());

        if (season.getEpisodes() != null) {

            ArrayList<com.dalrera.android.tv.v2.model.content.Vod> vods = new ArrayList<>();
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Movie episode : season.getEpisodes()) {

                // Episodes take the item type that matches the collection: any REPLAY type gives
                // REPLAY, and everything else gives VOD. For example, a REPLAY_SEASON collection
                // gets REPLAY episodes, and a VOD_SEASON collection gets VOD episodes.
                com.dalrera.android.tv.v2.model.content.Content.ContentType localType;
                switch (type) {
                    case REPLAY:
                    case REPLAY_SEASON:
                    case REPLAY_SERIE:
                        localType = com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY;
                        break;
                    case VOD:
                    case VOD_SEASON:
                    case VOD_SERIE:
                        localType = com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD;
                        break;
                    default:
                        localType = com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD;
                        break;
                }
                // Episodes are built with no parent content, so their provider data comes only
                // from the cache, through their own store id. A null episode returns a null
                // builder and is skipped.
                com.dalrera.android.tv.v2.model.content.Vod.VodBuilder episodeBuilder = toVodBuilder(contentCache, localType, null, episode);
                if (episodeBuilder != null) {
                    // Season and episode numbers are stored as strings, and only when they are
                    // non-negative, so season 0 is kept while -1 is left out.
                    if (season.getNumber() != null && season.getNumber() >= 0) episodeBuilder.putExtra("extra_season_number", Integer.toString(season.getNumber()));
                    if (episode.getNumber() != null && episode.getNumber() >= 0) episodeBuilder.putExtra("extra_episode_number", Integer.toString(episode.getNumber()));
                    vods.add(episodeBuilder.build());
                }
            }
            contentCollectionBuilder.setItems(vods);
        }

        return contentCollectionBuilder;
    }

    /**
     * Builds a series catalog whose group Vod is the series and whose bundles are its seasons.
     * Each season is built through toSeasonBuilder with no parent content. A null series gives
     * null, and null seasons are skipped.
     */
    public static com.dalrera.android.tv.v2.model.content.ContentCatalog.ContentCatalogBuilder toSeriesBuilder(ContentCache contentCache, com.dalrera.android.tv.v2.model.content.Content.ContentType type, com.dalrera.android.tv.v2.model.content.Content content, com.dalrera.android.tv.gaia.v2.ws.vod.Series series) {
        if (series == null) {
            return null;
        }

        com.dalrera.android.tv.v2.model.content.Vod.VodBuilder vodBuilder = com.dalrera.android.tv.v2.model.content.Vod.builder();
        if (content != null) {
            vodBuilder.setProviderImages(content.getProviderImages());
            vodBuilder.setProviderName(content.getProviderName());
            vodBuilder.setProviderRights(contentCache.hasAccess(content.getStoreId()));
        }
        vodBuilder = fillVodBuilder(contentCache, vodBuilder, series);
        vodBuilder.setContentType(type);
        vodBuilder.setDescription(series.getSynopsis());

        if (series.getYear() != null) vodBuilder.setYear(series.getYear());
        vodBuilder.setGenre(series.getGenre());
        vodBuilder.setQuality(VIDEO_QUALITY.fromString(series.getDefinition()));

        if (series.getCasting() != null) {
            ArrayList<com.dalrera.android.tv.v2.model.content.Person> cast = new ArrayList<>();
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Cast c : series.getCasting()) {
                cast.add(toPersonBuilder(c).build());
            }
            vodBuilder.setCast(cast);
        }

        com.dalrera.android.tv.v2.model.content.ContentCatalog.ContentCatalogBuilder contentCatalogBuilder = com.dalrera.android.tv.v2.model.content.ContentCatalog.fromGroup(vodBuilder.build());

        // Seasons get VOD_SEASON only when the series type is exactly VOD_SERIE. Any other type,
        // including REPLAY_SERIE, gives REPLAY_SEASON, and toSeasonBuilder then makes their
        // episodes REPLAY.
        com.dalrera.android.tv.v2.model.content.Content.ContentType localType = type == com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SERIE ?
                com.dalrera.android.tv.v2.model.content.Content.ContentType.VOD_SEASON : com.dalrera.android.tv.v2.model.content.Content.ContentType.REPLAY_SEASON;

        if (series.getSeasons() != null) {

            ArrayList<com.dalrera.android.tv.v2.model.content.ContentCollection> contentCollections = new ArrayList<>();
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Season season : series.getSeasons()) {
                com.dalrera.android.tv.v2.model.content.ContentCollection.ContentCollectionBuilder collection = toSeasonBuilder(contentCache, localType, null, season);
                if (collection != null) {
                    contentCollections.add(collection.build());
                }
            }

            contentCatalogBuilder.setBundles(contentCollections);
        }

        return contentCatalogBuilder;
    }

    /**
     * Returns an unbuilt builder so callers can add fields first, as toSeasonBuilder does with
     * season and episode numbers. A null movie gives null.
     */
    @Nullable
    public static com.dalrera.android.tv.v2.model.content.Vod.VodBuilder toVodBuilder(ContentCache contentCache, com.dalrera.android.tv.v2.model.content.Content.ContentType type, com.dalrera.android.tv.v2.model.content.Content content, com.dalrera.android.tv.gaia.v2.ws.vod.Movie movie) {
        if (movie == null) {
            return null;
        }

        com.dalrera.android.tv.v2.model.content.Vod.VodBuilder vodBuilder = com.dalrera.android.tv.v2.model.content.Vod.builder();
        if (content != null) {
            vodBuilder.setProviderImages(content.getProviderImages());
            vodBuilder.setProviderName(content.getProviderName());
            vodBuilder.setProviderRights(contentCache.hasAccess(content.getStoreId()));
        }
        vodBuilder = fillVodBuilder(contentCache, vodBuilder, movie);
        vodBuilder.setContentType(type);
        vodBuilder.setDescription(movie.getSynopsis());

        if (movie.getYear() != null) vodBuilder.setYear(movie.getYear());
        vodBuilder.setGenre(movie.getGenre());
        vodBuilder.setQuality(VIDEO_QUALITY.fromString(movie.getDefinition()));

        if (movie.getCasting() != null) {
            ArrayList<com.dalrera.android.tv.v2.model.content.Person> cast = new ArrayList<>();
            for (com.dalrera.android.tv.gaia.v2.ws.vod.Cast c : movie.getCasting()) {
                cast.add(toPersonBuilder(c).build());
            }
            vodBuilder.setCast(cast);
        }

        // As in toVodFromProgram, only the first offer sets the downloadable flag.
        if (movie.getOffers() != null) {
            List<api.model.Offer> offers = movie.getOffers();

            if (offers.size() > 0) {
                vodBuilder.setDownloadable(offers.get(0).isDownloadable());
            }
        }

        return vodBuilder;
    }

    /**
     * Maps the detail's context to a section, ignoring case, before building the Vod: "Vod" or
     * "SVOD" go to VOD_CATEGORY, "Epg" to GUIDE and "Replay" to REPLAY_CATEGORY. An unknown, null
     * or empty context also falls back to VOD_CATEGORY. So an Episode with context "replay"
     * becomes REPLAY content.
     */
    private static com.dalrera.android.tv.v2.model.content.Vod toVodFromProgramDetail(ContentCache contentCache, api.model.ProgramDetail series) {

        final com.dalrera.android.tv.v2.model.content.Vod vod;

        if (!TextUtils.isEmpty(series.getContext())) {
            if (equalsNullSafe(series.getContext(), "Vod") || equalsNullSafe(series.getContext(), "SVOD")) {
                vod = toVodFromProgram(contentCache, series, com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY);
            } else if (equalsNullSafe(series.getContext(), "Epg")) {
                vod = toVodFromProgram(contentCache, series, com.dalrera.android.tv.v2.model.Asset.Section.GUIDE);
            } else if (equalsNullSafe(series.getContext(), "Replay")) {
                vod = toVodFromProgram(contentCache, series, com.dalrera.android.tv.v2.model.Asset.Section.REPLAY_CATEGORY);
            } else {
                vod = toVodFromProgram(contentCache, series, com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY);
            }
        } else {
            vod = toVodFromProgram(contentCache, series, com.dalrera.android.tv.v2.model.Asset.Section.VOD_CATEGORY);
        }

        return vod;
    }

}
