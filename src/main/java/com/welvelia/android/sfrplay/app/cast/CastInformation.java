/*
 * Holder that gathers the program and the media content of a channel as they arrive separately;
 * isReady tells when both are set.
 */
package com.welvelia.android.sfrplay.app.cast;

import com.dalrera.android.tv.v2.model.MediaContent;
import com.dalrera.android.tv.v2.model.content.Program;

/**
 * What a cast needs: the program and the media content (stream) of the channel. Ready once both
 * have arrived.
 */
public class CastInformation {

    private Program program;
    private MediaContent mediaContent;

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }

    public boolean isReady() {
        // Either part may arrive first, and setting a null later makes it not ready again.
        return program != null && mediaContent != null;
    }

    public void clear() {
        // Resets to not ready, so the next cast waits for both parts again.
        program = null;
        mediaContent = null;
    }
}
