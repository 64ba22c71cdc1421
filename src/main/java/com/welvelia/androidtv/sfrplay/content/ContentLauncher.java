/*
 * Routes a selected UI item to the screen, player or external handler that matches it. openItem
 * dispatches on the item's runtime type and delegates to openContinueWatching, openContent,
 * openProgramDetail or openChannel, or starts category, catalog and settings screens itself.
 * Playable content goes to the kids or regular media player according to KidsModeHelper. Content
 * without provider rights goes to openWithRights, which lets PimsProvider open it or reports
 * CONTENT_WITH_NO_RIGHT through ErrorReporter. Every provider lookup casts the application context
 * to GridFragmentHost, so the application must implement it.
 */
package com.welvelia.androidtv.sfrplay.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.ChannelItem;
import com.welvelia.androidtv.common.item.ChannelLogoItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.FragmentLoaderActivitySettings;
import com.welvelia.androidtv.sfrplay.app.VodCategoryActivity;
import com.welvelia.androidtv.sfrplay.app.detail.ProgramDetailActivity;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.item.EditorialItem;
import com.welvelia.androidtv.liveplayer.ui.LiveItem;
import com.welvelia.androidtv.sfrplay.app.item.ProgramItem;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayKidsMediaPlayerActivity;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayMediaPlayerActivity;
import com.welvelia.androidtv.sfrplay.app.replay.CatalogSFRPlayActivity;
import com.welvelia.androidtv.sfrplay.app.replay.ReplayByChannelActivity;
import com.welvelia.androidtv.sfrplay.pims.PimsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Class helping to launch content and manage user notification when content right is missing
 */

public class ContentLauncher {

    /**
     * openChannel builds the channel URI from scheme and channelHost, and handleAlertLink accepts
     * a link only when its host matches alertHost, ignoring case; the scheme is not checked there.
     */
    public static final String scheme = "sfrplay";
    public static final String channelHost = "channel";

    public static final String alertHost = "alert";


    private final static Logger logger = LoggerFactory.getLogger(ContentLauncher.class);

    /**
     * Open the screen or the player matching the given item
     * @param activity activity
     * @param object item to be launched
     * @return true if the item has been launched
     */
    public static boolean openItem(Activity activity, Object object) {

        // A null activity, or an object of none of the handled types, falls through to the final
        // return false.
        if (activity != null) {
            if (object instanceof ContentItem) {
                ContentItem contentItem = (ContentItem) object;
                // A continue-watching entry takes priority over the wrapped content's type, so
                // resuming playback wins over opening a program detail.
                if (contentItem.isContinueWatching()) {
                    return openContinueWatching(activity, contentItem.getContinueWatchingItem());
                } else {
                    // Programs open a detail screen, which needs their channel to be found in the
                    // catalog; every other content type goes through openContent.
                    if (contentItem.getContent() instanceof Program) {
                        return openProgramDetail(activity, (Program) contentItem.getContent());
                    } else {
                        return openContent(activity, contentItem.getContent());
                    }
                }
            } else if (object instanceof ContinueWatchingRowItem) {
                ContinueWatchingRowItem contentItem = (ContinueWatchingRowItem) object;
                if (contentItem.hasWatchingItem()) {
                    return openContinueWatching(activity, contentItem.getWatchingItem());
                } else {
                    return openContent(activity, contentItem.getContent());
                }
            } else if (object instanceof ProgramItem) {
                ProgramItem item = (ProgramItem) object;
                Asset categoryAsset = item.getCategory();
                Bundle bundle = null;
                // The scene transition bundle is built once and shared by the three branches
                // below; a ProgramItem with no category that is neither continue-watching nor
                // favorite starts nothing and returns false.
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
                // The category check comes first, so a ProgramItem that has a category is opened
                // as a VOD category even if it is also flagged continue-watching or favorite.
                if (categoryAsset != null) {
                    Bundle intentBundle = new Bundle();
                    intentBundle.putSerializable("category", categoryAsset);
                    intentBundle.putBoolean("bkfd", true);
                    VodCategoryActivity.start(activity, intentBundle, bundle);
                    return true;
                } else if (item.isContinueWatching()) {
                    // The settings fragment loader shows the layout passed under FRAGMENT_RES_KEY,
                    // so continue-watching and favorites share one activity class and differ only
                    // in the layout id.
                    Intent intent = new Intent(activity, FragmentLoaderActivitySettings.class);
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.play_continue_watching_activity);
                    activity.startActivity(intent, bundle);
                    return true;
                } else if (item.isFavorite()) {
                    Intent intent = new Intent(activity, FragmentLoaderActivitySettings.class);
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.play_favorite_activity);
                    activity.startActivity(intent, bundle);
                    return true;
                }
            } else if (object instanceof EditorialItem ) {
                EditorialItem item = (EditorialItem) object;
                Content content = item.getContent();
                if (content instanceof Program) {
                    return openProgramDetail(activity, (Program) content);
                } else if (content.getType() == Content.ContentType.APPLICATION) {
                    Intent intent = content.getIntent();
                    if (intent != null) {
                        try {
                            Bundle bundle = null;
                            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
                            activity.startActivity(intent, bundle);
                            return true;
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                } else {
                    // With provider rights the player starts directly. Otherwise openWithRights
                    // runs and control falls through to the final return false, so the caller sees
                    // false even when the rights provider opens the content.
                    if (content.isProviderRights()) {
                        if (KidsModeHelper.isKidsProfile(activity.getApplication())) {
                            PlayKidsMediaPlayerActivity.start(activity, content.getId(), content.getType());
                        } else {
                            PlayMediaPlayerActivity.start(activity, content.getId(), content.getType());
                        }
                        return true;
                    } else {
                        // The section follows the content type, for example REPLAY_SEASON maps to
                        // REPLAY_CATALOG while VOD maps to VOD_CATALOG; the asset id is the store
                        // id and the title is the provider name.
                        boolean isReplay = content.getType() == Content.ContentType.REPLAY || content.getType() == Content.ContentType.REPLAY_SEASON;
                        openWithRights(activity,
                                Asset.builder()
                                        .withId(content.getStoreId())
                                        .withSection(isReplay ? Asset.Section.REPLAY_CATALOG : Asset.Section.VOD_CATALOG)
                                        .withTitle(content.getProviderName())
                                        .build(),
                                content.getId(),
                                content.getType());
                    }
                }
            } else if (object instanceof LiveItem) {
                // Only live tiles pass isPip as true, which openChannel forwards as an intent
                // extra.
                return openChannel(activity, ((LiveItem) object).getChannel(), true);
            } else if (object instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) object;
                // A Vod without provider rights is always sent to openWithRights with
                // REPLAY_CATALOG, whatever its type, and the method then returns false.
                if (mediaItem.getData() != null && mediaItem.getData() instanceof Vod) {
                    Vod vod = (Vod) mediaItem.getData();
                    if (vod.isProviderRights()) {
                        if (KidsModeHelper.isKidsProfile(activity.getApplication())) {
                            PlayKidsMediaPlayerActivity.start(activity, vod.getId(), vod.getType());
                        } else {
                            PlayMediaPlayerActivity.start(activity, vod.getId(), vod.getType());
                        }
                        return true;
                    }

                    openWithRights(activity,
                            Asset.builder()
                                    .withId(vod.getStoreId())
                                    .withSection(Asset.Section.REPLAY_CATALOG)
                                    .withTitle(vod.getProviderName())
                                    .build(),
                            vod.getId(),
                            vod.getType());
                } else if (mediaItem.getData() != null && mediaItem.getData() instanceof Program) {
                    Program program = (Program) mediaItem.getData();
                    // A live program that has a channel id is opened as its channel: a Channel is
                    // built with that id as EPG id and marked included from the program's rights
                    // flag. Any other program opens its detail screen with a null channel.
                    if (program.isLive() && !TextUtils.isEmpty(program.getChannelId())) {
                        Channel c = Channel.builder().epgId(program.getChannelId()).setIncluded(program.isProviderRights()).build();
                        return openChannel(activity, c, false);
                    }

                    ProgramDetailActivity.start(activity, null, program, activity);
                    return true;
                }
            } else if (object instanceof ChannelLogoItem  || object instanceof ChannelItem) {
                ChannelLogoItem item = (ChannelLogoItem)object;
                if (item.getChannel() != null) {
                    Asset asset = item.getChannel();
                    // An asset without a section opens nothing. VOD_CATALOG opens the catalog and
                    // every other section opens replay by channel. This branch always ends at the
                    // final return false, even after starting a screen.
                    if (asset.getSection() != null ) {
                        switch (asset.getSection()) {
                            case VOD_CATALOG:
                                // opens catalog
                                CatalogSFRPlayActivity.start(activity, asset, activity);
                                break;
                            case REPLAY_CATALOG:
                            default:
                                // any other section opens replay by channel
                                ReplayByChannelActivity.start(activity, asset, activity);
                                break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Handle an alert hyperlink
     * @param activity activity
     * @param link hyperlink
     * @return true if this hyperlink is a VOD alert that has been handled
     */
    private static boolean handleAlertLink(Activity activity, String link) {
        Uri uri = Uri.parse(link);
        if (uri == null) {
            return false;
        }

        if (!alertHost.equalsIgnoreCase(uri.getHost())) {
            return false;
        }

        // The leading slash makes the first split element empty, so the type sits at index 1; a
        // bare "/" splits into an empty array and is rejected by the length check.
        String [] path = uri.getPath().split("/");
        if (path.length < 2) {
            return false;
        }


        String alertTypeStr = path[1];

        // Everything after the type becomes args, which may be empty when the path holds only the
        // type.
        String [] args = new String[path.length - 2];
        System.arraycopy(path, 2, args, 0, args.length);
        AlertType alertType;
        try {
             alertType = AlertType.fromKey(alertTypeStr);
        } catch (IllegalArgumentException e) {
             return false;
        }

        // REDIRECT is recognised by fromKey but not handled, so it returns false like an unknown
        // type.
        switch (alertType) {
            case VOD :
                // A VOD alert needs exactly two arguments, the region and then the asset id; it
                // counts as handled even when playVod ignores the region.
                if (args.length == 2) {
                    playVod(activity, args[0], args[1]);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Open an intent to launch channel represented by channel object on TV app
     * @param activity activity
     * @param channel channel
     * @param isPip whether the channel is opened from the in-app picture in picture
     * @return true if live has been launched or the missing channel has been reported
     */
    public static boolean openChannel(Activity activity, Channel channel, boolean isPip) {
        if (channel.isSubscribed()) {
            try {
                Uri uri = new Uri.Builder()
                        .scheme(scheme)
                        .authority(channelHost)
                        .appendPath(channel.getEpgId()).build();

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("key_from_in_app_pip", isPip);
                activity.startActivity(intent);
                return true;
            } catch(ActivityNotFoundException e) {
            }
            return false;
        } else {
            TvError error = TvError.builder()
                    .withErrorCode(TvError.ErrorCode.OPTIONAL_CHANNEL)
                    .withData(channel)
                    .build();
            ((GridFragmentHost)activity.getApplicationContext()).getProvider(ErrorReporter.class).addError(error);
            return true;
        }
    }

    /**
     * Prefers the release TV package over the dev package and returns null when neither is
     * installed.
     */
    private static Intent getTvAppIntent(Activity activity) {
        Intent tvIntentforMobile = null;
        if (isPackageInstalled(activity, "com.welvelia.androidtv.tv")) {
            tvIntentforMobile = activity.getPackageManager().getLaunchIntentForPackage("com.welvelia.androidtv.tv");
        } else if (isPackageInstalled(activity, "com.welvelia.androidtv.tv.dev")) {
            tvIntentforMobile = activity.getPackageManager().getLaunchIntentForPackage("com.welvelia.androidtv.tv.dev");
        }

        return tvIntentforMobile;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so the exception alone
     * signals that the package is not installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * The id is picked by priority: series id as VOD_SERIE, then season id as VOD_SEASON, then the
     * content id as VOD; with none of them nothing opens. The method returns true only when a
     * player is started.
     */
    public static boolean openContinueWatching(Activity activity, IContinueWatchingProvider.ContinueWatchingItem cw) {
        if (cw != null) {
            String assetId;
            Content.ContentType contentType;
            // The fallback branch uses the content's own id when neither a series id nor a season
            // id is set, whether or not it is a Content. Without a content there is no id, so
            // nothing is opened.
            if (!TextUtils.isEmpty(cw.getSerieId())) {
                assetId = cw.getSerieId();
                contentType = Content.ContentType.VOD_SERIE;
            } else if (!TextUtils.isEmpty(cw.getSeasonId())) {
                assetId = cw.getSeasonId();
                contentType = Content.ContentType.VOD_SEASON;
            } else if (cw.content != null) {
                assetId = cw.content.getId();
                contentType = Content.ContentType.VOD;
            } else {
                return false;
            }

            // When the item's content is not a Content, there is no rights flag, so the player
            // starts directly with the chosen id and type and without the item. Otherwise rights
            // decide, and the item is handed to the player.
            if (!(cw.content instanceof Content)) {
                if (KidsModeHelper.isKidsProfile(activity.getApplication())) {
                    PlayKidsMediaPlayerActivity.start(activity, assetId, contentType);
                } else {
                    PlayMediaPlayerActivity.start(activity, assetId, contentType);
                }
                return true;
            } else {
                Content content = (Content) cw.content;

                if (content.isProviderRights()) {
                    if (KidsModeHelper.isKidsProfile(activity.getApplication())) {
                        PlayKidsMediaPlayerActivity.launch(activity, assetId, contentType, false, cw);
                    } else {
                        PlayMediaPlayerActivity.start(activity, assetId, contentType, false, cw);
                    }
                    return true;
                } else {
                    // The rights fallback uses the content's own id and type rather than the
                    // series or season id chosen above, and always uses VOD_CATALOG.
                    openWithRights(activity,
                            Asset.builder()
                                    .withId(content.getStoreId())
                                    .withSection(Asset.Section.VOD_CATALOG)
                                    .withTitle(content.getProviderName())
                                    .build(),
                            content.getId(),
                            content.getType());
                }
            }
        }

        return false;
    }

    /**
     * Series and season ids stored as content extras override the content's own id. For example, a
     * REPLAY episode with extra_season_id "s1" and no series id gives asset id "s1", type
     * REPLAY_SEASON and section REPLAY_CATALOG. Without either extra, the content's own id and
     * type are used.
     */
    public static boolean openContent(Activity activity, Content content) {
        if (content != null) {
            String assetId;
            Content.ContentType contentType;
            assetId = content.getExtra("extra_series_id");
            String spId = content.getExtra("extra_season_id");
            boolean isReplay = content.getType() == Content.ContentType.REPLAY || content.getType() == Content.ContentType.REPLAY_SEASON;
            if (!TextUtils.isEmpty(assetId)) {
                contentType = isReplay ? Content.ContentType.REPLAY_SERIE :  Content.ContentType.VOD_SERIE;
            } else if (!TextUtils.isEmpty(spId)) {
                assetId = spId;
                contentType = isReplay ? Content.ContentType.REPLAY_SEASON : Content.ContentType.VOD_SEASON;
            } else {
                assetId = content.getId();
                contentType = content.getType();
            }

            // An empty resulting id opens nothing. Only the direct player launch returns true; the
            // rights path falls through to false.
            if (!TextUtils.isEmpty(assetId)) {
                if (content.isProviderRights()) {
                    if (KidsModeHelper.isKidsProfile(activity.getApplication())) {
                        PlayKidsMediaPlayerActivity.start(activity, assetId, contentType);
                    } else {
                        PlayMediaPlayerActivity.start(activity, assetId, contentType);
                    }
                    return true;
                } else {
                    openWithRights(activity,
                            Asset.builder()
                                    .withId(content.getStoreId())
                                    .withSection(isReplay ? Asset.Section.REPLAY_CATALOG : Asset.Section.VOD_CATALOG)
                                    .withTitle(content.getProviderName())
                                    .build(),
                            assetId,
                            contentType);
                }
            }
        }

        return false;
    }

    /**
     * Only the "sfrplay" region, matched ignoring case, starts playback as plain VOD; any other
     * region is silently ignored.
     */
    private static void playVod(Activity activity, String assetIdRegion, String assetId) {
        if (assetIdRegion.equalsIgnoreCase("sfrplay")) {
            if (KidsModeHelper.isKidsProfile(activity.getApplication())) {
                PlayKidsMediaPlayerActivity.start(activity, assetId, Content.ContentType.VOD);
            } else {
                PlayMediaPlayerActivity.start(activity, assetId, Content.ContentType.VOD);
            }
        }
    }

    /**
     * The PimsProvider decides whether the asset's rights are held and, if so, opens the requested
     * id and type itself. Otherwise a CONTENT_WITH_NO_RIGHT error carrying the asset is reported
     * for the UI to show.
     */
    private static void openWithRights(final Activity activity,
                          final Asset asset,
                          final String assetId,
                          final Content.ContentType contentType) {
        final PimsProvider pimsProvider = ((GridFragmentHost)activity.getApplicationContext()).getProvider(PimsProvider.class);
        if (pimsProvider.hasRights(asset)) {
            pimsProvider.open(asset, activity, assetId, contentType);
        } else {
            TvError error = TvError.builder()
                    .withErrorCode(TvError.ErrorCode.CONTENT_WITH_NO_RIGHT)
                    .withData(asset)
                    .build();
            ((GridFragmentHost)activity.getApplicationContext()).getProvider(ErrorReporter.class).addError(error);
        }
    }

    /**
     * The channel is looked up by the program's channel id. When it is not found, an error with no
     * data is reported and false is returned.
     */
    private static boolean openProgramDetail(Activity activity, Program program) {
        Channel channel = findChannel(activity, program.getChannelId());
        if (channel != null) {
            ProgramDetailActivity.start(activity, channel, program, activity);
            return true;
        } else {
            TvError error = TvError.builder()
                    .withErrorCode(TvError.ErrorCode.CONTENT_WITH_NO_RIGHT)
                    .build();
            ((GridFragmentHost)activity.getApplicationContext()).getProvider(ErrorReporter.class).addError(error);
            return false;
        }
    }

    /**
     * Scans the catalog contents in order and returns the first Channel whose channel id equals
     * the given id ignoring case, or null when none matches.
     */
    private static Channel findChannel(Activity activity, String channelId) {
        List<Content> contents = ((GridFragmentHost)activity.getApplicationContext()).getProvider(ContentProvider2.class).getCatalogContents(true);
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i) instanceof Channel && ((Channel)contents.get(i)).getChannelId().equalsIgnoreCase(channelId)) {
                return (Channel) contents.get(i);
            }
        }
        return null;
    }



    /**
     * Alert types are matched against the type segment of an alert link through their lowercase
     * keys.
     */
    public enum AlertType {
        VOD("vod"),
        REDIRECT("redirect");

        private String key;

        AlertType(String k) {
            key = k;
        }

        /**
         * The match ignores case, so "VOD" and "vod" both resolve. A null or unknown key matches
         * no value and throws IllegalArgumentException, which handleAlertLink turns into false.
         */
        static AlertType fromKey(String s) {
            AlertType [] values = AlertType.values();
            for(int i = 0; i < values.length; i++) {
                if (values[i].key.equalsIgnoreCase(s)) {
                    return values[i];
                }
            }
            throw new IllegalArgumentException("Unable to resolve " + s);
        }

    }
}
