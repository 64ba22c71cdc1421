/*
 * Builds a continue-watching entry either from bare Content or from a ContinueWatchingItem that
 * carries progress. The Content path stores the content and its landscape URL. The watching-item
 * path stores the item, an image URL and a placeholder index, but leaves the content field null.
 * Progress and resume queries read the watching item, so callers check hasWatchingItem first.
 */
package com.welvelia.androidtv.common.item;

import android.content.Context;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider.ContinueWatchingItem;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;

import app.tv.connection.TvSession;

public class ContinueWatchingRowItem extends BaseItem {


    private Content content;

    private ContinueWatchingItem watchingItem;

    public ContinueWatchingRowItem(Content content) {
        super(content.getTitle(), content.getImageUrl(Image.ImageType.LANDSCAPE));

        this.content = content;
    }

    public ContinueWatchingRowItem(ContinueWatchingItem watchingItem, Context context) {
        this.watchingItem = watchingItem;

        Content content = (Content) watchingItem.getContent();
        this.title = content.getTitle();
        // Prefers the LANDSCAPE URL, then LANDSCAPE_SMALL, else null; presence is tested on the
        // URI but the URL is stored, and it goes into subtitle.
        this.subtitle = content.getImageUri(Image.ImageType.LANDSCAPE) != null ?
                content.getImageUrl(Image.ImageType.LANDSCAPE) :
                content.getImageUri(Image.ImageType.LANDSCAPE_SMALL) != null ?
                        content.getImageUrl(Image.ImageType.LANDSCAPE_SMALL) : null;
        // The application context must be a TvSession or the cast throws; the index holds the
        // placeholder int for the content type, VOD when the item has no content.
        this.index = ((TvSession) context.getApplicationContext()).getService(ImageSignatureProvider.class).getLandscapePlaceholder(context.getApplicationContext(), watchingItem.getContent() != null ? ((Content) watchingItem.getContent()).getContentType() : Content.ContentType.VOD);
    }

    public void setWatchingItem(ContinueWatchingItem watchingItem) {
        this.watchingItem = watchingItem;
    }

    public Content getContent() {
        return content;
    }

    public ContinueWatchingItem getWatchingItem() {
        return watchingItem;
    }

    public int getPosition() {
        // Throws NullPointerException when no watching item is set.
        return watchingItem.getPercent();
    }

    public boolean hasWatchingItem() {
        return this.watchingItem != null;
    }

    /**
     * Returns the inverse of the watching item's finished flag.
     */
    public boolean isResumable() {
        return !watchingItem.isFinished();
    }

    @Override
    public String toString() {
        return "";
    }
}
