/*
 * Abstract base for the content classes (Channel, Vod, Person, Application2). It stores shared
 * metadata, two image lists, a string extras map and a provider-rights flag, and leaves only
 * getContentType() to subclasses. URL lookups search by image type, skip entries with empty URLs
 * and fall back to the first usable DEFAULT image; the Uri variants parse that result. Equality
 * combines the exact class, content type, title, provider rights and, when the receiver has one,
 * the id, and hashCode uses the same fields without the id. Subclass builders write the protected
 * fields directly.
 */
package com.dalrera.android.tv.v2.model.content;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Item;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable, but contentItemObject and intent are transient and are null after deserialization.
 */
public abstract class Content implements Identifiable, Item, Serializable {

    protected String id;
    protected String title;
    protected @Nullable String description;
    protected long durationMs;
    protected String groupId;
    protected List<Image> images;
    protected transient Intent intent;

    protected List<Image> providerImages;
    protected CsaRating csaRating;
    protected int year;
    protected String providerName;
    protected UserRating customerRating;

    public static final boolean DEFAULT_PROVIDER_RIGHTS_VALUE = true;
    /**
     * Defaults to true through DEFAULT_PROVIDER_RIGHTS_VALUE, stays true unless a builder sets it,
     * and is part of equals and hashCode.
     */
    protected boolean providerRights = DEFAULT_PROVIDER_RIGHTS_VALUE;

    protected boolean isKidsContent;
    protected boolean downloadable;
    protected String storeId;
    protected String subtitle;
    /**
     * Created with every instance, so builders can put into it directly; getExtra still handles a
     * null map.
     */
    protected Map<String, String> extras = new HashMap<>();
    protected transient Object contentItemObject;

    public enum ContentType {CHANNEL, PROGRAM, REPLAY, REPLAY_SERIE, REPLAY_SEASON, VOD,
        VOD_SERIE, VOD_SEASON, APPLICATION, UNKNOWN, RADIO, RECORD, CASTING};

    public enum UserRating {LIKE, DISLIKE, NONE}

    public enum CsaRating {TOUS_PUBLIC, MOINS_10, MOINS_12, MOINS_16, MOINS_18}

    /**
     * GETTERS
     */

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public Integer getDurationMinutes() {
        // Integer division truncates toward zero: 5,399,999 ms gives 89 minutes, not 90.
        return (int) (durationMs / 60000);
    }

    public String getGroupId() {
        return groupId;
    }

    public List<Image> getImages() {
        return images;
    }

    public Intent getIntent() {
        return intent;
    }

    public List<Image> getProviderImages(){
        return providerImages;
    }

    public String getProviderName(){
        return providerName;
    }

    public boolean isProviderRights() {
        return providerRights;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getYear(){
        return year;
    }

    public boolean hasImages() {
        return images != null && !images.isEmpty();
    }

    public boolean isKidsContent(){
        return isKidsContent;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public UserRating getCustomerRating() {
        return customerRating;
    }

    public String getExtra(String key) {
        // Returns null both when the key is absent and when the map itself is null.
        return extras != null ? extras.get(key) : null;
    }

    /** Platform the content is catalogued on (extra "platformId"), for rights queries. */
    public String getPlatformId() {
        return getExtra("platformId");
    }

    /** Catalogue code of the content (extra "code"). */
    public String getCode() {
        return getExtra("code");
    }

    /** True only when the content is marked as open to every user (extra "accessible"). */
    public boolean isAccessible() {
        // Boolean.parseBoolean accepts only "true" in any letter case; an absent extra, "yes" or
        // "1" all give false.
        return Boolean.parseBoolean(getExtra("accessible"));
    }

    /**
     * Returns the URL of the first DEFAULT image whose URL is non-empty. DEFAULT entries with
     * empty URLs are skipped, and the result is null when none qualifies or when images is null.
     */
    private String getDefaultImage(){

        String imageUrl = null;
        if(images != null){
            for (Image image : images){
                if (image.getType() == Image.ImageType.DEFAULT){
                    imageUrl = image.getUrl();
                    if (!TextUtils.isEmpty(imageUrl)){
                        return imageUrl;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getDefaultImage, run over providerImages instead of images.
     */
    private String getDefaultProviderImage(){

        String imageUrl = null;
        if(providerImages != null){
            for (Image image : providerImages){
                if (image.getType() == Image.ImageType.DEFAULT){
                    imageUrl = image.getUrl();
                    if (!TextUtils.isEmpty(imageUrl)){
                        return imageUrl;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries images of the requested type in list order and takes the first non-empty URL; failing
     * that, it falls back to getDefaultImage. For example, with [type T with "", DEFAULT with "a"]
     * and type T, the result is "a". A null images list gives null.
     */
    public String getImageUrl(Image.ImageType imageType){

        String imageUrl = null;
        if(images != null){
            for (Image image : images){
                if (image.getType() == imageType){
                    imageUrl = image.getUrl();
                    if (!TextUtils.isEmpty(imageUrl)){
                        return imageUrl;
                    }
                }
            }
            // Also reached when imageType is DEFAULT, which then repeats the same search and gives
            // null.
            return getDefaultImage();
        }
        return null;
    }

    /**
     * Provider-image counterpart of getImageUrl, with the same fallback order.
     */
    public String getProviderImageUrl(Image.ImageType imageType){

        String imageUrl = null;
        if(providerImages != null){
            for (Image image : providerImages){
                if (image.getType() == imageType){
                    imageUrl = image.getUrl();
                    if (!TextUtils.isEmpty(imageUrl)){
                        return imageUrl;
                    }
                }
            }
            return getDefaultProviderImage();
        }
        return null;
    }

    public Uri getImageUri(Image.ImageType imageType) {

        // A null or empty URL returns null instead of an empty Uri.
        String imageUrl = getImageUrl(imageType);
        if (!TextUtils.isEmpty(imageUrl)){
            return Uri.parse(imageUrl);
        }
        return null;
    }

    public Uri getProviderImageUri(Image.ImageType imageType) {

        String imageUrl = getProviderImageUrl(imageType);
        if (!TextUtils.isEmpty(imageUrl)){
            return Uri.parse(imageUrl);
        }
        return null;

    }

    public abstract ContentType getContentType() ;

    /**
     * Alias of getContentType(), so subclasses only need to override the abstract method.
     */
    public ContentType getType() {
        return getContentType();
    }

    /**
     * The image of the given type, or null when the content has none.
     */
    @Nullable
    public Image findImage(Image.ImageType imageType) {
        // Returns the first image of the type even when its URL is empty, unlike getImageUrl,
        // which skips such entries.
        if (images != null) {
            for (Image image : images) {
                if (image.getType() == imageType) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * The image of the given type, else the first DEFAULT image; null when there is neither.
     */
    @Nullable
    public Image getImage(Image.ImageType imageType) {
        // Falls back to the first DEFAULT image only when no image of the requested type exists at
        // all.
        Image image = findImage(imageType);
        return image != null ? image : findImage(Image.ImageType.DEFAULT);
    }

    public CsaRating getCsaRating() {
        return csaRating;
    }


    public Object getContentItemObject() {
        return contentItemObject;
    }

    /**
     * EQUALS
     */

    @Override
    public boolean equals(Object obj) {
        boolean compareState = false;

        // Objects of different classes never compare equal; the same-reference case is handled in
        // the else branch.
        if (this != obj && obj != null && getClass() == obj.getClass()) {

            final Content itemObject = (Content) obj;

            // A null content type makes two distinct objects unequal.
            if ((this.getContentType() != null) && (this.getContentType() == itemObject.getContentType())) {

                compareState = true;
                // The id is compared only when this object's id is non-null; a null id on this
                // side skips the check.
                if (compareState && this.id != null) {
                    compareState = TextUtils.equals(this.id, itemObject.id);
                }
                if (compareState) {
                    compareState = this.getContentType().equals(itemObject.getContentType());
                }
                if (compareState) {
                    compareState = TextUtils.equals(this.title, itemObject.title);
                }
                if (compareState) {
                    // Provider rights also count, so items that match in every other field but
                    // differ in rights are unequal.
                    compareState = (providerRights == itemObject.providerRights);
                }
            }
        } else {
            if (this == obj) {
                compareState = true;
            }
        }

        return compareState;
    }

    @Override
    public int hashCode() {
        // The id is left out because equals ignores it when this id is null.
        ContentType type = getContentType();
        // Combines type, title and providerRights with the usual multiplier of 31; a null type or
        // title contributes 0.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (providerRights ? 1 : 0);
        return result;
    }

    /**
     * Item
     */

    @Override
    public boolean isSameItem(Item item) {
        // Delegates to equals, so subclass rules such as the hidden and favorite checks in Channel
        // apply.
        return this.equals(item);
    }

    /**
     * TOSTRING
     */

    @NonNull
    @Override
    public String toString() {
        return "";
    }

}
