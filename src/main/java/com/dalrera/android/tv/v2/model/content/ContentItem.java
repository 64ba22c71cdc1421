/*
 * Holds a content's display data as public fields, including flattened series and season names,
 * numbers and images, so it stands without the content tree. It implements Serializable, so a
 * non-empty image list serializes only if Image is serializable too.
 */
package com.dalrera.android.tv.v2.model.content;

import com.dalrera.android.tv.v2.model.Image;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Flat copy of a content kept with a download, so it can be shown and played offline.
 */
public class ContentItem implements Serializable {

    public String id;
    public String type;
    public String storeId;
    public String groupId;
    public String title;
    public String subtitle;
    public String description;
    public List<Image> images;
    public List<Image> providerImages;
    public String providerName;
    public String episodeNumber;
    public String seriesId;
    public String seriesName;
    public String seriesLandscapeImageUrl;
    public String seasonId;
    public String seasonName;
    public String seasonLandscapeImageUrl;
    public String seasonNumber;
    public Date endDate;
    /**
     * Boxed, so it may be null; unboxing it directly would throw.
     */
    public Boolean isKidsContent;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
