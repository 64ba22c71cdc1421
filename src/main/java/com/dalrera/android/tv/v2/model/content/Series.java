/*
 * Models a series whose seasons are kept as a child list of contents. builder(content) or
 * from(content) copies the shared fields through Season.copy and keeps a series type only when the
 * source has one. setChildren then supplies the list.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A series (VOD or replay): its seasons are its children.
 */
public class Series extends Program {

    @NonNull
    protected List<Content> children = new ArrayList<>();
    /**
     * Defaults to VOD_SERIE; the builder sets it only to REPLAY_SERIE or VOD_SERIE.
     */
    protected ContentType contentType = ContentType.VOD_SERIE;

    @NonNull
    public List<Content> getChildren() {
        return children;
    }

    /** The children that are seasons. */
    @NonNull
    public List<Season> getSeasons() {
        // A fresh list on each call, keeping only Season children in their order; other children
        // are skipped.
        List<Season> seasons = new ArrayList<>();
        for (Content child : children) {
            if (child instanceof Season) {
                seasons.add((Season) child);
            }
        }
        return seasons;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    /** A series shell made from the given content (id, store, titles, extras). */
    public static Builder builder(Content content) {
        return new Builder(content);
    }

    public static Builder from(Content content) {
        return builder(content);
    }

    public static class Builder {

        private final Series series = new Series();

        Builder(Content content) {
            Season.copy(content, series);
            // Example: a REPLAY_SERIE source gives a replay series, while a VOD_SEASON source
            // keeps VOD_SERIE.
            if (content.getType() == ContentType.REPLAY_SERIE || content.getType() == ContentType.VOD_SERIE) {
                series.contentType = content.getType();
            }
        }

        public Builder setChildren(@NonNull List<Content> children) {
            series.children = children;
            return this;
        }

        public Series build() {
            return series;
        }
    }
}
