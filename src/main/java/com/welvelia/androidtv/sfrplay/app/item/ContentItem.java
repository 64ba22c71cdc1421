/*
 * Wraps one content as a card item, titled and imaged from the content, and optionally carries its
 * continue-watching entry, which is set after construction.
 */
package com.welvelia.androidtv.sfrplay.app.item;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.androidtv.common.item.BaseItem;

/**
 * Card item of one content (VOD, program, channel ...). Once the card knows the watching state of
 * the content, the item carries it and a click resumes the playback.
 */
public class ContentItem extends BaseItem {

    private final Content content;

    /**
     * Null until setWatchingItem is called; isContinueWatching is true only while it holds an
     * entry, and passing null clears it.
     */
    private IContinueWatchingProvider.ContinueWatchingItem continueWatchingItem;

    public ContentItem(Content content) {
        // As ContinueWatchingRowItem: the landscape image URL is the subtitle, which the card loads.
        super(content.getTitle(), content.getImageUrl(Image.ImageType.LANDSCAPE));
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

    public void setWatchingItem(IContinueWatchingProvider.ContinueWatchingItem item) {
        this.continueWatchingItem = item;
    }

    public IContinueWatchingProvider.ContinueWatchingItem getContinueWatchingItem() {
        return continueWatchingItem;
    }

    public boolean isContinueWatching() {
        return continueWatchingItem != null;
    }

    @Override
    public String toString() {
        // The empty string means anything that prints the item through toString shows no text.
        return "";
    }
}
