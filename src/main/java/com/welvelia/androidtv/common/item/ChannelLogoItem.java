/*
 * Adapts a channel Asset into a list item by taking its title and logo URL, and keeps the asset
 * for getChannel.
 */
package com.welvelia.androidtv.common.item;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Image;

public class ChannelLogoItem extends BaseItem {

    protected Asset channel;

    public ChannelLogoItem(final Asset channel) {
        // The logo URL lands in subtitle, not image; a null asset throws NullPointerException
        // here.
        super(channel.getTitle(), channel.getImageUrl(Image.ImageType.LOGO));
        this.channel = channel;
        this.index = 0;
    }

    public Asset getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "";
    }

}
