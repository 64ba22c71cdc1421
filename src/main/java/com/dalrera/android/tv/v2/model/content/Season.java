/*
 * Models a season whose episodes are kept as a child list of contents. A season is made by
 * builder(content) or from(content). The builder copies the shared fields of any content through
 * copy(), keeps a season type only when the source already carries one, and then takes the
 * children list as given. getEpisodes and isDownloadAvailable walk that list on each call, and
 * Series reuses copy to build its own shell.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A season of a series (VOD or replay): its episodes are its children.
 */
public class Season extends Program {

    @NonNull
    protected List<Content> children = new ArrayList<>();
    /**
     * Defaults to VOD_SEASON; only the builder changes it, and only to REPLAY_SEASON or
     * VOD_SEASON.
     */
    protected ContentType contentType = ContentType.VOD_SEASON;

    @NonNull
    public List<Content> getChildren() {
        return children;
    }

    /** The children that are episodes (programs). */
    @NonNull
    public List<Program> getEpisodes() {
        // A fresh list on each call, in child order; a Season or Series child also passes the
        // Program check, since both extend Program.
        List<Program> episodes = new ArrayList<>();
        for (Content child : children) {
            if (child instanceof Program) {
                episodes.add((Program) child);
            }
        }
        return episodes;
    }

    /** True when at least one episode can be downloaded. */
    public boolean isDownloadAvailable() {
        // Looks at every child, episodes or not; an empty list gives false.
        for (Content child : children) {
            if (child.isDownloadable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    /** A season shell made from the given content (id, store, titles, extras). */
    public static Builder builder(Content content) {
        return new Builder(content);
    }

    public static Builder from(Content content) {
        return builder(content);
    }

    public static class Builder {

        private final Season season = new Season();

        Builder(Content content) {
            copy(content, season);
            // Example: a source of type REPLAY_SEASON yields a replay season, while a source of
            // type VOD_SERIE keeps the default VOD_SEASON.
            if (content.getType() == ContentType.REPLAY_SEASON || content.getType() == ContentType.VOD_SEASON) {
                season.contentType = content.getType();
            }
        }

        public Builder setChildren(@NonNull List<Content> children) {
            // The list is stored by reference; children are never taken from the source content.
            season.children = children;
            return this;
        }

        public Season build() {
            return season;
        }
    }

    /** Copies the fields of a content shared by every kind of content. */
    static void copy(Content from, Content to) {
        // Only references are copied, so the image lists and extras stay shared with the source;
        // children and the content type are not copied.
        to.id = from.id;
        to.title = from.title;
        to.description = from.description;
        to.durationMs = from.durationMs;
        to.groupId = from.groupId;
        to.images = from.images;
        to.providerImages = from.providerImages;
        to.csaRating = from.csaRating;
        to.year = from.year;
        to.providerName = from.providerName;
        to.customerRating = from.customerRating;
        to.providerRights = from.providerRights;
        to.isKidsContent = from.isKidsContent;
        to.storeId = from.storeId;
        to.subtitle = from.subtitle;
        to.extras = from.extras;
    }
}
