/*
 * Declares the operations of the content facade. Synchronous lookups and LiveData streams cover
 * channels, programs and playback state, and the start calls begin playback and return a
 * ChannelPrograms. Lifecycle calls let the owner make the facade follow the session. Observers
 * subscribe to the LiveData getters, while getPrograms, getSearchResults, getPlaybackStateSync and
 * the start calls return their result directly to the caller.
 */
package com.dalrera.android.tv.v2.provider.api;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import java.util.List;

import app.tv.mapping.ReleaseInfo;

/**
 * Channels, programs and playback sessions of the content catalogue, kept in step with the session
 * (implemented by app.replay.provider.ContentFacade).
 */
public interface ContentProvider
{
    /**
     * Callers must handle a null result, since the annotation allows it.
     */
    @Nullable
    Program getContent(Channel channel);

    LiveData<Program> observeProgram(Channel channel);

    LiveData<Long> getPosition();

    LiveData<ReleaseInfo> getPlaybackState();

    LiveData<List<Asset>> getChannels(boolean all);

    LiveData<List<Content>> getContents();

    List<Program> getPrograms(String channelRef, boolean flag);

    LiveData<Content> getContentDetails(@NonNull Content content);

    LiveData<List<Content>> getAssetContents(@NonNull Asset asset);

    LiveData<List<Asset>> getFeatured();

    boolean isActive();

    List<Content> getSearchResults(boolean sortDate);

    boolean isPlayable();

    /**
     * Returns the playback state at once, alongside the observable form that getPlaybackState
     * gives.
     */
    ReleaseInfo getPlaybackStateSync();

    ChannelPrograms startPlaybackRange(Channel channel, long start, long end);

    ChannelPrograms startPlayback(@NonNull Channel channel, long position, int timeout);

    ChannelPrograms startLivePlayback(@NonNull Channel channel, long position, int timeout);

    void release();

    void deactivate();

    void activate();

    void reset();

    void disconnect();

    void setAvailable(boolean available);

    void resume();

    void pause();
}
