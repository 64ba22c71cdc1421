/*
 * Adapts a content Channel into a list item by taking its title and logo URL, and keeps the
 * channel for getContent.
 */
package com.welvelia.androidtv.common.item;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;

public class ContentLogoItem extends BaseItem {

    protected Channel content;

    public ContentLogoItem(final Channel content) {
        // The logo URL lands in subtitle, not image; a null channel throws NullPointerException
        // here.
        super(content.getTitle(), content.getImageUrl(Image.ImageType.LOGO));
        this.content = content;
        this.index = 0;
    }

    public Channel getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "";
    }

}
