/*
 * Converts TV channel, stream, image and store data between network models, domain models and Room
 * entities. Channels round-trip through toContentEntity and toContent, so each column one writes
 * must be the column the other reads. Stores flow one way: from server StoreGroups into Store
 * entities via toCatalogEntities, then into catalog Assets via toCatalogList. Stream format and
 * DRM strings written by toStreamEntity are turned back into enums by parseStreamType and
 * parseDrmType.
 */
package app.tv.mapping;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import api.model.CastCapabilities;
import api.model.Image;

import com.dalrera.android.tv.gaia.v2.ws.live.LiveContent;
import com.dalrera.android.tv.gaia.v2.ws.stores.StoreGroups;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.persistence.tv.entity.Restriction;
import com.dalrera.android.tv.v2.persistence.tv.entity.Stream;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class ContentMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContentMapper.class);

    /**
     * Copies list1 into a new ArrayList and appends list2, so neither input is modified; E may be
     * a common supertype of both element types. Both lists must be non-null.
     */
    public static <E> List<E> concatLists(List<? extends E> list1, List<? extends E> list2) {
        List<E> concatList = new ArrayList<>(list1);
        concatList.addAll(list2);
        return concatList;
    }

    /**
     * Maps each stored channel entity to a domain Channel via toContent, keeping order; null or
     * empty input gives an empty list, never null.
     */
    public static List<Channel> toContentList(List<com.dalrera.android.tv.v2.persistence.tv.entity.Channel> entities) {
        List<Channel> contentList = new ArrayList<>();
        if (entities != null && entities.size() > 0) {
            for (com.dalrera.android.tv.v2.persistence.tv.entity.Channel entity : entities) {
                contentList.add(toContent(entity));
            }
        }
        return contentList;
    }

    /**
     * Unlike the other list mappers, null or empty input returns null rather than an empty list.
     * Elements go through toImage, so a null entry becomes a null element.
     */
    public static List<com.dalrera.android.tv.v2.model.Image> toImageList(List<com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage> storeImageList) {
        if (storeImageList == null || storeImageList.isEmpty()) {
            return null;
        }

        List<com.dalrera.android.tv.v2.model.Image> contentList = new ArrayList<>();

        for (com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage entity : storeImageList) {
            contentList.add(toImage(entity));
        }

        return contentList;
    }

    /**
     * Each playback becomes a Stream row via toStreamEntity; a null or empty input yields an empty
     * list.
     */
    public static List<Stream> toStreamEntities(List<com.dalrera.android.tv.v2.model.Playback> content) {
        List<Stream> entityList = new ArrayList<>();
        if (content != null && content.size() > 0) {
            for (com.dalrera.android.tv.v2.model.Playback streamcontent : content) {
                entityList.add(toStreamEntity(streamcontent));
            }
        }
        return entityList;
    }

    /**
     * Builds one Asset per stored store. storeList and every store's restriction must be non-null,
     * since both are dereferenced unchecked; flagOne, filled from the Chromecast capability by
     * toPolicyEntity, becomes the downloadable flag.
     */
    public static List<Asset> toCatalogList(List<com.dalrera.android.tv.v2.persistence.tv.entity.Store> storeList) {
        ArrayList<Asset> catalogList = new ArrayList<>();

        for (com.dalrera.android.tv.v2.persistence.tv.entity.Store store : storeList) {

            // Only a type of exactly "replay" (case-sensitive) gives REPLAY_CATALOG; "vod", "svod"
            // and anything else stay VOD_CATALOG.
            Asset.Section section = Asset.Section.VOD_CATALOG;
            if (TextUtils.equals(store.getType(), "replay")) {
                section = Asset.Section.REPLAY_CATALOG;
            }

            // Legal terms travel as a string-keyed extra rather than a builder field, so consumers
            // must read the same key.
            catalogList.add(Asset.builder()
                    .withSection(section)
                    .withId(store.getId())
                    .withTitle(store.getName())
                    .withAvailable(store.getAccess())
                    .withDownloadable(store.getRestriction().flagOne)
                    .withImages(store.getImages())
                    .withExtra("extra_replay_legal_terms", store.getLegalTerms())
                    .build());
        }

        return catalogList;
    }

    /**
     * Keeps only images typed "logo" or "logo_fondnoir" (case-insensitive) with a non-empty URL,
     * tagging them by enum name as LOGO and BW_LOGO so toImage can resolve them with valueOf. For
     * example, types LOGO with url a, banner with url b, and logo_fondnoir with an empty url yield
     * one LOGO entry for a. logos itself must be non-null.
     */
    private static List<com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage> toLogoEntities(List<Image> logos) {
        List<com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage> images = new ArrayList<>();
        for (Image logo : logos) {
            // Skipping null types first keeps the equalsIgnoreCase calls below from dereferencing
            // null.
            if (logo.getType() == null) continue;
            if (logo.getType().equalsIgnoreCase("logo")) {
                if (!TextUtils.isEmpty(logo.getUrl())) {
                    com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage image = new com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage();
                    image.setType(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO.name());
                    image.setUrl(logo.getUrl());
                    images.add(image);
                }
            } else if (logo.getType().equalsIgnoreCase("logo_fondnoir"))
                if (!TextUtils.isEmpty(logo.getUrl())) {
                    com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage image = new com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage();
                    image.setType(com.dalrera.android.tv.v2.model.Image.ImageType.BW_LOGO.name());
                    image.setUrl(logo.getUrl());
                    images.add(image);
                }
        }
        return images;
    }

    /**
     * Only Channel instances are persisted; other Content subtypes are dropped, and null or empty
     * input gives an empty list.
     */
    public static List<com.dalrera.android.tv.v2.persistence.tv.entity.Channel> toContentEntities(List<Content> contentList) {
        List<com.dalrera.android.tv.v2.persistence.tv.entity.Channel> entityList = new ArrayList<>();
        if (contentList != null && contentList.size() > 0) {
            for (Content content : contentList) {
                if (content instanceof Channel) {
                    entityList.add(toContentEntity((Channel) content));
                }
            }
        }
        return entityList;
    }

    /**
     * Exact, case-sensitive match against "SS", "DASH" and "HLS"; null, empty or any other string,
     * such as "hls", gives UNKNOWN.
     */
    public static Playback.StreamFormat parseStreamType(String type) {
        if (TextUtils.isEmpty(type)) {
            return Playback.StreamFormat.UNKNOWN;
        }

        if (TextUtils.equals(type, "SS")) {
            return Playback.StreamFormat.SS;
        }
        if (TextUtils.equals(type, "DASH")) {
            return Playback.StreamFormat.DASH;
        }
        if (TextUtils.equals(type, "HLS")) {
            return Playback.StreamFormat.HLS;
        }
        return Playback.StreamFormat.UNKNOWN;
    }

    /**
     * Must mirror toContent column by column: hidden goes to access, favorite to npvr, group to
     * npvrId, catchup to uhd, start-over to sessionControlled, adult to streamAvailable, code to
     * serviceId and the logo URL to epgId. A change here without the matching read there breaks
     * the round trip.
     */
    public static com.dalrera.android.tv.v2.persistence.tv.entity.Channel toContentEntity(Channel channel) {
        com.dalrera.android.tv.v2.persistence.tv.entity.Channel entity = new com.dalrera.android.tv.v2.persistence.tv.entity.Channel();
        entity.setTitle(channel.getTitle());
        entity.setDescription(channel.getDescription());
        entity.setId(channel.getId());
        entity.setEpgId(channel.getLogoUrl());
        entity.setServiceId(channel.getCode());
        entity.setNumber(channel.getNumber());
        // Seeds the black-image column with the DEFAULT provider image. It is overwritten only
        // when a BW_LOGO image exists, so the order of these two steps matters.
        entity.setBlackImageUrl(channel.getProviderImageUrl(com.dalrera.android.tv.v2.model.Image.ImageType.DEFAULT));
        entity.setStreamAvailable(channel.isAdult());
        entity.setAccess(channel.isHidden());
        entity.setNpvr(channel.isFavorite());
        entity.setNpvrId(channel.getGroup());
        entity.setUhd(channel.isCatchup());
        entity.setSessionControlled(channel.isStartOver());
        // When present, the LOGO image URI becomes imageUrl; without it, the column stays unset.
        final Uri imageLogo = channel.getImageUri(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO);
        if (imageLogo != null) {
            entity.setImageUrl(imageLogo.toString());
        }
        final Uri imageBWLogo = channel.getImageUri(com.dalrera.android.tv.v2.model.Image.ImageType.BW_LOGO);
        if (imageBWLogo != null) {
            entity.setBlackImageUrl(imageBWLogo.toString());
        }

        // Categories and the replay catalog id come only from a LiveContent source object.
        // Channels built from other sources leave both unset.
        if (channel.getContentItemObject() != null && channel.getContentItemObject() instanceof LiveContent) {
            LiveContent oldContent = (LiveContent) channel.getContentItemObject();
            entity.setCategories(oldContent.getCategories());
            entity.setReplayCatalogId(oldContent.getReplayCatalogId());
        }

        // When channel.getStreams() is null, toStreamEntities stores an empty list.
        entity.setStreams(toStreamEntities(channel.getStreams()));
        return entity;
    }

    /**
     * Rebuilds a domain Channel from a stored entity by reading back each column toContentEntity
     * wrote. epgId feeds both the logo URL and the epg id.
     */
    private static Channel toContent(com.dalrera.android.tv.v2.persistence.tv.entity.Channel entity) {
        Channel.ChannelBuilder content = Channel.builder();
        content.setTitle(entity.getTitle());
        content.setDescription(entity.getDescription());
        content.setId(entity.getId());
        content.setLogoUrl(entity.getEpgId());
        content.epgId(entity.getEpgId());
        content.setCode(entity.getServiceId());
        content.setNumber(entity.getNumber());
        content.setHidden(entity.getAccess());
        content.setGroup(entity.getNpvrId());
        content.setFavorite(entity.getNpvr());
        content.setTags(entity.getCategories());
        content.setCatchup(entity.getUhd());
        content.setStartOver(entity.getSessionControlled());
        content.setAdult(entity.getStreamAvailable());

        // Images are rebuilt only from non-empty URLs: imageUrl as LOGO, then blackImageUrl as
        // BW_LOGO. A channel can therefore end up with zero, one or two images.
        List<com.dalrera.android.tv.v2.model.Image> images = new ArrayList<>();
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            images.add(com.dalrera.android.tv.v2.model.Image.builder()
                    .withType(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO)
                    .withUrl(entity.getImageUrl())
                    .build()
            );
        }
        if (!TextUtils.isEmpty(entity.getBlackImageUrl())) {
            images.add(com.dalrera.android.tv.v2.model.Image.builder()
                    .withType(com.dalrera.android.tv.v2.model.Image.ImageType.BW_LOGO)
                    .withUrl(entity.getBlackImageUrl())
                    .build()
            );
        }
        content.setImages(images);
        // Attaches the source entity as the content item object, and every channel read from
        // storage is marked recordable.
        content.setContentItemObject(entity);
        content.setRecordable(true);

        List<Playback> playbacks = new ArrayList<>();
        // Streams are set only when the entity has a stream list. For example, a stream with
        // protection "pr" and protocol "DASH" becomes a PLAYREADY, DASH playback.
        if (entity.getStreams() != null) {
            for (final com.dalrera.android.tv.v2.persistence.tv.entity.Stream stream : entity.getStreams()) {
                playbacks.add(Playback.builder()
                        .withDrmType(parseDrmType(stream.streamProtection))
                        .withStreamFormat(parseStreamType(stream.streamProtocol))
                        .withUri(stream.streamUri)
                        .build());
            }
            content.setStreams(playbacks);
        }

        return content.build();
    }

    /**
     * "PLAYREADY" and the short form "pr" both map to PLAYREADY, and "WIDEVINE" to WIDEVINE.
     * Matching is case-sensitive, so null, empty or anything else, like "widevine", gives NONE.
     */
    public static Playback.DrmType parseDrmType(String type) {
        if (TextUtils.isEmpty(type)) {
            return Playback.DrmType.NONE;
        }

        if (TextUtils.equals(type, "PLAYREADY") || TextUtils.equals(type, "pr")) {
            return Playback.DrmType.PLAYREADY;
        }
        if (TextUtils.equals(type, "WIDEVINE")) {
            return Playback.DrmType.WIDEVINE;
        }
        return Playback.DrmType.NONE;
    }

    /**
     * Concatenates replay, vod and svod stores in that fixed order, tagging each with its type
     * string; toCatalogList relies on the "replay" tag to pick the section. groups and all three
     * of its lists must be non-null.
     */
    public static List<com.dalrera.android.tv.v2.persistence.tv.entity.Store> toCatalogEntities(@Nullable ContentRightsProvider contentRightsProvider, StoreGroups groups) {
        ArrayList<com.dalrera.android.tv.v2.persistence.tv.entity.Store> storeList = new ArrayList<>();
        storeList.addAll(toCatalogEntitiesOfType(contentRightsProvider, "replay", groups.getReplayStores()));
        storeList.addAll(toCatalogEntitiesOfType(contentRightsProvider, "vod", groups.getVodStores()));
        storeList.addAll(toCatalogEntitiesOfType(contentRightsProvider, "svod", groups.getSvodStores()));
        return storeList;
    }

    private static List<com.dalrera.android.tv.v2.persistence.tv.entity.Store> toCatalogEntitiesOfType(@Nullable final ContentRightsProvider contentRightsProvider, final String type,
                                                                                                      final List<com.dalrera.android.tv.gaia.v2.ws.stores.Store> storeList) {
        ArrayList<com.dalrera.android.tv.v2.persistence.tv.entity.Store> finalStoreList = new ArrayList<>();
        for (com.dalrera.android.tv.gaia.v2.ws.stores.Store store : storeList) {

            // A store is skipped when the provider reports hasRight for its id and name; with a
            // null provider, no store is skipped.
            if (contentRightsProvider != null && contentRightsProvider.hasRight(store.getId(), store.getName())) continue;

            com.dalrera.android.tv.v2.persistence.tv.entity.Store storeEntity = new com.dalrera.android.tv.v2.persistence.tv.entity.Store();
            storeEntity.setType(type);
            storeEntity.setId(store.getId());
            storeEntity.setName(store.getName());
            storeEntity.setAccess(store.isAccess());
            storeEntity.setLegalTerms(store.getLegalTerms());
            storeEntity.setChannelId(store.getChannelId());
            // store.getImages() must be non-null, since toLogoEntities iterates it directly; only
            // logo images are kept.
            storeEntity.setImagesList(ContentMapper.toLogoEntities(store.getImages()));
            // getRestrictions() must be non-null, because toPolicyEntity reads it unguarded.
            storeEntity.setRestriction(toPolicyEntity(store.getRestrictions()));
            finalStoreList.add(storeEntity);
        }

        return finalStoreList;
    }

    /**
     * Copies cast capabilities into the numbered flags: Chromecast to flagOne, AirPlay to flagTwo,
     * HDMI to flagThree and LAN to flagFour, plus the minimum resolution.
     */
    private static Restriction toPolicyEntity(CastCapabilities castCapabilities) {
        Restriction playbackCapabilities = new Restriction();
        playbackCapabilities.flagOne = castCapabilities.isChromecast();
        playbackCapabilities.flagTwo = castCapabilities.isAirplay();
        playbackCapabilities.flagThree = castCapabilities.isHdmi();
        playbackCapabilities.flagFour = castCapabilities.isLan();
        playbackCapabilities.minResolution = castCapabilities.getMinResolution();
        return playbackCapabilities;
    }

    /**
     * Stores URI, format and DRM type as strings via toString, so getUri, getStreamFormat and
     * getDrmType must be non-null. toContent turns the format and DRM strings back into enums.
     */
    private static Stream toStreamEntity(com.dalrera.android.tv.v2.model.Playback content) {
        Stream entity = new Stream();
        entity.streamUri = content.getUri().toString();
        entity.streamProtocol = content.getStreamFormat().toString();
        entity.streamProtection = content.getDrmType().toString();
        return entity;
    }

    /**
     * A null entity maps to null. The stored type is resolved by exact enum name, so "LOGO" works
     * but "logo" does not; a null type also makes valueOf throw, and the catch then yields
     * DEFAULT.
     */
    private static com.dalrera.android.tv.v2.model.Image toImage(final com.dalrera.android.tv.v2.persistence.tv.entity.StoreImage entity) {
        if (entity == null) {
            return null;
        }

        // Unknown stored image types fall back to DEFAULT
        try {
            final com.dalrera.android.tv.v2.model.Image.ImageType type = com.dalrera.android.tv.v2.model.Image.ImageType.valueOf(entity.getType());
            return com.dalrera.android.tv.v2.model.Image.builder()
                    .withType(type)
                    .withUrl(entity.getUrl())
                    .build();
        } catch (Exception ex) {
            return com.dalrera.android.tv.v2.model.Image.builder()
                    .withType(com.dalrera.android.tv.v2.model.Image.ImageType.DEFAULT)
                    .withUrl(entity.getUrl())
                    .build();
        }
    }
}
