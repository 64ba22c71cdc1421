/*
 * Adapts a ContentProvider2 to the ProgramProvider interface. Each method forwards to a single
 * call on the wrapped provider and returns its result unchanged, so all caching, threading and
 * refresh behaviour come from that provider.
 */
package com.dalrera.android.tv.v2.provider.program;

import android.arch.lifecycle.LiveData;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import java.util.List;

/**
 * The programs of the live channels as the content provider holds them: its channels, current
 * programs, timeshift ranges and content details.
 */
public class ContentProgramProvider implements ProgramProvider {

    /**
     * The only delegate, fixed at construction; every method reads through it.
     */
    private final ContentProvider2 contentProvider;

    public ContentProgramProvider(ContentProvider2 contentProvider) {
        this.contentProvider = contentProvider;
    }

    @Override
    public LiveData<Program> getCurrentProgram(Channel channel) {
        return contentProvider.observeCurrentProgram(channel);
    }

    @Override
    public LiveData<List<Content>> getChannels() {
        // Channels come from the full catalogue contents rather than from a channel-only list.
        return contentProvider.getAllCatalogContents();
    }

    @Override
    @WorkerThread
    public ChannelPrograms getPrograms(Channel channel, long start, long end) {
        // Range queries map onto the timeshift range lookup, which blocks; this is why the method
        // is annotated for worker threads.
        return contentProvider.getTimeshiftRange(channel, start, end);
    }

    @Override
    public void reload() {
        // A reload of the guide maps onto a live refresh of the wrapped provider.
        contentProvider.refreshLive();
    }

    @Override
    public LiveData<Content> observeContent(Content program) {
        return contentProvider.observeContent(program);
    }
}
