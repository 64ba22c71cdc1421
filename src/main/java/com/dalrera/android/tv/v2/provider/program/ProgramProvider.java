/*
 * Declares what a guide screen needs: observable current programs and channels, a blocking
 * time-range query, a reload trigger and observation of one program's details.
 */
package com.dalrera.android.tv.v2.provider.program;

import android.arch.lifecycle.LiveData;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import java.util.List;

/**
 * Programs of the live channels: the program on air, the programs of a time range and the
 * details of one program.
 */
public interface ProgramProvider extends Provider {

    LiveData<Program> getCurrentProgram(Channel channel);

    LiveData<List<Content>> getChannels();

    /**
     * Blocks the caller, so it must not run on the main thread; the result pairs the channel with
     * its programs between start and end.
     */
    @WorkerThread
    ChannelPrograms getPrograms(Channel channel, long start, long end);

    void reload();

    LiveData<Content> observeContent(Content program);
}
