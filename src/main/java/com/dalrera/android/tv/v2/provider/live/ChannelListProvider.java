package com.dalrera.android.tv.v2.provider.live;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Content;

import java.util.List;

/**
 * Channel lists of the content facade: the channels, their codes, lookup and the contents of a
 * channel or a section.
 */
public interface ChannelListProvider {

    void connect(boolean force);

    void disconnect();

    void clear();

    LiveData<List<Asset>> getChannels();

    LiveData<List<Asset>> getAllChannels();

    LiveData<List<String>> getChannelCodes();

    void refreshChannels();

    List<Asset> findChannels(String s);

    void refreshChannel(String channelCode, boolean force);

    LiveData<List<Content>> getSectionContents(Asset.Section type, String itemId);

    LiveData<List<Content>> getChannelContents(Asset asset);
}
