package com.welvelia.androidtv.common.item;

import com.dalrera.android.tv.v2.model.Asset;

import h.b.c_2;
import h.b.d_2;

public class ChannelItem extends ChannelLogoItem {

    private final static c_2 logger = d_2.a(ChannelItem.class);

    /**
     * The super constructor already sets the channel and a zero index, so these assignments repeat
     * it.
     */
    public ChannelItem(final Asset channel) {

        super(channel);
        this.channel = channel;
        this.index = 0;
    }
}
