/*
 * Wraps one playable item, either a Content or a bare URL with label, description, id and keyword,
 * and answers display and routing questions for it. Title, description and landscape image prefer
 * the program airing now from the attached channel programs, then the Content, then the URL-side
 * fields. getType and getStreamType classify the item in the same order (channel, replay, VOD,
 * URL), and equals compares Content ids or URLs. The item is Serializable, but the thumbnail is
 * transient.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;

import app.network.TimeUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Simple video abstract, built either from a Content or from a video url.
 */
public class VideoItem implements Serializable {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VideoItem.class);

    public enum ContentType {
        LIVE,
        REPLAY,
        VOD,
        NEXT_VIDEO,
        MEDIA
    }

    // content or url
    Content contentItem;
    String videoLabel;
    String videoDescription;
    String videoUrl;
    String videoId;
    String videoKeyword;


    /**
     * transient keeps the drawable out of serialization, so a deserialized item has a null
     * thumbnail until setThumbnail is called again.
     */
    transient BitmapDrawable thumbnail;
    /**
     * Schedule searched by getCurrentProgram; while null there is no current program, so title,
     * description and image come from the Content or URL fields.
     */
    List<Program> channelPrograms;

    public VideoItem(Content content) {
        this.contentItem = content;
    }

    /**
     * A null Content, as for URL-built items, is never a replay; the season and series types count
     * as replay too, and isVod follows the same pattern.
     */
    private boolean isReplay() {
        if (contentItem == null) {
            return false;
        }

        return (contentItem.getContentType() == Content.ContentType.REPLAY
                || contentItem.getContentType() == Content.ContentType.REPLAY_SEASON
                || contentItem.getContentType() == Content.ContentType.REPLAY_SERIE);

    }

    private boolean isVod() {
        if (contentItem == null) {
            return false;
        }

        return (contentItem.getContentType() == Content.ContentType.VOD
                || contentItem.getContentType() == Content.ContentType.VOD_SEASON
                || contentItem.getContentType() == Content.ContentType.VOD_SERIE);

    }

    /**
     * Falls back to getTitle when there is no Content or its extra_series_name extra is empty.
     */
    public String getSeriesName(Context context) {
        if (contentItem != null && !TextUtils.isEmpty(contentItem.getExtra("extra_series_name"))) {
            return contentItem.getExtra("extra_series_name");
        }

        return getTitle(context);
    }

    /**
     * Trace: extras season "2" and episode "5" give the season prefix, the episode prefix, then "
     * : " and the content title. With no positive number the content's own subtitle is returned,
     * and with no Content an empty string.
     */
    public String getSubtitle(Context context) {
        if (contentItem == null) {
            return "";
        }

        // check if contentitem has season information
        int episodeNumber = -1;
        int seasonNumber = -1;
        String extraSeasonNumber = null;
        String extraEpisodeNumber = null;
        String pretitle = "";
        // A non-numeric season makes parseInt throw before the episode is parsed, so both stay -1;
        // season "S2" with episode "5" yields the plain content subtitle.
        try {
            extraSeasonNumber = contentItem.getExtra("extra_season_number");
            extraEpisodeNumber = contentItem.getExtra("extra_episode_number");

            if (!TextUtils.isEmpty(extraSeasonNumber)) {
                seasonNumber = Integer.parseInt(extraSeasonNumber);
            }
            if (!TextUtils.isEmpty(extraEpisodeNumber)) {
                episodeNumber = Integer.parseInt(extraEpisodeNumber);
            }

        } catch (NumberFormatException ignored) {

        }

        // Zero and negative numbers, like the -1 default, add no prefix.
        if (seasonNumber > 0) {
            pretitle += context.getString(R.string.exoplayer_ui_season_prefix, seasonNumber);
        }
        if (episodeNumber > 0) {
            pretitle += context.getString(R.string.exoplayer_ui_episode_prefix, episodeNumber);
        }

        if (!TextUtils.isEmpty(pretitle)) {
            pretitle += " : " + contentItem.getTitle();
        } else {
            pretitle = contentItem.getSubtitle();
        }


        return pretitle;
    }

    /**
     * Priority: current program title, then Content title, then the label; an empty string when
     * none is set.
     */
    public String getTitle(Context context) {
        Program currentProgram = getCurrentProgram();
        if (currentProgram != null) {
            return currentProgram.getTitle();

        } else if (contentItem != null) {
            return contentItem.getTitle();
        } else if (videoLabel != null) {
            return videoLabel;
        }
        return "";
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }

    public String getLandscapeImageUrl() {
        Program currentProgram = getCurrentProgram();
        if (currentProgram != null && !TextUtils.isEmpty(currentProgram.getImageUrl(Image.ImageType.LANDSCAPE))) {
            return currentProgram.getImageUrl(Image.ImageType.LANDSCAPE);
        }
        if (contentItem != null && !TextUtils.isEmpty(contentItem.getImageUrl(Image.ImageType.LANDSCAPE))) {
            return contentItem.getImageUrl(Image.ImageType.LANDSCAPE);
        }
        // Callers get the literal "NA", not null or empty, when neither the current program nor
        // the Content has a landscape URL.
        return "NA";
    }

    /**
     * URL items are equal when both URLs are non-null and match ignoring case; Content items are
     * equal when the Content is the same object or the ids match ignoring case. A URL item never
     * equals a Content item, and two distinct URL items with null URLs are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof VideoItem)) {
            return false;
        }

        VideoItem videoItem = (VideoItem) obj;
        if (contentItem == null) {
            if (videoItem.contentItem != null) {
                return false;
            }
            if (videoUrl == null) {
                return false;
            }
            if (videoItem.videoUrl == null) {
                return false;
            }
            if (videoUrl == videoItem.videoUrl) {
                return true;
            }
            if (videoUrl.equalsIgnoreCase(videoItem.videoUrl)) {
                return true;
            }
            return false;

        } else {
            if (videoItem.contentItem == null) {
                return false;
            }

            // if Content is the same object or has the same id, then it equals
            if (contentItem == videoItem.contentItem) {
                return true;
            }

            if (contentItem.getId().equalsIgnoreCase(videoItem.contentItem.getId())) {
                return true;
            }

            return false;
        }
    }

    /**
     * A Channel is LIVE before the replay and VOD checks; NEXT_VIDEO is never returned here, and
     * null comes back for an item whose Content matches none of the checks and which has no URL.
     */
    public ContentType getType() {
        if (contentItem instanceof Channel) {
            return ContentType.LIVE;
        } else if (isReplay()) {
            return ContentType.REPLAY;
        } else if (isVod()) {
            return ContentType.VOD;
        } else if (videoUrl != null) {
            return ContentType.MEDIA;
        }
        return null;
    }

    public String getVideoKeyword() {
        return videoKeyword;
    }

    /**
     * Mirrors getType but maps URL items to Playback OTHER.
     */
    public Playback.ContentType getStreamType() {
        if (contentItem instanceof Channel) {
            return Playback.ContentType.LIVE;
        } else if (isReplay()) {
            return Playback.ContentType.REPLAY;
        } else if (isVod()) {
            return Playback.ContentType.VOD;
        } else if (videoUrl != null) {
            return Playback.ContentType.OTHER;
        }
        return null;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public VideoItem(String title, String description, String videoUrl, String videoId, String videoKeyword) {
        this.videoLabel = title;
        this.videoDescription = description;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.videoKeyword = videoKeyword;
    }

    public void setThumbnail(BitmapDrawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the Content for LIVE, REPLAY and VOD and the URL string for MEDIA, so the object
     * type differs with getType.
     */
    public Object getContent() {
        switch (getType()) {
            case LIVE:
            case REPLAY:
            case VOD:
                return contentItem;
            case MEDIA:
                return videoUrl;
            default:
                return null;
        }
    }

    /**
     * A current program with no description falls back to its language string; without a program
     * the Content's description, then videoDescription, then null.
     */
    public String getDescription() {
        Program program = getCurrentProgram();
        if (program != null) {
            // check if description is available
            String textDescription = program.getDescription();
            if (TextUtils.isEmpty(textDescription)) {
                textDescription = program.getLanguage();
            }
            return textDescription;
        }
        // else get description from content
        if (contentItem != null) {
            return contentItem.getDescription();
        }
        // default video description
        if (videoDescription != null) {
            return videoDescription;
        }
        return null;
    }

    public void setChannelPrograms(List<Program> channelPrograms) {
        this.channelPrograms = channelPrograms;
    }

    /**
     * Returns the first program in list order whose start and end, per TimeUtils.isInRange,
     * contain the current time, so on overlapping entries the earlier one wins; null when none
     * matches or no list is set.
     */
    public Program getCurrentProgram() {
        if (channelPrograms == null) {
            return null;
        }
        // search which program corresponds to current time
        for (Program program : channelPrograms) {
            if (TimeUtils.isInRange(program.getStartTime(), program.getEndTime(), TimeUtils.getCurrentTimeMillis())) {
                return program;
            }
        }

        return null;
    }

    /**
     * Prints only the first non-null of content, programs, label, description and URL, in that
     * order, followed by ", " before the closing brace, as in VideoItem={videoUrl=..., }.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(VideoItem.class.getSimpleName());
        builder.append("={");

        if (contentItem != null) {
            builder.append("contentItem=");
            builder.append(contentItem);
            builder.append(", ");
        } else if (channelPrograms != null) {
            builder.append("channelPrograms=");
            builder.append(channelPrograms);
            builder.append(", ");

        } else if (videoLabel != null) {
            builder.append("videoLabel=");
            builder.append(videoLabel);
            builder.append(", ");

        } else if (videoDescription != null) {
            builder.append("videoDescription=");
            builder.append(videoDescription);
            builder.append(", ");

        } else if (videoUrl != null) {
            builder.append("videoUrl=");
            builder.append(videoUrl);
            builder.append(", ");

        }

        builder.append("}");

        return builder.toString();
    }
}
