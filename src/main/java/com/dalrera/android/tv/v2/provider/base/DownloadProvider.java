/*
 * Declares a program guide source. The guide version comes both as a direct value and as LiveData,
 * and program lookups come as blocking forms annotated for worker threads plus observable forms.
 * The owner pushes session changes and cache clearing in through onSessionChanged and clearCaches.
 */
package com.dalrera.android.tv.v2.provider.base;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import java.util.List;

import app.tv.mapping.ReleaseInfo;

/**
 * Base of the program guide providers: the downloaded guide, its version and the programs it holds.
 */
public interface DownloadProvider
{
    void disconnect();

    /**
     * Version of the downloaded guide.
     */
    ReleaseInfo getVersionInfo();

    LiveData<ReleaseInfo> getVersionLiveData();

    /**
     * Time of the last guide update, in ms.
     */
    LiveData<Long> getLastUpdateTime();

    /**
     * Program on air on the given channel.
     */
    @WorkerThread
    Program getProgram(Channel channel);

    LiveData<Program> observeProgram(Channel channel);

    /**
     * Blocking range query whose result pairs the channel with the programs found between start
     * and end.
     */
    @WorkerThread
    ChannelPrograms getProgramsBetween(Channel channel, long start, long end);

    LiveData<Content> getBroadcast(@NonNull Content content);

    /**
     * Never null per the annotation, so callers can iterate the result without a check.
     */
    @NonNull
    @WorkerThread
    List<Program> getProgramsForQuery(String query, boolean ascending);

    void clearCaches();

    /**
     * Called when the session changed.
     */
    void onSessionChanged(boolean silently);
}
