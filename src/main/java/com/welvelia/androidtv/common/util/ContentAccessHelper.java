/*
 * Classifies a content by its provider rights and, for programs, by their live, replay and restart
 * flags. All three checks give false for null. A content that is not a program depends on its
 * rights alone.
 */
package com.welvelia.androidtv.common.util;

import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;

/**
 * What the user can do with a content: play it, restart it, or first subscribe to it. Drives the
 * play, restart and multiplex icons of the guide and of the detail views.
 */
public final class ContentAccessHelper {

    private ContentAccessHelper() {
    }

    /**
     * A content with rights can be played; a program only while live or when replayable.
     */
    public static boolean isPlayable(@Nullable Content content) {
        if (content == null || !content.isProviderRights()) {
            return false;
        }
        if (content instanceof Program) {
            final Program program = (Program) content;
            // Example: a program with rights that is neither live nor replayable gives false. Any
            // content with rights that is not a program gives true.
            return program.isLive() || program.isReplayable();
        }
        return true;
    }

    /**
     * A live program whose playback can be restarted from its beginning.
     */
    public static boolean isBlocked(@Nullable Content content) {
        // instanceof is false for null, so a null content needs no separate check here.
        if (content instanceof Program && content.isProviderRights()) {
            final Program program = (Program) content;
            return program.isLive() && program.isRestartable();
        }
        return false;
    }

    /**
     * A content the user has no rights on: a subscription is needed before playing it.
     */
    public static boolean isSubscriptionRequired(@Nullable Content content) {
        // A null content gives false, so it counts neither as playable nor as needing a
        // subscription.
        return content != null && !content.isProviderRights();
    }
}
