/*
 * Holds a channel and its programs in final fields that the constructor sets once; the providers'
 * range and playback calls return it.
 */
package com.dalrera.android.tv.v2.provider.epg.model;

import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;

import java.util.List;

/**
 * A channel together with the programs found for it in a requested range.
 */
public class ChannelPrograms {

    private final Channel channel;

    /**
     * The list is kept as given and not copied, so later changes made through the caller's
     * reference show through getPrograms.
     */
    private final List<Program> programs;

    public ChannelPrograms(Channel channel, @NonNull List<Program> programs) {
        this.channel = channel;
        this.programs = programs;
    }

    public Channel getChannel() {
        return channel;
    }

    @NonNull
    public List<Program> getPrograms() {
        return programs;
    }
}
