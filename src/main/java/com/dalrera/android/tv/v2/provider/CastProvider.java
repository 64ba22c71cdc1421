/*
 * Declares three reads and one write that a cast implementation must supply; the track arrays are
 * documented as empty rather than null when nothing is cast, so callers can iterate them directly.
 */
package com.dalrera.android.tv.v2.provider;

import com.dalrera.android.tv.v2.model.content.Program;

/**
 * Cast side of the player: tracks of the media on the receiver and the program being cast.
 */
public interface CastProvider {

    /** Audio track names of the cast media, empty when nothing is cast. */
    String[] getAudioTracks();

    /** Text track names of the cast media, empty when nothing is cast. */
    String[] getTextTracks();

    void setCurrentProgram(Program program);

    /** True once after the cast media changed (a session transition). */
    boolean hasChanged();
}
