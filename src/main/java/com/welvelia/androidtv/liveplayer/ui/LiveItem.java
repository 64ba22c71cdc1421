package com.welvelia.androidtv.liveplayer.ui;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.welvelia.androidtv.common.item.TypedItem;

public class LiveItem extends TypedItem {
    private Channel channel;


    public LiveItem(final Channel channel) {
        // The channel must be non-null because its title is read before the field is assigned; the
        // empty second argument is passed to TypedItem as is.
        super(channel.getTitle(), "");
        this.channel = channel;

        type = ItemType.VIDEO_16_9;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        // Returns an empty string, so no item text shows up wherever toString is used for display
        // or logging.
        return "";
    }

}
