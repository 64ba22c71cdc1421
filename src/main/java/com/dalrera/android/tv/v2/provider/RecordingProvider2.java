/*
 * Contract for recordings: connect, reload and observe the recordings and tolerance, add a
 * recording, and set index, position and filter. Count and maximum count are read directly.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;

import java.util.List;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;

public interface RecordingProvider2 extends Provider, Connectable {
    LiveData<Tolerance> observeTolerance();

    void reload();

    LiveData<List<Recording>> observeRecordings();

    void addRecording(Recording recording);

    void setIndex(Integer index);

    int getCount();

    /**
     * Annotated AnyThread, so callers may check a channel and program from any thread.
     */
    @android.support.annotation.AnyThread
    boolean canRecord(Channel channel, Program program);

    int getMaxCount();

    Channel getChannel(Recording recording);

    void setPosition(Integer position);

    void setFilter(String filter);
}
