package com.welvelia.androidtv.sfrplay.app.item;

import android.content.Context;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.item.BaseItem;

/**
 * Card item of an editorial row entry. The index stays 0, so the card takes the placeholder of
 * the content type.
 */
public class EditorialItem extends BaseItem {

    private final Content content;

    public EditorialItem(Content content, Context context) {
        // As ContentItem: the landscape image URL is the subtitle, which the card loads.
        super(content.getTitle(), content.getImageUrl(Image.ImageType.LANDSCAPE));
        this.content = content;
        this.index = 0;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "";
    }
}
