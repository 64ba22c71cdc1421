/*
 * Static checks that sort a Content into channel, optional channel, live programme, replay or VOD;
 * some test the content type value, others the Java class.
 */
package com.welvelia.android.sfrplay.util;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;

/**
 * Kind of a content as the phone screens tell them apart, from its content type.
 */
public final class ContentTypes {

    private ContentTypes() {
    }

    public static boolean isChannel(Content content) {
        // Goes by the type value, not the class; a null content throws here, while the instanceof
        // checks give false for null.
        return content.getContentType() == Content.ContentType.CHANNEL;
    }

    /** A channel that the user's offer does not include (sold as an option). */
    public static boolean isOptionalChannel(Content content) {
        // Any content that is not a Channel gives false, whatever its type value.
        return content instanceof Channel && !((Channel) content).isIncluded();
    }

    /** A programme on air now. */
    public static boolean isLive(Content content) {
        return content instanceof Program && ((Program) content).isLive();
    }

    public static boolean isReplay(Content content) {
        Content.ContentType type = content.getContentType();
        // Series and season entries count as replay too; for example REPLAY_SEASON gives true.
        return type == Content.ContentType.REPLAY || type == Content.ContentType.REPLAY_SERIE || type == Content.ContentType.REPLAY_SEASON;
    }

    public static boolean isVod(Content content) {
        Content.ContentType type = content.getContentType();
        return type == Content.ContentType.VOD || type == Content.ContentType.VOD_SERIE || type == Content.ContentType.VOD_SEASON;
    }
}
