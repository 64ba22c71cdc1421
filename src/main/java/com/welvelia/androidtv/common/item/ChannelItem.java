/*
 * Wraps a channel asset exactly as its parent does; the constructor repeats the parent's channel
 * and index assignments.
 */
package com.welvelia.androidtv.common.item;

import com.dalrera.android.tv.v2.model.Asset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelItem extends ChannelLogoItem {

    private final static Logger logger = LoggerFactory.getLogger(ChannelItem.class);

    public ChannelItem(final Asset channel) {

        super(channel);
        this.channel = channel;
        this.index = 0;
    }
}
