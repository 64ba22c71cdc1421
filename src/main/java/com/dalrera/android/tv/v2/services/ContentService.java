/*
 * Declares the content facade of the phone version. LiveData streams cover contents, categories,
 * replay items, EPG grids and current programs. Synchronous calls cover favourite state,
 * recordability, the stream URL and timeshift info. Writes of favourite and rating state return
 * nothing.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.ContentReference;
import com.dalrera.android.tv.v2.model.DataResult;
import com.dalrera.android.tv.v2.model.EpgGrid;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Offer;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.service.EpgService;
import com.dalrera.android.tv.v2.service.timeshift.Timeshift;
import java.util.List;

/**
 * Contents, live channels and replay of the phone version.
 */
public interface ContentService {

    LiveData<Content> getContent(Content content);

    LiveData<List<Content>> getRelatedContents(Content content);

    boolean isFavorite(ContentReference reference);

    void setFavorite(Content content, boolean favorite);

    void setContentState(Content content, Content.UserRating state);

    String getStreamUrl(Offer offer);

    LiveData<List<Item>> getReplayItems(Category category);

    LiveData<List<Category>> getCategories(boolean accessibleOnly);

    LiveData<List<Content>> getContents(Category category);

    boolean isRecordable(Item content);

    LiveData<List<Category>> getAllCategories();

    /**
     * Returns the timeshift info at once, for the given channel, position and duration.
     */
    Timeshift.Info getTimeshiftInfo(Channel channel, long position, long duration);

    /**
     * The grid comes wrapped in DataResult rather than bare; the Period argument chooses NOW,
     * TODAY or WEEK.
     */
    LiveData<DataResult<EpgGrid>> getEpg(Content channel, EpgService.Period period);

    boolean isTimeshiftAvailable();

    LiveData<Program> getCurrentProgram(Channel channel);
}
