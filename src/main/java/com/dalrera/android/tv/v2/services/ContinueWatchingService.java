/*
 * Declares the continue-watching list: a paged read of items, per-content progress, removal of an
 * item, and an item count.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.Result;
import java.util.List;

/**
 * Continue-watching list of the user.
 */
public interface ContinueWatchingService {

    /** One entry of the continue-watching list: the content and how far it was watched. */
    class Item {
        public Content content;
        public long position;
        public long duration;
    }

    /** How far one content was watched. */
    class Progress {
        public int percentage;
        public boolean completed;

        public int getPercentage() {
            return percentage;
        }

        public boolean isCompleted() {
            return completed;
        }
    }

    /** The content offered to play after the current one ends. */
    class NextItem {
        public Content item;
    }

    LiveData<List<Item>> getItems(int offset, int limit);

    LiveData<Progress> getProgress(Content content);

    void removeItem(Content item);

    /**
     * The count comes as a Result of an Integer or an Exception. refreshItemCount takes no
     * argument and returns nothing, so new counts arrive only through this LiveData.
     */
    LiveData<Result<Integer, Exception>> getItemCount();

    void refreshItemCount();
}
